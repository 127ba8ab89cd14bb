/*
 * Tests the restart strategy keyed on employment date. A tax file whose employment date has moved
 * past the one on its stored result gets a new, unsaved result instance. A file whose date is
 * unchanged keeps its open result, extended to the task end. A second test checks that an
 * employment date before the cycle, or no employment at all, gives no restart. basicData builds
 * the employment chain the strategy reads, and resultOf reads the AC_RESULT map that the builder
 * fills for each unit.
 */
package kd.sit.sitbp.business.acc;

import static kd.sit.sitbp.business.acc.AccFixture.BUILDER;
import static kd.sit.sitbp.business.acc.AccFixture.CATEGORY;
import static kd.sit.sitbp.business.acc.AccFixture.accumulator;
import static kd.sit.sitbp.business.acc.AccFixture.context;
import static kd.sit.sitbp.business.acc.AccFixture.date;
import static kd.sit.sitbp.business.acc.AccFixture.result;
import static kd.sit.sitbp.business.acc.AccFixture.task;
import static kd.sit.sitbp.business.acc.AccFixture.unit;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.store.DataStore;
import kd.sdk.sit.itc.common.AccumulatorInfo;
import kd.sit.sitbp.common.model.TaxCalContext;
import kd.sit.sitbp.common.model.TaxCalUnit;

class EmpDateOfAccRestartPloyServiceTest {

    @Test
    void aRehireStartsANewInstanceAndAContinuingEmploymentKeepsTheOpenOne() {
        AccFixture.register();
        AccumulatorInfo acc = accumulator("A01", CATEGORY, "1", "empdate");
        // The reAddPloy code "empdate" resolves to this strategy class.
        assertInstanceOf(EmpDateOfAccRestartPloyService.class, acc.reAddPloy());
        // File 501's result stops at 2024-01-31 and file 502's runs to April; both record
        // employment date 2024-01-02, which is set and saved after seeding.
        DynamicObject left = result(501L, acc, 1, "900", "2024-01-01", "2024-01-31");
        left.set("empdate", date("2024-01-02"));
        DynamicObject open = result(502L, acc, 1, "400", "2024-01-01", "2024-04-30");
        open.set("empdate", date("2024-01-02"));
        DataStore.save(left);
        DataStore.save(open);
        TaxCalContext context = context(acc);
        // File 501's current employment starts 2024-05-10, while 502 still shows 2024-01-02.
        TaxCalUnit rehired = unit(context, "u1", 501L, basicData("2024-05-10"));
        TaxCalUnit continuing = unit(context, "u2", 502L, basicData("2024-01-02"));

        // Runs the builder for the May task over both units with an empty extra set.
        BUILDER.queryCalElements(context, task("2024-05-01", "2024-05-31", acc), context.getCalUnitMap(),
                Collections.emptySet());

        DynamicObject created = resultOf(rehired, acc);
        // No pk, so the new instance is built but not saved; it takes the new employment date,
        // instance 1+1=2 and a zero value.
        assertNull(created.getPkValue());
        assertEquals(date("2024-05-10"), created.getDate("empdate"));
        assertEquals(2, created.getInt("instancenum"));
        // Uses compareTo instead of equals so that the BigDecimal's scale does not matter.
        assertEquals(0, BigDecimal.ZERO.compareTo(created.getBigDecimal("resultvalue")));
        DynamicObject kept = resultOf(continuing, acc);
        // The open result is reused, with its actual end moved to the end of the May task.
        assertEquals(open.getPkValue(), kept.getPkValue());
        assertEquals(date("2024-05-31"), kept.getDate("actualenddate"));
    }

    @Test
    void anEmploymentBeforeTheCycleOrWithoutDateIsNoRestart() {
        AccumulatorInfo acc = new AccumulatorInfo();
        acc.setCycleStartDate(date("2024-01-01"));
        EmpDateOfAccRestartPloyService ploy = new EmpDateOfAccRestartPloyService();

        // An employment on 2023-12-31, before the 2024-01-01 cycle start, gives null.
        assertNull(ploy.getSonUniqueInfo(acc, null, basicData("2023-12-31")));
        // Basic data without an employment also gives null.
        assertNull(ploy.getSonUniqueInfo(acc, null, new DynamicObject(new DynamicObjectType("basic"))));
        // A result with no empdate set gives an empty string.
        assertEquals("", ploy.getSonUniqueStr(new DynamicObject(new DynamicObjectType("itc_accresult"))));
    }

    private static DynamicObject basicData(String empDate) {
        // An employment row carrying empdate, placed under the basic data's employment field.
        DynamicObject employment = new DynamicObject(new DynamicObjectType("hrpi_empposorgrel"));
        employment.set("empdate", date(empDate));
        DynamicObject basicData = new DynamicObject(new DynamicObjectType("itc_taxdatabasic"));
        basicData.set("employment", employment);
        return basicData;
    }

    private static DynamicObject resultOf(TaxCalUnit unit, AccumulatorInfo acc) {
        // Unchecked cast: the builder stores a unit's results under AC_RESULT, keyed by
        // accumulator unique code.
        return ((Map<String, DynamicObject>) unit.getExtraParam("AC_RESULT")).get(acc.getUniqueCode());
    }
}
