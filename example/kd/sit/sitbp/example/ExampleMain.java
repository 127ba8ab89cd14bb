/*
 * The start: does the platform's part and no more. It sets the request context, registers the
 * entity types the run needs, seeds a little data, calls what the platform calls, and prints what
 * came back.
 */
package kd.sit.sitbp.example;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntryType;
import kd.bos.entity.Features;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.sitbp.business.dynamic.ContainerFactory;
import kd.sit.sitbp.business.dynamic.DynamicEntry;
import kd.sit.sitbp.business.dynamic.grid.EntryParamContainer;
import kd.sit.sitbp.business.dynamic.grid.GroupParamContainer;
import kd.sit.sitbp.business.service.SitWatchDogTask;
import kd.sit.sitbp.common.api.WatchDogService;
import kd.sit.sitbp.common.enums.TaxTaskStatusEnum;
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
        runWatchDogTask();
        describeDynamicFields();
    }

    /**
     * 调度执行一次看门狗任务：失效心跳被清理，指向它的个税任务被解锁
     */
    private static void runWatchDogTask() {
        DataStore.register("itc_taxtask", new TextProp("taskstatus"), new TextProp("lockuuid"),
                new BasedataProp("watchdog", "sitbs_watchdog"));
        DynamicObject deadDog = DataStore.seed("sitbs_watchdog", "modifytime",
                new Date(System.currentTimeMillis() - 120000L));
        DynamicObject task = DataStore.seed("itc_taxtask", "taskstatus", TaxTaskStatusEnum.INITING.getCode(),
                "lockuuid", "trace-0", "watchdog", deadDog.getPkValue());
        new SitWatchDogTask().execute(RequestContext.get(), new HashMap<>());
        DynamicObject after = DataStore.load("itc_taxtask", task.getPkValue());
        System.out.println("dead heartbeat left: " + (DataStore.load("sitbs_watchdog", deadDog.getPkValue()) != null)
                + ", tax task status " + after.getString("taskstatus") + ", lock " + after.getString("lockuuid"));
    }

    private static void describeDynamicFields() {
        DynamicEntry group = DynamicEntry.GroupBuilder.createInstance().addItems(
                DynamicEntry.TextFieldBuilder.createInstance().setMaxLength(80).setKey("remark").setName("备注").build(),
                DynamicEntry.AmountBuilder.createInstance().setScale(4).setKey("taxamount").setName("应纳税额").build(),
                DynamicEntry.ComboBuilder.createInstance().setItems(Arrays.asList(new ComboItem(), new ComboItem()))
                        .setKey("taxtype").setName("计税类型").build())
                .setKey("taxgroup").setName("计税结果").build();
        GroupParamContainer container = (GroupParamContainer) ContainerFactory
                .createInstance(new EntityMetadata(), new Features(), group).createEntryParamContainer();
        for (EntryParamContainer child : container.getChildren()) {
            System.out.println("grid column in " + container.getKey() + ": " + child.getKey() + " "
                    + child.getClass().getSimpleName() + " width " + child.getWidth());
        }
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
