/*
 * Tests TimeSeqTaxFileInfoService through EmploymentService, bound to itc_taxfileemp with the
 * declared key emptype read from the field employtype. Three employment rows share boid 101 for
 * tax file 1: current 101 and history 103, both from 2024-03-01, and history 102 for January to
 * February, which matches history tax file 2. The tests check which row a file or period resolves
 * to, how validate and operate split checking from writing, how edited history rows are saved as
 * new copies, and how abandoned rows drop out of lookups.
 */
package kd.sit.sitbp.business.service;

import static java.util.Collections.singleton;
import static java.util.Collections.singletonList;
import static java.util.Collections.singletonMap;
import static kd.sit.sitbp.business.service.TaxFileFixture.context;
import static kd.sit.sitbp.business.service.TaxFileFixture.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.google.common.collect.Sets;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.sitbp.common.entity.TaxPeriodEntity;
import kd.sit.sitbp.common.model.TaxFileOpContext;

class TimeSeqTaxFileInfoServiceTest {

    private static final String EMP = "itc_taxfileemp";

    private final EmploymentService service = new EmploymentService();

    private DynamicObject file;

    private DynamicObject hisFile;

    /** 任职受雇信息：当前版本101（雇员），历史版本102（1-2月实习）、103（3月起雇员） */
    @BeforeEach
    void seed() {
        // seedFiles resets the store, so it must run before seedRow.
        DynamicObject[] files = TaxFileFixture.seedFiles();
        file = files[0];
        hisFile = files[1];
        seedRow(101L, true, "2024-03-01", "2999-12-31", "1", "雇员");
        seedRow(102L, false, "2024-01-01", "2024-02-29", "2", "实习");
        seedRow(103L, false, "2024-03-01", "2999-12-31", "1", "雇员");
    }

    @Test
    void findInfoKeepsTheVersionOverlappingTheFileUnlessASaveBringsNothing() {
        // The history file covers January to February, so only 102 overlaps it.
        DynamicObject[] rows = service.findInfo(singletonMap(1L, hisFile), context("save", null));
        assertEquals(1, rows.length);
        assertEquals(102L, rows[0].getLong("id"));
        // With sourceFrom save, the same lookup returns no rows.
        assertEquals(0, service.findInfo(singletonMap(1L, hisFile), context("save", "save")).length);

        DynamicObject openEnded = DataStore.load(EMP, 101L);
        // Clearing bsled on 101 and ending 103 in 2024 checks that a row with no end date still
        // matches the current file, and that 101 comes first.
        openEnded.set("bsled", null);
        DataStore.save(openEnded);
        DynamicObject ending = DataStore.load(EMP, 103L);
        ending.set("bsled", date("2024-12-31"));
        DataStore.save(ending);
        assertEquals(101L, service.findInfo(singletonMap(1L, file), context("save", null))[0].getLong("id"));
    }

    @Test
    void validateOnlyChecksAndOperateWritesHistoryRowsAsNewCopies() {
        TaxFileFixture.bindOperations(EMP);
        // orphan has no taxfile and sits under key 3, which matches no tax file, so the validator
        // reports it.
        DynamicObject orphan = BusinessDataServiceHelper.newDynamicObject(EMP);
        DynamicObject fresh = BusinessDataServiceHelper.newDynamicObject(EMP);
        fresh.set("taxfile", 1L);
        Map<Long, DynamicObject> checked = new HashMap<>();
        checked.put(1L, fresh);
        checked.put(3L, orphan);
        // validate reports the error with action 1 but writes nothing, so fresh still has no
        // primary key afterwards.
        OperationResult result = service.validate(checked, singletonMap(1L, file), context("save", null));
        assertEquals("taxfile required, action 1", result.getAllErrorOrValidateInfo().get(0).getMessage());
        assertNull(fresh.getPkValue());
        // operate runs the same check with action 2, and the result is a failure.
        OperationResult refused = service.operate(singletonMap(1L, orphan), new DynamicObject[]{file}, context("save", null));
        assertFalse(refused.isSuccess());
        assertEquals("taxfile required, action 2", refused.getAllErrorOrValidateInfo().get(0).getMessage());

        DynamicObject history = DataStore.load(EMP, 102L);
        // The edit is made on a loaded history row, and the stored 102 must keep 实习.
        history.set("employtype", "退休返聘");
        // A second current tax file, 5, lets one operate call handle a history row and a new row
        // at the same time.
        DataStore.seed("itc_taxfile", "id", 5L, "boid", 5L, "iscurrentversion", true);
        fresh.set("taxfile", 5L);
        Map<Long, DynamicObject> extra = new HashMap<>();
        extra.put(1L, history);
        extra.put(5L, fresh);
        service.operate(extra, new DynamicObject[]{hisFile, DataStore.load("itc_taxfile", 5L)}, context("save", null));
        assertEquals("实习", DataStore.load(EMP, 102L).getString("employtype"));
        // The edit to 102 is stored as one new row with boid 102 and status C. fresh, under
        // current file 5, is stored with status A.
        DynamicObject[] copies = new HRBaseServiceHelper(EMP).query(new QFilter("boid", "=", 102L).toArray(), null);
        assertEquals(1, copies.length);
        assertEquals("退休返聘C", copies[0].getString("employtype") + copies[0].getString("status"));
        assertEquals("A", DataStore.load(EMP, fresh.getPkValue()).getString("status"));
    }

