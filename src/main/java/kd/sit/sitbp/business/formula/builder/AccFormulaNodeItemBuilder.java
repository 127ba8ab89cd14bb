/*
 * Supplies accumulator values to tax formulas, both in the formula editor and during calculation.
 * For the editor, it lists the accumulators of one country and tax category as numeric tree nodes
 * under an "AC" root. For calculation, queryCalElements loads each tax file's stored accumulator
 * results and details. It rolls back details already written for the current period, fails files
 * calculated out of order, then picks or creates one result record per accumulator. The chosen
 * values go on each TaxCalUnit as extra params "AC", "AC_RESULT", "AC_DETAIL", "AC_ROLL_RESULT"
 * and "AC_ROLL_DETAIL". resolveParams later reads the "AC" map, so it must run after
 * queryCalElements for the same unit.
 */
package kd.sit.sitbp.business.formula.builder;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.hr.hbp.business.service.formula.cal.vo.AddSumVO;
import kd.hr.hbp.business.service.formula.cal.vo.CalAllParamVO;
import kd.hr.hbp.business.service.formula.cal.vo.CalItemVO;
import kd.hr.hbp.business.service.formula.entity.item.TreeNodeItem;
import kd.hr.hbp.business.service.formula.enums.DataTypeEnum;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sit.itc.business.internal.spi.IAccRestartAddPloyService;
import kd.sdk.sit.itc.common.AccumulatorInfo;
import kd.sdk.sit.sitbp.common.Pair;
import kd.sit.sitbp.business.acc.AccumulatorHelper;
import kd.sit.sitbp.business.servicehelper.SitDataServiceHelper;
import kd.sit.sitbp.common.entity.TaxTaskEntity;
import kd.sit.sitbp.common.enums.CalFailTypeEnum;
import kd.sit.sitbp.common.enums.YesOrNoEnum;
import kd.sit.sitbp.common.model.PropertiesQueryInfo;
import kd.sit.sitbp.common.model.TaxCalContext;
import kd.sit.sitbp.common.model.TaxCalUnit;
import kd.sit.sitbp.common.util.SitDateUtil;

/**
 * 累加器构造器
 */
public class AccFormulaNodeItemBuilder extends BaseFormulaNodeItemBuilder {

    private final static Log LOGGER = LogFactory.getLog(AccFormulaNodeItemBuilder.class);

    /**
     * Fixed ordering value: seq returns it whatever the country, app, category or condition.
     */
    private static final int SEQ_NO = 90;

    /**
     * Serves as the id and key of the root node, and as the group prefix of every accumulator node
     * built in assembleAccNode.
     */
    private static final String UC_PREFIX = "AC";

    @Override
    public String uniCodePrefix() {
        return UC_PREFIX;
    }

    @Override
    public int seq(Long country, String appId, Long category, Map<String, Object> cond) {
        return SEQ_NO;
    }

    @Override
    public boolean match(Long country, String appId, Long category, Map<String, Object> cond) {
        // Unconditional, so this builder applies to every country, app and category.
        return true;
    }

    @Override
    public List<TreeNodeItem> rootWithAllNode(Long country, String appId, Long category, Map<String, Object> cond) {
        // The root has an empty parent, and the accumulator nodes built by assembleAccNode are
        // appended after it in the same flat list.
        List<TreeNodeItem> resultList = new ArrayList<>(16);
        resultList.add(new TreeNodeItem(UC_PREFIX, UC_PREFIX, "",
            ResManager.loadKDString("累加器-AC", "TaxCalFormulaEdit_2", "sit-sitbs-formplugin")));
        assembleAccNode(country, category, resultList);
        return resultList;
    }

    @Override
    public void genCalItemVO(DynamicObject formulaDynamicObj, Set<String> itemKeys, Map<String, CalItemVO> uniqueCodeCalItemMap, TaxCalContext taxCalContext) {
        // Each key becomes a numeric CalItemVO whose id and unique code are the resolved code. Two
        // keys that resolve to the same code leave only the later VO in the map.
        for (String itemKey : itemKeys) {
            CalItemVO itemVO = new CalItemVO();
            String uniCode = uniCodeResolver().uniCode(itemKey);
            itemVO.setDataType(DataTypeEnum.NUM);
            itemVO.setUniqueCode(uniCode);
            itemVO.setId(uniCode);
            uniqueCodeCalItemMap.put(uniCode, itemVO);
        }
    }

