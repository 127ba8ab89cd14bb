/*
 * Tax file info service for business objects that have no versions. It passes the key properties
 * and property mapping to the base class and answers every date-based version lookup with an empty
 * map.
 */
package kd.sit.sitbp.business.service;

import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.common.collect.Maps;

import kd.sit.sitbp.common.model.DateRange;

/**
 * 不带历史版本的 TaxFileInfo
 * <p>
 * 业务对象没有版本, 按日期查询版本时无结果
 */
public abstract class NonHisTaxFileInfoService extends BaseTaxFileInfoService {

    protected NonHisTaxFileInfoService(Set<String> keyProps, Map<String, String> propMapping) {
        super(keyProps, propMapping);
    }

    @Override
    protected Map<Long, Long> findLatestVersionByFileBoIdsAndDate(List<Long> fileBoIds, DateRange range) {
        // A new empty map each call, so no file id ever resolves to a version.
        return Maps.newHashMap();
    }
}
