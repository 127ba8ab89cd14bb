/*
 * Serves personal (employee) info for tax files from the remote "iit" service "IitEmployeeService"
 * instead of querying an entity of its own. Lookups by tax file use the file's "employee.id" and
 * call findById for current versions, or findByIdAndDate with the file's bsed/bsled range
 * otherwise. The audit operation skips the remote call and builds employee objects from fields
 * already on the tax file. Validation, operation, abandon, delete and batch version lookup return
 * empty or success results without doing anything.
 */
package kd.sit.sitbp.business.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.sitbp.business.history.BaseDataHisHelper;
import kd.sit.sitbp.common.entity.TaxPeriodEntity;
import kd.sit.sitbp.common.model.DateRange;
import kd.sit.sitbp.common.model.TaxFileOpContext;
import kd.sit.sitbp.common.util.BaseResult;
import kd.sit.sitbp.common.util.SITMServiceUtils;

public abstract class PersonInfoServiceImpl extends NonHisTaxFileInfoService {

	protected PersonInfoServiceImpl(Set<String> keyProps, Map<String, String> propMapping) {
		super(keyProps, propMapping);
	}

	public String generaName() {
		return "employee";
	}

	public boolean isSubInfo() {
		return false;
	}

	/**
	 * Always returns 0.
	 */
	@Override
	public long getFileId(DynamicObject dynamicObject) {
		return 0;
	}

	public void setFile(DynamicObject extraInfo, DynamicObject taxFile) {

	}

	public String subPropName() {
		return "employee";
	}

	@Override
	public DynamicObject[] findInfo(Map<Long, DynamicObject> map, TaxFileOpContext taxFileOpContext) {
		List<DynamicObject> personList;
		// For "audit", the employee objects are built from the tax file fields instead of being
		// fetched.
		if ("audit".equals(taxFileOpContext.getOpKey())) {
			personList = getPersonInfoForAudit(map);
		} else {
			// The set removes duplicates when several tax files share one employee.
			Set<Long> personIds = map.values().stream().map(ele -> ele.getLong("employee.id")).collect(Collectors.toSet());
			// props is passed as null; what the service returns for a null property set is decided
			// by the service.
			personList = (List<DynamicObject>) SITMServiceUtils.invokeSITService("iit", "IitEmployeeService", "findByIdList", new Object[] {Lists.newArrayList(personIds), null});
		}
		return personList.toArray(new DynamicObject[0]);
	}

	@Override
	public OperationResult validate(Map<Long, DynamicObject> extraInfoMap, Map<Long, DynamicObject> taxFileMap, TaxFileOpContext taxFileOpContext) {
		return new OperationResult();
	}

	@Override
	public OperationResult operate(Map<Long, DynamicObject> extraInfoMap, DynamicObject[] taxFiles, TaxFileOpContext taxFileOpContext) {
		return new OperationResult();
	}

	@Override
	public Map<String, Object> findKeyInfoByFileBoId(long fileBoId, boolean isCurrent, DateRange dateRange) {
		// Takes tax file versions for the bo id that pass the history current filter and whose
		// [bsed, bsled] range overlaps dateRange, newest bsed first. dateRange must not be null
		// here.
		HRBaseServiceHelper helper = new HRBaseServiceHelper("itc_taxfile");
		QFilter filter = new QFilter("boid", "=", fileBoId);
		filter.and(BaseDataHisHelper.getHisCurrFilter());
		filter.and("bsed", "<", dateRange.getTo());
		filter.and("bsled", ">", dateRange.getFrom());
		DynamicObject[] queryFiles = helper.query(new QFilter[] {filter}, "bsed desc");
		// Uses only the newest matching version; with none, the result is an empty map.
		if (queryFiles.length == 0) {
			return Maps.newHashMap();
		}
		return dynamicObjectToMap(findInfoByFileFromIit(queryFiles[0], isCurrent, dateRange, keyProps()), keyProps());
	}

	@Override
	public Map<String, Object> findKeyInfoByFileBoId(DynamicObject taxFile) {
		boolean isCurrent = taxFile.getBoolean("iscurrentversion");
		DateRange dateRange = null;
		// A current file uses no date range; a non-current one is looked up over its own
		// bsed–bsled span.
		if (!isCurrent) {
			dateRange = new DateRange(taxFile.getDate("bsed"), taxFile.getDate("bsled"));
		}
		return dynamicObjectToMap(findInfoByFileFromIit(taxFile, isCurrent, dateRange, keyProps()), keyProps());
	}