    @Override
    public void resolveParams(CalAllParamVO paramVO, Set<String> itemKeys,
                              TaxCalContext taxCalContext, TaxTaskEntity taskEntity, Long catId, String paramId, TaxCalUnit taxCalUnit) {

        // Filled by queryCalElements and keyed first by tax category id, then by accumulator
        // unique code; the raw cast is unchecked.
        Map<Long, Map<String, AddSumVO>> acMap = (Map)taxCalUnit.getExtraParam(UC_PREFIX);
        // If no accumulator values were prepared for this unit, nothing is added to paramVO.
        if (CollectionUtils.isEmpty(acMap)) {
        	LOGGER.info("by xyz: AccFormulaNodeItemBuilder.resolveParams()  acMap is empty");
            return;
        }
        // Only the map for the category being calculated is used; other categories on the same
        // unit are ignored here.
        Map<String, AddSumVO> addSumVoMap = acMap.get(catId);
        if (CollectionUtils.isEmpty(addSumVoMap)) {
        	LOGGER.info("by xyz: AccFormulaNodeItemBuilder.resolveParams()  addSumVoMap is empty");
            return;
        }
        // The map is created lazily and attached to paramVO, so later calls for other paramIds add
        // to the same instance.
        Map<String, Map<String, AddSumVO>> accMapMap = paramVO.getParamIdAddSumMap();
        if (accMapMap == null) {
            accMapMap = new HashMap<>(16);
            paramVO.setParamIdAddSumMap(accMapMap);
        }
        // Stores the unit's own map instance under paramId rather than a per-item subset.
        accMapMap.put(paramId, addSumVoMap);

        // This relies on a parameter map already existing for paramId; if it is absent, the put
        // below throws a NullPointerException.
        Map<String, Object> params = paramVO.getParamIdToParamMap().get(paramId);

        // An item whose code has no AddSumVO, or whose VO has a null value, is given
        // BigDecimal.ZERO, so a formula never sees a missing accumulator value.
        for (String itemKey : itemKeys) {
            String uCode = uniCodeResolver().uniCode(itemKey);
            AddSumVO addSumVO = addSumVoMap.get(uCode);
            if (addSumVO == null || (addSumVO.getOriginalValue() == null)) {
                params.put(uCode, BigDecimal.ZERO);
            } else {
                params.put(uCode, addSumVO.getOriginalValue());
            }
        }
    }

