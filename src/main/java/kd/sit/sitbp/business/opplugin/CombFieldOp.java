/*
 * Registers CombFieldValidator on every operation this plug-in is bound to, so that operation's
 * data is checked by it before execution.
 */
package kd.sit.sitbp.business.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.sit.sitbp.business.validator.CombFieldValidator;

public final  class CombFieldOp extends AbstractOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs addValidatorsEventArgs) {
        addValidatorsEventArgs.addValidator(new CombFieldValidator());
    }

}
