/*
 * Drives SITBizAbstractTask through RecordingTask, which supplies an optional extra filter and
 * records each business id it receives. seedPlan links a plan config with schedule sch-1 to a use
 * object naming entity sitbs_planbill and field plan. A task whose sch_task row holds sch-1 is
 * expected to process the planbill rows whose plan holds that config's id. task() saves a fresh
 * sch_task row and uses its id as the task id.
 */
package kd.sit.sitbp.business.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;

class SITBizAbstractTaskTest {

    /**
     * Id of the sch-1 plan config; planbill rows refer to it through their plan field.
     */
    private Object planCfgId;

    @BeforeEach
    void seedPlan() {
        DataStore.reset();
        DataStore.register("sch_task", new TextProp("schedule"));
        DataStore.register("sitbs_schuseobj", new TextProp("entity"), new TextProp("fieldkey"));
        DataStore.register("sitbs_schplancfg", new TextProp("schedule"), new BasedataProp("useobj", "sitbs_schuseobj"));
        Object useObjId = DataStore.seed("sitbs_schuseobj", "entity", "sitbs_planbill", "fieldkey", "plan").getPkValue();
        planCfgId = DataStore.seed("sitbs_schplancfg", "schedule", "sch-1", "useobj", useObjId).getPkValue();
    }

    @Test
    void executeRunsEachRecordOfThePlan() {
        Object first = DataStore.seed("sitbs_planbill", "plan", planCfgId).getPkValue();
        Object second = DataStore.seed("sitbs_planbill", "plan", planCfgId).getPkValue();
        // A row pointing at another plan id is not picked up.
        DataStore.seed("sitbs_planbill", "plan", 1L);
        RecordingTask task = run("sch-1", null);
        assertEquals(Arrays.asList(first, second), task.handled);
        assertEquals("sitbs_planbill", task.getUseEntityCode());
        // A filter returned by buildBizQFilter narrows the records further, here to second only.
        assertEquals(Arrays.asList(second), run("sch-1", new QFilter("id", "=", second)).handled);
    }

    @Test
    void noScheduleIdEndsQuietly() {
        // An empty schedule id ends without calling executeBiz or raising an error.
        assertTrue(run("", null).handled.isEmpty());
    }

    @Test
    void missingPlanOrNoRecordsRaise() {
        // sch-2 has no plan config. sch-1 exists, but this test seeds no planbill rows.
        KDException noPlan = assertThrows(KDException.class, () -> run("sch-2", null));
        assertEquals("SCHEDULE_CONFIG_EMPTY", noPlan.getErrorCode().getCode());
        KDException noRecords = assertThrows(KDException.class, () -> run("sch-1", null));
        assertEquals("tplemptyerror", noRecords.getErrorCode().getCode());
    }

    @Test
    void failingRecordStopsTheLoop() {
        Object bad = DataStore.seed("sitbs_planbill", "plan", planCfgId).getPkValue();
        DataStore.seed("sitbs_planbill", "plan", planCfgId);
        RecordingTask task = task("sch-1", null);
        task.failOn = bad;
        // The IllegalStateException thrown by executeBiz surfaces as a KDException carrying the
        // same message.
        KDException error = assertThrows(KDException.class, () -> task.execute(RequestContext.get(), new HashMap<>()));
        assertEquals("bad record", error.getErrorCode().getMessage());
        // bad was seeded first and fails at once, so the second record is never handled.
        assertEquals(1, task.handled.size());
    }

    private RecordingTask run(String scheduleId, QFilter filter) {
        RecordingTask task = task(scheduleId, filter);
        task.execute(RequestContext.get(), new HashMap<>());
        return task;
    }

    private static RecordingTask task(String scheduleId, QFilter filter) {
        RecordingTask task = new RecordingTask();
        task.filter = filter;
        task.setTaskId(String.valueOf(DataStore.seed("sch_task", "schedule", scheduleId).getPkValue()));
        return task;
    }

    private static class RecordingTask extends SITBizAbstractTask {

        /**
         * Ids in the order executeBiz received them, including the one that failed.
         */
        private final List<Object> handled = new ArrayList<>();

        private QFilter filter;

        /**
         * Id whose handling throws; null means no record fails.
         */
        private Object failOn;

        @Override
        protected QFilter buildBizQFilter(RequestContext requestContext, Map<String, Object> customParams, long schCfgId) {
            return filter;
        }

        @Override
        protected void executeBiz(RequestContext requestContext, Map<String, Object> customParams, Object bizId) {
            handled.add(bizId);
            if (bizId.equals(failOn)) {
                throw new IllegalStateException("bad record");
            }
        }
    }
}