    @Override
    public void queryCalElements(TaxCalContext taxCalContext, TaxTaskEntity taskEntity, Map<String, TaxCalUnit> calUnitMap, Set<String> items) {
        Set<Long> accSet = taskEntity.getAccSet();
        // With no units or no accumulators on the task there is nothing to load, and no extra
        // params are set on any unit.
        if (CollectionUtils.isEmpty(calUnitMap) || CollectionUtils.isEmpty(accSet)) {
            return;
        }
        Map<Long, AccumulatorInfo> accInfoMap = taxCalContext.getAccInfoMap();
        AccumulatorInfo accInfo;
        // Every accumulator is checked before any data is read, so one that is missing from the
        // context aborts the whole calculation rather than a single unit.
        for (Long accumulatorId : accSet) {
            // 获取累加器信息
            accInfo = accInfoMap.get(accumulatorId);
            if (accInfo == null) {
                throw new KDBizException(MessageFormat.format(ResManager.loadKDString("ID为{0}的累加器已删除或已禁用,无法继续计算。",
                    "AccFormulaNodeItemBuilder_3", "sit-sitbp-business"), accumulatorId));
            }
        }

        // Collects the ids of every loaded result record; the set is pruned by category below and
        // then used to load the details.
        Set<Long> existAccResultSet = Sets.newHashSetWithExpectedSize(calUnitMap.size());
        // 找到对应的所有累加器结果
        Map<Long/*taxfile Id*/, Map<Long/*acc Id*/, List<DynamicObject>>> fileAndAccResultMap = queryAccResultMap(taxCalContext.getAppId(), taxCalContext.taxFileIdsOf(calUnitMap.keySet()), accSet, taskEntity, existAccResultSet);
        // 剔除不属于本次计算分类的累加器结果
        checkAccCatTaxCategory(accInfoMap, fileAndAccResultMap, existAccResultSet, calUnitMap);

        // Each list is treated as if its first entry held the highest detailnum, because
        // rollbackAccResult reads only that entry to decide the order of periods.
        Map<Long/*accresult id*/, List<DynamicObject>> accDetailMap = AccumulatorHelper.queryAccDetailMap(taxCalContext, existAccResultSet, taskEntity);
        // The task start date as a year-month-day integer is the period key compared with each
        // detail's detailnum, so a larger detailnum means a later period.
        int currDetailNum = SitDateUtil.toYearMonthDay(taskEntity.getStartDate());
        Set<Long> failTaxFileIds =  Sets.newHashSetWithExpectedSize(calUnitMap.size());
        Map<Long/*calfile Id*/, Map<String/*accUniqueCode*/, DynamicObject>> rollFileToAccToResultMap = Maps.newHashMapWithExpectedSize(calUnitMap.size());
        Map<Long/*calfile Id*/, Map<String/*accUniqueCode*/, DynamicObject>> rollFileToAccToDetailMap = Maps.newHashMapWithExpectedSize(calUnitMap.size());
        // 如果需要回滚,需要按照业务主键找到所有回滚的薪资核算数据并提示相关信息
        rollbackAccResult(taxCalContext, fileAndAccResultMap, accDetailMap, currDetailNum, failTaxFileIds, rollFileToAccToDetailMap,rollFileToAccToResultMap, accInfoMap);

        for (java.util.Map.Entry<String/*taxDataId-inscode*/, TaxCalUnit> entry : calUnitMap.entrySet()) {
            TaxCalUnit taxCalUnit = entry.getValue();
            Long taxFileId = taxCalUnit.getTaxFileId();
            // Files failed for out-of-order calculation get no "AC" params at all, so
            // resolveParams returns early for them.
            if (failTaxFileIds.contains(taxFileId)) {
                continue;
            }
            // Fresh maps for each unit, so results and details are never shared between units.
            Map<Long, Map<String, AddSumVO>> cateAddSumVOMap = new HashMap<>(taskEntity.getTaxCategoryEntityList().size());
            Map<String, DynamicObject> accUniqueCodeResultMap = new HashMap<>(accSet.size());
            Map<String, DynamicObject> accUniqueCodeDetailMap = new HashMap<>(accSet.size());
            // 获取累加器信息,所有累加器
            // 组装accMap
            Map<Long/*accid*/, List<DynamicObject>> accIdToResultMap = fileAndAccResultMap.computeIfAbsent(taxFileId, ke -> Maps.newHashMapWithExpectedSize(accSet.size()));
            Set<Long> taxCategoryIds = (Set<Long>) taxCalUnit.getSrcData("taxCategoryIds");
            for (Long accumulatorId : accSet) {
                // 累加器不在本次计算分类内->已经在上方找到同属不同分类的累加器结果并删除,这里可以直接跳过本次循环
                accInfo = accInfoMap.get(accumulatorId);
                // Same category rule as checkAccCatTaxCategory: the accumulator's category must be
                // the unit's current category or be in its taxCategoryIds.
                if (!(taxCalUnit.isCurrentCalCat(accInfo.getTaxCategoriesId()) || (null != taxCategoryIds && taxCategoryIds.contains(accInfo.getTaxCategoriesId())))) {
                    continue;
                }
                List<DynamicObject> allAccResultList = accIdToResultMap.get(accumulatorId);
                // A missing list is replaced by an empty one, which makes buildAccResultDyn create
                // a new zero-valued result.
                if (allAccResultList == null) {
                    allAccResultList = Lists.newArrayListWithExpectedSize(1);
                }
                // 如果是重置策略_并且本期需要将累加器结果重置为初始值_那么创建一条新的累计器结果
                // 找到最新的累加器结果
                DynamicObject accResultDyn = buildAccResultDyn(taxCalContext, taskEntity, taxCalUnit, accInfo, allAccResultList);

                String accUniqueCode = accInfo.getUniqueCode();
                // This value already reflects any subtraction done during rollback for the current
                // period.
                BigDecimal resultValue = accResultDyn.getBigDecimal("resultvalue");
                AddSumVO addSumVO = buildAddSumVO(accInfo, resultValue);
                Map<String, AddSumVO> addSumVOMap = cateAddSumVOMap.computeIfAbsent(accInfo.getTaxCategoriesId(), ky -> new HashMap<>(16));
                addSumVOMap.put(accUniqueCode, addSumVO);
                // The same map instance is set on every pass, so after the loop it holds the
                // values of all categories for this unit.
                taxCalUnit.setExtraParam(UC_PREFIX, cateAddSumVOMap);

                // Only accumulators with isBsed true get a new detail and appear in AC_RESULT and
                // AC_DETAIL; the others supply only formula values.
                if (!accInfo.isBsed()) {
                    continue;
                }

                // 如果是基础模式 那么根据累加器实体 创建一条累加器明细数据
                DynamicObject accDetailDyn = buildAccDetailDyn(taxCalContext, taskEntity, accResultDyn, currDetailNum);
                accUniqueCodeDetailMap.put(accUniqueCode, accDetailDyn);
                accUniqueCodeResultMap.put(accUniqueCode, accResultDyn);
            }
            taxCalUnit.setExtraParam("AC_RESULT", accUniqueCodeResultMap);
            taxCalUnit.setExtraParam("AC_DETAIL", accUniqueCodeDetailMap);
            // These stay null for files that had no detail in the current period.
            taxCalUnit.setExtraParam("AC_ROLL_RESULT", rollFileToAccToResultMap.get(taxFileId));
            taxCalUnit.setExtraParam("AC_ROLL_DETAIL", rollFileToAccToDetailMap.get(taxFileId));
        }

    }

