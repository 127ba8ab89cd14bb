/*
 * Test fixture that resets the in-memory DataStore, declares the reference fields that link
 * accumulator results to accumulators and details to results and tax tasks, then seeds rows and
 * builds matching in-memory objects. Tests call register first, then accumulator, then result and
 * detail for stored rows, and task, context and unit for the calculation inputs. The
 * AccumulatorInfo returned by accumulator ties the stored rows and the context together through
 * its id and unique code.
 */
package kd.sit.sitbp.business.acc;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.store.DataStore;
import kd.sdk.sit.itc.common.AccumulatorInfo;
import kd.sit.sitbp.business.formula.builder.AccFormulaNodeItemBuilder;
import kd.sit.sitbp.common.entity.CurrencyEntity;
import kd.sit.sitbp.common.entity.TaxTaskEntity;
import kd.sit.sitbp.common.model.TaxCalContext;
import kd.sit.sitbp.common.model.TaxCalUnit;
import kd.sit.sitbp.common.model.algo.TaxDataDynObjWrapper;
import kd.sit.sitbp.common.util.SitDateUtil;

/**
 * Seeds accumulators, their results and details, and builds the task, context and units of a tax
 * calculation in the "itc" app.
 */
public final class AccFixture {

    /**
     * Tax category of every unit made by unit; tests pass the same value to accumulator so the two
     * match.
     */
    public static final long CATEGORY = 10L;

    /**
     * A single shared builder: accumulator uses it to derive unique codes, and tests run
     * queryCalElements on it.
     */
    public static final AccFormulaNodeItemBuilder BUILDER = new AccFormulaNodeItemBuilder();

    private AccFixture() {
    }

    public static void register() {
        // The reset comes first; the registrations after it declare which fields refer to which
        // entities, e.g. accumulator on itc_accresult refers to sitbs_accumulator.
        DataStore.reset();
        DataStore.register("itc_accresult", new BasedataProp("accumulator", "sitbs_accumulator"));
        DataStore.register("itc_accdetail", new BasedataProp("accresult", "itc_accresult"),
                new BasedataProp("taxtask", "itc_taxtask"));
    }

    public static Date date(String text) {
        // Expects yyyy-MM-dd text; java.sql.Date.valueOf throws IllegalArgumentException otherwise
        // and gives local midnight.
        return java.sql.Date.valueOf(text);
    }

    /** A period accumulator of 2024 in the category, listed as enabled when enable is "1". */
    public static AccumulatorInfo accumulator(String number, long category, String enable, String reAddPloy) {
        // Only the stored row carries the enable flag; the info below is filled separately, so its
        // cycle, instance number and strategies are not read from the store.
        Object id = DataStore.seed("sitbs_accumulator", "number", number, "name", "累计收入", "bsedstrategy", "1",
                "country", 1L, "taxcategories", category, "status", "C", "enable", enable).getPkValue();
        AccumulatorInfo info = new AccumulatorInfo();
        info.setId((Long) id);
        // Derived by the shared builder from the seeded id; tests use this code as the key to find
        // results in a unit's AC_RESULT map.
        info.setUniqueCode(BUILDER.uniCode(String.valueOf(id)));
        info.setTaxCategoriesId(category);
        info.setBsed(true);
        // Update strategy "2" and instance 202401 are the same for every accumulator from this
        // fixture, and the cycle is the whole of 2024.
        info.setUpdateStrategy("2");
        info.setInstanceNum(202401);
        info.setCycleStartDate(date("2024-01-01"));
        info.setCycleEndDate(date("2024-12-31"));
        info.setReAddPloyCode(reAddPloy);
        return info;
    }

    public static DynamicObject result(long fileId, AccumulatorInfo acc, int instanceNum, String value,
                                       String actualStart, String actualEnd) {
        // Cycle dates are copied from the info, while the actual dates come from the arguments, so
        // a test controls how far a result has run, e.g. 2024-01-01 to 2024-03-31.
        return DataStore.seed("itc_accresult", "taxfile", fileId, "accumulator", acc.getId(), "instancenum",
                instanceNum, "startdate", acc.getCycleStartDate(), "enddate", acc.getCycleEndDate(), "resultvalue",
                new BigDecimal(value), "actualstartdate", date(actualStart), "actualenddate", date(actualEnd));
    }

    /** A detail written by the task of the month starting on monthStart. */
    public static DynamicObject detail(DynamicObject result, String monthStart, String monthEnd, String value) {
        // Each detail gets its own new tax task spanning the month, and detailnum is the month
        // start as yyyyMMdd, so 2024-03-01 gives 20240301.
        Object taskId = DataStore.seed("itc_taxtask", "taxstartdate", date(monthStart), "taxenddate", date(monthEnd))
                .getPkValue();
        // taxdataid receives a freshly generated id; a test sets it to 0 to make a detail that is
        // not tied to tax data.
        return DataStore.seed("itc_accdetail", "accresult", result.getPkValue(), "taxtask", taskId, "detailnum",
                SitDateUtil.toYearMonthDay(date(monthStart)), "currentvalue", new BigDecimal(value), "taxdataid",
                DataStore.genId());
    }

    public static TaxTaskEntity task(String start, String end, AccumulatorInfo... accs) {
        TaxTaskEntity task = new TaxTaskEntity();
        // The task id is generated but the task is not stored; only the accumulators' ids go into
        // its accumulator set.
        task.setId(DataStore.genId());
        task.setStartDate(date(start));
        task.setEndDate(date(end));
        for (AccumulatorInfo acc : accs) {
            task.getAccSet().add(acc.getId());
        }
        return task;
    }

    public static TaxCalContext context(AccumulatorInfo... accs) {
        // Context for the itc app with currency 1, in which each accumulator is indexed by its id.
        TaxCalContext context = new TaxCalContext("itc", new CurrencyEntity(1L));
        for (AccumulatorInfo acc : accs) {
            context.getAccInfoMap().put(acc.getId(), acc);
        }
        return context;
    }

    /** A unit of the category for the tax file, put in the context under the key. */
    public static TaxCalUnit unit(TaxCalContext context, String key, long fileId, DynamicObject basicData) {
        // Wraps an empty itc_taxdata object whose basic data is the given object, so a test can
        // supply, e.g., an employment through it.
        TaxDataDynObjWrapper taxData = new TaxDataDynObjWrapper(
                new DynamicObject(EntityMetadataCache.getDataEntityType("itc_taxdata")));
        taxData.setBasicData(basicData);
        TaxCalUnit unit = new TaxCalUnit(fileId, CATEGORY, taxData);
        // Registered under the key so that the builder reaches the unit through getCalUnitMap.
        context.getCalUnitMap().put(key, unit);
        return unit;
    }
}
