/*
 * Checks FilterContainerListHelper.setQFilters, which fills a caller's list with filters for a
 * referenced entity shown in a bill list's filter container. The filters depend on that entity's
 * permission control and on the list's user, app and main-org view. An org-controlled lookup gets
 * an org filter. A base-data entity controlled by a use org gets two filters on it. Employee
 * groups are limited to those tied to the list's app, and an entity without permission control
 * gets none.
 */
package kd.sit.sitbp.business.helper.listpage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.org.OrgViewSchemeProp;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;

class FilterContainerListHelperTest {

    private BillList billList;

    private DynamicObject app;

    @BeforeEach
    void seed() {
        DataStore.reset();
        // Permissions are seeded for user 7, so the current user must be 7 for them to apply.
        RequestContext.get().setCurrUserId(7L);
        // The list's entity has org as its main org with view scheme "15", which matches the
        // seeded view schema and org structure.
        DataStore.register("hcsi_sinsurfile", new MainOrgProp("org", "bos_org", new OrgViewSchemeProp("15")))
                .setMainOrg("org");
        app = DataStore.seed("bos_devportal_bizapp", "id", "APP1", "number", "hcsi");
        DataStore.seed("bos_org_viewschema", "id", 15L, "number", "15");
        // The user holds the same permission item for orgs 100, 200 and 300 in the list's app and
        // entity.
        for (long org : new long[]{100L, 200L, 300L}) {
            DataStore.seed("perm_userperm", "user", 7L, "bizapp", "APP1", "entity", "hcsi_sinsurfile",
                    "permitem", "47150e89000000ac", "org", org);
        }
        // Only 100 and 200 sit in view 15, so 300 is permitted but outside the view.
        DataStore.seed("bos_org_structure", "view", 15L, "org", 100L);
        DataStore.seed("bos_org_structure", "view", 15L, "org", 200L);
        // The list view carries the bill form and the app used for permission checks.
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("hcsi_sinsurfile");
        parameter.setCheckRightAppId("hcsi");
        billList = new BillList();
        billList.setBillFormId("hcsi_sinsurfile");
        billList.setView(new ListView(parameter));
    }

    /**
     * Each call gets a fresh list, so results from different lookups stay apart.
     */
    private List<QFilter> filtersFor(String refEntity) {
        List<QFilter> filters = new ArrayList<>();
        FilterContainerListHelper.setQFilters(billList, filters, refEntity);
        return filters;
    }

    @Test
    void aLookupsOrgFieldIsLimitedToTheOrgsPermittedInTheListsView() {
        DataStore.register("hcsi_sinsurstd", new BasedataProp("org", "bos_org")).setPermissionControlType(
                new PermissionControlType(true, "DIM_ORG", "org", null));

        List<QFilter> filters = filtersFor("hcsi_sinsurstd");

        assertEquals(1, filters.size());
        assertEquals("org", filters.get(0).getProperty());
        assertEquals("in", filters.get(0).getCP());
        // 300 is dropped although it is permitted; the only thing setting it apart is that it lies
        // outside view 15.
        assertEquals("[100, 200]", String.valueOf(filters.get(0).getValue()));
    }

    @Test
    void controlledBaseDataAndEmployeeGroupsGetTheirOwnFilters() {
        MainEntityType stdOrg = DataStore.register("hcsi_stdorg", new BasedataProp("useorg", "bos_org"),
                new TextProp("ctrlstrategy"));
        stdOrg.setMainOrg("useorg");
        // The control type names both useorg and assistorg, yet both resulting filters are on
        // useorg.
        stdOrg.setPermissionControlType(new PermissionControlType(true, "DIM_ORG", "useorg", "assistorg"));
        List<QFilter> filters = filtersFor("hcsi_stdorg");
        assertEquals(2, filters.size());
        assertTrue(filters.stream().allMatch(filter -> "useorg".equals(filter.getProperty())));

        // Group 5 is tied to the list's app record and group 6 has none, so only 5 passes.
        DataStore.seed("hbss_empgroup", "id", 5L, "bizapp", app);
        DataStore.seed("hbss_empgroup", "id", 6L);
        List<QFilter> groupFilters = filtersFor("hbss_empgroup");
        assertEquals(1, groupFilters.size());
        assertEquals("id", groupFilters.get(0).getProperty());
        assertEquals("[5]", String.valueOf(groupFilters.get(0).getValue()));

        // A lookup entity without permission control adds no filter.
        DataStore.register("hcsi_plain", new BasedataProp("org", "bos_org"));
        assertTrue(filtersFor("hcsi_plain").isEmpty());
    }
}
