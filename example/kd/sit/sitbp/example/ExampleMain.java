/*
 * The start: does the platform's part and no more. It sets the request context, registers the
 * entity types the run needs, seeds a little data, calls what the platform calls, and prints what
 * came back.
 */
package kd.sit.sitbp.example;

import java.math.BigDecimal;
import java.util.Collections;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;
import kd.bos.service.ServiceFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sit.sitbp.business.internal.spi.ISitbpCommonService;
import kd.sit.sitbp.common.api.WatchDogService;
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
        callSdkService();
    }

    /** Another application finds the SDK service by its interface: it rounds a value and loads a standard. */
    private static void callSdkService() {
        DynamicObject item = DataStore.seed("sitbs_insuranceitem", "name", "养老保险单位比例", "scale", 2, "dataround", 4);
        DynamicObject dimRs = new DynamicObject(EntityMetadataCache.getDataEntityType("sitbs_stddimrs"));
        DynamicObject itemRow = dimRs.getDynamicObjectCollection("itementryentity").addNew();
        itemRow.set("insuritem", item);
        itemRow.set("itemvaltype", "ratio");
        itemRow.set("ratio", "0.16");
        DataStore.save(dimRs);
        DynamicObject std = new DynamicObject(EntityMetadataCache.getDataEntityType("sitbs_sinsurstd"));
        DynamicObject stdEntry = std.getDynamicObjectCollection("stdentryentity").addNew();
        stdEntry.set("insurtype", 7L);
        stdEntry.getDynamicObjectCollection("mulstddimrs").addNew().set("fbasedataid", dimRs.getPkValue());
        DataStore.save(std);

        ISitbpCommonService service = (ISitbpCommonService) ServiceFactory.getService(ISitbpCommonService.class);
        System.out.println("1234.56 rounded half up to yuan: " + service.getBigDecimalValue(new BigDecimal("1234.56"), "3"));
        Long stdVId = (Long) std.getPkValue();
        service.getStdInfoAndStdDim(Collections.singletonList(stdVId)).get(stdVId).getStdInsurTypeResultInfoDTOS()
                .forEach(insurType -> insurType.getStdDimRsInfos().forEach(row -> row.getStdInsuranceItemDTOs()
                        .forEach(dto -> System.out.println("standard item: " + dto.getInsuranceItemName() + " = "
                                + dto.getValue()))));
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
