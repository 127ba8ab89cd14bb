/*
 * Stand-in for the platform: a plug-in bound to an entity's operation.
 */
package kd.bos.entity.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.plugin.args.BeforeOperationArgs;

public abstract class AbstractOperationServicePlugIn {

    private OperateOption option = OperateOption.create();

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public void onAddValidators(AddValidatorsEventArgs e) {
        // no validators by default
    }

    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        // writes by default
    }
}
