/*
 * Implements the SDK common service by delegating each call: rounding goes to TruncationEnum, and
 * insurance file standard lookups go to SInsurFileStdHelper. Only getStdInfoAndStdDim wraps
 * failures. Any Throwable, errors included, becomes a KDBizException that keeps the cause and its
 * message. The other two methods let exceptions pass through unchanged.
 */
package kd.sit.sitbp.business.sdkservice;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.sdk.sit.sitbp.business.internal.spi.ISitbpCommonService;
import kd.sdk.sit.sitbp.common.StdInsuranceItemDTO;
import kd.sdk.sit.sitbp.common.StdResultInfoDTO;
import kd.sit.sitbp.business.hrperson.SInsurFileStdHelper;
import kd.sit.sitbp.common.enums.TruncationEnum;

/**
  * @Description 对外提供
 */
public class ISitbpCommonServiceImpl implements ISitbpCommonService {
    @Override
    public BigDecimal getBigDecimalValue(BigDecimal valBeforeRound, String roundTypeEnum) {

        // The round type arrives as a plain string; how it is read is left entirely to
        // TruncationEnum.
        return TruncationEnum.getBigDecimalValue(valBeforeRound, roundTypeEnum);
    }

    @Override
    public Map<Long, Map<Long, StdInsuranceItemDTO>> querySinsurFileRefStandardItem(Map<Long, Long> sinsurFileIdAndRefStdVIdMap, Date versionDate) {

        return SInsurFileStdHelper.querySinsurFileRefStandardItem(sinsurFileIdAndRefStdVIdMap, versionDate);
    }

    @Override
    public Map<Long, StdResultInfoDTO> getStdInfoAndStdDim(Collection<Long> stdVIds) {

        try {
            return SInsurFileStdHelper.getStdInfoAndStdDim(stdVIds);
        }catch (Throwable throwable){
            // The error code is built with the thrown message, so a Throwable with a null message
            // yields an error code carrying null.
            throw new KDBizException(throwable, new ErrorCode("", throwable.getMessage()), new Object[0]);
        }
    }
}
