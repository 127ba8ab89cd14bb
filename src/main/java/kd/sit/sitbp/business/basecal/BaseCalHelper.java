/*
 * Supports base-amount calculation for social-insurance welfare payers. It maps welfare payers to
 * the base-calculation rule version that is valid on a date, and it creates a hcsi_basecalrec run
 * record. Calculation batches then add their success and failure counts under a distributed lock
 * until the record is closed with an end time and duration text. It also assembles a
 * BaseCalFormulaEntity from a formula object: it collects the item codes the formula depends on,
 * lets per-business resolvers build the item VOs, and adds the result item, the expression and the
 * referenced functions. The usual order is createBaseCalRecord, then updateCalRecord for each
 * batch.
 */
package kd.sit.sitbp.business.basecal;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.log.api.AppLogInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.hr.hbp.business.service.formula.cal.vo.CalItemVO;
import kd.hr.hbp.business.service.formula.cal.vo.FormulaVO;
import kd.hr.hbp.business.service.formula.cal.vo.FunctionVO;
import kd.hr.hbp.business.service.formula.enums.DataTypeEnum;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sit.hcsi.common.BaseCalFormulaEntity;
import kd.sdk.sit.hcsi.common.BaseCalParam;
import kd.sdk.sit.sitbp.business.internal.spi.ISInsurCalItemUniCodeResolverService;
import kd.sdk.sit.sitbp.common.Pair;
import kd.sit.sitbp.business.coderule.CodeRuleHelper;
import kd.sit.sitbp.business.history.BaseDataHisHelper;
import kd.sit.sitbp.business.servicehelper.SITBaseDataHelper;
import kd.sit.sitbp.common.util.SITStringUtils;
import kd.sit.sitbp.common.util.datatype.BaseDataConverter;

public class BaseCalHelper {

    private static final Log log = LogFactory.getLog(BaseCalHelper.class);

    /**
     * 通过指定的社保福利档案获取对应的的社保福利档案基数分配方案版本。存在单个社保福利档案，被多个基数分配方案配置的情况下，以首次为准。
     *
     * @param welfarepayerIds 社保福利档案id集合
     * @param startDate 开始日期。仅基数规则的有效期包括该日期的基数分配方案被选中。
     * @return 社保福利档案-基数分配方案版本映射表。
     */
    public static Map<Long, Long> getWelfarepayerRulevRelByBsed(Collection<Long> welfarepayerIds, Date startDate) {
        // 1、获取welfarepayerId和基数分配方案的关系
        HRBaseServiceHelper welfarepayerHelper = new HRBaseServiceHelper("sitbs_welfarepayer");
        DynamicObjectCollection welfarepayerColl = welfarepayerHelper.queryOriginalCollection("id,basecalrule.id", new QFilter("id", "in", welfarepayerIds).toArray());
        // Only payers that reference a rule, meaning a non-zero basecalrule.id, go into the map;
        // if a payer id appears in several rows, toMap keeps the first rule seen.
        Map<Long, Long> welfarepayerRuleMap = welfarepayerColl.stream().filter(
                row -> row.getLong("basecalrule.id") != 0).collect(
                Collectors.toMap(
                        row -> row.getLong("id"),
                        row -> row.getLong("basecalrule.id"),
                        (oldValue, newValue) -> oldValue));
        // 2、获取基数分配方案有效期内的版本
        HRBaseServiceHelper basecalruleHelper = new HRBaseServiceHelper("sitbs_basecalrule");
        // Looks up versions of those rules rather than the rules themselves: boid links a version
        // to its rule, and the history filter plus bsed <= startDate <= bsled keeps versions whose
        // validity covers the date, with datastatus 1 or 0.
        QFilter qFilter = new QFilter("boid", "in", welfarepayerRuleMap.values());
        BaseDataHisHelper.addHisVerFilter(qFilter);
        qFilter.and("bsed", "<=", startDate);
        qFilter.and("bsled", ">=", startDate);
        qFilter.and("datastatus", "in", Arrays.asList("1", "0"));
        DynamicObjectCollection calrulevs = basecalruleHelper.queryOriginalCollection("id,boid,bsed,bsled", qFilter.toArray());
        // When several matching versions share a boid, the first one returned wins.
        Map<Long, Long> ruleVersionMap = calrulevs.stream().collect(Collectors.toMap(row -> row.getLong("boid"), row -> row.getLong("id"), (oldValue, newValue) -> oldValue));
        // 3、拼装
        Map<Long, Long> welfarepayerRulevMap = new HashMap<>(welfarepayerRuleMap.size());
        // Payers whose rule has no version valid on startDate are left out, so the result can be
        // smaller than the input; e.g. payers 1 and 2 both on rule 7, which has version 70, give
        // {1=70, 2=70}.
        for (Map.Entry<Long, Long> entry : welfarepayerRuleMap.entrySet()) {
            Long welfarepayerId = entry.getKey();
            Long ruleId = entry.getValue();
            Long rulevid = ruleVersionMap.get(ruleId);
            if (rulevid != null) {
                welfarepayerRulevMap.put(welfarepayerId, rulevid);
            }
        }
        return welfarepayerRulevMap;
    }

