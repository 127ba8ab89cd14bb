/*
 * Works out, for each social insurance file version, the insurance item values that its linked
 * standard gives it. Each file version is turned into a person record holding its employee,
 * assignment and org-relation ids. The linked standards are loaded with their dimension rows, and
 * each person gets empty dimension holders for the dimensions the standard uses. The fields those
 * dimensions need are grouped by source entity, and one query per supported entity fills every
 * person's holders. The filled values are then compared with the standard's rows in order. Items
 * whose valueTypeIsRoundType is true are always taken from the first row; the other items come
 * from the first row whose dimension values all match. When no row matches, those other items are
 * returned with cleared values and an error message. Everything is static and passes state through
 * the maps it builds, so no instance is ever made.
 */
package kd.sit.sitbp.business.hrperson;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.sit.hcsi.common.InsuredStandard;
import kd.sdk.sit.sitbp.common.StdDimDTO;
import kd.sdk.sit.sitbp.common.StdInsuranceItemDTO;
import kd.sdk.sit.sitbp.common.StdResultInfoDTO;
import kd.sdk.sit.sitbp.common.StdResultInfoDTO.StdDimRsInfo;
import kd.sdk.sit.sitbp.common.StdResultInfoDTO.StdInsurTypeResultInfoDTO;
import kd.sit.sitbp.business.insurance.helper.InsuranceItemHelper;
import kd.sit.sitbp.common.entity.HrpiPersonInfoDTO;
import kd.sit.sitbp.common.enums.SInsuranceInfoEnum;
import kd.sit.sitbp.common.util.SitDateUtil;

/**
 * @desc   社保档案标准相关服务类
 */
public class SInsurFileStdHelper {

    private final static Log logger = LogFactory.getLog(SInsurFileStdHelper.class);

    /**
     * Private so the class is used only through its static methods.
     */
    private SInsurFileStdHelper() {
    }

    /**
     * 查询社保档案关联的标准
     * @param sinsurFileIdAndRefStdVIdMap sinsurFileVId、标准vId的映射关系
     * @param versionDate 版本日期
     * @return Map<SinsurFileVId, Map < 社保项目id, StdInsuranceItemDTO>> 社保档案id、社保项目id的映射关系
     */
    public static Map<Long, Map<Long, StdInsuranceItemDTO>> querySinsurFileRefStandardItem(Map<Long, Long> sinsurFileIdAndRefStdVIdMap, Date versionDate) {
        // Any Throwable from the lookup, including errors, is rethrown as a KDBizException
        // carrying the original message, so callers only need to handle one exception type.
        try {
            // 社保档案id、标准vId的映射关系为空的情况直接返回空map
            if (sinsurFileIdAndRefStdVIdMap == null) {
                // An empty but non-null map still goes through the query below with an empty id
                // list. The inner method then returns an empty map because no person records come
                // back.
                return new HashMap<>(0);
            }

            // 社保档案人员基本信息
            List<HrpiPersonInfoDTO> hrpiPersonInfoDTOs = getHrpiPersonInfoDTOs(sinsurFileIdAndRefStdVIdMap.keySet());
            // 社保档案id和标准vId的映射
            Map<Long, Long> sinsurFileBoidAndRefStdVIdMap = new HashMap<>(hrpiPersonInfoDTOs.size());
            for (HrpiPersonInfoDTO hrpiPersonInfoDTO : hrpiPersonInfoDTOs) {
                Long stdVId = sinsurFileIdAndRefStdVIdMap.get(hrpiPersonInfoDTO.getSinsurFileVId());
                if (stdVId != null) {
                    sinsurFileBoidAndRefStdVIdMap.put(hrpiPersonInfoDTO.getSinsurFileBoId(), stdVId);
                }
            }
            // Version ids that matched no file row are dropped here, because only loaded person
            // records are carried on.
            return querySinsurFileRefStandard(hrpiPersonInfoDTOs, sinsurFileBoidAndRefStdVIdMap, versionDate);
        } catch (Throwable throwable) {
            throw new KDBizException(throwable, new ErrorCode("", throwable.getMessage()));
        }
    }

    /**
     * 根据社保档案boId和ref标准VId，即社保档案与标准的映射关系，查询社保档案标准的item值
     * @param hrpiPersonInfoDTOs 人员信息DTO
     * @param sinsurFileBoidAndRefStdVIdMap 社保档案与标准的映射
     * @param versionDate 版本日期
     * @return Map<SinsurFileVId, Map < 社保项目id, StdInsuranceItemDTO>> 社保档案id、社保项目id的映射关系
     */
    public static Map<Long, Map<Long, StdInsuranceItemDTO>> querySinsurFileRefStandardItem(Collection<HrpiPersonInfoDTO> hrpiPersonInfoDTOs,
                                                                                           Map<Long, Long> sinsurFileBoidAndRefStdVIdMap, Date versionDate) {
        // Unlike the map-based overload, this one takes person records the caller has already
        // built. It logs the failure and rethrows only Exception subclasses, with a localized
        // message.
        try {
            return querySinsurFileRefStandard(hrpiPersonInfoDTOs, sinsurFileBoidAndRefStdVIdMap, versionDate);
        } catch (Exception ex) {
            logger.error("SInsurFileStdHelper.querySinsurFileRefStandardItem:", ex);
            throw new KDBizException(ResManager.loadKDString("查询数据异常：{0}", "SInsurFileStdHelper_0", "sit-sitbp-business", ex.getMessage()));
        }
    }

