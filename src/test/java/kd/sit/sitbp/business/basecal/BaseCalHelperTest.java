/*
 * Exercises the base-calculation helper against the in-memory DataStore in four areas: picking
 * each welfare payer's rule version for a date, creating and counting a calculation record,
 * formatting durations, and assembling formula entities. Each test starts from an empty store,
 * with user 7 and org 100 set on the request context, so records created here carry creator 7.
 * Record tests must first seed a bos_coderule row for hcsi_basecalrec, because createBaseCalRecord
 * numbers the record from it and throws without one.
 */
package kd.sit.sitbp.business.basecal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.orm.store.DataStore;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.hr.hbp.business.service.formula.cal.vo.CalItemVO;
import kd.hr.hbp.business.service.formula.enums.DataTypeEnum;
import kd.sdk.sit.hcsi.common.BaseCalFormulaEntity;
import kd.sdk.sit.hcsi.common.BaseCalParam;

class BaseCalHelperTest {

    @BeforeEach
    void context() {
        // Reset first so that seeded code rules, rule versions and logs from another test cannot
        // leak into the counts or into the single-log lookup.
        DataStore.reset();
        RequestContext.get().setCurrUserId(7L);
        RequestContext.get().setOrgId(100L);
    }

    @Test
    void payersGetTheRuleVersionValidOnTheDate() {
        // Registering the basecalrule reference lets payer rows point at a rule row by its primary
        // key.
        DataStore.register("sitbs_welfarepayer", new BasedataProp("basecalrule", "sitbs_basecalrule"));
        // Two current versions that act as business objects, so their boid is their own key.
        Object rule = version(null, true, "2020-01-01", "2999-12-31", "1");
        Object other = version(null, true, "2020-01-01", "2999-12-31", "1");
        // Versions of rule: the 2023 one ends before 2024-06-30, and the 2024 one covers that date
        // with datastatus "1", so only the 2024 one may be chosen.
        version(rule, false, "2023-01-01", "2023-12-31", "1");
        Object valid = version(rule, false, "2024-01-01", "2024-12-31", "1");
        // The only dated version of other covers the date but has datastatus "-1", so that payer
        // gets no entry.
        version(other, false, "2024-01-01", "2024-12-31", "-1");
        Object withRule = DataStore.seed("sitbs_welfarepayer", "basecalrule", rule).getPkValue();
        Object withoutVersion = DataStore.seed("sitbs_welfarepayer", "basecalrule", other).getPkValue();
        // A payer with no rule is left out of the map rather than mapped to null.
        Object withoutRule = DataStore.seed("sitbs_welfarepayer", "name", "none").getPkValue();

        Map<Long, Long> result = BaseCalHelper.getWelfarepayerRulevRelByBsed(
                Arrays.asList((Long) withRule, (Long) withoutVersion, (Long) withoutRule), date("2024-06-30"));

        // Of the three payers only withRule appears, mapped to the key of the 2024 version.
        assertEquals(Collections.singletonMap(withRule, valid), result);
    }

