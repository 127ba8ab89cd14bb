/*
 * Tests the permission helper's function checks, permitted-org lists, view type lookup, base data
 * and data-rule filters, dimension sets and check-right app lookup. Every test starts from the
 * same DataStore contents seeded before it, where user 1 works in org 100, holds view on the demo
 * form at orgs 100 and 200, and holds save on sitbs_calperson at 100. User 9 is a super user. The
 * org view numbered "11" holds orgs 100 and 300, so org 200 is granted but lies outside that view.
 * Switching the current user or org through login changes what the context-based methods return.
 */
package kd.sit.sitbp.business.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntryType;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;
import kd.bos.permission.api.HasPermOrgResult;

class SITPermissionServiceHelperTest {

    /**
     * Id of the app whose number is sitdemo; methods that take the app number resolve it to this
     * id.
     */
    private static final String APP = "APP0001";

    private static final String FORM = "sitbs_demofile";

    /**
     * Id of the permission item seeded with number view.
     */
    private static final String VIEW = "47150e89000000ac";

    /**
     * Id of the permission item seeded with number save.
     */
    private static final String SAVE = "4715a0df000000ac";

    @BeforeEach
    void seedGrants() {
        // Reset first, so rows seeded by earlier tests cannot leak into the grants below.
        DataStore.reset();
        login(1L, 100L);
        DynamicObject app = DataStore.seed("bos_devportal_bizapp", "id", APP, "number", "sitdemo");
        DataStore.seed("perm_permitem", "id", VIEW, "number", "view");
        DataStore.seed("perm_permitem", "id", SAVE, "number", "save");
        DataStore.seed("bos_formmeta", "id", "F1", "number", FORM, "bizappid", APP);
        // sitbs_calperson has an empty bizappid and belongs to the app only through the
        // unitrelform row, which the number-based check on it relies on.
        DataStore.seed("bos_formmeta", "id", "F2", "number", "sitbs_calperson", "bizappid", "");
        DataStore.seed("bos_devportal_unitrelform", "form", "F2", "bizapp", APP);
        grant(1L, FORM, VIEW, 100L);
        grant(1L, FORM, VIEW, 200L);
        grant(1L, "sitbs_calperson", SAVE, 100L);
        DataStore.seed("perm_superuser", "user", 9L);
        // View schema 1011 carries number "11", which the org lookups below pass as the view
        // number.
        DataStore.seed("bos_org_viewschema", "id", 1011L, "number", "11");
        DataStore.seed("bos_org_structure", "view", 1011L, "org", 100L);
        DataStore.seed("bos_org_structure", "view", 1011L, "org", 300L);
        DataStore.seed("hbss_empgroup", "id", 31L, "bizapp", app);
        DataStore.seed("hbss_empgroup", "id", 33L, "bizapp", app);
    }

    private static void login(long userId, long orgId) {
        RequestContext.get().setCurrUserId(userId);
        RequestContext.get().setOrgId(orgId);
    }

    /**
     * An orgId of 0 stores a grant with a null org.
     */
    private static void grant(long userId, String form, String permItem, long orgId) {
        DataStore.seed("perm_userperm", "user", userId, "bizapp", APP, "entity", form, "permitem", permItem,
                "org", orgId == 0L ? null : orgId);
    }

    @Test
    void functionChecksFollowTheGrantsOfTheUser() {
        assertTrue(SITPermissionServiceHelper.hasPerm(1L, FORM, VIEW));
        // User 2 has no grant row.
        assertFalse(SITPermissionServiceHelper.hasPerm(2L, FORM, VIEW));
        // User 9 is allowed without any grant row because of the perm_superuser entry.
        assertTrue(SITPermissionServiceHelper.hasPerm(9L, FORM, SAVE));
        assertTrue(SITPermissionServiceHelper.hasPermByPermItemNum(1L, "sitbs_calperson", "save"));
        // The app-number overloads check the current context user, user 1 here.
        assertTrue(SITPermissionServiceHelper.hasViewPermission("sitdemo", FORM));
        assertFalse(SITPermissionServiceHelper.hasPerm("sitdemo", FORM, SAVE));
        assertFalse(SITPermissionServiceHelper.isSuperUser());
        login(9L, 100L);
        assertTrue(SITPermissionServiceHelper.isSuperUser());
    }

    @Test
    void unknownFormOrPermissionItemIsRefused() {
        // An unknown form is rejected with a KDBizException naming the form, instead of returning
        // false.
        KDBizException noForm = assertThrows(KDBizException.class,
                () -> SITPermissionServiceHelper.hasPerm(1L, "sitbs_nosuchform", VIEW));
        assertTrue(noForm.getMessage().contains("sitbs_nosuchform"));
        assertThrows(KDBizException.class,
                () -> SITPermissionServiceHelper.hasPermByPermItemNum(1L, APP, FORM, "nosuchitem"));
    }

