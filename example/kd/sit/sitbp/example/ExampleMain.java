/*
 * The start: does the platform's part and no more. It sets the request context, registers the
 * entity types the run needs, seeds a little data, calls what the platform calls, and prints what
 * came back.
 */
package kd.sit.sitbp.example;

import java.util.Collections;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.sitbp.business.history.BaseDataHisHelper;
import kd.sit.sitbp.business.servicehelper.MutexServiceHelper;
import kd.sit.sitbp.business.upgrade.TaxDataUpgradeHelper;
import kd.sit.sitbp.business.util.ModifyNotAllowedHelper;
import kd.sit.sitbp.business.util.SITURLHelper;
import kd.sit.sitbp.common.api.WatchDogService;
import kd.sit.sitbp.common.util.BaseResult;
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
        historyLocksAndLinks();
    }

    private static void historyLocksAndLinks() {
        DataStore.register("sitbs_taxrate", new TextProp("name"), new TextProp("boid"), new TextProp("iscurrentversion"),
                new TextProp("datastatus"));
        DynamicObject rate = new DynamicObject(EntityMetadataCache.getDataEntityType("sitbs_taxrate"));
        rate.set("name", "rate 2024");
        long boId = BaseDataHisHelper.saveTimeVersion(new DynamicObject[]{rate}, true).getData().getVersions().get(0)
                .getLong("boid");
        DynamicObject current = new HRBaseServiceHelper("sitbs_taxrate").loadOne(BaseDataHisHelper.getHisCurrFilter());
        System.out.println("current version: " + current.getString("name") + ", select: "
                + BaseDataHisHelper.getSelectProperties("sitbs_taxrate"));
        current.set("name", "rate 2025");
        System.out.println("modify check: " + ModifyNotAllowedHelper.checkFieldNotAllowedModify(
                Collections.singletonList(current), Collections.singletonList("name")).values());
        System.out.println("mutex: " + MutexServiceHelper.require("sitbs_taxrate", String.valueOf(boId), "modify")
                .isSuccess() + ", released " + MutexServiceHelper.release("sitbs_taxrate", String.valueOf(boId), "modify")
                .isSuccess());
        DataStore.seed("bos_coderule", "bizobject", "bos_exportlog", "prefix", "EXP", "seriallength", 4);
        System.out.println("download: " + SITURLHelper.getSafeUrl("sitbs", "sitbs_taxrate",
                "https://host/ierp/customapp/sitbs/path=/homedir/1/tmp/rates.xlsx"));
        DataStore.seed("bos_privacy_encryptfield", "tablename", "t_itc_taxperson", "fieldname", "fmobile");
        BaseResult<Set<String>> encrypted = TaxDataUpgradeHelper.checkEncryptFields();
        System.out.println("encrypted: " + encrypted.getMessage() + " " + encrypted.getData());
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