    /**
     * @deprecated 已废弃，始终返回null
     */
    @Deprecated
    public static Long createBaseCalRecord(Map<Long, List<Long>> welfarepayerFileMap, Date startDate) {
        // Always returns null; the map-based overload below is the one that creates the record.
        return null;
    }

    /**
     * 创建基数计算记录
     * @param calRecordVarMap 日志记录变量
     * @return 返回主键id
     */
    public static long createBaseCalRecord(Map<String, Object> calRecordVarMap) {
        // Values are read by fixed keys and cast without checks; a value of another type fails
        // here with ClassCastException.
        Map<Long, List<Long>> welfarepayerFileMap = (Map<Long, List<Long>>) calRecordVarMap.get("welfarePayerFileMap");
        Date startDate = (Date) calRecordVarMap.get("startDate");
        DynamicObject org = (DynamicObject) calRecordVarMap.get("org");
        String rangetype = (String) calRecordVarMap.get("rangeType");
        String matchtype = (String) calRecordVarMap.get("matchType");
        List<Long> sinsurtypeIds = (List<Long>) calRecordVarMap.get("sinsurtypeIds");

        HRBaseServiceHelper helper = new HRBaseServiceHelper("hcsi_basecalrec");
        DynamicObject record = helper.generateEmptyDynamicObject();

        // Without a payer-file map the total stays 1; otherwise it counts every file across all
        // payers, e.g. {10=[a,b], 11=[c]} gives 3, and this total decides when updateCalRecord
        // closes the record.
        int sinsurfiletotal = 1;
        List<Long> welfarePayerIds = new ArrayList<>(10);
        if (welfarepayerFileMap != null) {
            sinsurfiletotal = welfarepayerFileMap.values().stream().mapToInt(m -> m.size()).sum();
            welfarePayerIds = new ArrayList<>(welfarepayerFileMap.keySet());
        }

        Date currentDate = new Date();
        String number = null;
        try {
            // The number comes from the code rule for the current request org; any failure is
            // logged and rethrown as a business exception that carries the cause message.
            number = CodeRuleHelper.getNumber(record, String.valueOf(RequestContext.get().getOrgId()));
        } catch (Exception e) {
            log.error("createBaseCalRecord", e);
            throw new KDBizException(ResManager.loadKDString("编码规则异常：", "BaseCalHelper_6", "sit-sitbp-business", new Object[0]) + e.getMessage());
        }
        record.set("number", number);
        record.set("status", "C");
        record.set("enable", "1");
        record.set("sinsurfiletotal", sinsurfiletotal);
        // Progress counters start from these values; updateCalRecord later adds to caltotal and
        // fail.
        record.set("writetotal", 0);
        record.set("startdate", startDate);
        // starttime is the point that getTimeStr later measures the run duration from.
        record.set("starttime", new Date());

        record.set("org", org);
        record.set("rangetype", rangetype);
        record.set("matchtype", matchtype);

        record.set("modifytime", currentDate);
        record.set("createtime", currentDate);
        record.set("creator_id", RequestContext.get().getCurrUserId());
        record.set("modifier_id", RequestContext.get().getCurrUserId());
        SITBaseDataHelper.setMulBaseDataFieldValue(record, "sinsurtypes", sinsurtypeIds);
        SITBaseDataHelper.setMulBaseDataFieldValue(record, "welfarepayers", welfarePayerIds);
        helper.saveOne(record);
        // The id is read after saveOne; callers pass it to updateCalRecord and queryRecord.
        return record.getLong("id");
    }

