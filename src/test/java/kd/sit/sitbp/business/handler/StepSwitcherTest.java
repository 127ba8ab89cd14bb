/*
 * Checks how StepSwitcher opens a tax-data list for each step of a tax calculation process page,
 * and which seeded tax-data rows each list's filters admit. Every test starts from fresh data. The
 * data covers each business status, an uncalculated and a disabled basic record, another task and
 * a row without difference, so every filter condition has a row it must reject.
 */
package kd.sit.sitbp.business.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.sit.sitbp.business.api.StepSwitcher;
import kd.sit.sitbp.common.entity.TaxTaskEntity;
import kd.sit.sitbp.common.enums.TaxTaskTypeEnum;

class StepSwitcherTest {

    private FormView processPage;

    @BeforeEach
    void seedTaxData() {
        // The reset keeps rows and registrations from an earlier test out of the list filters.
        DataStore.reset();
        DataStore.register("itc_taxdata", new BasedataProp("taxtask", "itc_taxtask"),
                new BasedataProp("taxdatabasic", "itc_taxdatabasic"));
        DataStore.seed("itc_taxtask", "id", 1L);
        DataStore.seed("itc_taxtask", "id", 2L);
        // Basic 10 is calculated and has status C. Basic 11 differs only in calstatus and 12 only
        // in status, so rows pointing at them isolate those two conditions.
        DataStore.seed("itc_taxdatabasic", "id", 10L, "calstatus", "1", "status", "C");
        DataStore.seed("itc_taxdatabasic", "id", 11L, "calstatus", "0", "status", "C");
        DataStore.seed("itc_taxdatabasic", "id", 12L, "calstatus", "1", "status", "E");
        // d1 to d4 share task 1, basic 10 and a difference flag of "1", and differ only in
        // bizstatus.
        for (String bizStatus : new String[] {"1", "2", "3", "4"}) {
            taxData("d" + bizStatus, 1L, 10L, bizStatus, "1");
        }
        taxData("notCalculated", 1L, 11L, "1", "1");
        taxData("basicDisabled", 1L, 12L, "1", "1");
        taxData("otherTask", 2L, 10L, "1", "1");
        // noDifference has bizstatus 4 like d4, but its hasdifference is "0".
        taxData("noDifference", 1L, 10L, "4", "0");
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("itc_taxcalprocess");
        processPage = new FormView(parameter);
    }

    private static void taxData(String name, long task, long basic, String bizStatus, String hasDifference) {
        DataStore.seed("itc_taxdata", "name", name, "taxtask", task, "yearmonth", 202401, "status", "C",
                "taxdatabasic", basic, "bizstatus", bizStatus, "hasdifference", hasDifference);
    }

    private static TaxTaskEntity task(String taskType) {
        TaxTaskEntity task = new TaxTaskEntity();
        task.setId(1L);
        task.setYearMonth(202401);
        task.setTaxTaskType(taskType);
        return task;
    }

    /**
     * The newest form shown on the process page is taken as the list, so each step under test must
     * show a ListShowParameter last.
     */
    private ListShowParameter switchTo(String stepCode, TaxTaskEntity task) {
        StepSwitcher.getInstanceBy(stepCode).stepSwitch(processPage, task, false);
        List<FormShowParameter> shown = processPage.getShownForms();
        return (ListShowParameter) shown.get(shown.size() - 1);
    }

    /**
     * Runs the list's own filters against itc_taxdata and joins the matching names in store order,
     * which turns the filter into a comparable string.
     */
    private static String listed(ListShowParameter list) {
        return QueryServiceHelper.query("itc_taxdata", "name",
                list.getListFilterParameter().getQFilters().toArray(new QFilter[0])).stream().map(row -> row.getString("name")).collect(Collectors.joining(","));
    }

    @Test
    void step40ShowsTheTaskTaxDataListInItsPanel() {
        ListShowParameter list = switchTo("step40", task(TaxTaskTypeEnum.LOCAL_CAL_SIMPE_2.getCode()));
        assertEquals("sitbp_templatetablist", list.getFormId());
        assertEquals("itc_taxdatastep1", list.getBillFormId());
        assertEquals(ShowType.InContainer, list.getOpenStyle().getShowType());
        assertEquals("step40flexap", list.getOpenStyle().getTargetKey());
        assertEquals(processPage.getPageId(), list.getParentPageId());
        // d4 is left out by its bizstatus 4. notCalculated, basicDisabled and otherTask are left
        // out by their basic record or their task.
        assertEquals("d1,d2,d3", listed(list));

        // 其它任务类型只列出未锁定的数据
        assertEquals("d1", listed(switchTo("step40", task("1"))));
    }

    @Test
    void differenceReportsOpenInNewTabWithTheTask() {
        // The task is filled with collections and maps as well as scalar values, so the JSON round
        // trip below covers each kind.
        TaxTaskEntity task = task("1");
        task.setFromAppId("itc");
        task.setStartDate(new Date());
        task.getAccSet().add(7L);
        task.getNetTaxAlgoMap().put(3L, "net");
        task.getTaxItemSplitEntityMapMap().put(3L, Collections.singletonMap(4L, "split"));
        // The difference report gets the task id and the whole task as custom parameters.
        ListShowParameter report = switchTo("step70", task);
        assertEquals("itc_taxdatadiffreport", report.getBillFormId());
        assertEquals(ShowType.MainNewTabPage, report.getOpenStyle().getShowType());
        assertEquals(1L, report.getCustomParam("taxTaskId"));
        // 任务的每个值都随 JSON 传给报表页面，年月也在内
        String json = (String) report.getCustomParam("taxTaskEntity");
        TaxTaskEntity readBack = SerializationUtils.fromJsonString(json, TaxTaskEntity.class);
        assertEquals(202401, readBack.yearMonth());
        // Serializing the read-back copy gives the same JSON, so no field is lost or changed in
        // the round trip.
        assertEquals(json, SerializationUtils.toJsonString(readBack));
        // d1 and d2 are excluded by their bizstatus, and noDifference by its hasdifference "0".
        assertEquals("d3,d4", listed(report));

        // step60 reuses the same task and process page. Its list goes into its own panel and
        // admits only d4.
        ListShowParameter simple = switchTo("step60", task);
        assertEquals("step60flexap", simple.getOpenStyle().getTargetKey());
        assertEquals("d4", listed(simple));
    }
}
