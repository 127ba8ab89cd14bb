/*
 * Finds the extra records linked to tax files through "taxfile.id" in an entity whose history is
 * kept by version flags rather than by date ranges. Each method picks rows by iscurrentversion,
 * status and datastatus: current rows for key info and gathered values, non-current rows for
 * latest versions and related info. Subclasses supply the entity number and key properties through
 * the base class. Gathered values are written into maps the caller already keyed by tax file bo id
 * or by tax file id.
 */
package kd.sit.sitbp.business.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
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

public abstract class NonTimeSeqTaxFileInfoService extends BaseTaxFileInfoService {

	protected NonTimeSeqTaxFileInfoService(Set<String> keyProps, Map<String, String> propMapping) {
		super(keyProps, propMapping);

	}

	/**
	 * Rows marked deleted or invalid are left out when the base class looks up info for tax files.
	 */
	@Override
	protected void decorateFilterForFindInfo(List<QFilter> filters, Map<Long, DynamicObject> taxFileMap, TaxFileOpContext taxFileOpContext) {
		filters.add(new QFilter("datastatus", "not in", new String[] {DataStatusEnum.DELETE.getCode(), DataStatusEnum.INVALID.getCode()}));
	}


	@Override
	public Map<String, Object> findKeyInfoByFileBoId(long fileBoId, boolean isCurrent, DateRange dateRange) {
		PropertiesQueryInfo info = PropertiesQueryInfo.special(entityNumber(), keyProps().toArray(new String[0]));
		// The .or applies only to the datastatus filter, giving (datastatus in effecting/draft or
		// datastatus = ' '), which is then ANDed with the other array entries. If several rows
		// match, commonQueryOne picks which one is returned.
		DynamicObject object = SitDataServiceHelper.commonQueryOne(info,
			new QFilter[] {new QFilter("taxfile.id", "=", fileBoId), new QFilter("status", "!=", "E"),
				new QFilter("iscurrentversion", "=", YesOrNoEnum.YES.getCode()),
				new QFilter("datastatus", "in",
					new String[] {DataStatusEnum.EFFECTING.getCode(), DataStatusEnum.DRAFT.getCode()}).or(new QFilter("datastatus", "=", " "))});
		return dynamicObjectToMap(object, keyProps());
	}

	@Override
	protected Map<Long, Long> findLatestVersionByFileBoIdsAndDate(List<Long> taxFileBoids, DateRange dateRange) {
		PropertiesQueryInfo.special(entityNumber(), keyProps().toArray(new String[0]));
		// Only non-current, status C, effecting rows are considered here.
		QFilter filter = new QFilter("iscurrentversion", "=", YesOrNoEnum.NO.getCode());
		QFilter statusFilter = new QFilter("status", "=", "C");
		QFilter dataStatusFilter = new QFilter("datastatus", "=", HisModelDataStatusEnum.EFFECTING.getStatus());
		QFilter boidFilter = new QFilter("taxfile.id", "in", taxFileBoids);
		List<QFilter> qFilters = Lists.newArrayList(filter, statusFilter, dataStatusFilter, boidFilter);
		// No sort order is given, so when a tax file has several matching rows, the id kept is
		// whichever the query returns first.
		try (DataSet dataSet = QueryServiceHelper.queryDataSet(NonTimeSeqTaxFileInfoService.class.getName(), entityNumber(), "id,taxfile.id", qFilters.toArray(new QFilter[0]),
			"")) {
			Map<Long, Long> result = Maps.newHashMapWithExpectedSize(taxFileBoids.size());
			for (Row row : dataSet) {
				Long taxFileId = row.getLong("taxfile.id");
				Long id = row.getLong("id");
				// putIfAbsent keeps the first id seen for each tax file bo id, so later rows for
				// the same tax file are ignored.
				result.putIfAbsent(taxFileId, id);
			}
			return result;
		}
	}