    /**
     * 根据社保档案boId和ref标准VId，即社保档案与标准的映射关系，查询社保档案标准的item值
     * @param hrpiPersonInfoDTOs 人员信息DTO
     * @param sinsurFileBoidAndRefStdVIdMap 社保档案与标准的映射
     * @param versionDate 版本日期
     * @return Map<SinsurFileVId, Map < 社保项目id, StdInsuranceItemDTO>> 社保档案id、社保项目id的映射关系
     */
    private static Map<Long, Map<Long, StdInsuranceItemDTO>> querySinsurFileRefStandard(Collection<HrpiPersonInfoDTO> hrpiPersonInfoDTOs,
                                                                                        Map<Long, Long> sinsurFileBoidAndRefStdVIdMap, Date versionDate) {
        // 参数异常，直接返回空map
        if (hrpiPersonInfoDTOs == null || hrpiPersonInfoDTOs.isEmpty() || versionDate == null || sinsurFileBoidAndRefStdVIdMap == null) {
            // A null or empty person collection, a null date or a null mapping all give an empty
            // result rather than an exception.
            return new HashMap<>(0);
        }
        // The date is passed through SitDateUtil.ceil once here, so all three effective-dated
        // queries below use the same adjusted value.
        versionDate = SitDateUtil.ceil(versionDate);

        // 1、查询社保档案关联标准的详情（参数：关联标准vId），并初始化数据
        Map<Long, StdResultInfoDTO> stdVIdAndResultMap = getStdInfoAndStdDim(sinsurFileBoidAndRefStdVIdMap.values());
        // 2、查询标准维度行信息，初始化数据
        Map<Long, DynamicObject> stdDimIdAndInfoMap = getDimInfo();
        // 3、创建人员信息和标准维度信息的映射map对象
        Map<HrpiPersonInfoDTO, List<StdDimDTO>> hrpiPersonInfoDTOListMap = getPersonInfoDTOListMap(hrpiPersonInfoDTOs, sinsurFileBoidAndRefStdVIdMap,
                stdVIdAndResultMap, stdDimIdAndInfoMap);

        // 4、查询源标准维度的值
        Map<Long, StdDimDTO> stdDimDtoMap = getStdDimDtoMap(stdVIdAndResultMap);
        // The dimension copies from the standards are used only to learn which fields to select on
        // which entity. The values themselves are written into the per-person holders built in
        // step 3.
        Map<String, Set<String>> entryNumberAndRefFieldsMap = getEntryNumberAndRefFieldsMap(stdDimDtoMap.values());

        // Each entity is queried at most once, with the union of fields that any standard needs
        // from it. Dimensions whose source entity is not one of the four cases get no value, so
        // they later count as unmatched.
        for (Map.Entry<String, Set<String>> entryNumberAndRefFieldsEntry : entryNumberAndRefFieldsMap.entrySet()) {
            String entryNumber = entryNumberAndRefFieldsEntry.getKey();
            switch (entryNumber) {
                case "hcsi_sinsurfile":
                    // 4.2、查询hcsi_sinsurfile的信息（参数：社保档案id，需要查询的字段）
                    handelSinsurFileDim(entryNumber, hrpiPersonInfoDTOListMap, entryNumberAndRefFieldsEntry.getValue());
                    break;
                case "hsbs_empentrel":
                    // 4.3、查询hsbs_empentrel的信息（参数：人员id集合、附加条件、需要查询的字段）
                    handelHrpiEmployeeDim(entryNumber, hrpiPersonInfoDTOListMap, entryNumberAndRefFieldsEntry.getValue(), versionDate);
                    break;
                case "hsbs_empjobrel":
                    // 4.4、查询hsbs_empjobrel的信息（参数：员工任职id集合、附加条件、需要查询的字段）
                    handelHrpiEmpjobrelDim(entryNumber, hrpiPersonInfoDTOListMap, entryNumberAndRefFieldsEntry.getValue(), versionDate);
                    break;
                case "hsbs_empposorgrel":
                    // 4.5、查询hsbs_empposorgrel的信息（参数：员工任职信息id集合、附加条件、需要查询的字段）
                    handelHrpiEmpposorgrelDim(entryNumber, hrpiPersonInfoDTOListMap, entryNumberAndRefFieldsEntry.getValue(), versionDate);
                    break;
                default:
            }
        }

        // 5、整理数据、检验数据
        Map<Long, Map<Long, StdInsuranceItemDTO>> sinsurFileAndInsuranceItemMap = new HashMap<>(hrpiPersonInfoDTOListMap.size());
        for (Map.Entry<HrpiPersonInfoDTO, List<StdDimDTO>> hrpiPersonInfoDTOListEntry : hrpiPersonInfoDTOListMap.entrySet()) {
            HrpiPersonInfoDTO hrpiPersonInfoDTO = hrpiPersonInfoDTOListEntry.getKey();
            // 关联的标准的维度的值
            List<StdDimDTO> stdDimDTOs = hrpiPersonInfoDTOListEntry.getValue();
            // 标准vId
            Long stdVId = sinsurFileBoidAndRefStdVIdMap.get(hrpiPersonInfoDTO.getSinsurFileBoId());
            // 关联的标准结构数据
            StdResultInfoDTO stdResultInfoDTO = stdVIdAndResultMap.get(stdVId);
            // People whose standard did not load are skipped, so their file version gets no entry
            // in the result.
            if(stdDimDTOs == null || stdResultInfoDTO == null){
                continue;
            }

            // 从文件中提取出维度信息，stdDimIdAndValForFile：key:维度id、value：维度值
            Map<Long, String> stdDimIdAndValForFile = getStdDimIdAndVal(stdDimDTOs);
            for(StdInsurTypeResultInfoDTO stdInsurTypeResultInfoDTO : stdResultInfoDTO.getStdInsurTypeResultInfoDTOS()){
                // An insurance type with no dimension rows gives no items at all.
                if (stdInsurTypeResultInfoDTO.getStdDimRsInfos().isEmpty()) {
                    continue;
                }

                // 第一行为基线，若基线中的数据不全，返回第一行的固定值
                StdDimRsInfo stdDimRsInfoInFirstLine = stdInsurTypeResultInfoDTO.getStdDimRsInfos().get(0);
                List<StdInsuranceItemDTO> firstLineStdInsuranceItemDTOs = stdDimRsInfoInFirstLine.getStdInsuranceItemDTOs();
                // Clones keep the shared standard DTOs free of per-file changes. If an item id
                // repeats within the row, the first occurrence is kept.
                Map<Long, StdInsuranceItemDTO> stdInsuranceItemDTOMap = firstLineStdInsuranceItemDTOs.stream()
                        .filter(StdInsuranceItemDTO::valueTypeIsRoundType).collect(Collectors.toMap(
                                StdInsuranceItemDTO::getInsuranceItemId, StdInsuranceItemDTO::clone, (oldVal, newVal) -> oldVal));
                sinsurFileAndInsuranceItemMap.computeIfAbsent(hrpiPersonInfoDTO.getSinsurFileVId(), key -> new HashMap<>(16)).putAll(stdInsuranceItemDTOMap);
                // 数据是一一对应的，firstLineStdInsuranceItemDTOs肯定大于等于stdInsuranceItemDTOMap
                if(firstLineStdInsuranceItemDTOs.size() == stdInsuranceItemDTOMap.size()){
                    continue;
                }

                // 取出全部维度信息
                List<Long> stdDimIdsInStd = stdInsurTypeResultInfoDTO.getStdDimIds();
                // Every dimension that the insurance type uses must have a value in this file
                // before any row can be tried. If one is absent, all non-flagged items get the
                // error instead.
                if(!stdDimIdAndValForFile.keySet().containsAll(stdDimIdsInStd)){
                    // 判断维度是否一致，文件里的维度应该包含所有关联标准中所需的维度
                    logger.debug("SInsurFileStdHelper.querySinsurFileRefStandard: stdDimIds are not same, stdDimIds in file is {}, stdDimIdsInStd is {}",
                            JSONObject.toJSONString(stdDimIdAndValForFile.keySet()), JSONObject.toJSONString(stdDimIdsInStd));
                    fillErrorInfo(stdDimIdAndInfoMap, sinsurFileAndInsuranceItemMap, hrpiPersonInfoDTO, firstLineStdInsuranceItemDTOs, stdDimIdsInStd);
                } else {
                    // 若维度一致，判断是否可以对应上具体的值
                    boolean isInvalid = true;
                    for(StdDimRsInfo stdDimRsInfo : stdInsurTypeResultInfoDTO.getStdDimRsInfos()){
                        // 标准中的维度信息map对象，stdDimIdAndValForStd：key:维度id、value：维度值
                        Map<Long, String> stdDimIdAndValForStd = getStdDimIdAndVal(stdDimRsInfo.getStdDimDTOs());
                        // 依次判断文件中的维度是否在关联标准中能够一致，若不一致，跳出继续判断下一个
                        isInvalid = getUnMatchedStdDimId(stdDimIdAndValForFile, stdDimIdAndValForStd);
                        if(!isInvalid){
                            List<StdInsuranceItemDTO> stdInsuranceItemDTOs = stdDimRsInfo.getStdInsuranceItemDTOs();
                            // 能够与关联标准匹配上,即维度一致
                            stdInsuranceItemDTOs.stream()
                                    // 过滤金额类
                                    .filter(stdInsuranceItemDTO -> !stdInsuranceItemDTO.valueTypeIsRoundType())
                                    // 维度一致的项目值放入map对象
                                    .forEach(stdInsuranceItemDTO -> sinsurFileAndInsuranceItemMap.computeIfAbsent(hrpiPersonInfoDTO.getSinsurFileVId(),
                                            key -> new HashMap<>(16)).put(stdInsuranceItemDTO.getInsuranceItemId(), stdInsuranceItemDTO.clone()));
                            // Stops at the first matching row, so later rows that would also match
                            // are never used.
                            break;
                        }
                    }
                    // 若标准中的维度和文件中的维度不一致，需要写错误信息
                    if(isInvalid){
                        logger.debug("SInsurFileStdHelper.querySinsurFileRefStandard: stdDimIdsInStd is {}", JSONObject.toJSONString(stdDimIdsInStd));
                        fillErrorInfo(stdDimIdAndInfoMap, sinsurFileAndInsuranceItemMap, hrpiPersonInfoDTO, firstLineStdInsuranceItemDTOs, stdDimIdsInStd);
                    }
                }
            }
        }

        return sinsurFileAndInsuranceItemMap;
    }

