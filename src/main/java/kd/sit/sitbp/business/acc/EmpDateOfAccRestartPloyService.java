/*
 * Decides which child accumulator an employment date belongs to when an accumulator restarts. Its
 * key is the employment date formatted as yyyy-MM-dd. getSonUniqueInfo reads the date from the
 * basic data and ignores dates before the cycle start. It reuses the key and employment date of an
 * existing result whose actual end date reaches the boundary month. Otherwise the new date's own
 * key is returned together with the field map.
 */
package kd.sit.sitbp.business.acc;

import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.util.CollectionUtils;
import kd.sdk.sit.itc.business.internal.spi.IAccRestartAddPloyService;
import kd.sdk.sit.itc.common.AccumulatorInfo;
import kd.sdk.sit.sitbp.common.Pair;
import kd.sit.sitbp.common.util.SITDateTimeUtils;

public class EmpDateOfAccRestartPloyService implements IAccRestartAddPloyService {

    @Override
    public String getSonUniqueStr(DynamicObject accResultDyn) {
        return buildSonUniqueStr(accResultDyn.getDate("empdate"));
    }

    /**
     * A null date gives an empty key, not null.
     */
    private String buildSonUniqueStr(Date empDate) {
        String unique = "";
        if (empDate != null) {
            unique = SITDateTimeUtils.format(empDate, "yyyy-MM-dd");
        }
        return unique;
    }

    @Override
    public Pair<String, Map<String, Object>> getSonUniqueInfo(AccumulatorInfo accInfo, List<DynamicObject> accResultDyns, DynamicObject basicData) {
        if (basicData == null) {
            return null;
        }
        Date empDate = basicData.getDate("employment.empdate");
        if (empDate == null) {
            return null;
        }
        Date cycleStartDate = accInfo.getCycleStartDate();
        if (empDate.before(cycleStartDate)) {
            return null;
        }
        String unique = buildSonUniqueStr(empDate);
        Map<String, Object> fieldAndValueMap = Maps.newHashMapWithExpectedSize(1);
        fieldAndValueMap.put("empdate", empDate);
        if (CollectionUtils.isEmpty(accResultDyns)) {
            return new Pair<>(unique, fieldAndValueMap);
        }
        // The boundary is the month-first-day date SITDateTimeUtils derives from empDate with
        // offset -1. A result whose actual end date is on or after it is treated as the one to
        // continue.
        Date monthFirstDay = SITDateTimeUtils.getMonthFirstDay(empDate, -1);
        for (DynamicObject accResultDyn : accResultDyns) {
            Date actualEndDate = accResultDyn.getDate("actualenddate");
            // Each result in the list must have a non-null actualenddate. The first match in list
            // order wins, and its key and empdate replace the new ones.
            if (!actualEndDate.before(monthFirstDay)) {
                unique = getSonUniqueStr(accResultDyn);
                fieldAndValueMap.put("empdate", accResultDyn.getDate("empdate"));
                break;
            }
        }
        return new Pair<>(unique, fieldAndValueMap);
    }
}