    @Test
    void permittedOrgsAreTheGrantedOrgsOfTheView() {
        // Of the granted orgs 100 and 200 only 100 lies in view "11", so only 100 is returned.
        assertEquals(Optional.of(Collections.singletonList(100L)),
                SITPermissionServiceHelper.getPermOrgsOpt("sitdemo", FORM, VIEW));
        // getAllPermOrgs is not cut down by the view and keeps both granted orgs in grant order.
        assertEquals(Arrays.asList(100L, 200L), SITPermissionServiceHelper.getAllPermOrgs("sitdemo", FORM).getHasPermOrgs());
        assertTrue(SITPermissionServiceHelper.hasPermission(1L, 100L, "sitdemo", FORM, VIEW));
        // User 1 holds a grant at org 200, but 200 is outside the view, so the check fails.
        assertFalse(SITPermissionServiceHelper.hasPermission(1L, 200L, "sitdemo", FORM, VIEW));
        assertTrue(SITPermissionServiceHelper.hasOrgPermission(100L, "sitdemo", FORM, VIEW));
        assertEquals(100L, SITPermissionServiceHelper.getCurUserHasPermOrg("11", APP, FORM, VIEW));
        assertEquals(Arrays.asList(100L, 200L), SITPermissionServiceHelper.getUserHasPermOrgs(1L));
        login(2L, 100L);
        // With no grants the list holds only 0L, not an empty Optional.
        assertEquals(Optional.of(Collections.singletonList(0L)),
                SITPermissionServiceHelper.getPermOrgsOpt("sitdemo", FORM, VIEW));
        assertEquals(0L, SITPermissionServiceHelper.getCurUserHasPermOrg("11", APP, FORM, VIEW));
        login(9L, 300L);
        // For a super user the Optional is empty, while the current org 300 is still returned as
        // the permitted org.
        assertEquals(Optional.empty(), SITPermissionServiceHelper.getPermOrgsOpt("sitdemo", FORM, VIEW));
        assertEquals(300L, SITPermissionServiceHelper.getCurUserHasPermOrg("11", APP, FORM, VIEW));
        // The user's own grant rows are listed, and user 9 has none.
        assertTrue(SITPermissionServiceHelper.getUserHasPermOrgs(9L).isEmpty());
    }

    @Test
    void viewTypeComesFromTheEntityThenTheAppThenDefault() {
        // With no entity or app setting, the view number falls back to "11".
        assertEquals("11", SITPermissionServiceHelper.getEntityOrAppFuncId("sitdemo", FORM));
        DynamicObject funcType = DataStore.seed("bos_org_biz", "id", "15", "number", "15");
        // An enabled app business type row supplies the control function type "15".
        DataStore.seed("hbss_appbusinesstype", "app", APP, "enable", "1", "status", "C", "businesstype",
                DataStore.seed("hbss_businesstype", "controlfuntype", funcType));
        assertEquals("15", SITPermissionServiceHelper.getEntityOrAppFuncId("sitdemo", FORM));
        DynamicObject form = DataStore.load("bos_formmeta", "F1");
        // An entity-specific function on the form row wins over the app's "15".
        DataStore.seed("hrcs_entityspecfunc", "entity", form, "bucafunc",
                DataStore.seed("bos_org_biz", "id", "16", "number", "16"));
        assertEquals("16", SITPermissionServiceHelper.getEntityOrAppFuncId("sitdemo", FORM));
    }