    /**
     * 封装标准维度对应源字段不一致的错误信息
     */
    private static void fillErrorInfo(Map<Long, DynamicObject> stdDimIdAndInfoMap,
                                      Map<Long, Map<Long, StdInsuranceItemDTO>> sinsurFileAndInsuranceItemMap,
                                      HrpiPersonInfoDTO hrpiPersonInfoDTO,
                                      List<StdInsuranceItemDTO> firstLineStdInsuranceItemDTOs,
                                      Collection<Long> stdDimIdsInStd) {
        // Linked sets keep the names in the standard's dimension order and drop duplicates, such
        // as two dimensions that share one source entity.
        Set<String> srcFieldNames = new LinkedHashSet<>(16);
        Set<String> stdDimNames = new LinkedHashSet<>(16);
        // The message lists every dimension the insurance type requires, not only the ones that
        // failed. Ids missing from the dimension table are silently skipped.
        for (Long stdDimId : stdDimIdsInStd) {
            DynamicObject stdDimDy = stdDimIdAndInfoMap.get(stdDimId);
            if (stdDimDy != null) {
                srcFieldNames.add(stdDimDy.getString("srcentity.name"));
                stdDimNames.add(stdDimDy.getString("name"));
            }
        }
        String srcFieldName = srcFieldNames.stream().collect(Collectors.joining(SInsuranceInfoEnum.COMMON_STOP_SIGN.getErrInfo()));
        String stdDimName = stdDimNames.stream().collect(Collectors.joining(SInsuranceInfoEnum.COMMON_STOP_SIGN.getErrInfo()));
        String errMsg = SInsuranceInfoEnum.INSURANCE_FILE_MARK_STD_DIM_ERROR.getErrInfo(srcFieldName, stdDimName);

        // Only items without the valueTypeIsRoundType flag are overwritten. Their values are
        // cleared on a clone, so the flagged first-row values already placed in the result stay as
        // they are.
        firstLineStdInsuranceItemDTOs.stream()
                .filter(stdInsuranceItemDTO -> !stdInsuranceItemDTO.valueTypeIsRoundType())
                .map(stdInsuranceItemDTO -> stdInsuranceItemDTO.clone().clearVal())
                .forEach(stdInsuranceItemDTO -> {
                    stdInsuranceItemDTO.setErrMsg(errMsg);
                    sinsurFileAndInsuranceItemMap.computeIfAbsent(hrpiPersonInfoDTO.getSinsurFileVId(),
                            key -> new HashMap<>(16)).put(stdInsuranceItemDTO.getInsuranceItemId(), stdInsuranceItemDTO);
                });
    }

