/*
 * Checks SITLogServiceHelper, which writes operation logs into the log entity. A list view logs
 * under its bill form and under an app id resolved from the app number. Each description becomes
 * one row, and rows are grouped into batches of a thousand. Blank or null inputs write nothing.
 */
package kd.sit.sitbp.business.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.store.DataStore;
import kd.bos.servicehelper.log.LogServiceHelper;

class SITLogServiceHelperTest {

    @BeforeEach
    void seed() {
        DataStore.reset();
        // The app record links number "hcsi" to id "APP1", which the logged rows must carry.
        DataStore.seed("bos_devportal_bizapp", "id", "APP1", "number", "hcsi");
    }

    private static List<DynamicObject> logs() {
        return DataStore.find(LogServiceHelper.LOG_ENTITY, null, null, -1);
    }

    @Test
    void descriptionsOfAListAreLoggedOneEachInBatchesOfAThousand() {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setAppId("hcsi");
        parameter.setFormId("bos_list");
        parameter.setBillFormId("hcsi_sinsurfile");
        // 1001 descriptions are one more than a batch, so the split shows up as one batch of 1000
        // and one of 1.
        List<String> descriptions = IntStream.range(0, 1001).mapToObj(i -> "导出档案 " + i)
                .collect(Collectors.toList());

        SITLogServiceHelper.addLogBatch(new ListView(parameter), "导出", descriptions);

        List<DynamicObject> logs = logs();
        assertEquals(1001, logs.size());
        Map<Object, Long> batches = logs.stream().collect(Collectors.groupingBy(row -> row.get("batchid"),
                Collectors.counting()));
        assertEquals("[1, 1000]", batches.values().stream().sorted().collect(Collectors.toList()).toString());
        // The last row holds the 1001st description. Its app id is resolved from "hcsi", and its
        // object is the bill form, not the list form bos_list.
        DynamicObject last = logs.get(1000);
        assertEquals("APP1", last.getString("bizappid"));
        assertEquals("hcsi_sinsurfile", last.getString("bizobjid"));
        assertEquals("导出", last.getString("opname"));
        assertEquals("导出档案 1000", last.getString("opdescription"));
    }

    @Test
    void aFormLogsUnderItsEntityAndBlankInputsLogNothing() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setAppId("APP1");
        parameter.setFormId("hcsi_sinsurstd");
        // Here the app id is given directly as "APP1", and the form id is the logged entity.
        SITLogServiceHelper.addLog(new FormView(parameter), "保存", "保存标准");
        // Each of the next three calls lacks a required part and must write no row: the first has
        // an empty description, the second an empty entity, and the third a null view with null
        // descriptions.
        SITLogServiceHelper.addLog("hcsi", "hcsi_sinsurstd", "保存", "");
        SITLogServiceHelper.addLog("hcsi", "", "保存", "保存标准");
        SITLogServiceHelper.addLogBatch(null, "保存", null);

        List<DynamicObject> logs = logs();
        assertEquals(1, logs.size());
        assertEquals("hcsi_sinsurstd", logs.get(0).getString("bizobjid"));
    }
}