    @Test
    void baseDataIdsAreThoseTheBillOrgMayUse() {
        // Payitems belong to the org in createorg, so an item can be used by a bill only if its
        // org matches that value.
        DataStore.register("sitbs_payitem").setMainOrg("createorg");
        long itemOf100 = (long) DataStore.seed("sitbs_payitem", "createorg", 100L).getPkValue();
        long itemOf200 = (long) DataStore.seed("sitbs_payitem", "createorg", 200L).getPkValue();
        EntryType entry = new EntryType("entryentity");
        entry.addProperty(new BasedataProp("payitem", "sitbs_payitem"));
        DataStore.register("sitbs_bill", new BasedataProp("org", "bos_org"), new BasedataProp("payitem", "sitbs_payitem"),
                new MulBasedataProp("payitems", "sitbs_payitem"), new EntryProp("entryentity", entry));
        // Bill org 100 cites itemOf200 in payitem, both items in payitems and itemOf100 in its
        // entry; the other bill, org 200, cites itemOf200.
        DynamicObject bill = DataStore.seed("sitbs_bill", "org", 100L, "payitem", itemOf200);
        bill.getDynamicObjectCollection("payitems").addNew().set("fbasedataid", itemOf100);
        bill.getDynamicObjectCollection("payitems").addNew().set("fbasedataid", itemOf200);
        bill.getDynamicObjectCollection("entryentity").addNew().set("payitem", itemOf100);
        DynamicObject otherBill = DataStore.seed("sitbs_bill", "org", 200L, "payitem", itemOf200);

        Map<String, Set<Long>> valid = SITPermissionServiceHelper.getBatchValidBaseDataEntityIds(
                Arrays.asList(bill, otherBill), "org", Arrays.asList("payitem", "payitems"), null);
        // itemOf200 counts as valid because the org 200 bill may use it, even though the org 100
        // bill may not, so results are merged across bills per field.
        assertEquals(Collections.singleton(itemOf200), valid.get("payitem"));
        assertEquals(Collections.singleton(itemOf100), valid.get("payitems"));
        // With an entry name the field is read from the entry rows, where org 100 cites itemOf100.
        assertEquals(Collections.singleton(itemOf100), SITPermissionServiceHelper.getValidBaseDataEntityIds(
                Collections.singletonList(bill), "org", "payitem", "entryentity"));
        // An org field the bill does not have gives an empty set.
        assertEquals(Collections.emptySet(), SITPermissionServiceHelper.getValidBaseDataEntityIds(
                Collections.singletonList(bill), "useorg", "payitem", null));

        // The filter restricts createorg to the current user's permitted orgs, 100 here, so only
        // itemOf100 matches.
        QFilter byPerm = SITPermissionServiceHelper.getOrgFilterByOrgPerm("sitdemo", FORM, VIEW, "sitbs_payitem");
        assertEquals(itemOf100, DataStore.find("sitbs_payitem", byPerm.toArray(), null, -1).get(0).getPkValue());
        List<QFilter> byOrgs = SITPermissionServiceHelper.getBaseOrgFilters(
                new HasPermOrgResult(false, Collections.singletonList(200L)), "sitbs_payitem");
        assertEquals(itemOf200, DataStore.find("sitbs_payitem", byOrgs.toArray(new QFilter[0]), null, -1).get(0).getPkValue());
        login(9L, 100L);
        // For a super user no org filter is built at all.
        assertNull(SITPermissionServiceHelper.getOrgFilterByOrgPerm("sitdemo", FORM, VIEW, "sitbs_payitem"));
    }

    @Test
    void dataRuleIsTheHrcsRuleOnlyWithFunctionPermission() {
        // Rule under the view item: taxunit in 5 and 6.
        DataStore.seed("hrcs_datarule", "user", 1L, "bizapp", APP, "entity", FORM, "permitem", VIEW,
                "field", "taxunit", "compare", "in", "value", "5, 6");
        // Rule under another item, tied through propkey to the taxunit base data field.
        DataStore.seed("hrcs_datarule", "user", 1L, "bizapp", APP, "entity", FORM, "permitem", "47156aff000000ac",
                "propkey", "taxunit", "field", "number", "compare", "like", "value", "TU%");
        DataStore.seed(FORM, "taxunit", 5L);
        DataStore.seed(FORM, "taxunit", 7L);
        FormMetadataCache.registerOperation(FORM, new FormOperate("view", "查看", VIEW));

        // The op key view maps to the VIEW permission item through the registered form operation.
        List<QFilter> rule = SITPermissionServiceHelper.getAuthorizedDataRuleQFilterByOpKey("sitdemo", FORM, "view");
        assertEquals(1, rule.size());
        assertEquals(5L, DataStore.find(FORM, rule.toArray(new QFilter[0]), null, -1).get(0).getLong("taxunit"));
        // Of the rows with taxunit 5 and 7, only 5 passes.
        assertEquals(1, DataStore.find(FORM, rule.toArray(new QFilter[0]), null, -1).size());
        // An op key with no registered operation gives a single "1 = 1" filter.
        assertEquals("1 = 1", SITPermissionServiceHelper.getAuthorizedDataRuleQFilterByOpKey("sitdemo", FORM, "audit")
                .get(0).toString());
        // A user without the function grant gets null, not a filter.
        assertNull(SITPermissionServiceHelper.getAuthorizedDataRuleQFilter(2L, "sitdemo", FORM, VIEW));
        assertEquals("1 = 1", SITPermissionServiceHelper.getAuthorizedDataRuleQFilter(9L, "sitdemo", FORM, VIEW)
                .get(0).toString());
        grant(3L, FORM, VIEW, 100L);
        // A granted user with no rule row gets "1 = 1".
        assertEquals("1 = 1", SITPermissionServiceHelper.getAuthorizedDataRuleQFilter(3L, "sitdemo", FORM, VIEW)
                .get(0).toString());
        // The base data rule is chosen by propkey, so the second rule applies even though it sits
        // under a different permission item.
        assertEquals("number like TU%", SITPermissionServiceHelper.getDataRuleForBdProp("sitdemo", FORM, "taxunit")
                .toString());
        // A failure while reading the permission item id surfaces as KDBizException.
        FormMetadataCache.registerOperation(FORM, new FormOperate("submit", "提交", null) {
            @Override
            public String getPermissionItemId() {
                throw new IllegalStateException("metadata unavailable");
            }
        });
        assertThrows(KDBizException.class,
                () -> SITPermissionServiceHelper.getAuthorizedDataRuleQFilterByOpKey("sitdemo", FORM, "submit"));
    }