    @Test
    void recordIsNumberedCountedAndClosedWhenCountsReachTheFileTotal() {
        // Prefix JS, four serial digits and counter 0 make the first number JS0001.
        DataStore.seed("bos_coderule", "bizobject", "hcsi_basecalrec", "prefix", "JS", "seriallength", 4,
                "currentserial", 0L);
        // Payer 10 has two files and payer 11 has one, so the file total is 3.
        Map<Long, List<Long>> payerFiles = new HashMap<>();
        payerFiles.put(10L, Arrays.asList(1L, 2L));
        payerFiles.put(11L, Collections.singletonList(3L));
        Map<String, Object> vars = new HashMap<>();
        vars.put("welfarePayerFileMap", payerFiles);
        vars.put("startDate", date("2024-06-01"));
        vars.put("rangeType", "1");
        vars.put("matchType", "2");
        vars.put("sinsurtypeIds", Arrays.asList(21L, 22L));

        long id = BaseCalHelper.createBaseCalRecord(vars);
        // The second argument is added to caltotal and the third to fail; after 1 and 0 the sum is
        // 1, still under the total of 3, so endtime stays null.
        BaseCalHelper.updateCalRecord(id, 1, 0);
        assertNull(BaseCalHelper.queryRecord(id).getDate("endtime"));
        // Now caltotal 2 plus fail 1 equals 3, which closes the record and fills endtime and time.
        BaseCalHelper.updateCalRecord(id, 1, 1);
        BaseCalHelper.addCalLog();

        DynamicObject record = BaseCalHelper.queryRecord(id);
        assertEquals("JS0001", record.getString("number"));
        assertEquals(3, record.getInt("sinsurfiletotal"));
        assertEquals(2, record.getInt("caltotal"));
        assertEquals(1, record.getInt("fail"));
        assertNotNull(record.getDate("endtime"));
        // time is a duration text like those from getTimeStr, ending in the seconds unit.
        assertTrue(record.getString("time").endsWith("秒"));
        // The sinsurtypes collection keeps the ids in the order they were given.
        assertEquals(Arrays.asList(21L, 22L), record.getDynamicObjectCollection("sinsurtypes").stream()
                .map(row -> row.getLong("fbasedataid")).collect(Collectors.toList()));
        assertEquals(7L, record.getLong("creator_id"));
        // The store was reset, so the one log row is the one that addCalLog wrote.
        DynamicObject log = DataStore.find(LogServiceHelper.LOG_ENTITY, null, null, -1).get(0);
        assertEquals("按规则计算基数", log.getString("opname"));
        assertEquals("hcsi_sinsurfile", log.getString("bizobjid"));
    }

    @Test
    void parallelBatchesAllCountAndAMissingCodeRuleStopsTheRecord() throws InterruptedException {
        // With no code rule seeded the create call throws, and the message carries the code-rule
        // error prefix.
        KDBizException noRule = assertThrows(KDBizException.class,
                () -> BaseCalHelper.createBaseCalRecord(new HashMap<>(Collections.singletonMap("sinsurtypeIds",
                        Collections.emptyList()))));
        assertTrue(noRule.getMessage().startsWith("编码规则异常："));

        DataStore.seed("bos_coderule", "bizobject", "hcsi_basecalrec", "prefix", "JS", "seriallength", 4);
        Map<String, Object> vars = new HashMap<>();
        // Forty files for one payer, so twenty updates of 1 and 1 reach exactly 40.
        vars.put("welfarePayerFileMap", Collections.singletonMap(10L, Collections.nCopies(40, 1L)));
        vars.put("sinsurtypeIds", Collections.emptyList());
        long id = BaseCalHelper.createBaseCalRecord(vars);
        // Eight threads apply twenty updates at once; any lost update would leave the counts below
        // 20 and endtime null.
        ExecutorService pool = Executors.newFixedThreadPool(8);
        for (int i = 0; i < 20; i++) {
            pool.execute(() -> BaseCalHelper.updateCalRecord(id, 1, 1));
        }
        pool.shutdown();
        // Fails the test if the updates have not finished within 30 seconds.
        assertTrue(pool.awaitTermination(30, TimeUnit.SECONDS));
        DynamicObject record = BaseCalHelper.queryRecord(id);
        assertEquals(20, record.getInt("caltotal"));
        assertEquals(20, record.getInt("fail"));
        assertNotNull(record.getDate("endtime"));
    }

    @Test
    void durationTextLeavesOutZeroUnitsAndRoundsSecondsUp() {
        Date start = new Date(0L);
        // Worked example: 90061500 ms is 86400000 + 3600000 + 60000 + 1500, that is one day, one
        // hour, one minute and 1.5 seconds.
        assertEquals("1天1小时1分钟1.5秒", BaseCalHelper.getTimeStr(start, new Date(90061500L)));
        // 7200001 ms is two hours and 1 ms; the zero minutes are left out and 0.001 s rounds up to
        // 0.1.
        assertEquals("2小时0.1秒", BaseCalHelper.getTimeStr(start, new Date(7200001L)));
        // An end before the start, or a null start, gives the empty string.
        assertEquals("", BaseCalHelper.getTimeStr(new Date(1000L), start));
        assertEquals("", BaseCalHelper.getTimeStr(null, start));
    }