    /**
     * Reads flat rows of the file entity for the given version ids and copies the ids needed to
     * reach the three related entities. A null query result gives an empty list.
     */
    private static List<HrpiPersonInfoDTO> getHrpiPersonInfoDTOs(Collection<Long> sinsurFileVIds) {
        HRBaseServiceHelper sinsurFileHelper = HRBaseServiceHelper.create("hcsi_sinsurfile");
        QFilter filter = new QFilter("id", "in", sinsurFileVIds);
        // These selected fields must match the keys read below. The employee, assignment and
        // empposorgrel ids are the join keys used later by the dimension handlers.
        String selectFields = "id,boid,status,employee.id,assignment.id,empposorgrel.id,empposorgrel.orgrelseq";
        DynamicObjectCollection sinsurFileDies = sinsurFileHelper.queryOriginalCollection(selectFields, new QFilter[]{filter});
        List<HrpiPersonInfoDTO> hrpiPersonInfoDTOs;
        if (sinsurFileDies == null) {
            hrpiPersonInfoDTOs = new ArrayList<>(0);
        } else {
            hrpiPersonInfoDTOs = new ArrayList<>(sinsurFileDies.size());
            for (DynamicObject insuredFileDy : sinsurFileDies) {
                HrpiPersonInfoDTO hrpiPersonInfoDTO = new HrpiPersonInfoDTO();
                hrpiPersonInfoDTO.setSinsurFileVId(insuredFileDy.getLong("id"));
                hrpiPersonInfoDTO.setSinsurFileBoId(insuredFileDy.getLong("boid"));
                hrpiPersonInfoDTO.setEmployeeId(insuredFileDy.getLong("employee.id"));
                hrpiPersonInfoDTO.setAssignmentId(insuredFileDy.getLong("assignment.id"));
                hrpiPersonInfoDTO.setEmpPosorgrelId(insuredFileDy.getLong("empposorgrel.id"));
                hrpiPersonInfoDTO.setOrgrelseq(insuredFileDy.getInt("empposorgrel.orgrelseq"));
                hrpiPersonInfoDTOs.add(hrpiPersonInfoDTO);
            }
        }
        return hrpiPersonInfoDTOs;
    }

    /**
     * Fills dimensions whose source is the file entity itself, matching rows back to people by
     * file version id.
     */
    private static void handelSinsurFileDim(String entryNumber, Map<HrpiPersonInfoDTO, List<StdDimDTO>> hrpiPersonInfoDTOListMap, Set<String> fields) {
        if (isInvalid(entryNumber, hrpiPersonInfoDTOListMap, fields)) {
            return;
        }
        long start = System.currentTimeMillis();

        String selectFields = getSelectFields(fields);

        // Grouping allows several person records with the same file version id to share one
        // returned row.
        Map<Long, List<HrpiPersonInfoDTO>> insurFileGroup = hrpiPersonInfoDTOListMap.keySet().stream().collect(Collectors.groupingBy(HrpiPersonInfoDTO::getSinsurFileVId));
        QFilter filter = new QFilter("id", "in", insurFileGroup.keySet());
        initStdDimVal(entryNumber, hrpiPersonInfoDTOListMap, selectFields, insurFileGroup, filter);
        logger.info("SInsurFileStdHelper.handelSinsurFileDim: cost {}, selectFields is {}", (System.currentTimeMillis()-start), selectFields);
    }

    /**
     * Fills dimensions sourced from the employee relation entity, valid at the version date,
     * matching rows to people by employee id.
     */
    private static void handelHrpiEmployeeDim(String entryNumber, Map<HrpiPersonInfoDTO, List<StdDimDTO>> hrpiPersonInfoDTOListMap, Set<String> fields, Date versionDate) {
        if (isInvalid(entryNumber, hrpiPersonInfoDTOListMap, fields)) {
            return;
        }
        long start = System.currentTimeMillis();

        String selectFields = getSelectFields(fields);
        // The employee id is added to the selected fields because it is the only key used to map
        // each returned row back to its people.
        selectFields = "employee.id," + selectFields;
        Map<Long, List<HrpiPersonInfoDTO>> employeeGroup = hrpiPersonInfoDTOListMap.keySet().stream().collect(Collectors.groupingBy(HrpiPersonInfoDTO::getEmployeeId));

        List<DynamicObject> entityDies = HrPersonInfoHelper.getEmpentrelInfoByEmployeeId(employeeGroup.keySet(), selectFields, versionDate);
        for (DynamicObject entityDy : entityDies) {
            // Rows for employees that are not in the group are ignored.
            List<HrpiPersonInfoDTO> hrpiPersonInfoDTOs = employeeGroup.getOrDefault(entityDy.getLong("employee.id"), Collections.emptyList());
            hrpiPersonInfoDTOs.forEach(hrpiPersonInfoDTO -> {
                List<StdDimDTO> stdDimDTOs = hrpiPersonInfoDTOListMap.getOrDefault(hrpiPersonInfoDTO, Collections.emptyList());
                stdDimDTOs.stream()
                        .filter(stdDimDTO -> HRStringUtils.equals(entryNumber, stdDimDTO.getEntityNumber()))
                        .forEach(stdDimDTO -> stdDimDTO.initVal(entityDy));
            });
        }
        logger.info("SInsurFileStdHelper.handelHrpiEmployeeDim: cost {}, selectFields is {}", (System.currentTimeMillis()-start), selectFields);
    }

