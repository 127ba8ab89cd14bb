/*
 * Contract for one business object attached to tax files, identified by entityNumber(). Its
 * methods find, validate, operate on, abandon and delete the attached records for given files.
 * Other methods read records by version id, or by file business id within a date range.
 * gatherInfoFrom and gatherInfoOf move key fields between records and the shared TaxFileOpContext
 * or caller maps. propMappings and keyProps describe which fields take part.
 */
package kd.sit.sitbp.common.api;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.sit.sitbp.common.entity.TaxPeriodEntity;
import kd.sit.sitbp.common.model.TaxFileOpContext;
import kd.sit.sitbp.common.util.BaseResult;

/**
 * 税档案关联信息服务：一个实现对应税档案下的一个业务对象
 */
public interface TaxFileInfoService {

    /**
     * 业务对象编码
     */
    String entityNumber();

    /**
     * 关联信息所属税档案的id
     */
    default long getFileId(DynamicObject extraInfo) {
        // Reads the id through the taxfile reference path, so the record must carry a taxfile
        // field.
        return extraInfo.getLong("taxfile.id");
    }

    /**
     * 字段在上下文关键信息中的完整key：实体编码.字段编码
     */
    default String fullPropKey(String realProp) {
        // Entity number abc and field code give abc.code; the same field under two entities
        // therefore yields two distinct keys.
        return entityNumber() + "." + realProp;
    }

    /**
     * Returns the attached records found for the given files; validate and operate then take such
     * records as maps keyed by id.
     */
    DynamicObject[] findInfo(Map<Long, DynamicObject> rltFileMap, TaxFileOpContext taxFileOpContext);

    OperationResult validate(Map<Long, DynamicObject> extraInfoMap, Map<Long, DynamicObject> taxFileMap,
        TaxFileOpContext taxFileOpContext);

    OperationResult operate(Map<Long, DynamicObject> extraInfoMap, DynamicObject[] taxFiles,
        TaxFileOpContext taxFileOpContext);

    Map<String, Object> findKeyInfoByFileBoId(DynamicObject taxFile);

    Map<Long, Long> findLatestVersionByFileBoIdsAndDate(List<Long> taxFileBoids, Date start, Date end);

    DynamicObject findInfoByVid(long vid, Set<String> props);

    Map<String, Object> findMapByVid(long vid, Set<String> props);

    Map<Long, Map<String, Object>> findInfoByVidSet(Set<Long> vidSet, Set<String> props);

    Map<Long, Map<String, Object>> findInfoByVidSetResultByFile(Set<Long> vidSet, Set<String> props);

    BaseResult<?> abandonByFiles(Map<Long, DynamicObject> map);

    BaseResult<?> deleteByFiles(Map<Long, DynamicObject> map);

    /**
     * 将关联信息的关键字段写入上下文
     */
    void gatherInfoFrom(TaxFileOpContext taxFileOpContext, DynamicObject[] taxFiles,
        Map<Long, DynamicObject> extraInfos, boolean usePlainProp);

    /**
     * 批量取回税档案关联信息
     */
    void gatherInfoOf(Map<Long, Map<String, Object>> map, Map<Long, List<DynamicObject>> taxFiles,
        Map<String, String> props, TaxPeriodEntity dateRange, boolean useBoId);

    Map<String, String> propMappings();

    Set<String> keyProps();
}
