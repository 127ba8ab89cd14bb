/*
 * Fills person-information DTOs for a pay period with the employee's major credential and the
 * snapshot detail id of the job-relation record in force at the period end date, and offers shared
 * queries for related HR entities. Lookups follow one pattern: find the source rows for the given
 * ids, then resolve them through a relation entity to their latest non-deleted snapshot details.
 * Marking those snapshots as used happens inside every snapshot lookup, before the details are
 * read. Timeline helpers read each entity's timeline configuration to build date filters and to
 * keep one record per logic-key group.
 */
package kd.sit.sitbp.business.hrperson;

import com.google.common.collect.BiMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.service.timeline.TimelineService;
import kd.hr.hbp.business.service.timeline.dao.TimelineEntityConf;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.constants.timeline.TimelineModelTypeEnum;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sit.sitbp.business.history.BaseDataHisHelper;
import kd.sit.sitbp.common.entity.HrpiPersonInfoDTO;
import kd.sit.sitbp.common.enums.InsurTypeAttrEnum;

/**
 * 人员信息自定义表单设计字段初始化方法工具类
 *
 */
public class HrPersonInfoHelper {
    private final static Log logger = LogFactory.getLog(HrPersonInfoHelper.class);

    /**
     * Only static helpers are offered, so the private constructor stops instances being made.
     */
    private HrPersonInfoHelper() {
    }

    /**
     * 人员信息自定义表单设计字段初始化方法入口
     *
     * @param hrpiPersonInfoDTOS
     * @param periodEndDate
     */
    public static void initHrpiPersonInfoDTO(List<HrpiPersonInfoDTO> hrpiPersonInfoDTOS, Date periodEndDate) {
        // A null or empty list returns before any query, so the helpers below are only reached
        // with at least one DTO.
        if (hrpiPersonInfoDTOS == null || hrpiPersonInfoDTOS.isEmpty()) {
            return;
        }
        //获取证件信息
        initPercreInfo(hrpiPersonInfoDTOS);
        //获取任职经历信息
        initEmpJobRelInfo(hrpiPersonInfoDTOS, periodEndDate);
        logger.info("HrPersonInfoHelper.initHrpiPersonInfoDTO: end to init data.");
    }

    /**
     * 初始化人员信息证件信息
     *
     * @param hrpiPersonInfoDTOS
     */
    public static void initPercreInfo(List<HrpiPersonInfoDTO> hrpiPersonInfoDTOS) {
        // The list must not be null here, since its size is read at once when called directly.
        logger.info("HrPersonInfoHelper.initPercreInfo: begin to init data, size is {}", hrpiPersonInfoDTOS.size());
        // DTOs are grouped by employee id so one query serves all of them and every DTO of the
        // same employee gets the same credential.
        Map<Long, List<HrpiPersonInfoDTO>> employeeIdAndHrpiPersonInfoDTOMap = hrpiPersonInfoDTOS.stream()
                .collect(Collectors.groupingBy(HrpiPersonInfoDTO::getEmployeeId));
        // Passing explicit fields avoids the full-property path of getPercreInfoByEmployeeId;
        // employee.id and credentialstype.id are read below.
        List<DynamicObject> percreDys = getPercreInfoByEmployeeId(employeeIdAndHrpiPersonInfoDTOMap.keySet(),
                "id,employee.id,credentialstype.id,number");
        for (DynamicObject percreDy : percreDys) {
            long employeeId = percreDy.getLong("employee.id");
            List<HrpiPersonInfoDTO> hrpiPersonInfoDTOs = employeeIdAndHrpiPersonInfoDTOMap.get(employeeId);
            // A credential whose employee has no DTO in the group is skipped; if one employee has
            // several major credentials, the last one loaded overwrites the earlier values.
            if (hrpiPersonInfoDTOs != null) {
                hrpiPersonInfoDTOs.forEach(hrpiPersonInfoDTO -> {
                    hrpiPersonInfoDTO.setCredentialstypeId(percreDy.getLong("credentialstype.id"));
                    hrpiPersonInfoDTO.setPercrenum(percreDy.getString("number"));
                });
            }
        }
    }