    /**
     * Per unit, this drops the results of accumulators whose category is neither current nor
     * listed in taxCategoryIds, and removes their ids from existAccResultSet. The entries are
     * removed through the iterator, so fileAndAccResultMap itself is changed.
     */
    private void checkAccCatTaxCategory(Map<Long, AccumulatorInfo> accInfoMap, Map<Long, Map<Long, List<DynamicObject>>> fileAndAccResultMap, Set<Long> existAccResultSet, Map<String, TaxCalUnit> calUnitMap) {
        if (CollectionUtils.isEmpty(fileAndAccResultMap)) {
            return;
        }
        Map<Long, List<DynamicObject>> listMap;
        long accCategory;
        TaxCalUnit calUnit;
        Long accId;
        long taxFileId;
        for (java.util.Map.Entry<String/*taxDataId-inscode*/, TaxCalUnit> calUnitEntry : calUnitMap.entrySet()) {
            calUnit = calUnitEntry.getValue();
            taxFileId = calUnit.getTaxFileId();
            listMap = fileAndAccResultMap.get(taxFileId);
            if (CollectionUtils.isEmpty(listMap)) {
                continue;
            }
            Iterator<Map.Entry<Long, List<DynamicObject>>> iterator = listMap.entrySet().iterator();
            List<DynamicObject> value;
            AccumulatorInfo accumulatorInfo;
            Map.Entry<Long, List<DynamicObject>> next;
            Set<Long> taxCategoryIds = (Set<Long>) calUnit.getSrcData("taxCategoryIds");
            while (iterator.hasNext()) {
                next = iterator.next();
                accId = next.getKey();
                value = next.getValue();
                // The ids are collected before the category check because removal needs them after
                // the entry itself is gone.
                Set<Long> accResultIds = value.stream().map(accResult -> accResult.getLong("id")).collect(Collectors.toSet());
                // Never null here, because the query filtered on accSet and each id in it was
                // checked in queryCalElements.
                accumulatorInfo = accInfoMap.get(accId);
                accCategory = accumulatorInfo.getTaxCategoriesId();
                if (!(calUnit.isCurrentCalCat(accCategory) || (null != taxCategoryIds && taxCategoryIds.contains(accCategory)))) {
                    existAccResultSet.removeAll(accResultIds);
                    iterator.remove();
                }
            }
        }

    }

    /**
     * The detail points to the result's id and starts from the result's current value.
     */
    private DynamicObject buildAccDetailDyn(TaxCalContext taxCalContext, TaxTaskEntity taskEntity, DynamicObject accResultDyn, int currDetailNum) {
        BigDecimal resultValue = accResultDyn.getBigDecimal("resultvalue");
        long accResultId = accResultDyn.getLong("id");
        return createAccDetailDyn(taxCalContext.getAppId(), accResultId, taskEntity.getId(), currDetailNum, taxCalContext.getCurrency().getId(), resultValue);
    }