    @Test
    void keyInfoAndVersionsAreFoundByFileAndByVersionId() {
        // The current file resolves to 雇员 from 101, and the history file resolves to 实习 from 102.
        assertEquals(singletonMap("employtype", "雇员"), service.findKeyInfoByFileBoId(file));
        assertEquals(singletonMap("employtype", "实习"), service.findKeyInfoByFileBoId(hisFile));
        // For February to June, the latest version of file 1 is 103, not current row 101.
        assertEquals(singletonMap(1L, 103L), service.findLatestVersionByFileBoIdsAndDate(singletonList(1L),
                date("2024-02-01"), date("2024-06-30")));
        // findMapByVid answers with the declared key emptype, and findInfoByVidSet with the field
        // name employtype. The ResultByFile variant keys the result by tax file boid 1 instead of
        // version id 102.
        assertEquals(singletonMap("emptype", "实习"), service.findMapByVid(102L, singleton("emptype")));
        assertEquals("实习", service.findInfoByVidSet(singleton(102L), singleton("employtype")).get(102L).get("employtype"));
        assertEquals("实习", service.findInfoByVidSetResultByFile(Sets.newHashSet(102L), Sets.newHashSet("employtype"))
                .get(1L).get("employtype"));
        TaxFileOpContext context = context("save", null);
        // The value lands in the context's key info for file 1 under the entity number plus the
        // field, itc_taxfileemp.employtype.
        service.gatherInfoFrom(context, new DynamicObject[]{file}, singletonMap(1L, DataStore.load(EMP, 101L)), false);
        assertEquals("雇员", context.computeKeyInfoOfTaxFileIfAbsent(1L).get(EMP + ".employtype"));
    }

    @Test
    void gatheredPeriodValuesLeaveOutExpiredVersionsWhenCalculating() {
        Map<Long, Map<String, Object>> values = singletonMap(1L, new HashMap<>());
        TaxPeriodEntity january = new TaxPeriodEntity();
        january.setStartDate(date("2024-01-01"));
        january.setEndDate(date("2024-01-31"));
        Map<Long, List<DynamicObject>> files = singletonMap(1L, singletonList(hisFile));
        // January lies inside the January-to-February span of 102, so emptype is 实习.
        service.gatherInfoOf(values, files, singletonMap("emptype", "employtype"), january, true);
        assertEquals("实习", values.get(1L).get("emptype"));
        values.get(1L).clear();
        // With calSense true, the same call for the history file gathers nothing.
        january.setCalSense(true);
        service.gatherInfoOf(values, files, singletonMap("emptype", "employtype"), january, true);
        assertTrue(values.get(1L).isEmpty());
        TaxPeriodEntity firstHalf = new TaxPeriodEntity();
        firstHalf.setStartDate(date("2024-01-01"));
        firstHalf.setEndDate(date("2024-06-30"));
        // Over January to June with both file versions, the value kept is 雇员 from the current
        // file's row.
        service.gatherInfoOf(values, singletonMap(1L, Arrays.asList(file, hisFile)), singletonMap("emptype", "employtype"),
                firstHalf, true);
        assertEquals("雇员", values.get(1L).get("emptype"));

        // The attachment lookup over both files returns 101 and 102, one row per file. 103 is not
        // returned.
        List<DynamicObject> att = service.findAttInfoByFile(Arrays.asList(file, hisFile),
                Sets.newHashSet("id", "boid", "taxfile", "status", "bsed", "bsled", "employtype"));
        assertEquals(Sets.newHashSet(101L, 102L), att.stream().map(row -> row.getLong("id")).collect(Collectors.toSet()));
    }

    @Test
    void abandonedRowsGetStatusEAndAreNoLongerFound() {
        // Abandoning file 1 succeeds and sets status E on 102, after which findInfo on the history
        // file returns nothing.
        assertTrue(service.abandonByFiles(singletonMap(1L, file)).isSuccess());
        assertEquals("E", DataStore.load(EMP, 102L).getString("status"));
        assertEquals(0, service.findInfo(singletonMap(1L, hisFile), context("save", null)).length);
        // Key 9 matches no tax file, so the result's data is null.
        assertNull(service.abandonByFiles(singletonMap(9L, file)).getData());
    }

    /**
     * Every seeded row shares boid 101 and taxfile 1 and starts with status C. Only the id,
     * current flag, dates, datastatus and employtype vary.
     */
    private static void seedRow(long id, boolean current, String bsed, String bsled, String dataStatus, String type) {
        DataStore.seed(EMP, "id", id, "boid", 101L, "taxfile", 1L, "iscurrentversion", current, "bsed", date(bsed),
                "bsled", date(bsled), "datastatus", dataStatus, "status", "C", "employtype", type);
    }

    /** 调用方的业务对象：声明的 emptype 对应字段 employtype */
    private static class EmploymentService extends TimeSeqTaxFileInfoService {

        EmploymentService() {
            // Uses the same emptype-to-employtype mapping that the tests pass to gatherInfoOf.
            super(singleton("emptype"), singletonMap("emptype", "employtype"));
        }

        @Override
        public String entityNumber() {
            return EMP;
        }
    }
}
