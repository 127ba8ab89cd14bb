/*
 * Shared base for tax-file related info whose versions are told apart by an effective range
 * running from bsed to bsled. findInfo narrows the parent lookup to rows that are neither deleted
 * nor invalid and keeps, per tax file, the overlapping version with the latest end date. The other
 * methods filter by tax file boid, status and data status to pick the current version, the version
 * that starts latest within a range, or the version that covers a given date, and some copy the
 * requested properties into caller maps. Subclasses pass key properties and the property mapping
 * to BaseTaxFileInfoService, which supplies entityNumber, keyProps and realProp.
 */
package kd.sit.sitbp.business.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.login.utils.DateUtils;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.sit.sitbp.business.servicehelper.SitDataServiceHelper;
import kd.sit.sitbp.common.entity.TaxPeriodEntity;
import kd.sit.sitbp.common.enums.DataStatusEnum;
import kd.sit.sitbp.common.enums.YesOrNoEnum;
import kd.sit.sitbp.common.model.DateRange;
import kd.sit.sitbp.common.model.PropertiesQueryInfo;
import kd.sit.sitbp.common.model.TaxFileOpContext;
import kd.sit.sitbp.common.util.SitDateUtil;

/**
 * 带时间维度的 TaxFileInfo
 * <p>
 * 基于生效日期确定版本
 */
public abstract class TimeSeqTaxFileInfoService extends BaseTaxFileInfoService {

    protected TimeSeqTaxFileInfoService(Set<String> keyProps, Map<String, String> propMapping) {
        super(keyProps, propMapping);
    }

    @Override
    protected void decorateFilterForFindInfo(List<QFilter> filters, Map<Long, DynamicObject> map, TaxFileOpContext taxFileOpContext) {
        // Added to the parent's query filters, so rows with the delete or invalid data status
        // never reach findInfo.
        filters.add(new QFilter("datastatus", QCP.not_in, new String[]{DataStatusEnum.DELETE.getCode(), DataStatusEnum.INVALID.getCode()}));
    }

    @Override
    public DynamicObject[] findInfo(Map<Long, DynamicObject> fileMap, TaxFileOpContext taxFileOpContext) {
        // The parent result may hold several versions for the same tax file; the loop below
        // reduces them to one per file id.
        DynamicObject[] multiVersionRes = super.findInfo(fileMap, taxFileOpContext);
        Map<Long, DynamicObject> finalRes = Maps.newHashMapWithExpectedSize(fileMap.size());

        // 遍历查询的信息，判断多版本，然后进行覆盖，
        for (DynamicObject subInfo : multiVersionRes) {
            long fileId = getFileId(subInfo);
            DynamicObject taxFile = fileMap.get(fileId);
            Date bsledDate = subInfo.getDate("bsled");
            if (bsledDate == null) {
                // An open end date is read as a far-future date so that the overlap test and the
                // after() comparison below work on a real value.
                bsledDate = DateUtils.parseDate("2999-12-30");
            }
            // 两个日期不重叠 抛弃此人员信息
            if (!SitDateUtil.isDateRangeOverlap(taxFile.getDate("bsed"),
                    taxFile.getDate("bsled"),
                    subInfo.getDate("bsed"), bsledDate)) {
                // Info versions whose range does not overlap the tax file's own bsed..bsled are
                // dropped.
                continue;
            }
            DynamicObject previousSubInfo = finalRes.get(fileId);
            // A row replaces the kept one when none is kept yet, or when the kept row has a stored
            // bsled and this row's end is later. Example: a kept version ending in June is
            // replaced by one ending in December of the same year; an open-ended one is kept.
            if (previousSubInfo == null ||
                    previousSubInfo.getDate("bsled") != null &&
                    bsledDate.after(previousSubInfo.getDate("bsled"))) {
                finalRes.put(fileId, subInfo);
            }
        }
        // One row per tax file id; the order follows the HashMap and not the query.
        return new ArrayList<>(finalRes.values()).toArray(new DynamicObject[0]);
    }