    /**
     * Without a restart policy, it takes the first valid result, which has the highest instancenum
     * because of the query order. Failing that, it takes the record whose instancenum equals the
     * accumulator's own, and otherwise it creates a zero-valued record. With a policy, the record
     * is chosen by the policy's son-unique string, and a new one gets the policy's fields plus
     * instancenum one above the first list entry, so stored numbers 3, 2, 1 give 4.
     */
    private DynamicObject buildAccResultDyn(TaxCalContext taxCalContext, TaxTaskEntity taskEntity, TaxCalUnit taxCalUnit, AccumulatorInfo accInfo, List<DynamicObject> allAccResultList) {
        DynamicObject accResultDyn;
        // 建立instancenum的映射关系(累加器结果表instancenum和相对于累加结果的序列化id)
        Map<Integer, DynamicObject> insNumToAccResultMap = Maps.newHashMapWithExpectedSize(allAccResultList.size());
        Map<String, DynamicObject> sonUniqueToAccResultMap = Maps.newHashMapWithExpectedSize(allAccResultList.size());
        // 找到有效的累加器结果, 如果是有效的单值累加器结果 就是第一条, 如果是多值累加器结果 所有有效数据的开始时间都已填充
        List<DynamicObject> validAccResultDyns = collectValidAccResultDyns(accInfo, allAccResultList, insNumToAccResultMap, sonUniqueToAccResultMap);
        Pair<String, Map<String, Object>> sonUniquePair = null;
        IAccRestartAddPloyService reAddPloy = accInfo.reAddPloy();
        if (reAddPloy != null) {
            // 委托给不同的累加模式去计算需要处理的累加结果
            sonUniquePair = reAddPloy.getSonUniqueInfo(accInfo, validAccResultDyns, taxCalUnit.getTaxData().getBasicData());
        }
        Long taxFileId = taxCalUnit.getTaxFileId();
        Long currencyId = taxCalContext.getCurrency().getId();
        String appId = taxCalContext.getAppId();
        if (sonUniquePair == null) {
            if (!CollectionUtils.isEmpty(validAccResultDyns)) {
                accResultDyn = validAccResultDyns.get(0);
            } else {
                accResultDyn = insNumToAccResultMap.get(accInfo.getInstanceNum());
                if (accResultDyn == null) {
                    accResultDyn = createAccDynamicObject(appId, taxFileId, accInfo, currencyId, BigDecimal.ZERO);
                }
            }
        } else {
            String sonUnique = sonUniquePair.getKey();
            accResultDyn = sonUniqueToAccResultMap.get(sonUnique);
            if (accResultDyn == null) {
                accResultDyn = createAccDynamicObject(appId, taxFileId, accInfo, currencyId, BigDecimal.ZERO);
                Map<String, Object> fieldVals = sonUniquePair.getValue();
                if (!CollectionUtils.isEmpty(fieldVals)) {
                    // 根据不同的累加模式, 累加结果实体字段的填充方式不同, 将这部分逻辑委托给了具体的累加模式解决
                    for (Map.Entry<String, Object> fieldEntry : fieldVals.entrySet()) {
                        accResultDyn.set(fieldEntry.getKey(), fieldEntry.getValue());
                    }
                }
                // 填充instancenum
                if (allAccResultList.size() > 0) {
                    DynamicObject lastAccResult = allAccResultList.get(0);
                    if (lastAccResult != null) {
                        // The list is sorted by descending instancenum, so entry 0 holds the
                        // current maximum.
                        accResultDyn.set("instancenum", (lastAccResult.getInt("instancenum") + 1));
                    }
                }
            }
        }
        // Applied to whichever record was chosen, including records loaded from the database.
        updateResultActualDate(accResultDyn, taskEntity);
        return accResultDyn;
    }

    /**
     * A single pass fills both lookup maps and keeps the list order. When two results share an
     * instancenum or son-unique string, the later one, which has the lower instancenum, overwrites
     * the earlier.
     */
    private List<DynamicObject> collectValidAccResultDyns(AccumulatorInfo accInfo, List<DynamicObject> allAccResultList, Map<Integer, DynamicObject> insNumToAccResultMap, Map<String, DynamicObject> sonUniqueToAccResultMap) {
        List<DynamicObject> validAccResultDyns = Lists.newArrayListWithExpectedSize(allAccResultList.size());
        IAccRestartAddPloyService reAddPloy;
        for (DynamicObject accResultDyn : allAccResultList) {
            insNumToAccResultMap.put(accResultDyn.getInt("instancenum"), accResultDyn);
            reAddPloy = accInfo.reAddPloy();
            if (reAddPloy != null) {
                sonUniqueToAccResultMap.put(reAddPloy.getSonUniqueStr(accResultDyn), accResultDyn);
            }
            if (accResultDyn.getDate("actualstartdate") != null) {
                validAccResultDyns.add(accResultDyn);
            }
        }
        return validAccResultDyns;
    }

    private DynamicObject createAccDetailDyn(String appId, long accResultId, Long taskId, int currDetailNum, Long currencyId, BigDecimal resultValue) {
        // The detail entity name is built from the app id, as the result entity is.
        String codeName = appId + "_accdetail";
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(codeName);
        DynamicObject accDetailDyn = serviceHelper.generateEmptyDynamicObject();
        accDetailDyn.set("accresult", accResultId);
        accDetailDyn.set("taxtask", taskId);
        accDetailDyn.set("detailnum", currDetailNum);
        accDetailDyn.set("currency", currencyId);
        accDetailDyn.set("initvalue", resultValue);
        return accDetailDyn;
    }

    /**
     * An existing start date is kept and only set when missing, but the end date is always moved
     * to the task's end date.
     */
    private void updateResultActualDate(DynamicObject accResultDyn, TaxTaskEntity taskEntity) {
        Date actualStartDate = accResultDyn.getDate("actualstartdate");
        if (actualStartDate == null) {
            accResultDyn.set("actualstartdate", taskEntity.getStartDate());
        }
        accResultDyn.set("actualenddate", taskEntity.getEndDate());
    }