    /**
     * 查询记录DO
     *
     * @param recordId 记录id
     * @return 实体
     */
    public static DynamicObject queryRecord(Long recordId) {
        // Loads the full run record by id, as created by createBaseCalRecord.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hcsi_basecalrec");
        return helper.loadOne(recordId);
    }

    /**
     * 更新计算记录
     *
     * @param recordId 计算记录id
     * @param success  成功数量
     * @param fail     失败数量
     */
    public static void updateCalRecord(Long recordId, int success, int fail) {
        // One lock per record, so concurrent batches for the same run apply their
        // read-modify-write one at a time instead of overwriting each other's counts.
        String lockKey = "_updateBaseCalRecordCount_" + recordId;
        DLock lock = DLock.create(lockKey);
        try {
            // If the lock is not obtained within the wait, the counts from this call are not
            // saved.
            if (lock.tryLock(120000)) {
                HRBaseServiceHelper helper = new HRBaseServiceHelper("hcsi_basecalrec");
                DynamicObject record = helper.queryOne(recordId);
                // dbsuccess计算成功数
                int caltotal = record.getInt("caltotal");
                // 历史失败数
                int dbFail = record.getInt("fail");
                // 总人数/总档案数
                int sinsurfiletotal = record.getInt("sinsurfiletotal");

                // Counts add onto the stored values, e.g. stored caltotal 5 and fail 1, plus
                // success 3 and fail 1, give 8 and 2.
                caltotal = caltotal + success;
                int failSum = fail + dbFail;
                record.set("caltotal", caltotal);
                record.set("fail", failSum);

                // The run counts as finished once successes and failures together reach the file
                // total; with a total of 10, 8 + 2 sets endtime and the formatted duration.
                if (caltotal + failSum >= sinsurfiletotal) {
                    Date enddate = new Date();
                    // 开始时间
                    Date starttime = record.getDate("starttime");
                    record.set("endtime", enddate);
                    String calculateTime = getTimeStr(starttime, enddate);
                    record.set("time", calculateTime);
                }
                helper.saveOne(record);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * 添加日志记录
     */
    public static void addCalLog() {
        // The local log hides the class logger; this entry goes to the business operation log for
        // hcsi_sinsurfile with a fixed app id and a localized operation name and description.
        AppLogInfo log = new AppLogInfo();
        log.setBizAppID("2AXKDRPJUQ77");
        log.setBizObjID("hcsi_sinsurfile");
        log.setOpName(ResManager.loadKDString("按规则计算基数", "BaseCalHelper_4", "sit-sitbp-business", new Object[0]));
        log.setOpDescription(ResManager.loadKDString("计算完成", "BaseCalHelper_5", "sit-sitbp-business", new Object[0]));
        LogServiceHelper.addLog(log);
    }

    /**
     * 装配计算公式
     *
     * @param formulaDynamicObj 公式
     * @param formulaEntity     计算方案实体
     * @param param             计算参数
     */
    public static void assembleCalFormulaVO(DynamicObject formulaDynamicObj, BaseCalFormulaEntity formulaEntity, BaseCalParam param) {
        // 1、获取计算公式引用的计算项的唯一编码，并转换格式
        Map<String, Set<String>> dependMap = formulaEntity.computeDependentMapIfAbsent(8);
        // Codes from the four dependency properties, each a comma-separated list, are added to the
        // map returned by the entity, grouped by business key.
        addDependencyItem(dependMap, formulaDynamicObj,
                "dependentcalitem",
                "dependentcalitemforfunc",
                "resultitemuniquecode",
                "dependentcalitemfordg");

        // 2、利用参数，装配公式引用的计算项VO
        Map<String, CalItemVO> uniqueCodeCalItemMap = new HashMap<>();
        formulaEntity.setUniqueCodeCalItemMap(uniqueCodeCalItemMap);
        // Each business key selects its resolver, which fills uniqueCodeCalItemMap with VOs for
        // its codes; keys with no resolver are skipped, and their items stay out of the map.
        for (Map.Entry<String, Set<String>> entry : dependMap.entrySet()) {
            ISInsurCalItemUniCodeResolverService resolver = ISInsurCalItemUniCodeResolverService.getResolverBy(entry.getKey());
            if (resolver != null) {
                resolver.genCalItemVO(formulaDynamicObj, entry.getValue(), uniqueCodeCalItemMap, param);
            }
        }

        // 3、结果项 解析
        CalItemVO resultItem = new CalItemVO();
        // The result item's name is looked up by resultitemid in the parameter's name map.
        resultItem.setName(param.getItemNameMap().get(formulaDynamicObj.getString("resultitemid")));
        resultItem.setUniqueCode(formulaDynamicObj.getString("resultitemuniquecode"));
        resultItem.setRoundingMode(RoundingMode.HALF_UP);

        // 数据长度为0时默认24
        int dataLength = formulaDynamicObj.getInt("resultitemdatalength");
        // A stored length of 0 is treated as 24, e.g. 0 becomes 24 while 18 stays 18.
        resultItem.setDataLength(dataLength == 0 ? 24 : dataLength);
        resultItem.setDataType(DataTypeEnum.getDataType(formulaDynamicObj.getString("resultitemdatatype")));
        resultItem.setScale(formulaDynamicObj.getInt("resultitemscale"));
        // This is put in after the resolvers run, so the result item replaces any dependent entry
        // that has the same unique code.
        uniqueCodeCalItemMap.put(formulaDynamicObj.getString("resultitemuniquecode"), resultItem);

        // 4、构造计算公式VO，最终的结果项
        String executeExp = formulaDynamicObj.getString("executeexp");
        // The expression is always copied, but a FormulaVO is created only when it is non-empty,
        // so an empty expression leaves the entity's formula unset.
        formulaEntity.setExecuteExp(executeExp);

        if (HRStringUtils.isNotEmpty(executeExp)) {
            String formulaName = formulaDynamicObj.getString("name");
            FormulaVO formulaVO = new FormulaVO();
            formulaVO.setName(formulaName);
            formulaVO.setExecuteCode(executeExp);
            formulaEntity.setCalFormula(formulaVO);
        }

        // 5、计算函数VO
        String dependentFunc = formulaDynamicObj.getString("dependentfunc");
        List<FunctionVO> functionVOList = new ArrayList<>(10);
        // An empty dependentfunc gives an empty list rather than null.
        getFunctionVos(dependentFunc, functionVOList);
        formulaEntity.setFunctionVOList(functionVOList);
    }

    /**
     * 按业务标识分组收集指定属性中以逗号分隔的计算项唯一编码
     *
     * @param dependMap 业务标识-编码集合
     * @param formulaDynamicObj 公式
     * @param propNames 属性名
     */
    private static void addDependencyItem(Map<String, Set<String>> dependMap, DynamicObject formulaDynamicObj, String ... propNames) {
        for (String propName : propNames) {
            String dependencyValue = formulaDynamicObj.getString(propName);
            // Empty properties add nothing.
            if (StringUtils.isEmpty(dependencyValue)) {
                continue;
            }
            String[] calItemList = HRStringUtils.split(dependencyValue, ",");
            for (String uniCode : calItemList) {
                if (!SITStringUtils.isNotEmpty(uniCode)) {
                    continue;
                }

                // Each non-empty code is split by the resolver service into a business key and a
                // code; only the code part is stored, and the set drops duplicates.
                Pair<String, String> bizCode = ISInsurCalItemUniCodeResolverService.bizCode(uniCode);
                // 只加code
                Set<String> codeSet = dependMap.computeIfAbsent(bizCode.getKey(), m -> new HashSet<>(16));
                codeSet.add(bizCode.getValue());
            }
        }
    }

    /**
     * 将dependentFunc引用的函数的快照加载出来
     *
     * @param dependentFunc functionVOList 在该参数中设置快照VO
     */
    private static void getFunctionVos(String dependentFunc, List<FunctionVO> functionVOList) {
        // Function codes are deduplicated before the query, so the list holds one VO per distinct
        // function, in the order the query returns them.
        Set<String> functionUniqueCodes = new HashSet(16);
        if (HRStringUtils.isNotEmpty(dependentFunc)) {
            functionUniqueCodes.addAll(Arrays.asList(dependentFunc.split(",")));
        }

        if (!CollectionUtils.isEmpty(functionUniqueCodes)) {
            HRBaseServiceHelper funcHelper = new HRBaseServiceHelper("hrcs_function");
            // Each code is converted to a Long id, so the entries in dependentfunc are expected to
            // be function ids.
            QFilter uniqueCodeFilter = new QFilter("id", "in", functionUniqueCodes.stream().map(e -> BaseDataConverter.convert(e, Long.class)).toArray(Long[]::new));
            DynamicObject[] funcArray = funcHelper.query("id,name,funcexp,importentry.importcode", new QFilter[]{uniqueCodeFilter});
            for (DynamicObject func : funcArray) {
                functionVOList.add(FunctionVO.getFunctionVO(func));
            }
        }
    }

    public static String getTimeStr(Date calStartTime, Date calEndTime) {
        // Missing times, or an end time before the start time, give an empty string.
        if (calStartTime == null || calEndTime == null) {
            return "";
        } else {
            long diff = calEndTime.getTime() - calStartTime.getTime();
            if (diff < 0) {
                return "";
            } else {
                // Splits the elapsed milliseconds into whole days, hours and minutes, then takes
                // the remainder as seconds rounded up to one decimal; e.g. 90061500 ms gives 1
                // day, 1 hour, 1 minute and 1.5 seconds.
                long day = diff / 86400000;
                long hour = diff / 3600000 - day * 24;
                long min = diff / 60000 - day * 24 * 60 - hour * 60;
                BigDecimal sec = (new BigDecimal(diff - day * 24 * 60 * 60 * 1000 - hour * 60 * 60 * 1000 - min * 60 * 1000)).divide(BigDecimal.valueOf(1000L), 1, RoundingMode.UP);
                StringBuilder sb = new StringBuilder();
                // Zero units are left out, but seconds are always appended, so 1500 ms yields only
                // the seconds part, 1.5.
                if (day != 0) {
                    sb.append(day).append(ResManager.loadKDString("天", "BaseCalHelper_0", "sit-sitbp-business", new Object[0]));
                }

                if (hour > 0L) {
                    sb.append(hour).append(ResManager.loadKDString("小时", "BaseCalHelper_1", "sit-sitbp-business", new Object[0]));
                }

                if (min > 0L) {
                    sb.append(min).append(ResManager.loadKDString("分钟", "BaseCalHelper_2", "sit-sitbp-business", new Object[0]));
                }

                sb.append(sec.toPlainString()).append(ResManager.loadKDString("秒", "BaseCalHelper_3", "sit-sitbp-business", new Object[0]));
                return sb.toString();
            }
        }
    }
}