    /**
     * 初始化任职经历信息字段
     *
     * @param hrpiPersonInfoDTOS
     */
    public static void initEmpJobRelInfo(List<HrpiPersonInfoDTO> hrpiPersonInfoDTOS, Date periodEndDate) {
        logger.info("HrPersonInfoHelper.initEmpJobRelInfo: begin to init data, size is {}, end date is {}", hrpiPersonInfoDTOS.size(), periodEndDate);
        //任职经历字段查询字段
        String selectFields = "id,assignment.id,orgrelseq";
        //分组逻辑key,分组为了防止多组，循环赋值，减小循环次数
        Map<String, List<HrpiPersonInfoDTO>> assignmentGroup = new HashMap(hrpiPersonInfoDTOS.size());
        Set<Long> assignmentIds = new HashSet<>(hrpiPersonInfoDTOS.size());
        // Assignment ids and sequences are collected as separate sets, so the query filters on
        // their cross product and can return pairs that no DTO asked for.
        Set<Integer> orgrelseqs = new HashSet<>(16);
        for (HrpiPersonInfoDTO hrpiPersonInfoDTO : hrpiPersonInfoDTOS) {
            String groupKey = hrpiPersonInfoDTO.getAssignmentId() + "," + hrpiPersonInfoDTO.getOrgrelseq();
            assignmentGroup.computeIfAbsent(groupKey, key -> new ArrayList(10)).add(hrpiPersonInfoDTO);
            assignmentIds.add(hrpiPersonInfoDTO.getAssignmentId());
            orgrelseqs.add(hrpiPersonInfoDTO.getOrgrelseq());
        }
        //查询人员任职经历快照详情或者任职经历详情
        List<DynamicObject> entityDies = getEmpJobRelSnaptDetInfoByAssignmentIdAndOrgrelseq(assignmentIds, orgrelseqs, selectFields, periodEndDate);
        //按任职id和任职经历序列分组
        Map<String, List<DynamicObject>> entityDiesGroupByAssignmentIdAndOrgrelseq = entityDies.stream()
                .collect(Collectors.groupingBy(entityDy -> entityDy.getLong("assignment.id") + "," +entityDy.getInt("orgrelseq")));
        for (Map.Entry<String, List<DynamicObject>> entry : entityDiesGroupByAssignmentIdAndOrgrelseq.entrySet()) {
            // A key with more than one snapshot detail is ambiguous and left unset, so DTOs keep
            // their previous empjobrelvId.
            if (entry.getValue() == null || entry.getValue().size() > 1) {
                continue;
            }
            DynamicObject currEntityDy = entry.getValue().get(0);
            // Keys that came only from the cross product, such as "1,2" when the DTOs hold (1,1)
            // and (2,2), find no DTO group and change nothing.
            List<HrpiPersonInfoDTO> hrpiPersonInfoDTOs = assignmentGroup.getOrDefault(entry.getKey(), Collections.emptyList());
            if (hrpiPersonInfoDTOs != null) {
                hrpiPersonInfoDTOs.forEach(hrpiPersonInfoDTO -> hrpiPersonInfoDTO.setEmpjobrelvId(currEntityDy.getLong("id")));
            }
        }
    }

    /**
     * 查询人员主证件信息
     *
     * @param employeeIds   人员id
     * @param selectFields  查询字段
     * @return
     */
    public static List<DynamicObject> getPercreInfoByEmployeeId(Collection<Long> employeeIds, String selectFields) {
        // With no fields given, all hsbs_percre history properties are loaded, and the literal
        // ",modifyexceptional" is cut from that list.
        if (HRStringUtils.isEmpty(selectFields)) {
            selectFields = BaseDataHisHelper.getSelectProperties("hsbs_percre");
            // 去掉modifyexceptional字段
            selectFields = selectFields.replace(",modifyexceptional", "");
        }
        QFilter percreFilter = new QFilter("employee", "in", employeeIds);
        // Only the major credential of each employee is loaded.
        percreFilter.and("ismajor", "=", Boolean.TRUE);
        DynamicObject[] percreDys = HRBaseServiceHelper.create("hsbs_percre").load(selectFields, percreFilter.toArray());
        // The result is always a new mutable list, empty when load returns null.
        return percreDys == null ? new ArrayList<>(0) : new ArrayList<>(Arrays.asList(percreDys));
    }