    @Override
    public Map<String, Object> findKeyInfoByFileBoId(long fileBoId, boolean isCurrent, DateRange dateRange) {
        DynamicObject object = null;
        PropertiesQueryInfo info = PropertiesQueryInfo.special(entityNumber(), keyProps().toArray(new String[0]));
        // Current branch: exactly one current-version row that is not in status E is looked up.
        if (isCurrent) {
            List<QFilter> filters = new ArrayList<>(5);
            filters.add(new QFilter("taxfile.id", QCP.equals, fileBoId));
            filters.add(new QFilter("iscurrentversion", QCP.equals, YesOrNoEnum.YES.getCode()));
            filters.add(new QFilter("status", QCP.not_equals, "E"));

            // 此数据状态过滤条件未加入查询
            final QFilter datastatusEffecting = new QFilter("datastatus", QCP.in, new String[]{DataStatusEnum.EFFECTING.getCode(),
                    DataStatusEnum.TO_EFFECT.getCode(), DataStatusEnum.DRAFT.getCode()});
            datastatusEffecting.or("datastatus", QCP.equals, " ");
            object = SitDataServiceHelper.commonQueryOne(info, filters.toArray(new QFilter[0]));
        } else {
            // History branch: non-current versions that are effective, expired or to-be-effective.
            // dateRange must be non-null here, although either of its bounds may be null.
            List<QFilter> filters = new ArrayList<>(5);
            filters.add(new QFilter("taxfile.id", QCP.equals, fileBoId));
            filters.add(new QFilter("iscurrentversion", QCP.equals, YesOrNoEnum.NO.getCode()));
            filters.add(new QFilter("status", QCP.not_equals, "E"));
            filters.add(new QFilter("datastatus", QCP.in, new String[]{
                    DataStatusEnum.EFFECTING.getCode(),
                    DataStatusEnum.EXPIRED.getCode(),
                    DataStatusEnum.TO_EFFECT.getCode()}));

            if (dateRange.getFrom() != null) {
                // Versions with no end date count as reaching the range start.
                filters.add(new QFilter("bsled", QCP.large_equals, dateRange.getFrom()).
                        or(new QFilter("bsled", QCP.is_null, null)));
            }

            if (dateRange.getTo() != null) {
                filters.add(new QFilter("bsed", QCP.less_equals, dateRange.getTo()));
            }


            // Sorted by bsed descending, so the first row is the matching version that starts
            // latest.
            DynamicObject[] dynamicObjects = SitDataServiceHelper.commonQuery(info, filters.toArray(new QFilter[0]), "bsed desc");
            if (!ArrayUtils.isEmpty(dynamicObjects)) {
                object = dynamicObjects[0];
            }
        }

        return dynamicObjectToMap(object, keyProps());
    }


    /**
     * 批量取回纳税档案关联信息
     *
     * @param map       结果集，按档案boid或id取出要填充的条目
     * @param taxFiles  tax file info map, key = taxfile boId
     * @param props     All props wanted
     * @param dateRange 可以为空，为空时不按日期过滤，否则获取的信息一定和日期区间有重叠
     * @param useBoId   为true时按档案boid取map中的条目，否则按档案id
     */
    public void gatherInfoOf(Map<Long, Map<String, Object>> map, Map<Long, List<DynamicObject>> taxFiles, Map<String, String> props, TaxPeriodEntity dateRange, boolean useBoId) {
        // Keys are tax file boids; they are matched against the info rows' taxfile.id.
        Set<Long> fileBoId = taxFiles.keySet();
        List<QFilter> filters = Lists.newArrayListWithCapacity(dateRange == null ? 2 : 4);
        if (null != dateRange) {
            filters.add(new QFilter("bsed", QCP.less_equals, dateRange.getEndDate()));
            // Together with the line above, this keeps versions that overlap the period: they
            // start on or before its end and end on or after its start, or have no end.
            filters.add(new QFilter("bsled", QCP.large_equals, dateRange.getStartDate()).or("bsled", "is null", null));

            boolean calSense = dateRange.isCalSense();
            if (calSense) {
                // For calculation only to-be-effective and effective versions qualify; otherwise
                // every status except discarded and temp is kept.
                filters.add(new QFilter("datastatus", QCP.in, new String[]{HisModelDataStatusEnum.TO_BE_EFFECT.getStatus(), HisModelDataStatusEnum.EFFECTING.getStatus()}));
            } else {
                // 排除已废弃和暂存的数据
                filters.add(new QFilter("datastatus", QCP.not_in, new String[]{HisModelDataStatusEnum.DISCARDED.getStatus(), HisModelDataStatusEnum.TEMP.getStatus()}));
            }


        }
        filters.add(new QFilter("taxfile.id", QCP.in, fileBoId));
        // The set removes duplicate field names; the fixed fields added below are needed by the
        // filters and by matchTaxFile.
        Set<String> propsTemp = Sets.newHashSet(props.values());
        propsTemp.add("taxfile");
        propsTemp.add("datastatus");
        propsTemp.add("iscurrentversion");
        propsTemp.add("bsed");
        propsTemp.add("bsled");
        PropertiesQueryInfo info = PropertiesQueryInfo.special(entityNumber(), propsTemp.toArray(new String[0]));
        // Rows come in ascending bsed order and each write overwrites the last. If versions
        // starting in March and in January both match the same target entry, the March values
        // remain.
        DynamicObject[] query = SitDataServiceHelper.commonQuery(info, filters.toArray(new QFilter[0]), "bsed asc");
        for (DynamicObject object : query) {
            long taxFileId = object.getLong("taxfile.id");
            DynamicObject taxFile = matchTaxFile(taxFiles.get(taxFileId), object);
            if (taxFile != null) {
                // The target entry is keyed by the matched tax file's boid or id depending on
                // useBoId; rows with no matching entry are ignored.
                Map<String, Object> objectMap = map.get(useBoId ? taxFile.get("boid") : Long.valueOf(taxFile.getLong("id")));
                if (objectMap != null) {
                    for (Map.Entry<String, String> entry : props.entrySet()) {
                        // Output keys come from props' keys, and each value is read from the info
                        // row through realProp of that key.
                        objectMap.put(entry.getKey(), object.get(realProp(entry.getKey())));
                    }
                }
            }

        }
    }