    /**
     * Each loaded result is checked against its latest detail. A later detailnum fails the file,
     * and its accumulator and tax data are recorded for the message. An equal detailnum means this
     * period was already calculated: currentvalue is subtracted, so 500 minus 120 leaves 380, and
     * the removed detail is stored for the caller. A lower detailnum needs nothing.
     */
    private void rollbackAccResult(
        TaxCalContext taxCalContext, Map<Long, Map<Long, List<DynamicObject>>> fileAndAccResultMap, Map<Long,
        List<DynamicObject>> accDetailMap, int currDetailNum, Set<Long> failTaxFileIds,
        Map<Long, Map<String, DynamicObject>> rollFileToAccToDetailMap,
        Map<Long/*calfile Id*/, Map<String/*accUniqueCode*/, DynamicObject>> rollFileToAccToResultMap, Map<Long,
        AccumulatorInfo> accInfoMap) {
        Set<Long> failTaxDataIds = Sets.newHashSetWithExpectedSize(fileAndAccResultMap.size());
        // TaxFileId -> 累加器名称
        Map<Long, Set<String>> fileToAccNameMap = Maps.newHashMapWithExpectedSize(fileAndAccResultMap.size());
        for (Map.Entry<Long, Map<Long, List<DynamicObject>>> fileIdAndResultEntry : fileAndAccResultMap.entrySet()) {
            Long taxFileId = fileIdAndResultEntry.getKey();
            Map<Long, List<DynamicObject>> accIdToResultMap = fileIdAndResultEntry.getValue();
            for (Map.Entry<Long, List<DynamicObject>> accIdToResultEntry : accIdToResultMap.entrySet()) {
                List<DynamicObject> accResultList = accIdToResultEntry.getValue();
                for (DynamicObject accResult : accResultList) {
                    long accResultId = accResult.getLong("id");
                    // The accumulator is found through the result's own reference, which the query
                    // limited to validated ids.
                    AccumulatorInfo accInfo = accInfoMap.get(accResult.getLong("accumulator.id"));
                    String accUniqueCode = accInfo.getUniqueCode();
                    // An empty code is only logged, and it is still used as the key in the roll
                    // maps below.
                    if (StringUtils.isEmpty(accUniqueCode)) {
                        LOGGER.info("[acccal] rollbackAccResult accUniqueCode is empty, accResultId ={}", accResultId);
                    }
                    List<DynamicObject> detailDyns = accDetailMap.get(accResultId);
                    // A result with no details has never been calculated, so there is nothing to
                    // roll back or order-check.
                    if (CollectionUtils.isEmpty(detailDyns)) {
                        // 没有 continue 下一个结果即可
                        continue;
                    }
                    DynamicObject detailDyn = detailDyns.get(0);
                    int maxDetailNum = detailDyn.getInt("detailnum");
                    // 已存在更晚期间的明细, 未按顺序计算
                    if (maxDetailNum > currDetailNum) {
                        Set<String> accNames = fileToAccNameMap.computeIfAbsent(taxFileId, ky -> Sets
                            .newLinkedHashSetWithExpectedSize(8));
                        accNames.add(detailDyn.getString("accresult.accumulator.number")
                            + detailDyn.getString("accresult.accumulator.name"));
                        failTaxDataIds.add(detailDyn.getLong("taxdataid"));
                        failTaxFileIds.add(taxFileId);
                        // This leaves only this accumulator's result list; the file's other
                        // accumulators are still checked and may still be rolled back.
                        break;
                    }
                    // 本期已有明细, 需要回滚
                    if (maxDetailNum == currDetailNum) {
                        // 结果值减去本期明细的当期值
                        accResult.set("resultvalue",
                            accResult.getBigDecimal("resultvalue").subtract(detailDyn.getBigDecimal("currentvalue")));

                        Map<String, DynamicObject> rollAccToResultMap = rollFileToAccToResultMap.computeIfAbsent(
                            taxFileId, k -> Maps.newHashMapWithExpectedSize(accResultList.size()));
                        rollAccToResultMap.put(accUniqueCode, accResult);

                        Map<String, DynamicObject> rollAccToDetailMap = rollFileToAccToDetailMap.computeIfAbsent(
                            taxFileId, k -> Maps.newHashMapWithExpectedSize(accResultList.size()));
                        // Removing the head changes the list in accDetailMap, so resetActualDate
                        // sees only the older details that remain.
                        rollAccToDetailMap.put(accUniqueCode, detailDyns.remove(0));
                        AccumulatorHelper.resetActualDate(accResult, detailDyns);

                    }

                }
            }
        }
        // Task names are queried only when some file failed.
        if (CollectionUtils.isEmpty(failTaxDataIds)) {
            return;
        }
        Map<Long/*fileid*/, Set<String>> rawTaskNameOfFile = queryRawTaskNameOfFile(taxCalContext, failTaxDataIds);
        // Both the separator and the message text are localized resources.
        String split = ResManager.loadKDString("、", "AccFormulaNodeItemBuilder_1", "sit-sitbp-business");
        Joiner joiner = Joiner.on(split);
        String msgInst = ResManager.loadKDString(
            "未按照顺序计算\n（薪资核算任务：{0}已经有对应的个税计算结果；\n涉及到累加器：{1})",
            "AccFormulaNodeItemBuilder_0", "sit-sitbp-business");
        for (Map.Entry<Long/*fileid*/, Set<String>/*accNames*/> entry : fileToAccNameMap.entrySet()) {
            Long taxFileId = entry.getKey();
            Set<String> taskNames = rawTaskNameOfFile.get(taxFileId);
            // One failure per file, with the task names left empty when none are found, and the
            // accumulator names joined in the order they were recorded.
            taxCalContext.calUnitFailByFileId(CalFailTypeEnum.ACCUMULATOR_ORDER_FAIL.of(MessageFormat.format(msgInst,
                    CollectionUtils.isEmpty(taskNames) ? "" : joiner.join(taskNames), joiner.join(entry.getValue()))),
                taxFileId);
        }
    }

