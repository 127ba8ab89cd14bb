/*
 * The start: does the platform's part and no more. It sets the request context, registers the
 * entity types the run needs, seeds a little data, calls what the platform calls, and prints what
 * came back.
 */
package kd.sit.sitbp.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.sitbp.business.taxtaskhandler.TaxTaskGuideImportHandler;
import kd.sit.sitbp.business.taxtaskhandler.TaxTaskGuideImportRollbackHandler;
import kd.sit.sitbp.common.api.WatchDogService;
import kd.sit.sitbp.common.entity.TaxItemEntity;
import kd.sit.sitbp.common.entity.TaxTaskEntity;
import kd.sit.sitbp.common.enums.SplitAlgoEnum;
import kd.sit.sitbp.common.util.BatchResult;
import kd.sit.sitbp.common.util.BizServiceFactory;

public class ExampleMain {

    public static void main(String[] args) {
        RequestContext context = RequestContext.get();
        context.setCurrUserId(1L);
        context.setOrgId(100L);
        context.setGlobalSessionId("session-1");
        context.setTraceId("trace-1");
        registerTypes();

        WatchDogService watchDog = (WatchDogService) BizServiceFactory.lookupV2(WatchDogService.class,
                "sitWatchDogService");
        watchDog.registerWatchObject("itc_taxtask", "watchdog", "updatefield");
        System.out.println("watchdog flag: " + watchDog.flag());
        DynamicObject template = new HRBaseServiceHelper("sitbs_watchdogtpl")
                .loadOne(new QFilter("number", "=", "sitbs_watchdog"));
        template.getDynamicObjectCollection("entryentity").forEach(entry -> System.out.println(
                "watched: " + entry.getString("objectentity") + " by " + entry.getString("relprop") + ", policy "
                        + entry.getString("dealploy")));
        runTaxDataImportAndRollback();
    }

    private static void runTaxDataImportAndRollback() {
        EntryType itemEntry = new EntryType("entryentity");
        itemEntry.addProperty(new BasedataProp("taxitem", "itc_taxitem"));
        itemEntry.addProperty(new TextProp("itemvalue"));
        for (String entity : new String[] {"itc_taxdata", "itc_taxsrcdata"}) {
            DataStore.register(entity, new BasedataProp("exportoprecord", "sitbp_taxtaskrecord"),
                    new BasedataProp("importoprecord", "sitbp_taxtaskrecord"), new EntryProp("entryentity", itemEntry));
        }
        DynamicObject exported = DataStore.seed("sitbp_taxtaskrecord", "id", 1001L, "optype", "1");
        DynamicObject imported = DataStore.seed("sitbp_taxtaskrecord", "id", 1007L, "optype", "1");
        DynamicObject rolledBack = DataStore.seed("sitbp_taxtaskrecord", "id", 1008L, "optype", "0");
        TaxItemEntity income = new TaxItemEntity();
        income.setSplitAlgo(SplitAlgoEnum.BY_SRC_PROPORTION.getAlgoCode());
        TaxTaskEntity task = new TaxTaskEntity();
        task.setId(1L);
        task.getTaxItemMap().put(11L, income);
        DynamicObject taxData = seedTaxData("itc_taxdata", exported, "300");
        List<DynamicObject> srcs = Arrays.asList(seedTaxData("itc_taxsrcdata", exported, "100"),
                seedTaxData("itc_taxsrcdata", null, "200"));
        Map<Long, List<DynamicObject>> srcMap = Collections.singletonMap(taxData.getLong("id"), srcs);

        TaxTaskGuideImportHandler.INSTANCE.handleBatch(task, new BatchResult<>(true, new ArrayList<>(Collections.singletonList(taxData))), srcMap, imported);
        System.out.println("imported: tax data " + taxData.getString("bizstatus") + ", sources "
                + srcs.get(0).getString("bizstatus") + "/" + srcs.get(1).getString("bizstatus"));
        BatchResult<DynamicObject> rows = new BatchResult<>(true, new ArrayList<>(Collections.singletonList(taxData)));
        TaxTaskGuideImportRollbackHandler.INSTANCE.handleBatch(task, rows, srcMap, rolledBack);
        System.out.println("import rolled back: record " + taxData.getString("importoprecord.id") + ", status "
                + taxData.getString("bizstatus") + ", income " + taxData.getString("entryentity.itemvalue")
                + ", failures " + rows.failResult().size());
    }

    private static DynamicObject seedTaxData(String entity, DynamicObject exportRecord, String income) {
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        row.set("exportoprecord", exportRecord);
        DynamicObject entry = row.getDynamicObjectCollection("entryentity").addNew();
        entry.set("taxitem", 11L);
        entry.set("itemvalue", income);
        DataStore.save(row);
        return row;
    }

    private static void registerTypes() {
        DataStore.register("sitbs_watchdog", new DateProp("modifytime"));
        EntryType watchEntry = new EntryType("entryentity");
        watchEntry.addProperty(new TextProp("objectentity"));
        watchEntry.addProperty(new TextProp("relprop"));
        watchEntry.addProperty(new TextProp("dealploy"));
        DataStore.register("sitbs_watchdogtpl", new TextProp("number"), new TextProp("status"),
                new TextProp("enable"), new EntryProp("entryentity", watchEntry));
    }
}
