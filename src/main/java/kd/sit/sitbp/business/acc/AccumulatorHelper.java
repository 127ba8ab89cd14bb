/*
 * Helper routines for accumulator processing. They pick a reference date by strategy code, map an
 * update-strategy code to an AddSumTypeEnum, and derive an instance number from the cycle start
 * date. They also load accumulator detail rows grouped by result id. resetActualDate then uses one
 * such group to work out the actual date range of a result. queryAccDetailMap fetches the tax-task
 * start and end dates that resetActualDate reads, so the lists it returns are the expected input
 * for resetActualDate.
 */
package kd.sit.sitbp.business.acc;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.hr.hbp.business.service.formula.cal.enums.AddSumTypeEnum;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.sdk.sit.itc.common.AccumulatorInfo;
import kd.sit.sitbp.business.servicehelper.SitDataServiceHelper;
import kd.sit.sitbp.common.entity.TaxTaskEntity;
import kd.sit.sitbp.common.model.PropertiesQueryInfo;
import kd.sit.sitbp.common.model.TaxCalContext;
import kd.sit.sitbp.common.util.SITDateTimeUtils;
import kd.sit.sitbp.common.util.SitDateUtil;

public class AccumulatorHelper {

    private static final Log LOGGER = LogFactory.getLog(AccumulatorHelper.class);

    /**
     * Code "1" gives startDate and "2" gives endDate. Any other code also falls back to startDate.
     * bsedStrategy must be non-null, because a switch on a null String throws
     * NullPointerException.
     */
    public static Date getBsedStrategyDate(String bsedStrategy, Date startDate, Date endDate) {
        switch (bsedStrategy) {
            case "1":
                return startDate;
            case "2":
                return endDate;
            default:
                return startDate;
        }
    }

    /**
     * A null or empty update strategy returns null, and so does any code other than "1", "2" or
     * "3". Callers must treat null as "no sum type".
     */
    public static AddSumTypeEnum getAddSumTypeEnum(AccumulatorInfo accumulatorInfo) {
        String updateStrategy = accumulatorInfo.getUpdateStrategy();
        if (StringUtils.isEmpty(updateStrategy)) {
            return null;
        }
        switch (updateStrategy) {
            case "1":
                return AddSumTypeEnum.ITEM_UPDATE_SUM;
            case "2":
                return AddSumTypeEnum.AFTER_CAL_SUM;
            case "3":
                return AddSumTypeEnum.USE_SUM_UPDATE;
            default:
                return null;
        }
    }

    /**
     * The instance number is set only when a cycle start date exists. Otherwise the existing value
     * on accumulatorInfo is left as it is.
     */
    public static void calInstanceNum(AccumulatorInfo accumulatorInfo) {
        Date cycleStartDate = accumulatorInfo.getCycleStartDate();
        if (cycleStartDate != null) {
            accumulatorInfo.setInstanceNum(SitDateUtil.toYearMonth(cycleStartDate));
        }
    }

    public static Map<Long, List<DynamicObject>> queryAccDetailMap(TaxCalContext taxCalContext, Set<Long> accResultSet, TaxTaskEntity taskEntity) {
        // The detail entity name is built from the app id, so each app queries its own accumulator
        // detail table.
        String entityCode = taxCalContext.getAppId() + "_accdetail";
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityCode);
        QFilter filter = new QFilter("accresult", "in", accResultSet);
        filter.and("taxdataid", ">", 0L);
        PropertiesQueryInfo propertiesQueryInfo = new PropertiesQueryInfo(entityCode);
        // The task's start and end dates are loaded here because resetActualDate later reads them
        // through the taxtask.taxstartdate and taxtask.taxenddate paths.
        propertiesQueryInfo.subProp("taxtask", new String[]{"taxstartdate", "taxenddate"});
        String props = SitDataServiceHelper.toQueryProperties(propertiesQueryInfo, SitDataServiceHelper.DEFAULT_FILTER);
        // Sorting by detailnum descending means each grouped list keeps that descending order.
        DynamicObject[] detailObjs = serviceHelper.query(props, new QFilter[]{filter}, "detailnum desc");
        Map<Long, List<DynamicObject>> detailMap = Maps.newHashMapWithExpectedSize(detailObjs.length);
        for (DynamicObject detailObj : detailObjs) {
            long taxDataId = detailObj.getLong("taxdataid");
            if (taxDataId <= 0L) {
                continue;
            }
            long resultId = detailObj.getLong("accresult.id");
            // Result ids with no qualifying detail get no key, so map.get returns null for them.
            // Lists are presized for twelve entries.
            List<DynamicObject> detailList = detailMap.computeIfAbsent(resultId, key -> Lists.newArrayListWithExpectedSize(12));
            detailList.add(detailObj);
        }
        return detailMap;
    }

    /**
     * With a null or empty list, all four date fields are set to null. Otherwise the start date
     * becomes the earliest detail start and the end date the latest detail end. For example,
     * details spanning months 3–4 and 2–5 yield months 2 to 5.
     */
    public static void resetActualDate(DynamicObject accResult, List<DynamicObject> detailDyns) {
        Date actualStartDate = null;
        Date actualEndDate = null;
        if (!CollectionUtils.isEmpty(detailDyns)) {
            try {
                // Sentinels are used here: the system maximum date for the start and a far-past
                // parsed date for the end, so the first dated detail replaces both. If every
                // detail lacks a date, the sentinels are what gets stored.
                actualStartDate = HRDateTimeUtils.getSysMaxDate();
                actualEndDate = SITDateTimeUtils.parseDate("1900-01-01");
            } catch (ParseException e) {
                throw new KDBizException("[taxcal]AccFormulaNodeItemBuilder resetActualDate error:" + e.getMessage());
            }
            for (DynamicObject detailDyn : detailDyns) {
                Date currStartDate = detailDyn.getDate("taxtask.taxstartdate");
                Date currEndDate = detailDyn.getDate("taxtask.taxenddate");
                // Details with a missing task date are logged and left out of the range instead of
                // failing the whole result.
                if (currStartDate == null || currEndDate == null) {
                    LOGGER.info("AccumulatorHelper resetActualDate taxtask date is null,detailId{}", detailDyn.getLong("id"));
                    continue;
                }
                actualStartDate = actualStartDate.before(currStartDate) ? actualStartDate : currStartDate;
                actualEndDate = currEndDate.before(actualEndDate) ? actualEndDate : currEndDate;
            }
        }
        accResult.set("actualstartdate", actualStartDate);
        accResult.set("actualenddate", actualEndDate);
        accResult.set("lastactualstartdate", actualStartDate);
        accResult.set("lastactualenddate", actualEndDate);
    }
}