    @Test
    void formulaItemsResolveThroughTheirPrefixResolvers() {
        // A function row with one import entry; it is saved again so that the added entry row is
        // stored.
        DynamicObject function = DataStore.seed("hrcs_function", "name", "ROUND2", "funcexp", "round(x,2)");
        function.getDynamicObjectCollection("importentry").addNew().set("importcode", "java.math");
        DataStore.save(function);
        // II_1001 appears in both dependency lists, and XX_9 has a prefix with no resolver; the
        // four-item count below relies on both.
        DynamicObject formula = DataStore.seed("hcsi_basecalformula", "name", "基数公式",
                "dependentcalitem", "II_1001,II_1002,XX_9", "dependentcalitemforfunc", "JL_joblevel,II_1001",
                "resultitemuniquecode", "II_2001", "resultitemid", "2001", "resultitemdatalength", 0,
                "resultitemdatatype", "MONEY", "resultitemscale", 2, "executeexp", "II_1001+II_1002",
                "dependentfunc", function.getPkValue() + "," + function.getPkValue());
        BaseCalParam param = new BaseCalParam();
        // Names are keyed by the part after the prefix, so 1001 names II_1001 and 2001 names the
        // result item II_2001.
        Map<String, String> names = new HashMap<>();
        names.put("1001", "养老基数");
        names.put("2001", "缴费基数");
        param.setItemNameMap(names);
        BaseCalFormulaEntity entity = new BaseCalFormulaEntity();

        BaseCalHelper.assembleCalFormulaVO(formula, entity, param);

        Map<String, CalItemVO> items = entity.getUniqueCodeCalItemMap();
        // The four items are II_1001, II_1002, JL_joblevel and the result II_2001.
        assertEquals(4, items.size());
        assertEquals("养老基数", items.get("II_1001").getName());
        // II_1002 has no entry in the name map and is typed NUM.
        assertEquals(DataTypeEnum.NUM, items.get("II_1002").getDataType());
        assertNotNull(items.get("JL_joblevel"));
        assertFalse(items.containsKey("XX_9"));
        CalItemVO result = items.get("II_2001");
        assertEquals("缴费基数", result.getName());
        // A result data length of 0 comes back as 24.
        assertEquals(24, result.getDataLength());
        assertEquals(DataTypeEnum.MONEY, result.getDataType());
        assertEquals(2, result.getScale());
        assertEquals(RoundingMode.HALF_UP, result.getRoundingMode());
        assertEquals("II_1001+II_1002", entity.getCalFormula().getExecuteCode());
        // The function id is listed twice but yields only one function VO.
        assertEquals(1, entity.getFunctionVOList().size());
        assertEquals(Collections.singletonList("java.math"), entity.getFunctionVOList().get(0).getImportCodes());

        // With an empty expression and no functions, neither a formula nor any function VO is
        // built.
        formula.set("executeexp", "");
        formula.set("dependentfunc", null);
        BaseCalFormulaEntity empty = new BaseCalFormulaEntity();
        BaseCalHelper.assembleCalFormulaVO(formula, empty, param);
        assertNull(empty.getCalFormula());
        assertTrue(empty.getFunctionVOList().isEmpty());
    }

    /**
     * Seeds a rule version. With a null boid the row points at itself, which makes it the business
     * object that other versions reference. The row is saved again because its key exists only
     * after seeding.
     */
    private static Object version(Object boid, boolean current, String bsed, String bsled, String status) {
        DynamicObject row = DataStore.seed("sitbs_basecalrule", "iscurrentversion", current, "bsed", date(bsed),
                "bsled", date(bsled), "datastatus", status);
        row.set("boid", boid == null ? row.getPkValue() : boid);
        DataStore.save(row);
        return row.getPkValue();
    }

    private static Date date(String text) {
        // java.sql.Date.valueOf parses yyyy-mm-dd text and returns a java.util.Date subclass.
        return java.sql.Date.valueOf(text);
    }
}
