/*
 * Shared fixture for the tax file service tests. seedFiles clears DataStore and seeds both file
 * versions. context builds the operation context with fixed options. bindOperations attaches a
 * plug-in whose validator requires taxfile. Because seedFiles wipes the store, tests call it
 * before seeding their own rows.
 */
package kd.sit.sitbp.business.service;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.store.DataStore;
import kd.sit.sitbp.common.model.TaxFileOpContext;

/**
 * Seeds a tax file (id 1, current from 2024-03-01) with its history version (id 2, 2024-01-01 to
 * 2024-02-29) for employee 10, and binds the sub-info operations the caller's entity defines.
 */
public final class TaxFileFixture {

    private TaxFileFixture() {
    }

    public static Date date(String text) {
        // Parses yyyy-MM-dd through java.sql.Date.valueOf, which throws IllegalArgumentException
        // for any other form. The result is used as a plain Date.
        return java.sql.Date.valueOf(text);
    }

    public static DynamicObject[] seedFiles() {
        DataStore.reset();
        // Declares employee as base data on iit_employee, so employee 10 refers to a row of that
        // entity.
        DataStore.register("itc_taxfile", new BasedataProp("employee", "iit_employee"));
        // Only the current version carries percrenumber, and the audit lookup in
        // PersonInfoServiceImplTest reads it from here.
        DynamicObject file = DataStore.seed("itc_taxfile", "id", 1L, "boid", 1L, "iscurrentversion", true,
                "datastatus", "1", "bsed", date("2024-03-01"), "bsled", date("2999-12-31"), "employee", 10L,
                "percrenumber", "110101199001011234");
        // datastatus 2 and the closed span from 2024-01-01 to 2024-02-29 set this version apart
        // from the current one.
        DynamicObject hisFile = DataStore.seed("itc_taxfile", "id", 2L, "boid", 1L, "iscurrentversion", false,
                "datastatus", "2", "bsed", date("2024-01-01"), "bsled", date("2024-02-29"), "employee", 10L);
        return new DynamicObject[]{file, hisFile};
    }

    public static TaxFileOpContext context(String opKey, String sourceFrom) {
        Map<String, String> options = new HashMap<>();
        // sourceFrom may be null. TimeSeqTaxFileInfoServiceTest passes save here to change what
        // findInfo returns.
        options.put("sourceFrom", sourceFrom);
        // Every context sets status A, which is the status new and changed rows end up with in the
        // operate tests.
        options.put("status", "A");
        return new TaxFileOpContext(opKey, options);
    }

    /** Binds the caller's plug-in to the operations the sub-info services run on the entity. */
    public static void bindOperations(String entity) {
        // Both operation keys get the same plug-in, so either operation on the entity runs the
        // taxfile check.
        for (String opKey : new String[]{"save", "saveafteraudit"}) {
            EntityMetadataCache.getDataEntityType(entity).bindOperationPlugIn(opKey, SubInfoOpPlugIn.class);
        }
    }

    /** The checking pass (validate 1) only validates; the writing pass writes. */
    public static class SubInfoOpPlugIn extends AbstractOperationServicePlugIn {

        @Override
        public void onAddValidators(AddValidatorsEventArgs e) {
            e.addValidator(new TaxFileRequired());
        }

        @Override
        public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
            // Cancelling when validate is 1 is what leaves a checked row without a primary key
            // after service.validate. Any other value lets the write go ahead.
            e.setCancel("1".equals(getOption().getVariableValue("validate")));
        }
    }

    static class TaxFileRequired extends AbstractValidator {

        @Override
        public void validate() {
            for (ExtendedDataEntity dataEntity : getDataEntities()) {
                if (dataEntity.getDataEntity().getString("taxfile") == null) {
                    // The action option is included in the message. The tests expect 1 from
                    // validate and 2 from operate.
                    addErrorMessage(dataEntity, "taxfile required, action " + getOption().getVariableValue("action"));
                }
            }
        }
    }
}
