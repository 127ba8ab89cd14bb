/*
 * The start: does the platform's part and no more. It sets the request context, registers the
 * entity types the run needs, seeds a little data, calls what the platform calls, and prints what
 * came back.
 */
package kd.sit.sitbp.example;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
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
