/*
 * Checks the CombFieldOp save plug-in, which rejects combo values outside a field's allowed items.
 * bindPlugIn registers sitbs_planbill with paytype allowing 1 and 2 and enable allowing 0 and 1,
 * and binds the plug-in to save. bill() builds unsaved bills and save() runs one save operation
 * over all of them.
 */
package kd.sit.sitbp.business.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.store.DataStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

class CombFieldOpTest {

    @BeforeEach
    void bindPlugIn() {
        DataStore.reset();
        DataStore.register("sitbs_planbill", new TextProp("name"), new ComboProp("paytype", "1", "2"),
                new ComboProp("enable", "0", "1")).bindOperationPlugIn("save", CombFieldOp.class);
    }

    @Test
    void validComboValuesAreSaved() {
        DynamicObject bill = bill("1", "1");
        // An empty string and a null both pass as having no value.
        DynamicObject emptyCombo = bill("", null);
        OperationResult result = save(bill, emptyCombo);
        assertTrue(result.isSuccess());
        assertNotNull(DataStore.load("sitbs_planbill", bill.getPkValue()));
        assertNotNull(DataStore.load("sitbs_planbill", emptyCombo.getPkValue()));
    }

    @Test
    void eachBadValueIsReportedAndItsDataRefused() {
        DynamicObject good = bill("2", "0");
        DynamicObject bad = bill("9", "x");
        // One good and one bad bill are saved together: the operation reports failure, but the
        // good bill is still stored.
        OperationResult result = save(good, bad);
        assertFalse(result.isSuccess());
        List<IOperateInfo> errors = result.getAllErrorOrValidateInfo();
        // Each bad field gets its own message naming the field and the rejected value, paytype
        // first and then enable.
        assertEquals(2, errors.size());
        assertTrue(errors.get(0).getMessage().contains("paytype") && errors.get(0).getMessage().contains("9"));
        assertTrue(errors.get(1).getMessage().contains("enable") && errors.get(1).getMessage().contains("x"));
        // The refused bill gets no primary key, and only one id is reported as saved.
        assertNull(bad.getPkValue());
        assertEquals(1, result.getSuccessPkIds().size());
        assertNotNull(DataStore.load("sitbs_planbill", good.getPkValue()));
    }

    private static DynamicObject bill(String paytype, String enable) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("sitbs_planbill");
        bill.set("paytype", paytype);
        bill.set("enable", enable);
        return bill;
    }

    private static OperationResult save(DynamicObject... bills) {
        return OperationServiceHelper.executeOperate("save", "sitbs_planbill", bills, OperateOption.create());
    }
}
