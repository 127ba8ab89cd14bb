/*
 * Tests the notices shown when data or function rights of an open page have been revoked, and the
 * no-permission texts built from operation, entity and permission item names. FormView instances
 * are built from a FormShowParameter whose cancel-right flag and parent page id drive the check.
 * Shown confirms are collected on the view, so the assertions read them back in the order they
 * were raised.
 */
package kd.sit.sitbp.business.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.store.DataStore;

class SITPermissionServiceHelperNoticeTest {

    /**
     * Builds a page with a fixed caption; cancelRight 1 marks its function right as revoked and 0
     * as intact, and parentPageId links it to an opener.
     */
    private static FormView page(String parentPageId, int cancelRight) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setParentPageId(parentPageId);
        parameter.setCancelRight(cancelRight);
        parameter.getFormConfig().setCaption(new LocaleString("个税数据"));
        return new FormView(parameter);
    }

    @Test
    void revokedDataRightShowsItsNoticeAndReturnsTrue() {
        FormView parent = page(null, 0);
        parent.getFormShowParameter().setCancelDataRight(true);
        // The child's revoked data right is inherited from the parent's show parameter, which is
        // why only the data-right notice appears.
        FormView child = page(parent.getPageId(), 1);
        assertTrue(SITPermissionServiceHelper.checkCancelDataAndFunctionRight(child, true));
        assertEquals(Collections.singletonList("数据权限已变更，请重新打开页面。"), child.getConfirms());
        // The check also copies the revoked data right onto the child's own parameter.
        assertTrue(child.getFormShowParameter().isCancelDataRight());
    }

    @Test
    void revokedFunctionRightNamesTheFormWhenAsked() {
        FormView page = page(null, 1);
        // Passing true puts the quoted form caption into the notice; passing false gives the plain
        // text, and the two notices pile up on the page in call order.
        assertTrue(SITPermissionServiceHelper.checkCancelDataAndFunctionRight(page, true));
        assertTrue(SITPermissionServiceHelper.checkCancelFunctionRight(page, false));
        assertEquals("[\"个税数据\"功能权限已变更，请重新打开页面。, 功能权限已变更，请重新打开页面。]",
                page.getConfirms().toString());

        FormView granted = page(null, 0);
        // With no revoked right the check returns false and shows nothing.
        assertFalse(SITPermissionServiceHelper.checkCancelDataAndFunctionRight(granted, true));
        assertTrue(granted.getConfirms().isEmpty());
    }

    @Test
    void noPermissionTextsNameTheOperationEntityAndItem() {
        // An empty operation name drops the bracketed part of the text.
        assertEquals("无操作权限，请联系管理员！", SITPermissionServiceHelper.getNoPermTips(""));
        assertEquals("无[保存]操作权限，请联系管理员！", SITPermissionServiceHelper.getNoPermTips("保存"));
        DataStore.register("itc_taxdata").setDisplayName(new LocaleString("个税数据"));
        DataStore.seed("perm_permitem", "id", "4715a0df000000ac", "name", "修改");
        FormMetadataCache.registerOperation("itc_taxdata", new FormOperate("save", "保存", "4715a0df000000ac"));
        FormMetadataCache.registerOperation("itc_taxdata", new FormOperate("audit", "审核", "4715e1f1000000ac"));
        // The permission item's display name comes from perm_permitem, looked up by the id on the
        // save operation.
        assertEquals("无“保存”“个税数据”的“修改”数据权限。",
                SITPermissionServiceHelper.getNotDataAuthorizedDesc("itc_taxdata", "save"));
        // With no perm_permitem row for the audit item, its raw id is put into the text instead.
        assertEquals("无“审核”“个税数据”的“4715e1f1000000ac”数据权限。",
                SITPermissionServiceHelper.getNotDataAuthorizedDesc("itc_taxdata", "audit"));
        // A null op key yields an empty description.
        assertEquals("", SITPermissionServiceHelper.getNotDataAuthorizedDesc("itc_taxdata", null));
    }
}
