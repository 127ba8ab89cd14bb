/*
 * Tests AccumulatorHelper in two areas. The first is how setting codes map to dates, sum types and
 * instance numbers. The second is how the stored details of a result are queried and then used to
 * reset that result's actual dates. The second test seeds one result with three monthly details
 * through AccFixture, one of them unlinked from tax data.
 */
package kd.sit.sitbp.business.acc;

import static kd.sit.sitbp.business.acc.AccFixture.CATEGORY;
import static kd.sit.sitbp.business.acc.AccFixture.accumulator;
import static kd.sit.sitbp.business.acc.AccFixture.context;
import static kd.sit.sitbp.business.acc.AccFixture.date;
import static kd.sit.sitbp.business.acc.AccFixture.detail;
import static kd.sit.sitbp.business.acc.AccFixture.result;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.DataStore;
import kd.hr.hbp.business.service.formula.cal.enums.AddSumTypeEnum;
import kd.sdk.sit.itc.common.AccumulatorInfo;

class AccumulatorHelperTest {

    @Test
    void settingsMapToDatesSumTypesAndInstanceNumbers() {
        Date start = date("2024-01-01");
        Date end = date("2024-12-31");
        // Strategy "2" picks the cycle end; another code such as "9" falls back to the cycle
        // start.
        assertEquals(end, AccumulatorHelper.getBsedStrategyDate("2", start, end));
        assertEquals(start, AccumulatorHelper.getBsedStrategyDate("9", start, end));
        AccumulatorInfo info = new AccumulatorInfo();
        // No update strategy gives null; of the codes tried, only "3" maps to USE_SUM_UPDATE.
        assertNull(AccumulatorHelper.getAddSumTypeEnum(info));
        info.setUpdateStrategy("3");
        assertEquals(AddSumTypeEnum.USE_SUM_UPDATE, AccumulatorHelper.getAddSumTypeEnum(info));
        info.setUpdateStrategy("4");
        assertNull(AccumulatorHelper.getAddSumTypeEnum(info));
        info.setInstanceNum(7);
        // Without a cycle start the instance number stays at 7; once the start is 2024-07-01, it
        // becomes the start's yyyyMM, 202407.
        AccumulatorHelper.calInstanceNum(info);
        assertEquals(7, info.getInstanceNum());
        info.setCycleStartDate(date("2024-07-01"));
        AccumulatorHelper.calInstanceNum(info);
        assertEquals(202407, info.getInstanceNum());
    }

    @Test
    void detailsOfTaxDataComeLatestFirstAndSpanTheActualDates() {
        AccFixture.register();
        AccumulatorInfo acc = accumulator("A01", CATEGORY, "1", null);
        DynamicObject result = result(501L, acc, 202401, "500", "2024-01-01", "2024-03-31");
        DynamicObject march = detail(result, "2024-03-01", "2024-03-31", "100");
        DynamicObject january = detail(result, "2024-01-01", "2024-01-31", "100");
        DynamicObject manual = detail(result, "2024-02-01", "2024-02-29", "100");
        // The February detail is saved again with taxdataid 0, so the query must not return it.
        manual.set("taxdataid", 0L);
        DataStore.save(manual);

        // Queries the details of the one result id through a context that holds the accumulator.
        Map<Long, List<DynamicObject>> detailMap = AccumulatorHelper.queryAccDetailMap(context(acc),
                Collections.singleton((Long) result.getPkValue()), null);

        List<DynamicObject> details = detailMap.get((Long) result.getPkValue());
        // The expected order is March before January: latest month first, with the February detail
        // left out.
        assertEquals(Arrays.asList(march.getPkValue(), january.getPkValue()),
                details.stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
        // With details, lastactualstartdate takes the earliest month start and actualenddate the
        // latest month end: 2024-01-01 and 2024-03-31.
        AccumulatorHelper.resetActualDate(result, details);
        assertEquals(date("2024-01-01"), result.getDate("lastactualstartdate"));
        assertEquals(date("2024-03-31"), result.getDate("actualenddate"));
        // An empty list clears actualstartdate and lastactualenddate to null.
        AccumulatorHelper.resetActualDate(result, Collections.emptyList());
        assertNull(result.getDate("actualstartdate"));
        assertNull(result.getDate("lastactualenddate"));
    }
}
