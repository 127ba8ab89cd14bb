package kd.sdk.sit.sitbp.business.internal.spi;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import kd.sdk.sit.sitbp.common.StdInsuranceItemDTO;
import kd.sdk.sit.sitbp.common.StdResultInfoDTO;

/**
 * 薪税公共服务：取舍计算与社保标准查询
 */
public interface ISitbpCommonService {

    /**
     * 按取舍方式计算数值
     */
    BigDecimal getBigDecimalValue(BigDecimal valBeforeRound, String roundTypeEnum);

    /**
     * 社保档案（vId）关联标准（vId）在版本日期下的项目值
     */
    Map<Long, Map<Long, StdInsuranceItemDTO>> querySinsurFileRefStandardItem(Map<Long, Long> sinsurFileIdAndRefStdVIdMap,
                                                                            Date versionDate);

    /**
     * 标准及其维度行信息
     */
    Map<Long, StdResultInfoDTO> getStdInfoAndStdDim(Collection<Long> stdVIds);
}