    @Test
    void dimensionSetsAreNullForAllAndEmptyForNone() {
        dimValue("empgroup", "31");
        dimValue("empgroup", "32");
        dimValue("taxunit", null);
        dimValue("adminorg", "500");
        dimValue("adminorg", "501");
        DataStore.seed("hbss_adminorg", "id", 500L, "company", 7L);
        DataStore.seed("hbss_adminorg", "id", 501L, "company", 0L);

        // This overload ignores the permission item and returns all empgroup values granted to
        // user 1.
        assertEquals(new HashSet<>(Arrays.asList(31L, 32L)), SITPermissionServiceHelper.getEmpgrpSetByPermItem("sitdemo", FORM));
        assertEquals(Arrays.asList(31L, 33L), SITPermissionServiceHelper.getEmpgroupByAppNumber("sitdemo"));
        // The granted groups 31 and 32 meet the app's groups 31 and 33, leaving 31.
        assertEquals(Collections.singleton(31L), SITPermissionServiceHelper.getEmpgrpSetByPermItemAndApp("sitdemo", FORM, VIEW));
        // The taxunit dimension row has a null value, which yields null.
        assertNull(SITPermissionServiceHelper.getTaxUnitSetByPermItem("sitdemo", FORM, VIEW));
        // No country rows for the grant give an empty set, not null.
        assertEquals(Collections.emptySet(), SITPermissionServiceHelper.getCountrySetByPermItem("sitdemo", FORM, VIEW));
        assertEquals(new HashSet<>(Arrays.asList(500L, 501L)),
                SITPermissionServiceHelper.getAdminOrgSetByPermItem("sitdemo", FORM, VIEW, "adminorg"));
        // Admin orgs 500 and 501 map to companies 7 and 0, and only 7 comes back.
        assertEquals(Collections.singleton(7L), SITPermissionServiceHelper.getAllCompanyByDpt("sitdemo", FORM, VIEW, "adminorg"));
        login(9L, 100L);
        assertEquals(Collections.singleton(7L), SITPermissionServiceHelper.getAllCompanyByDpt("sitdemo", FORM, VIEW, "adminorg"));
        // For a super user the org and admin org sets are null.
        assertNull(SITPermissionServiceHelper.getOrgSetByPermItem("sitdemo", FORM, VIEW));
        assertNull(SITPermissionServiceHelper.getAdminOrgSetByPermItem("sitdemo", FORM, VIEW, "adminorg"));
        assertNull(SITPermissionServiceHelper.getAllPermAdminOrgs("sitdemo", FORM, VIEW, "adminorg"));
    }

    /**
     * Seeds a dimension value for user 1 on the view item of the demo form.
     */
    private static void dimValue(String dimension, String value) {
        DataStore.seed("hrcs_dimvalue", "user", 1L, "bizapp", APP, "entity", FORM, "permitem", VIEW,
                "dimension", dimension, "value", value);
    }

    @Test
    void checkRightAppIsTheShownAppOrTheDefault() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCheckRightAppId("sitdemo");
        // The app number from the show parameter is resolved to its id.
        assertEquals(APP, SITPermissionServiceHelper.getCheckRightAppId(parameter, "other"));
        // Without a check-right app, or with a null parameter, the default passed in is returned
        // unchanged.
        assertEquals("other", SITPermissionServiceHelper.getCheckRightAppId(new FormShowParameter(), "other"));
        assertEquals("other", SITPermissionServiceHelper.getCheckRightAppId((FormShowParameter) null, "other"));
        AbstractOperationServicePlugIn plugIn = new AbstractOperationServicePlugIn() {
        };
        // A plug-in with no option set resolves the default app number to its id.
        assertEquals(APP, SITPermissionServiceHelper.getCheckRightAppId(plugIn, "sitdemo"));
        plugIn.getOption().setVariableValue(SITPermissionServiceHelper.CURR_BIZ_APP_ID_KEY, "unknownapp");
        // An option value that matches no app is returned as it stands.
        assertEquals("unknownapp", SITPermissionServiceHelper.getCheckRightAppId(plugIn, "sitdemo"));
    }
}
