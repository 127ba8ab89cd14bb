/*
 * The start: does the platform's part and no more. It sets the request context, registers the
 * entity types the run needs, seeds a little data, calls what the platform calls, and prints what
 * came back.
 */
package kd.sit.sitbp.example;

import java.util.Arrays;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntryType;
import kd.bos.entity.Features;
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
import kd.sit.sitbp.business.servicehelper.SITPermissionServiceHelper;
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
        showPermissions();
        describeDynamicFields();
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

    private static void showPermissions() {
        String appId = "1WXM8V1+KJQN";
        DataStore.seed("bos_devportal_bizapp", "id", appId, "number", "hsas");
        DataStore.seed("bos_formmeta", "id", "F1", "number", "hsas_salaryfile", "bizappid", appId);
        DataStore.seed("perm_userperm", "user", 1L, "bizapp", appId, "entity", "hsas_salaryfile",
                "permitem", "47150e89000000ac", "org", 100L);
        DataStore.seed("bos_org_viewschema", "id", 1011L, "number", "11");
        DataStore.seed("bos_org_structure", "view", 1011L, "org", 100L);
        DataStore.seed("hrcs_datarule", "user", 1L, "bizapp", appId, "entity", "hsas_salaryfile",
                "permitem", "47150e89000000ac", "field", "taxunit", "compare", "in", "value", "5,6");
        System.out.println("view permission: "
                + SITPermissionServiceHelper.hasPerm(1L, "hsas_salaryfile", "47150e89000000ac"));
        System.out.println("permitted orgs: "
                + SITPermissionServiceHelper.getPermOrgsOpt("hsas", "hsas_salaryfile", "47150e89000000ac"));
        System.out.println("data rule: "
                + SITPermissionServiceHelper.getAuthorizedDataRuleQFilter("hsas", "hsas_salaryfile", "47150e89000000ac"));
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