	@Override
	public void gatherInfoOf(Map<Long, Map<String, Object>> map, Map<Long, List<DynamicObject>> taxFiles, Map<String, String> props, TaxPeriodEntity dateRange, boolean useBoId) {
		// personId=》taxFileBoId/FileId
		Map<Long, List<Long>> fileIdsOfPerson = Maps.newHashMapWithExpectedSize(taxFiles.size());
		Set<Long> employeeIds = Sets.newHashSetWithExpectedSize(taxFiles.size());

		for (Map.Entry<Long, List<DynamicObject>> entry : taxFiles.entrySet()) {
			List<DynamicObject> taxFileList = entry.getValue();
			// Only the first file in each list is read for the employee, so each list must be
			// non-empty and all its files must belong to the same employee.
			long employeeId = taxFileList.get(0).getLong("employee.id");
			employeeIds.add(employeeId);
			List<Long> fileIds = fileIdsOfPerson.computeIfAbsent(employeeId, ky -> Lists.newArrayListWithExpectedSize(2));
			if (useBoId) {
				fileIds.add(entry.getKey());
			} else {
				for (DynamicObject taxFile : taxFileList) {
					long fileId = taxFile.getLong("id");
					fileIds.add(fileId);
				}
			}
		}

		// A single remote call fetches all the employees, asking only for the mapped property
		// names.
		List<DynamicObject> personList = (List<DynamicObject>) SITMServiceUtils
			.invokeSITService("iit", "IitEmployeeService", "findByIdList",
				new Object[] {Lists.newArrayList(employeeIds), Sets.newHashSet(props.values())});
		if (CollectionUtils.isEmpty(personList)) {
			return;
		}
		for (DynamicObject object : personList) {
			// Returned employees that no tax file asked for are skipped.
			List<Long> fileIds = fileIdsOfPerson.get(object.getLong("id"));
			if (CollectionUtils.isEmpty(fileIds)) {
				continue;
			}
			for (Long fileId : fileIds) {
				// Unlike the sibling service, a missing entry is created here instead of being
				// required beforehand.
				Map<String, Object> objectMap = map.computeIfAbsent(fileId, ky -> Maps.newHashMapWithExpectedSize(props.size()));
				for (Map.Entry<String, String> entry : props.entrySet()) {
					objectMap.put(entry.getKey(), object.get(realProp(entry.getKey())));
				}
			}
		}

	}

	@Override
	public DynamicObject findInfoByVid(long vid, Set<String> props) {
		HRBaseServiceHelper helper = new HRBaseServiceHelper("itc_taxfile");
		QFilter filter = new QFilter("id", "=", vid);
		// vid must match a tax file row, because the result is used without a null check.
		DynamicObject taxFile = helper.queryOne(new QFilter[] {filter});
		boolean isCurrent = taxFile.getBoolean("iscurrentversion");
		DateRange dateRange = null;
		if (!isCurrent) {
			dateRange = new DateRange(taxFile.getDate("bsed"), taxFile.getDate("bsled"));
		}
		return findInfoByFileFromIit(taxFile, isCurrent, dateRange, props);
	}

	@Override
	public Map<String, Object> findMapByVid(long vid, Set<String> props) {
		DynamicObject infoByVid = this.findInfoByVid(vid, props);
		return dynamicObjectToMap(infoByVid, props);
	}

	@Override
	public Map<Long, Map<String, Object>> findInfoByVidSet(Set<Long> vidSet, Set<String> props) {
		// Always returns a new empty map, whatever vids are given.
		return Maps.newHashMap();
	}

	@Override
	public BaseResult<?> abandonByFiles(Map<Long, DynamicObject> map) {
		return BaseResult.success(null);
	}

	@Override
	public BaseResult<?> deleteByFiles(Map<Long, DynamicObject> map) {
		return BaseResult.success(null);
	}


	@Override
	public String entityNumber() {
		return "iit_employee";
	}

	private DynamicObject findInfoByFileFromIit(DynamicObject taxFile, boolean isCurrent, DateRange dateRange, Set<String> props) {
		DynamicObject infoObject;
		if (isCurrent) {
			infoObject = (DynamicObject) SITMServiceUtils
				.invokeSITService("iit", "IitEmployeeService", "findById", new Object[] {taxFile.getLong("employee.id"), props});
		} else {
			infoObject = (DynamicObject) SITMServiceUtils
				.invokeSITService("iit", "IitEmployeeService", "findByIdAndDate", new Object[] {taxFile.getLong("employee.id"), dateRange, props});
		}
		return infoObject;
	}

	private List<DynamicObject> getPersonInfoForAudit(Map<Long, DynamicObject> taxFileMap) {
		List<DynamicObject> personList = Lists.newArrayListWithCapacity(taxFileMap.size());
		for (Map.Entry<Long, DynamicObject> entry : taxFileMap.entrySet()) {
			DynamicObject taxFile = entry.getValue();
			// Builds new in-memory iit_employee objects from the tax file's own employee.* and tax
			// fields. The tax file must already have those properties loaded.
			DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject("iit_employee");
			dynamicObject.set("id", taxFile.getString("employee.id"));
			dynamicObject.set("number", taxFile.getString("employee.empnumber"));
			dynamicObject.set("name", taxFile.getString("employee.name"));
			dynamicObject.set("taxcrdltype", taxFile.get("taxcrdltype"));
			dynamicObject.set("percrenumber", taxFile.getString("percrenumber"));
			dynamicObject.set("nationality", taxFile.get("employee.nationality"));
			dynamicObject.set("birthday", taxFile.get("employee.birthday"));
			dynamicObject.set("gender", taxFile.get("employee.gender"));
			dynamicObject.set("diploma", taxFile.get("diploma"));
			dynamicObject.set("marriagestatus", taxFile.get("employee.marriagestatus"));
			personList.add(dynamicObject);
		}
		return personList;
	}

}