	@Override
	public void gatherInfoOf(Map<Long, Map<String, Object>> map, Map<Long, List<DynamicObject>> taxFiles, Map<String, String> props, TaxPeriodEntity dateRange, boolean useBoId) {
		// Copies the property names into a new set so that adding "taxfile" does not change the
		// caller's props map.
		Set<String> propsTemp = Sets.newConcurrentHashSet(props.values());
		// Added so that "taxfile.id" can be read from each returned row.
		propsTemp.add("taxfile");
		PropertiesQueryInfo info = PropertiesQueryInfo.special(entityNumber(), propsTemp.toArray(new String[0]));
		Set<Long> fileBoId = taxFiles.keySet();
		DynamicObject[] query = SitDataServiceHelper.commonQuery(info,
			new QFilter[] {new QFilter("taxfile.id", "in", fileBoId), new QFilter("iscurrentversion", "=", YesOrNoEnum.YES.getCode()),
				new QFilter("datastatus", "in",
					new String[] {DataStatusEnum.EFFECTING.getCode(), DataStatusEnum.DRAFT.getCode()}).or(new QFilter("datastatus", "=", " "))});
		for (DynamicObject object : query) {
			long taxFileBoId = object.getLong("taxfile.id");
			// In this branch, map must already hold an entry for every returned tax file bo id,
			// because the entry is fetched without a null check.
			if (useBoId) {
				Map<String, Object> objectMap = map.get(taxFileBoId);
				for (Map.Entry<String, String> entry : props.entrySet()) {
					// Keys in the result map are the caller's names from props; the value is read
					// from the property that realProp gives for that key.
					objectMap.put(entry.getKey(), object.get(realProp(entry.getKey())));
				}
			} else {
				List<DynamicObject> files = taxFiles.get(taxFileBoId);
				if (files != null) {
					for (DynamicObject file : files) {
						// Every file version under the same bo id gets the same values, keyed by
						// its own id. Files without a prepared map entry are skipped.
						Map<String, Object> objectMap = map.get(file.getLong("id"));
						if (objectMap == null) {
							continue;
						}
						for (Map.Entry<String, String> entry : props.entrySet()) {
							objectMap.put(entry.getKey(), object.get(realProp(entry.getKey())));
						}
					}
				}
			}
		}
	}

	/**
	 * Loads non-current rows that are not status E and not discarded for the given tax file bo
	 * ids, keyed by "taxfile.id". An empty props set returns an empty map before any query runs.
	 */
	public Map<Long, DynamicObject> getRelatedInfo(Set<Long> taxFileBoIds, Map<Long, Date> taxFileBoIdAndBsed, Set<String> props) {

		QFilter filter = new QFilter("iscurrentversion", "=", YesOrNoEnum.NO.getCode());
		QFilter statusFilter = new QFilter("status", "!=", "E");
		QFilter dataStatusFilter = new QFilter("datastatus", "!=", HisModelDataStatusEnum.DISCARDED.getStatus());
		QFilter boIdFilter = new QFilter("taxfile.id", "in", taxFileBoIds);
		QFilter[] qFilters = {filter, statusFilter, dataStatusFilter, boIdFilter};
		if (CollectionUtils.isEmpty(props)) {
			return Maps.newHashMapWithExpectedSize(0);
		}
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityNumber());
		DynamicObject[] dys = serviceHelper.load(String.join(",", props), qFilters);
		if (null != dys && 0 != dys.length) {
			// Of several loaded rows with the same "taxfile.id", the last in load order is kept.
			return Arrays.stream(dys).collect(Collectors.toMap(ele -> ele.getLong("taxfile.id"), ele -> ele, (oldVal, newVal) -> newVal));
		} else {
			return Maps.newHashMapWithExpectedSize(0);
		}
	}


	public List<DynamicObject> findAttInfoByFile(List<DynamicObject> taxFiles, Set<String> props) {
		Set<Long> taxFileBoIds = Sets.newHashSetWithExpectedSize(taxFiles.size());
		Map<Long, Date> taxFileBoIdAndBsed = Maps.newHashMapWithExpectedSize(taxFiles.size());
		// A current-version file adds its own id; a non-current file adds its boid. For example,
		// file {id 5, current} gives key 5, and file {id 9, boid 5, not current} also gives key 5.
		for (DynamicObject taxFile : taxFiles) {
			if (taxFile.getBoolean("iscurrentversion")) {
				taxFileBoIds.add(taxFile.getLong("id"));
				taxFileBoIdAndBsed.put(taxFile.getLong("id"), taxFile.getDate("bsed"));
			} else {
				taxFileBoIds.add(taxFile.getLong("boid"));
				taxFileBoIdAndBsed.put(taxFile.getLong("boid"), taxFile.getDate("bsed"));
			}
		}
		return new ArrayList<>(this.getRelatedInfo(taxFileBoIds, taxFileBoIdAndBsed, props).values());
	}
}