    /**
     * Fills dimensions sourced from the job relation entity, matching each row to people by
     * assignment id and org relation sequence together.
     */
    private static void handelHrpiEmpjobrelDim(String entryNumber, Map<HrpiPersonInfoDTO, List<StdDimDTO>> hrpiPersonInfoDTOListMap, Set<String> fields, Date versionDate) {
        if (isInvalid(entryNumber, hrpiPersonInfoDTOListMap, fields)) {
            return;
        }
        long start = System.currentTimeMillis();

        String selectFields = getSelectFields(fields);
        // Both key fields are selected so that the returned rows can be regrouped by the same
        // composite key.
        selectFields = "assignment.id,orgrelseq," + selectFields;
        Map<String, List<HrpiPersonInfoDTO>> assignmentGroup = new HashMap<>(hrpiPersonInfoDTOListMap.size());
        Set<Long> assignmentIds = new HashSet<>(hrpiPersonInfoDTOListMap.size());
        Set<Integer> orgrelseqs = new HashSet<>(16);
        for (HrpiPersonInfoDTO hrpiPersonInfoDTO : hrpiPersonInfoDTOListMap.keySet()) {
            // The composite key is the assignment id and the sequence joined by a comma. For
            // example, assignment 10 with sequence 1 gives "10,1".
            String groupKey = hrpiPersonInfoDTO.getAssignmentId() + "," + hrpiPersonInfoDTO.getOrgrelseq();
            assignmentGroup.computeIfAbsent(groupKey, key -> new ArrayList<>(10)).add(hrpiPersonInfoDTO);
            assignmentIds.add(hrpiPersonInfoDTO.getAssignmentId());
            orgrelseqs.add(hrpiPersonInfoDTO.getOrgrelseq());
        }
        // 同一员工任职组织信息下存在多条生效的任职记录时不取值，只处理任职记录唯一的情况
        List<DynamicObject> entityDies = HrPersonInfoHelper.getEmpJobRelInfoByAssignmentIdAndOrgrelseq(assignmentIds, orgrelseqs, selectFields, versionDate);
        Map<String, List<DynamicObject>> entityDiesGroupByAssignmentIdAndOrgrelseq = entityDies.stream().collect(Collectors
                .groupingBy(entityDy -> entityDy.getLong("assignment.id") + "," + entityDy.getInt("orgrelseq")));

        for (Map.Entry<String, List<DynamicObject>> entry : entityDiesGroupByAssignmentIdAndOrgrelseq.entrySet()) {
            if(entry.getValue() == null || entry.getValue().size() > 1){
                continue;
            }
            DynamicObject currEntityDy = entry.getValue().get(0);
            List<HrpiPersonInfoDTO> hrpiPersonInfoDTOs = assignmentGroup.getOrDefault(entry.getKey(), Collections.emptyList());
            hrpiPersonInfoDTOs.forEach(hrpiPersonInfoDTO -> {
                List<StdDimDTO> stdDimDTOs = hrpiPersonInfoDTOListMap.getOrDefault(hrpiPersonInfoDTO, Collections.emptyList());
                stdDimDTOs.stream()
                        .filter(stdDimDTO -> HRStringUtils.equals(entryNumber, stdDimDTO.getEntityNumber()))
                        .forEach(stdDimDTO -> stdDimDTO.initVal(currEntityDy));
            });
        }
        logger.info("SInsurFileStdHelper.handelHrpiEmpjobrelDim: cost {}, selectFields is {}", (System.currentTimeMillis()-start), selectFields);
    }

    /**
     * Fills dimensions sourced from the position-org relation entity, matching rows to people by
     * the empposorgrel id read from the file.
     */
    private static void handelHrpiEmpposorgrelDim(String entryNumber, Map<HrpiPersonInfoDTO, List<StdDimDTO>> hrpiPersonInfoDTOListMap, Set<String> fields, Date versionDate) {
        if (isInvalid(entryNumber, hrpiPersonInfoDTOListMap, fields)) {
            return;
        }
        long start = System.currentTimeMillis();

        String selectFields = getSelectFields(fields);
        Map<Long, List<HrpiPersonInfoDTO>> empPosorgrelGroup = hrpiPersonInfoDTOListMap.keySet().stream().collect(Collectors.groupingBy(HrpiPersonInfoDTO::getEmpPosorgrelId));
        QFilter filter = new QFilter("id", "in", empPosorgrelGroup.keySet());
        initStdDimVal(entryNumber, hrpiPersonInfoDTOListMap, selectFields, empPosorgrelGroup, filter);
        logger.info("SInsurFileStdHelper.handelHrpiEmpposorgrelDim: cost {}, selectFields is {}", (System.currentTimeMillis()-start), selectFields);
    }

    /**
     * Turns dimension holders into an id-to-string map for comparison. Null holders and null
     * values are skipped, and a repeated dimension id keeps its last value.
     */
    private static Map<Long, String> getStdDimIdAndVal(List<StdDimDTO> stdDimDTOs) {
        Map<Long, String> stdDimIdAndVal = new LinkedHashMap<>(16);
        for (StdDimDTO stdDimDTO : stdDimDTOs) {
            if (stdDimDTO != null && !stdDimDTO.valIsNull()) {
                stdDimIdAndVal.put(stdDimDTO.getStdDimId(), String.valueOf((Object) stdDimDTO.obtainVal()));
            }
        }
        return stdDimIdAndVal;
    }