    /**
     * 查询人员试用期信息快照详情
     */
    public static List<DynamicObject> getTrialPeriodSnaptDetInfoByAssignmentId(Collection<Long> assignmentIds, String selectFields) {
        // Trial periods are read with only the fields needed to match them to their assignment's
        // current stage; their ids then drive the snapshot lookup.
        List<DynamicObject> trialPeriodDys = getTrialPeriodInfoByAssignmentId(assignmentIds, "id,assignment.id,empstage.id");
        return getSnaptDetInfo("hsbs_trialperiodsnrel", "hsbs_trialperiodsndet", selectFields, trialPeriodDys);
    }

    /**
     * 查询人员试用期信息
     */
    public static List<DynamicObject> getTrialPeriodInfoByAssignmentId(Collection<Long> assignmentIds, String selectFields) {
        HRBaseServiceHelper helper = HRBaseServiceHelper.create("hsbs_assignment");
        QFilter assignmentQFilter = new QFilter("id", "in", assignmentIds);
        // Each assignment's current empstage is read first so that trial periods of other stages
        // can be dropped later.
        List<DynamicObject> assignmentCollDy = helper.queryOriginalCollection("id,empstage.id", assignmentQFilter.toArray());
        if (assignmentCollDy == null) {
            assignmentCollDy = Collections.emptyList();
        }
        Map<Long, Long> assignmentInfo = assignmentCollDy.stream().collect(Collectors.toMap(assignmentDy -> assignmentDy.getLong("id"),
                assignmentDy -> assignmentDy.getLong("empstage.id"), (oldVal, newVal) -> oldVal));
        if (HRStringUtils.isEmpty(selectFields)) {
            selectFields = BaseDataHisHelper.getSelectProperties("hsbs_trialperiod");
        } else {
            // Caller fields are compared as exact trimmed names, so both the plain and ".id" forms
            // count as present.
            Set<String> selectFieldSet = getSelectFieldSet(selectFields);
            boolean containEmpstage = selectFieldSet.contains("empstage") || selectFieldSet.contains("empstage.id");
            if (!containEmpstage) {
                // assignment.id and empstage.id are appended because the filter loop below reads
                // them from every row.
                selectFields += ",empstage.id";
            }
            boolean containAssignment = selectFieldSet.contains("assignment") || selectFieldSet.contains("assignment.id");
            if (!containAssignment) {
                selectFields += ",assignment.id";
            }
        }
        QFilter trialPeriodQFilter = new QFilter("assignment", "in", assignmentInfo.keySet());
        // The in-filters match any assignment with any listed stage; for example assignment 1 at
        // stage 10 and assignment 2 at stage 20 also let a row (1, 20) through.
        trialPeriodQFilter.and("empstage", "in", assignmentInfo.values());
        DynamicObject[] trialPeriodDys = HRBaseServiceHelper.create("hsbs_trialperiod").queryOriginalArray(selectFields, trialPeriodQFilter.toArray(), "");
        trialPeriodDys = trialPeriodDys == null ? new DynamicObject[0] : trialPeriodDys;
        List<DynamicObject> validTrialPeriodDys = new ArrayList<>(trialPeriodDys.length);
        for (DynamicObject trialPeriodDy : trialPeriodDys) {
            long assignmentId = trialPeriodDy.getLong("assignment.id");
            long empstageId = trialPeriodDy.getLong("empstage.id");
            // Only rows whose stage equals their own assignment's current stage are kept, which
            // drops pairs like (1, 20) from the example above.
            if (Objects.equals(assignmentInfo.get(assignmentId), empstageId)) {
                validTrialPeriodDys.add(trialPeriodDy);
            }
        }
        return validTrialPeriodDys;
    }

    /**
     * 查询任职经历信息快照详情
     *
     * @param assignmentIds 任职id
     * @param orgrelseqs    任职经历序列
     * @param selectFields  任职经历字段
     * @return
     */
    public static List<DynamicObject> getEmpJobRelSnaptDetInfoByAssignmentIdAndOrgrelseq(Collection<Long> assignmentIds, Collection<Integer> orgrelseqs, String selectFields, Date periodEndDate) {
        // Only ids are needed from the job-relation query, since the snapshot lookup works from
        // source ids.
        List<DynamicObject> empJobRelInfo = getEmpJobRelInfoByAssignmentIdAndOrgrelseq(assignmentIds, orgrelseqs, "id", periodEndDate);
        return getSnaptDetInfo("hsbs_empjobrelsnrel", "hsbs_empjobrelsndet", selectFields, empJobRelInfo);
    }


