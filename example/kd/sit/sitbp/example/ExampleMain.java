/*
 * The start: does the platform's part and no more. It sets the request context, registers the
 * entity types the run needs, seeds a little data, calls what the platform calls, and prints what
 * came back.
 */
package kd.sit.sitbp.example;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.Features;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sit.sitbp.business.internal.spi.ISitbpCommonService;
import kd.sit.sitbp.business.dynamic.ContainerFactory;
import kd.sit.sitbp.business.dynamic.DynamicEntry;
import kd.sit.sitbp.business.dynamic.grid.EntryParamContainer;
import kd.sit.sitbp.business.dynamic.grid.GroupParamContainer;
import kd.sit.sitbp.business.opplugin.CombFieldOp;
import kd.sit.sitbp.business.schedule.SITBizAbstractTask;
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
        runPlanTaskAndOperation();
        callSdkService();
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

    /** The scheduler runs a plan task over its records; a save bound to CombFieldOp refuses a bad combo value. */
    private static void runPlanTaskAndOperation() {
        DataStore.register("sch_task", new TextProp("schedule"));
        DataStore.register("sitbs_schuseobj", new TextProp("entity"), new TextProp("fieldkey"));
        DataStore.register("sitbs_schplancfg", new TextProp("schedule"), new BasedataProp("useobj", "sitbs_schuseobj"));
        DataStore.register("sitbs_planbill", new TextProp("name"), new BasedataProp("schplancfg", "sitbs_schplancfg"),
                new ComboProp("paytype", "1", "2")).bindOperationPlugIn("save", CombFieldOp.class);
        Object useObjId = DataStore.seed("sitbs_schuseobj", "entity", "sitbs_planbill", "fieldkey", "schplancfg").getPkValue();
        Object planCfgId = DataStore.seed("sitbs_schplancfg", "schedule", "schedule-1", "useobj", useObjId).getPkValue();
        DataStore.seed("sitbs_planbill", "name", "bill-1", "schplancfg", planCfgId);
        DataStore.seed("sitbs_planbill", "name", "bill-2", "schplancfg", planCfgId);
        PlanBillTask task = new PlanBillTask();
        task.setTaskId(String.valueOf(DataStore.seed("sch_task", "schedule", "schedule-1").getPkValue()));
        task.execute(RequestContext.get(), new HashMap<>());

        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("sitbs_planbill");
        bill.set("name", "bill-3");
        bill.set("paytype", "9");
        OperationResult result = OperationServiceHelper.executeOperate("save", "sitbs_planbill",
                new DynamicObject[]{bill}, OperateOption.create());
        result.getAllErrorOrValidateInfo().forEach(info -> System.out.println("save refused: " + info.getMessage()));
    }

    /** A caller's plan task: the default filter, and each record's name printed. */
    private static class PlanBillTask extends SITBizAbstractTask {

        @Override
        protected QFilter buildBizQFilter(RequestContext requestContext, Map<String, Object> customParams, long schCfgId) {
            return null;
        }

        @Override
        protected void executeBiz(RequestContext requestContext, Map<String, Object> customParams, Object bizId) {
            System.out.println("plan task handled: "
                    + BusinessDataServiceHelper.loadSingle(bizId, getUseEntityCode()).getString("name"));
        }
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