    /**
     * Returns true as soon as one dimension value in the standard row differs from the file's, and
     * false when all match. A row with no dimensions therefore always matches. A dimension the
     * file lacks compares null with a non-null string, so it mismatches.
     */
    private static boolean getUnMatchedStdDimId(Map<Long, String> stdDimIdAndValForFile, Map<Long, String> stdDimIdAndValForStd) {
        for (Map.Entry<Long, String> stdDimIdAndValForStdEntry : stdDimIdAndValForStd.entrySet()) {
            if (!Objects.equals(stdDimIdAndValForFile.get(stdDimIdAndValForStdEntry.getKey()), stdDimIdAndValForStdEntry.getValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when there is nothing to query: no entity number, no person map, or no fields to
     * select.
     */
    private static boolean isInvalid(String entryNumber, Map<HrpiPersonInfoDTO, List<StdDimDTO>> hrpiPersonInfoDTOListMap, Set<String> fields) {
        return HRStringUtils.isEmpty(entryNumber) || hrpiPersonInfoDTOListMap == null || fields == null || fields.isEmpty();
    }

    private static void initStdDimVal(String entryNumber, Map<HrpiPersonInfoDTO, List<StdDimDTO>> hrpiPersonInfoDTOListMap,
                                      String selectFields, Map<Long, List<HrpiPersonInfoDTO>> pkIdAndHrpiPersonInfoDTOMap, QFilter filter) {
        // Queries the entity named by entryNumber. The filter must be on the same key type that
        // groups the people map.
        List<DynamicObject> entityDies = HRBaseServiceHelper.create(entryNumber).queryOriginalCollection(selectFields, filter.toArray());
        if (entityDies == null) {
            entityDies = Collections.emptyList();
        }
        initDetailStdDimVal(entryNumber, hrpiPersonInfoDTOListMap, pkIdAndHrpiPersonInfoDTOMap, entityDies);
    }

    /**
     * Matches each row to people through its "id" field, which getSelectFields always adds. Only
     * holders whose entity number equals entryNumber get a value, because one person's list mixes
     * dimensions from several entities.
     */
    private static void initDetailStdDimVal(String entryNumber, Map<HrpiPersonInfoDTO, List<StdDimDTO>> hrpiPersonInfoDTOListMap,
                                            Map<Long, List<HrpiPersonInfoDTO>> pkIdAndHrpiPersonInfoDTOMap, List<DynamicObject> entityDies) {
        for (DynamicObject entityDy : entityDies) {
            List<HrpiPersonInfoDTO> hrpiPersonInfoDTOs = pkIdAndHrpiPersonInfoDTOMap.getOrDefault(entityDy.getLong("id"), Collections.emptyList());
            hrpiPersonInfoDTOs.forEach(hrpiPersonInfoDTO -> {
                List<StdDimDTO> stdDimDTOs = hrpiPersonInfoDTOListMap.getOrDefault(hrpiPersonInfoDTO, Collections.emptyList());
                stdDimDTOs.stream()
                        .filter(stdDimDTO -> HRStringUtils.equals(entryNumber, stdDimDTO.getEntityNumber()))
                        .forEach(stdDimDTO -> stdDimDTO.initVal(entityDy));
            });
        }
    }

    /**
     * Builds a fresh list of value holders for each person, one per dimension used by any
     * insurance type of the person's standard. Holders come from the dimension table, not from the
     * standard rows, so every person's values stay separate.
     */
    private static Map<HrpiPersonInfoDTO, List<StdDimDTO>> getPersonInfoDTOListMap(
            Collection<HrpiPersonInfoDTO> hrpiPersonInfoDTOs, Map<Long, Long> sinsurFileBoidAndRefStdVIdMap,
            Map<Long, StdResultInfoDTO> stdVIdAndResultMap,
            Map<Long, DynamicObject> stdDimIdAndInfoMap) {
        Map<HrpiPersonInfoDTO, List<StdDimDTO>> hrpiPersonInfoDTOListMap = new HashMap<>(hrpiPersonInfoDTOs.size());
        for(HrpiPersonInfoDTO hrpiPersonInfoDTO: hrpiPersonInfoDTOs){
            Long stdVid = sinsurFileBoidAndRefStdVIdMap.get(hrpiPersonInfoDTO.getSinsurFileBoId());
            StdResultInfoDTO stdResultInfoDTO = stdVIdAndResultMap.get(stdVid);
            // People whose file has no loaded standard are left out of the map entirely, so no
            // queries or results are made for them.
            if(stdResultInfoDTO == null){
                continue;
            }
            Set<Long> stdDimIds = stdResultInfoDTO.getStdInsurTypeResultInfoDTOS().stream()
                    .flatMap(stdInsurTypeResultInfoDTO -> stdInsurTypeResultInfoDTO.getStdDimIds().stream())
                    .collect(Collectors.toSet());
            List<StdDimDTO> stdDimDTOs = new ArrayList<>(stdDimIds.size());
            for(Long stdDimId: stdDimIds){
                DynamicObject stdDimDy = stdDimIdAndInfoMap.get(stdDimId);
                if(stdDimDy != null){
                    StdDimDTO stdDimDTO = new StdDimDTO(stdDimDy.getString("sidimfield.srcentity.number"), stdDimDy.getString("sidimfield.number"),
                            stdDimDy.getString("fieldtype"), stdDimDy.getLong("id"));
                    // Holders lacking an entity, a field or a field type are dropped. Such a
                    // dimension can never get a value, so it fails the later containsAll check.
                    boolean isValid = HRStringUtils.isNotEmpty(stdDimDTO.getEntityNumber()) && HRStringUtils.isNotEmpty(stdDimDTO.getField())
                            && HRStringUtils.isNotEmpty(stdDimDTO.getFieldType());
                    if(isValid){
                        stdDimDTOs.add(stdDimDTO);
                    }
                }
            }
            hrpiPersonInfoDTOListMap.put(hrpiPersonInfoDTO, stdDimDTOs);
        }
        return hrpiPersonInfoDTOListMap;
    }

    /**
     * Loads every row of the dimension table without a filter. The rows serve both to build
     * holders and to name dimensions in error messages.
     */
    private static Map<Long, DynamicObject> getDimInfo() {
        HRBaseServiceHelper helper = HRBaseServiceHelper.create("sitbs_sinsurstddim");
        DynamicObject[] stdDimDies = helper.loadDynamicObjectArray(new QFilter[]{});
        Map<Long, DynamicObject> stdDimIdAndInfoMap = new HashMap<>(stdDimDies.length);
        for(DynamicObject stdDimDy : stdDimDies){
            stdDimIdAndInfoMap.put(stdDimDy.getLong("id"), stdDimDy);
        }
        return stdDimIdAndInfoMap;
    }

    /**
     * Flattens the dimensions of all rows of all loaded standards. One cleared copy is kept per
     * dimension id, the first seen, because only its entity and field are read afterwards.
     */
    private static Map<Long, StdDimDTO> getStdDimDtoMap(Map<Long, StdResultInfoDTO> stdVIdAndResultMap) {
        return stdVIdAndResultMap.values().stream()
                .flatMap(stdResultInfoDTO -> stdResultInfoDTO.getStdInsurTypeResultInfoDTOS().stream())
                .flatMap(stdInsurTypeResultInfoDTO -> stdInsurTypeResultInfoDTO.getStdDimRsInfos().stream())
                .flatMap(stdDimRsInfo -> stdDimRsInfo.getStdDimDTOs().stream())
                .collect(Collectors.toMap(StdDimDTO::getStdDimId, stdDimDTO -> stdDimDTO.clone().clearVal(), (oldVal, newVal) -> oldVal));
    }

    /**
     * Groups the needed fields by source entity. For example, two dimensions on hsbs_empjobrel
     * with fields f1 and f2 give {hsbs_empjobrel: {f1, f2}}. Dimensions with no entity number are
     * skipped.
     */
    private static Map<String, Set<String>> getEntryNumberAndRefFieldsMap(Collection<StdDimDTO> stdDimDtos) {
        Map<String, Set<String>> entryNumberAndRefFieldsMap = new HashMap<>(16);
        for(StdDimDTO stdDimDto : stdDimDtos){
            if(stdDimDto == null || HRStringUtils.isEmpty(stdDimDto.getEntityNumber())){
                continue;
            }
            entryNumberAndRefFieldsMap.computeIfAbsent(stdDimDto.getEntityNumber(), key -> new HashSet<>(16)).add(stdDimDto.getField());
        }
        logger.debug("SInsurFileStdHelper.getEntryNumberAndRefFieldsMap: entryNumberAndRefFieldsMap is {}",
                JSONObject.toJSONString(entryNumberAndRefFieldsMap));
        return entryNumberAndRefFieldsMap;
    }

    /**
     * Loads the standards by version id and converts them into result DTOs keyed by version id.
     * Ids that load nothing simply have no entry.
     */
    public static Map<Long, StdResultInfoDTO> getStdInfoAndStdDim(Collection<Long> stdVIds) {
        logger.debug("SInsurFileStdHelper.getStdInfoAndStdDim: begin, stdVids is {}", JSONObject.toJSONString(stdVIds));
        HRBaseServiceHelper stdHelper = HRBaseServiceHelper.create("sitbs_sinsurstd");
        DynamicObject[] stdDies = stdHelper.loadDynamicObjectArray(stdVIds.toArray());
        if (stdDies == null) {
            stdDies = new DynamicObject[0];
        }
        return getStdInfoAndStdDimFromColl(Lists.newArrayList(stdDies));
    }

    public static Map<Long, StdResultInfoDTO> getStdInfoAndStdDimFromColl(Collection<DynamicObject> stdVDies) {
        if (stdVDies == null || stdVDies.isEmpty()) {
            return new HashMap<>(0);
        }
        // Precision settings for insurance items are loaded once and shared by every item of every
        // standard below.
        Map<Long, InsuredStandard> insuranceItemInfo = InsuranceItemHelper.getInsuranceItemInfo(Optional.empty());
        Map<Long, StdResultInfoDTO> stdVIdAndResultMap = new HashMap<>(stdVDies.size());
        // stdDimRsIdAndInfoMap: key:标准维度行的id，value:标准维度行详情
        Map<Long, DynamicObject> stdDimRsIdAndInfoMap = getStdDimRsInfoFrom(stdVDies);
        // All dimension field rows are loaded unfiltered so that initStdDimRs can resolve each
        // dimension's field number and source entity by id.
        DynamicObject[] dimFieldDies = HRBaseServiceHelper.create("sitbs_sidimfield").loadDynamicObjectArray(new QFilter[]{});
        if (dimFieldDies == null) {
            dimFieldDies = new DynamicObject[0];
        }
        Map<Long, DynamicObject> dimFieldInfo = new HashMap<>(dimFieldDies.length);
        for(DynamicObject dimFieldDy : dimFieldDies){
            dimFieldInfo.put(dimFieldDy.getLong("id"), dimFieldDy);
        }
        for(DynamicObject stdDy: stdVDies){
            // computeIfAbsent means a standard that appears twice in the input gets its insurance
            // types appended twice to the same DTO.
            StdResultInfoDTO stdResultInfoDTO = stdVIdAndResultMap.computeIfAbsent(stdDy.getLong("id"), key -> new StdResultInfoDTO());
            stdResultInfoDTO.setStdVId(stdDy.getLong("id"));
            stdResultInfoDTO.setStdBoId(stdDy.getLong("boid"));

            // Each entry row of the standard becomes one insurance type result, which holds its
            // dimension rows in entry order.
            for(DynamicObject stdEntity: stdDy.getDynamicObjectCollection("stdentryentity")){
                StdInsurTypeResultInfoDTO stdInsurTypeResultInfoDTO = new StdInsurTypeResultInfoDTO();
                stdResultInfoDTO.getStdInsurTypeResultInfoDTOS().add(stdInsurTypeResultInfoDTO);
                stdInsurTypeResultInfoDTO.setInsurTypeId(stdEntity.getLong("insurtype.id"));

                // 初始化标准维度的行结构信息
                Set<Long> stdDimIds = initStdDimRs(stdDimRsIdAndInfoMap, dimFieldInfo, stdEntity, stdInsurTypeResultInfoDTO, insuranceItemInfo);
                // The returned set is the union of dimensions over all rows of this insurance
                // type. The caller requires the file to have a value for each of them.
                stdInsurTypeResultInfoDTO.setStdDimIds(new ArrayList<>(stdDimIds));
            }
        }

        return stdVIdAndResultMap;
    }

    /**
     * Collects the ids of every dimension row referenced by any standard entry and loads them in
     * one call, keyed by id.
     */
    public static Map<Long, DynamicObject> getStdDimRsInfoFrom(Collection<DynamicObject> stdDies) {
        // 获取标准维度行id集合
        Set<Long> stdDimRsIds = stdDies.stream()
                .flatMap(stdDy -> stdDy.getDynamicObjectCollection("stdentryentity").stream())
                .flatMap(stdEntity -> stdEntity.getDynamicObjectCollection("mulstddimrs").stream())
                .map(stdDimRsDy -> stdDimRsDy.getLong("fbasedataid_id"))
                .collect(Collectors.toSet());

        // 加载标准维度行，以便提取其中的维度和项目值
        DynamicObject[] stdDimRsDies = HRBaseServiceHelper.create("sitbs_stddimrs").loadDynamicObjectArray(stdDimRsIds.toArray());
        // stdDimRsIdAndInfoMap: key:标准维度行的id，value:标准维度行详情
        Map<Long, DynamicObject> stdDimRsIdAndInfoMap = new HashMap<>(stdDimRsDies.length);
        for(DynamicObject stdDimRsDy : stdDimRsDies){
            stdDimRsIdAndInfoMap.put(stdDimRsDy.getLong("id"), stdDimRsDy);
        }
        return stdDimRsIdAndInfoMap;
    }

    private static Set<Long> initStdDimRs(Map<Long, DynamicObject> stdDimRsIdAndInfoMap, Map<Long, DynamicObject> dimFieldInfo, DynamicObject stdEntity,
                                          StdInsurTypeResultInfoDTO stdInsurTypeResultInfoDTO, Map<Long, InsuredStandard> insuranceItemInfo) {
        Set<Long> stdDimIds = new LinkedHashSet<>(16);
        // Rows are added in the order they are referenced. The caller relies on this, since it
        // treats the first row as the baseline and tries the rest in order.
        for(DynamicObject mulStdDimRsDy: stdEntity.getDynamicObjectCollection("mulstddimrs")) {
            DynamicObject stdDimRsDy = stdDimRsIdAndInfoMap.get(mulStdDimRsDy.getLong("fbasedataid_id"));
            // A referenced row that failed to load is skipped and adds nothing to the result.
            if (stdDimRsDy == null) {
                continue;
            }
            StdDimRsInfo stdDimRsInfo = new StdDimRsInfo();
            // The row is added before its items and dimensions are filled, so even a row that ends
            // early below stays in the list.
            stdInsurTypeResultInfoDTO.getStdDimRsInfos().add(stdDimRsInfo);

            // 初始化项目行信息
            DynamicObjectCollection itemEntryEntity = stdDimRsDy.getDynamicObjectCollection("itementryentity");
            for (DynamicObject itemEntity : itemEntryEntity) {
                StdInsuranceItemDTO stdInsuranceItemDTO = new StdInsuranceItemDTO();
                stdDimRsInfo.getStdInsuranceItemDTOs().add(stdInsuranceItemDTO);

                long insuranceItemId = itemEntity.getLong("insuritem.id");
                stdInsuranceItemDTO.setInsuranceItemId(insuranceItemId);
                stdInsuranceItemDTO.setInsuranceItemName(itemEntity.getString("insuritem.name"));
                stdInsuranceItemDTO.setInsurTypeId(itemEntity.getLong("insuritem.group.id"));
                stdInsuranceItemDTO.setInsurPropId(itemEntity.getLong("insuritem.insurancetypeattr.id"));
                stdInsuranceItemDTO.setItemValType(itemEntity.getString("itemvaltype"));

                // 设置精度
                InsuredStandard insuredStandard = insuranceItemInfo.get(insuranceItemId);
                // Items without precision settings fall back to fixed defaults of 3 and 4.
                if (insuredStandard != null) {
                    stdInsuranceItemDTO.setScale(insuredStandard.getScale());
                    stdInsuranceItemDTO.setDataRound(insuredStandard.getDataRound());
                } else {
                    stdInsuranceItemDTO.setScale(3);
                    stdInsuranceItemDTO.setDataRound(4);
                }
                // 设置值
                stdInsuranceItemDTO.initVal(itemEntity.getString(stdInsuranceItemDTO.getItemValType()));
            }
            // 当关联标准上的维度行中金额项目值都固定的时候，则结束初始化，不用分析同行中对应的维度的值
            if (stdDimRsInfo.getStdInsuranceItemDTOs().stream().allMatch(StdInsuranceItemDTO::valueTypeIsRoundType)) {
                // When every item in this row has valueTypeIsRoundType set, this row's dimensions
                // are not read; the later rows of the entry still are.
                continue;
            }

            // 初始化维度行信息
            DynamicObjectCollection dimEntryEntity = stdDimRsDy.getDynamicObjectCollection("dimentryentity");
            for (DynamicObject dimEntity : dimEntryEntity) {
                long dimFieldId = dimEntity.getLong("sinsurstddim.sidimfield.id");
                DynamicObject dimFieldDy = dimFieldInfo.get(dimFieldId);
                // Dimensions whose field row is unknown, or which have no field number, are left
                // out. Such a dimension never takes part in matching.
                if(dimFieldDy == null){
                    continue;
                }
                String field = dimFieldDy.getString("number");
                if (HRStringUtils.isEmpty(field)) {
                    continue;
                }
                long stdDimId = dimEntity.getLong("sinsurstddim.id");
                StdDimDTO stdDimDTO = new StdDimDTO();
                stdDimRsInfo.getStdDimDTOs().add(stdDimDTO);
                stdDimDTO.setStdDimId(stdDimId);
                stdDimDTO.setEntityNumber(dimFieldDy.getString("srcentity.number"));
                stdDimDTO.setFieldType(dimEntity.getString("sinsurstddim.fieldtype"));
                // Enum dimensions keep the enum value, and all others keep the base data id.
                // Either one becomes the string compared with the file's value.
                if (stdDimDTO.fieldTypeIsEnum()) {
                    stdDimDTO.setEnumVal(dimEntity.getString("enum"));
                } else {
                    stdDimDTO.setBaseDataId(dimEntity.getLong("basedata"));
                }
                stdDimDTO.setField(field);

                // 关联字段
                stdDimIds.add(stdDimId);
            }
        }
        return stdDimIds;
    }

    /**
     * Copies the set so the caller's field set is not changed. It also adds "id", which
     * initDetailStdDimVal needs to map rows back to people. The order of the joined fields is not
     * fixed.
     */
    private static String getSelectFields(Set<String> fields) {
        Set<String> lastFields = new HashSet<>(fields);
        lastFields.add("id");
        return String.join(",", lastFields);
    }
}