    /**
     * 查询任职经历信息
     *
     * @param assignmentIds 任职id
     * @param orgrelseqs    任职经历序列
     * @param selectFields  查询字段
     * @param periodEndDate 期间截至日期
     * @return
     */
    public static List<DynamicObject> getEmpJobRelInfoByAssignmentIdAndOrgrelseq(Collection<Long> assignmentIds,
                                                                                 Collection<Integer> orgrelseqs,
                                                                                 String selectFields, Date periodEndDate) {
        if (HRStringUtils.isEmpty(selectFields)) {
            selectFields = BaseDataHisHelper.getSelectProperties("hsbs_empjobrel");
        }
        QFilter empJobrelQFilter = new QFilter("assignment", "in", assignmentIds);
        empJobrelQFilter.and("orgrelseq", "in", orgrelseqs);
        // The two date conditions keep records whose validity range contains periodEndDate, both
        // ends inclusive.
        empJobrelQFilter.and("startdate", "<=",periodEndDate);
        empJobrelQFilter.and("enddate", ">=", periodEndDate);
        // No null check is made on this result; getSnaptDetInfo treats a null list as empty.
        return HRBaseServiceHelper.create("hsbs_empjobrel").queryOriginalCollection(selectFields, empJobrelQFilter.toArray());
    }

    /**
     * 查询期间截至日期有效的人员empentrel信息
     *
     * @param employeeIds
     * @param selectFields
     * @return
     */
    public static List<DynamicObject> getEmpentrelInfoByEmployeeId(Collection<Long> employeeIds, String selectFields, Date periodEndDate) {
        if (HRStringUtils.isEmpty(selectFields)) {
            selectFields = BaseDataHisHelper.getSelectProperties("hsbs_empentrel");
        }

        // Records are limited to those valid on periodEndDate, with inclusive start and end dates.
        QFilter filter = new QFilter("employee.id", "in", employeeIds);
        filter.and("startdate", "<=", periodEndDate);
        filter.and("enddate", ">=", periodEndDate);

        List<DynamicObject> empentrelDys = HRBaseServiceHelper.create("hsbs_empentrel").queryOriginalCollection(selectFields, filter.toArray());
        // A null query result is turned into an empty list so callers can stream it directly.
        return empentrelDys == null ? new ArrayList<>(0) : empentrelDys;
    }

    /**
     * 查询人员empentrel信息的快照详情信息
     *
     * @param employeeIds   人员id
     * @param selectFields  查询字段
     * @param periodEndDate 期间截至日期
     * @return
     */

    public static List<DynamicObject> getEmpentrelSnaptDetInfoByEmployeeId(Collection<Long> employeeIds, String selectFields, Date periodEndDate) {
        // Only ids are read here, because getSnaptDetInfo looks snapshots up by source id.
        List<DynamicObject> empentrelObjDys = getEmpentrelInfoByEmployeeId(employeeIds, "id", periodEndDate);
        return getSnaptDetInfo("hsbs_empentrelsnrel", "hsbs_empentrelsndet", selectFields, empentrelObjDys);
    }

    /**
     * 获取有效的社保基数属性
     *
     * @return 社保基数属性
     */
    public static BiMap<String, Long> getSiBaseAttrKeyAndIdBiMap() {
        BiMap<String, Long> attrKeyAndIdBiMap = InsurTypeAttrEnum.getAttrKeyAndIdBiMap();
        DynamicObject siBaseDy = BusinessDataServiceHelper.newDynamicObject("hcsi_sibase");
        // Attribute keys that are not properties of the hcsi_sibase type are removed from the map
        // returned by InsurTypeAttrEnum, and that same map is returned.
        attrKeyAndIdBiMap.entrySet().removeIf(entry -> !siBaseDy.getDynamicObjectType().getProperties().containsKey(entry.getKey()));
        return attrKeyAndIdBiMap;
    }

    /**
     * 在查询字段中补充实体的逻辑key字段
     *
     * @param selectFields
     * @return
     */
    private static String appLogKeys(String entityNumber, String selectFields) {
        // Fields and logic keys are merged through a set, so duplicates vanish and the joined
        // order follows the set's iteration, not the input.
        Set<String> selectFieldSet = getSelectFieldSet(selectFields);
        List<String> logicKeys = getLogicKeys(entityNumber);
        selectFieldSet.addAll(logicKeys);
        return String.join(",", selectFieldSet);
    }

