/*
 * Exercises the page side of BaseDataHisHelper: opening the history version list of a record,
 * classifying a view by its hisPage custom parameter, and dropping the default data status filter
 * from a filter list. page() builds a FormView whose FormShowParameter carries hisPage and, when
 * asked, removeHrDatastatusFilter set to "1".
 */
package kd.sit.sitbp.business.history;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;
import kd.bos.servicehelper.QueryServiceHelper;

class BaseDataHisHelperPageTest {

    private static FormView page(String hisPage, boolean removeStatusFilter) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCustomParam("hisPage", hisPage);
        if (removeStatusFilter) {
            parameter.setCustomParam("removeHrDatastatusFilter", "1");
        }
        return new FormView(parameter);
    }

    @Test
    void versionListOfRecordShowsItsOlderVersions() {
        // Two versions share boid 5 and one belongs to boid 6, so the list filter must match both
        // the boid and non-current status.
        DataStore.seed("sitbs_taxunit", "name", "v1", "boid", 5L, "iscurrentversion", false);
        DataStore.seed("sitbs_taxunit", "name", "v2", "boid", 5L, "iscurrentversion", true);
        DataStore.seed("sitbs_taxunit", "name", "w1", "boid", 6L, "iscurrentversion", false);
        FormView view = page(null, false);
        BaseDataHisHelper.openHisListPage(view, "sitbs_taxunit", 5L, false, "历史版本");
        ListShowParameter list = (ListShowParameter) view.getShownForms().get(0);
        assertEquals("bos_list", list.getFormId());
        assertEquals(ShowType.MainNewTabPage, list.getOpenStyle().getShowType());
        assertEquals("showhisversion", list.getCustomParam("option"));
        assertEquals(5L, list.getCustomParam("boid"));
        // Running the filters the helper attached to the list against the stored rows leaves only
        // v1: the current v2 and boid 6's w1 drop out.
        assertEquals("v1", QueryServiceHelper.query("sitbs_taxunit", "name",
                list.getListFilterParameter().getQFilters().toArray(new QFilter[0])).stream()
                .map(row -> row.getString("name")).collect(Collectors.joining(",")));

        // With a null id and true as the fourth argument, a template tree list opens as the second
        // shown form instead of bos_list.
        BaseDataHisHelper.openHisListPage(view, "sitbs_taxunit", null, true, null);
        assertEquals("hsbp_templatetreelist", view.getShownForms().get(1).getFormId());
    }

    @Test
    void pageKindComesFromTheHisPageParameter() {
        FormView versionList = page("versionListPage", false);
        assertTrue(BaseDataHisHelper.isHisPage(versionList) && BaseDataHisHelper.isHisList(versionList));
        FormView hisForm = page("hisInfoPage", false);
        assertTrue(BaseDataHisHelper.isHisPage(hisForm) && BaseDataHisHelper.isCurrList(hisForm));
        FormView current = page("notHisPage", false);
        assertTrue(BaseDataHisHelper.isCurrPage(current) && BaseDataHisHelper.isCurrList(current));
        // A missing hisPage also counts as a current page.
        assertTrue(BaseDataHisHelper.isCurrPage(page(null, false)));
    }

    @Test
    void versionListDropsOnlyTheDefaultStatusFilterWhenAsked() {
        List<QFilter> filters = new ArrayList<>(Arrays.asList(
                new QFilter("datastatus", "in", Arrays.asList("0", "1", "2", "-3")),
                new QFilter("datastatus", "in", Arrays.asList("1", "2")), new QFilter("boid", "=", 5L)));
        // Without removeHrDatastatusFilter nothing is removed, even on a version list.
        BaseDataHisHelper.removeDefaultHRQFilter(page("versionListPage", false), filters);
        assertEquals(3, filters.size());
        // With the flag on a non-history page nothing is removed either.
        BaseDataHisHelper.removeDefaultHRQFilter(page("notHisPage", true), filters);
        assertEquals(3, filters.size());
        // Only the filter listing 0, 1, 2 and -3 is dropped; the narrower 1, 2 status filter and
        // the boid filter stay in their original order.
        BaseDataHisHelper.removeDefaultHRQFilter(page("versionListPage", true), filters);
        assertEquals("[datastatus in [1, 2], boid = 5]", filters.toString());
    }
}
