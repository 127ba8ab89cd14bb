/*
 * Declares in-memory shapes for tax data and source data, each with four op-record references and
 * entry lines of tax item and value, and seeds op records and three tax items. Tests call
 * register, then task to get a task whose item map gives each item a split algorithm, then row to
 * save and reload rows. value reads one item's entry back for asserts.
 */
package kd.sit.sitbp.business.algo;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.store.DataStore;
import kd.sit.sitbp.common.entity.TaxItemEntity;
import kd.sit.sitbp.common.entity.TaxTaskEntity;
import kd.sit.sitbp.common.enums.SplitAlgoEnum;

/**
 * Seeds tax data, source data, tax items and task op records for the split/merge and guide tests.
 */
public final class TaxDataFixture {

    public static final String TAX_DATA = "itc_taxdata";
    public static final String SRC_DATA = "itc_taxsrcdata";
    /**
     * Tax item ids: one summed by source proportion, one taken without split, and one with a tax
     * type.
     */
    public static final long SUM_ITEM = 11L;
    public static final long LATEST_ITEM = 12L;
    public static final long TAX_ITEM = 13L;
    public static final long CATEGORY = 21L;
    /**
     * Op record ids; below they are seeded with optype "1", except IMPORT_ROLLED_BACK, which gets
     * "0".
     */
    public static final Long EXPORTED = 1001L;
    public static final Long IMPORTED = 1007L;
    public static final Long IMPORT_ROLLED_BACK = 1008L;
    public static final Long DONE = 1009L;

    private TaxDataFixture() {
    }

    public static void register() {
        DataStore.register("sitbp_taxtaskrecord", new TextProp("optype"));
        DataStore.register("itc_taxitem", new TextProp("name"));
        // One entry type shared by both entities; each line holds a tax item reference and a text
        // value.
        EntryType entry = new EntryType("entryentity");
        entry.addProperty(new BasedataProp("taxitem", "itc_taxitem"));
        entry.addProperty(new TextProp("itemvalue"));
        // Tax data and source data get identical shapes, so values can be matched item by item.
        for (String entity : new String[] {TAX_DATA, SRC_DATA}) {
            DataStore.register(entity, new BasedataProp("exportoprecord", "sitbp_taxtaskrecord"),
                    new BasedataProp("importoprecord", "sitbp_taxtaskrecord"),
                    new BasedataProp("feedbackoprecord", "sitbp_taxtaskrecord"),
                    new BasedataProp("reportoprecord", "sitbp_taxtaskrecord"), new TextProp("bizstatus"),
                    new EntryProp("entryentity", entry));
        }
        DataStore.seed("sitbp_taxtaskrecord", "id", EXPORTED, "optype", "1");
        DataStore.seed("sitbp_taxtaskrecord", "id", IMPORTED, "optype", "1");
        DataStore.seed("sitbp_taxtaskrecord", "id", IMPORT_ROLLED_BACK, "optype", "0");
        DataStore.seed("sitbp_taxtaskrecord", "id", DONE, "optype", "1");
        DataStore.seed("itc_taxitem", "id", SUM_ITEM, "name", "income");
        DataStore.seed("itc_taxitem", "id", LATEST_ITEM, "name", "incometype");
        DataStore.seed("itc_taxitem", "id", TAX_ITEM, "name", "tax");
    }

    /** A task whose tax item is summed, taken latest, and a tax value fed back from tax. */
    public static TaxTaskEntity task(boolean localCal) {
        // Fixed id 1; localCal is passed through unchanged.
        TaxTaskEntity task = new TaxTaskEntity();
        task.setId(1L);
        task.setLocalCal(localCal);
        Map<Long, TaxItemEntity> items = new HashMap<>();
        // SUM_ITEM splits by proportion, LATEST_ITEM uses NONE_SPLIT, and TAX_ITEM splits by
        // proportion with tax type 1010; tests may remove items or add per-category overrides
        // afterwards.
        items.put(SUM_ITEM, item(SplitAlgoEnum.BY_SRC_PROPORTION, null));
        items.put(LATEST_ITEM, item(SplitAlgoEnum.NONE_SPLIT, null));
        items.put(TAX_ITEM, item(SplitAlgoEnum.BY_SRC_PROPORTION, 1010L));
        task.setTaxItemMap(items);
        return task;
    }

    private static TaxItemEntity item(SplitAlgoEnum splitAlgo, Long calTaxType) {
        TaxItemEntity item = new TaxItemEntity();
        // A null algorithm stays null; otherwise its algo code is stored.
        item.setSplitAlgo(splitAlgo == null ? null : splitAlgo.getAlgoCode());
        item.setCaltaxtypeId(calTaxType);
        return item;
    }

    /**
     * Seeds a row with the given op records (export, import, feedback, report) and entries given as
     * item id, year-month, value; returns the row as loaded from the store.
     */
    public static DynamicObject row(String entity, Long[] records, Object... entries) {
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        // Every row gets category 21, the key that per-category overrides use.
        row.set("taxcategory", CATEGORY);
        String[] fields = {"exportoprecord", "importoprecord", "feedbackoprecord", "reportoprecord"};
        // Records fill the fields in order, so {EXPORTED, IMPORTED} sets export and import and
        // leaves feedback and report unset; more than four records throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < records.length; i++) {
            row.set(fields[i], records[i]);
        }
        // Entries come in triples, e.g. SUM_ITEM, 202401, "180" makes one line; a count that is
        // not a multiple of 3 throws ArrayIndexOutOfBoundsException on the last partial triple.
        for (int i = 0; i < entries.length; i += 3) {
            DynamicObject entry = row.getDynamicObjectCollection("entryentity").addNew();
            entry.set("taxitem", entries[i]);
            entry.set("entryyearmonth", entries[i + 1]);
            entry.set("itemvalue", entries[i + 2]);
        }
        DataStore.save(row);
        return DataStore.load(entity, row.getPkValue());
    }

    /** The value of the row's entry for the tax item. */
    public static String value(DynamicObject row, long taxItemId) {
        // Takes the first entry whose taxitem.id matches, or null when the row has no entry for
        // the item.
        return row.getDynamicObjectCollection("entryentity").stream()
                .filter(entry -> entry.getLong("taxitem.id") == taxItemId).findFirst()
                .map(entry -> entry.getString("itemvalue")).orElse(null);
    }
}