    /**
     * 根据查询字段获取，查询字段set
     *
     * @param selectFields 查询字段
     * @return
     */
    private static Set<String> getSelectFieldSet(String selectFields) {
        // Blank pieces from extra commas or spaces are skipped, so "id, ,name" yields the two
        // fields id and name.
        String[] split = selectFields.split(",");
        Set<String> selectFieldSet = new HashSet<>(split.length);
        for (String field : split) {
            field = field.trim();
            if (!field.isEmpty()) {
                selectFieldSet.add(field);
            }
        }
        return selectFieldSet;
    }

    /**
     * 获取实体时间线配置的逻辑key，基础资料字段补充".id"
     */
    private static List<String> getLogicKeys(String entityNumber) {
        List<String> logicKeys = new ArrayList<>(10);
        TimelineEntityConf entityConfig = TimelineService.getInstance().getEntityConfig(entityNumber);
        // Entities without timeline configuration or without logic keys yield an empty list.
        if (entityConfig != null && entityConfig.getLogicKey() != null) {
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
            DataEntityPropertyCollection properties = dataEntityType.getProperties();
            for (String logicKey : entityConfig.getLogicKey()) {
                IDataEntityProperty iDataEntityProperty = properties.get(logicKey);
                // Base-data logic keys get ".id" appended so a query returns the referenced id;
                // keys already containing ".id" or not base-data are used unchanged.
                if (iDataEntityProperty instanceof BasedataProp && logicKey != null && !logicKey.contains(".id")) {
                    logicKeys.add(logicKey + ".id");
                } else {
                    logicKeys.add(logicKey);
                }
            }
        }
        return logicKeys;
    }

    /**
     * 根据期间根据实体时间线类型获取不同的日期筛选条件
     *
     * @param entityNumber 实体编码
     * @param startDate    期间开始日期
     * @param endDate      期间结束日期
     * @return QFilter
     */
    public static QFilter getTimeQFilter(String entityNumber, Date startDate, Date endDate) {
        TimelineEntityConf entityConfig = TimelineService.getInstance().getEntityConfig(entityNumber);
        QFilter filter = null;
        if (entityConfig != null) {
            // For the no-interruption, no-overlap model only the record valid on endDate is
            // wanted, so both conditions test endDate.
            if (entityConfig.getModelTypeEnum() == TimelineModelTypeEnum.NOINTERRUPTION_NOOVERLAP) {
                filter = new QFilter("startdate", "<=", endDate);
                filter.and("enddate", ">=", endDate);
            } else {
                // Other models keep every record that overlaps the period, that is, starting by
                // endDate and ending on or after startDate.
                filter = new QFilter("startdate", "<=", endDate);
                filter.and("enddate", ">=", startDate);
            }
        }
        // The result is null when the entity has no timeline configuration, so callers must check
        // it before combining filters.
        return filter;
    }

    /**
     * 按逻辑key分组，取每组开始日期最大的数据
     *
     * @param entityNumber 实体编码
     * @param entityData   待分组的数据
     * @return List<DynamicObject>
     */
    public static List<DynamicObject> groupDataByLogicKeyAndGetMaxStartDateForEveryGroup(String entityNumber, DynamicObject[] entityData) {
        if (HRStringUtils.isEmpty(entityNumber) || entityData == null || entityData.length == 0) {
            return new ArrayList<>(0);
        }

        TimelineEntityConf entityConfig = TimelineService.getInstance().getEntityConfig(entityNumber);

        // Without configuration, or under the no-overlap model, every row is returned unchanged in
        // a new list.
        if (entityConfig == null || entityConfig.getModelTypeEnum() == TimelineModelTypeEnum.NOINTERRUPTION_NOOVERLAP) {
            return new ArrayList<>(Arrays.asList(entityData));
        }
        List<String> logicKeys = getLogicKeys(entityNumber);
        // An entity with no logic keys returns an empty list here rather than the input rows.
        if (logicKeys.isEmpty() || entityData == null) {
            return new ArrayList<>(0);
        }

        Map<String, DynamicObject> groupDataMap = new HashMap<>(entityData.length);
        for (DynamicObject entity : entityData) {
            String logicKeyGroup = "";
            for (String logicKey : logicKeys) {
                // The group key joins the string form of each logic-key value followed by "|", so
                // values 3 and 7 give "3|7|".
                logicKeyGroup += entity.get(logicKey) + "|";
            }

            DynamicObject lastEntity = groupDataMap.get(logicKeyGroup);

            if (lastEntity == null) {
                lastEntity = entity;
            } else {
                // A row replaces the kept one only if both start dates are set and its start is
                // strictly later; ties and missing dates keep the row seen first.
                if (lastEntity.getDate("startdate") != null && entity.getDate("startdate") != null) {
                    if (lastEntity.getDate("startdate").before(entity.getDate("startdate"))) {
                        lastEntity = entity;
                    }
                }
            }

            if (lastEntity != null) {
                groupDataMap.put(logicKeyGroup, lastEntity);
            }
        }

        // Groups come back in HashMap order, not in input order.
        return new ArrayList<>(groupDataMap.values());
    }