    /**
     * Returns the first tax file version, in list order, that matches the info row, or null if
     * none matches.
     */
    private DynamicObject matchTaxFile(List<DynamicObject> taxFiles, DynamicObject object) {
        for (DynamicObject taxFile : taxFiles) {
            // When both the tax file and the info row are current versions they match without any
            // date check.
            boolean isCurrentVersion = taxFile.getBoolean("iscurrentversion") && object.getBoolean("iscurrentversion");
            if (isCurrentVersion) {
                return taxFile;
            }
            if (SitDateUtil.isDateRangeOverlap(taxFile.getDate("bsed"), taxFile.getDate("bsled"), object.getDate("bsed"), object.getDate("bsled"))) {
                return taxFile;
            }
        }
        return null;
    }


    @Override
    protected Map<Long, Long> findLatestVersionByFileBoIdsAndDate(List<Long> taxFileBoids, DateRange dateRange) {
        // Only non-current versions in status C that are effective or to-be-effective and whose
        // range overlaps dateRange; both date comparisons are strict.
        QFilter filter = new QFilter("iscurrentversion", "=", YesOrNoEnum.NO.getCode());

        QFilter filter2 = new QFilter("bsed", "<", dateRange.getTo());
        QFilter filter3 = new QFilter("bsled", ">", dateRange.getFrom());
        QFilter filter4 = new QFilter("status", "=", "C");
        QFilter filter5 = new QFilter("datastatus", "in", new String[]{HisModelDataStatusEnum.EFFECTING.getStatus(), HisModelDataStatusEnum.TO_BE_EFFECT.getStatus()});
        QFilter filter6 = new QFilter("taxfile.id", "in", taxFileBoids);

        List<QFilter> qFilters = Lists.newArrayList(filter, filter2, filter3, filter4, filter5, filter6);
        // try-with-resources closes the DataSet even if reading a row throws.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(TimeSeqTaxFileInfoService.class.getName(),
                entityNumber(), "id,taxfile.id", qFilters.toArray(new QFilter[0]), "bsed desc")) {
            Map<Long, Long> result = Maps.newHashMapWithExpectedSize(taxFileBoids.size());
            for (Row row : dataSet) {
                Long taxFileId = row.getLong("taxfile.id");
                Long id = row.getLong("id");
                // Rows are sorted by bsed descending, so putIfAbsent keeps the id of the version
                // that starts latest for each tax file.
                result.putIfAbsent(taxFileId, id);
            }
            return result;
        }
    }

    /**
     * 按档案生效日期查询其所在区间内的关联信息
     * @param taxFileBoIds 档案id
     * @param taxFileBoIdAndBsed 生效日期
     * @param props 查询的字段
     * @return 档案boid与关联信息的映射
     */
    public Map<Long, DynamicObject> getRelatedInfo(Set<Long> taxFileBoIds, Map<Long, Date> taxFileBoIdAndBsed, Set<String> props) {
        QFilter statusFilter = new QFilter("status", QCP.not_equals, "E");
        QFilter dataStatusFilter = new QFilter("datastatus", QCP.in, new String[]{
                DataStatusEnum.EFFECTING.getCode(),
                DataStatusEnum.EXPIRED.getCode(),
                DataStatusEnum.TO_EFFECT.getCode(),
                DataStatusEnum.DRAFT.getCode()});
        QFilter boIdFilter = new QFilter("taxfile.id", "in", taxFileBoIds);
        QFilter[] qFilters = new QFilter[]{statusFilter, dataStatusFilter, boIdFilter};

        // With no properties to load, an empty map is returned and no query is made.
        if (CollectionUtils.isEmpty(props)) {
            return Maps.newHashMapWithExpectedSize(0);
        }

        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityNumber());
        DynamicObject[] dys = serviceHelper.load(String.join(",", props), qFilters);

        if (null == dys || dys.length == 0) {
            return Maps.newHashMapWithExpectedSize(0);
        }

        ArrayList<DynamicObject> infos = Lists.newArrayListWithExpectedSize(dys.length);
        for (DynamicObject dy : dys) {
            // A row is kept when its id differs from its boid, or when its status is A or B; a row
            // whose id equals its boid and has any other status is dropped.
            if (dy.getLong("id") != dy.getLong("boid") || "A".equals(dy.getString("status")) || "B".equals(dy.getString("status"))) {
                infos.add(dy);
            }
        }

        if (CollectionUtils.isEmpty(infos)) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        // Groups the rows by tax file boid so that each file is matched against its own date.
        Map<Long, List<DynamicObject>> map = infos.stream().collect(Collectors.groupingBy(ele -> ele.getLong("taxfile.id")));

        HashMap<Long, DynamicObject> result = Maps.newHashMapWithExpectedSize(taxFileBoIds.size());
        map.forEach((taxFileBoId, list) -> {
            for (DynamicObject dy : list) {
                Date date = taxFileBoIdAndBsed.get(taxFileBoId);
                Date bsed = dy.getDate("bsed");
                Date bsled = dy.getDate("bsled");
                // Each row whose bsed..bsled covers the file's date is put in turn, so the last
                // covering row in load order is the one kept.
                if (SitDateUtil.isCover(date, bsed, bsled)) {
                    result.put(taxFileBoId, dy);
                }
            }
        });

        return result;
    }


    /**
     * 补充字段查询规则：
     * 档案为当前版本时，按档案id查询当前版本、datastatus为1或0且status不为E的信息；
     * 否则按档案boid查询，取生效区间覆盖档案生效日期bsed的信息
     *
     * @param taxFiles 档案信息
     * @param props 查询的字段
     * @return list 补充的字段信息
     */
    public List<DynamicObject> findAttInfoByFile(List<DynamicObject> taxFiles, Set<String> props){
        Set<Long> taxFileBoIds = Sets.newHashSetWithExpectedSize(taxFiles.size());
        Map<Long, Date> taxFileBoIdAndBsed = Maps.newHashMapWithExpectedSize(taxFiles.size());
        // Current-version files are queried by their own id against taxfile.id; the others are
        // queried by boid together with their bsed.
        for (DynamicObject taxFile : taxFiles) {
            if (taxFile.getBoolean("iscurrentversion")) {
                taxFileBoIds.add(taxFile.getLong("id"));
            } else {
                taxFileBoIdAndBsed.put(taxFile.getLong("boid"), taxFile.getDate("bsed"));
            }
        }

        List<DynamicObject> result = Lists.newArrayListWithExpectedSize(taxFiles.size());

        if (!CollectionUtils.isEmpty(taxFileBoIds)) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityNumber());
            DynamicObject[] info = serviceHelper.load(
                    String.join(",", props),
                    new QFilter[]{
                            new QFilter("taxfile.id", QCP.in, taxFileBoIds),
                            new QFilter("iscurrentversion", QCP.equals, YesOrNoEnum.YES.getCode()),
                            new QFilter("datastatus", QCP.in, new String[]{DataStatusEnum.EFFECTING.getCode(), DataStatusEnum.TO_EFFECT.getCode()}),
                            new QFilter("status", QCP.not_equals, "E")
                    });
            if (!ArrayUtils.isEmpty(info)) {
                result.addAll(Arrays.asList(info));
            }
        }

        if (!taxFileBoIdAndBsed.isEmpty()) {
            // The key set serves both as the boid filter and as the lookup into the bsed map.
            Map<Long, DynamicObject> info = getRelatedInfo(taxFileBoIdAndBsed.keySet(), taxFileBoIdAndBsed, props);
            if (!CollectionUtils.isEmpty(info)) {
                result.addAll(info.values());
            }
        }

        // Holds rows from both paths with no link back to the input order; files with no matching
        // info contribute nothing.
        return result;
    }

}