    /**
     * @return map(taxFileId -> map(accId -> 累加器结果))
     */
    protected Map<Long, Map<Long, List<DynamicObject>>> queryAccResultMap(
        String appId, Set<Long> taxFileIdSet, Set<Long> accIds, TaxTaskEntity task, Set<Long> existAccResultSet) {
        // Returns null only for empty accIds, which queryCalElements already excludes before
        // calling.
        if (CollectionUtils.isEmpty(accIds)) {
            return null;
        }

        String entityCode = appId + "_accresult";
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityCode);
        // Results are limited to the requested tax files and accumulators, and to the period given
        // by getDateFilter.
        QFilter filter = new QFilter("taxfile", "in", taxFileIdSet);
        filter.and("accumulator", "in", accIds);
        QFilter dateFilter = getDateFilter(task.getStartDate(), task.getEndDate());
        PropertiesQueryInfo propertiesQueryInfo = new PropertiesQueryInfo(entityCode);
        // Accumulator number and name are loaded so that failure messages can name the
        // accumulator.
        propertiesQueryInfo.subProp("accumulator", new String[] {"name", "number"});
        String props = SitDataServiceHelper.toQueryProperties(propertiesQueryInfo, SitDataServiceHelper.DEFAULT_FILTER);
        DynamicObject[] accResults =
            serviceHelper.query(props, new QFilter[] {filter, dateFilter}, "taxfile,accumulator,instancenum desc");
        Map<Long, Map<Long, List<DynamicObject>>> fileAndAccResultMap = new HashMap<>(taxFileIdSet.size());
        long accId;
        for (DynamicObject accResult : accResults) {
            accId = accResult.getLong("accumulator.id");
            Map<Long, List<DynamicObject>> accIdMap =
                fileAndAccResultMap.computeIfAbsent(accResult.getLong("taxfile.id"),
                    ky -> Maps.newHashMapWithExpectedSize(16));
            List<DynamicObject> accResultList = accIdMap.computeIfAbsent(accId, key -> Lists
                .newArrayListWithExpectedSize(4));
            accResultList.add(accResult);
            // Every loaded id is recorded here, before any filtering by category.
            existAccResultSet.add(accResult.getLong("id"));
        }
        return fileAndAccResultMap;
    }

    /**
     * A result must contain the task start date, except for accumulators whose bsedstrategy is
     * "2", whose results must contain the task end date; the two cases are joined with OR.
     */
    private QFilter getDateFilter(Date startDate, Date endDate) {
        QFilter dateFilterStart = new QFilter("accumulator.bsedstrategy", "!=", "2");
        dateFilterStart.and("startdate", "<=", startDate);
        dateFilterStart.and("enddate", ">=", startDate);
        QFilter dateFilterEnd = new QFilter("accumulator.bsedstrategy", "=", "2");
        dateFilterEnd.and("startdate", "<=", endDate);
        dateFilterEnd.and("enddate", ">=", endDate);
        return dateFilterEnd.or(dateFilterStart);
    }

    /**
     * 获取业务主键内所有关联业务计算任务并汇总，方便后续提示
     */
    private Map<Long, Set<String>> queryRawTaskNameOfFile(TaxCalContext taxCalContext, Set<Long> taxDataSet) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(taxCalContext.getAppId() + "_taxrawdata");
        QFilter dataFilter = new QFilter("taxdata", "in", taxDataSet);
        // Raw data with status "E" is excluded from the task list.
        QFilter statusFilter = new QFilter("status", "!=", "E");
        DynamicObject[] taxData = serviceHelper.queryOriginalArray(
            "taxfile.boid,taxdatabasic.rawcaltask.number,taxdatabasic.rawcaltask.name",
            new QFilter[] {dataFilter, statusFilter});
        HashMap<Long/*taxfile boid*/, Set<String>> result = Maps.newHashMapWithExpectedSize(taxData.length);
        long taxFileBoId;
        String calTaskNumber;
        for (DynamicObject datum : taxData) {
            taxFileBoId = datum.getLong("taxfile.boid");
            calTaskNumber = datum.getString("taxdatabasic.rawcaltask.number");
            Set<String> set = result.computeIfAbsent(taxFileBoId, ky -> Sets.newHashSetWithExpectedSize(4));
            // The task number and name are joined without a separator, the same way accumulator
            // labels are built.
            set.add(calTaskNumber + datum.getString("taxdatabasic.rawcaltask.name"));
        }
        return result;
    }

    private DynamicObject createAccDynamicObject(String appId, Long taxFileId, AccumulatorInfo accInfo, Long currencyId,
        BigDecimal value) {
        String codeName = appId + "_accresult";
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(codeName);
        // A new record built in memory. Its period comes from the accumulator's cycle dates and
        // its instancenum from the accumulator's own, and ischanged and datasource are both set to
        // the NO code.
        DynamicObject accObject = serviceHelper.generateEmptyDynamicObject();
        accObject.set("taxfile", taxFileId);
        accObject.set("accumulator", accInfo.getId());
        accObject.set("instancenum", accInfo.getInstanceNum());
        accObject.set("startdate", accInfo.getCycleStartDate());
        accObject.set("enddate", accInfo.getCycleEndDate());
        accObject.set("currency", currencyId);
        accObject.set("resultvalue", value);
        accObject.set("ischanged", YesOrNoEnum.NO.getCode());
        accObject.set("datasource", YesOrNoEnum.NO.getCode());
        return accObject;
    }

    private AddSumVO buildAddSumVO(AccumulatorInfo accInfo, BigDecimal value) {
        // Returns null for a null accumulator; queryCalElements never passes one, because every id
        // is validated first.
        if (accInfo == null) {
            return null;
        }
        AddSumVO addSumVO = new AddSumVO();
        // Copies the accumulator's members, scale, rounding mode, add flags and proportions, so
        // the formula engine can treat the value as an add-sum item.
        addSumVO.setAddSumId(Long.toString(accInfo.getId()));
        addSumVO.setUniqueCode(accInfo.getUniqueCode());
        addSumVO.setAddSumType(AccumulatorHelper.getAddSumTypeEnum(accInfo));
        addSumVO.setOriginalValue(value);
        addSumVO.setAddSumItemUniqueCodeSet(accInfo.getMemberUniqueCodeSet());
        addSumVO.setScale(accInfo.getScale());
        addSumVO.setRoundingMode(accInfo.getRoundingMode());
        addSumVO.setItemIsAddMap(accInfo.getItemIsAddMap());
        addSumVO.setItemProportionMap(accInfo.getItemProportionMap());
        return addSumVO;
    }

    /**
     * 组装累加器树形节点
     */
    private void assembleAccNode(Long country, Long category, List<TreeNodeItem> resultList) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("sitbs_accumulator");
        // All accumulators of the country and category are listed, whatever their status, in no
        // particular order.
        QFilter filter = new QFilter("country.id", "=", country);
        filter.and("taxcategories.id", "=", category);
        DynamicObject[] objs = serviceHelper.query("id,number,name,status,enable", new QFilter[] {filter}, "");
        TreeNodeItem item;
        String uniCode;
        String name;
        for (DynamicObject obj : objs) {
            uniCode = uniCodeResolver().uniCode(obj.getString("id"));
            name = obj.getString("name");
            item = build(UC_PREFIX, uniCode, UC_PREFIX, name, uniCode, DataTypeEnum.getDataType(DataTypeEnum.NUM.name()));
            // An accumulator whose status is not "C" or whose enable is not "1" is still added to
            // the tree but marked hidden.
            if (!("C".equals(obj.getString("status")) && "1".equals(obj.getString("enable")))) {
                item.setShow(false);
            }
            resultList.add(item);
        }
    }

}