    public static List<DynamicObject> getSnaptDetInfo(String relEntityNumber, String detEntityNumber, String selectFields, List<DynamicObject> srcObjDys) {
        // A null source list is treated as empty, which still runs the snapshot lookup and the
        // use-status call.
        srcObjDys = srcObjDys == null ? new ArrayList<>(0) : srcObjDys;
        // Only source ids are passed on; duplicate ids collapse in the set.
        Set<Long> sourceIds = srcObjDys.stream()
                .map(currSrcObjDy -> currSrcObjDy.getLong("id")).collect(Collectors.toSet());
         return getSnapDetObjs(relEntityNumber, detEntityNumber, selectFields,
                sourceIds);
    }

    /**
     * 根据源数据id查询最新且未删除的快照详情，并记录快照使用状态
     */
    public static List<DynamicObject> getSnapDetObjs(String relEntityNumber, String detEntityNumber, String selectFields,
                                                     Collection<Long> sourceIds) {
        // Only relation rows marked latest whose snapshot detail is not deleted are used, so each
        // source id resolves to its current snapshot detail.
        QFilter relFilter = new QFilter("snapdet.sourceid", "in", sourceIds);
        relFilter.and("snapdet.issnapdelete", "=", Boolean.FALSE);
        relFilter.and("latest", "=", "1");
        List<DynamicObject> snapdetDys = HRBaseServiceHelper.create(relEntityNumber)
                .queryOriginalCollection("snapid,snapdet.id", relFilter.toArray());
        // Snapshots are marked as used before their details are read, so the mark is sent even if
        // the detail query then returns nothing.
        updateSnapUseStatus(snapdetDys, detEntityNumber);
        Set<Long> snapdetIds = snapdetDys.stream()
                .map(snapdetDy  -> snapdetDy.getLong("snapdet.id")).collect(Collectors.toSet());
        QFilter detFilter = new QFilter("id", "in", snapdetIds);
        // Details are loaded by id with the caller's fields and no sort order, so the result order
        // does not follow the input ids.
        return HRBaseServiceHelper.create(detEntityNumber).queryOriginalCollection(selectFields,
                detFilter.toArray(), null);
    }

    /**
     * 按快照id汇总快照详情id，调用hsbs服务标记快照已使用
     */
    private static void updateSnapUseStatus(List<DynamicObject> snapdetDys, String detEntityNumber) {
        Map<String, Map<Long, List<Long>>> dataMap = new HashMap<>(2);
        // The payload maps the detail entity number to snapshot id and its detail ids; for example
        // two details 11 and 12 under snapshot 5 give {det: {5: [11, 12]}}.
        Map<Long, List<Long>> relEntityInfo = dataMap.computeIfAbsent(detEntityNumber, key -> new HashMap<>(snapdetDys.size()));
        for (DynamicObject snapdetDy : snapdetDys) {
            relEntityInfo.computeIfAbsent(snapdetDy.getLong("snapid"), key -> new ArrayList<>())
                    .add(snapdetDy.getLong("snapdet.id"));
        }
        // The service is always invoked, even with an empty inner map, and nothing is returned
        // from it here.
        HRMServiceHelper.invokeBizService("swc", "hsbs", "IHSBSService", "useSanp", new Object[]{dataMap});
    }
}
