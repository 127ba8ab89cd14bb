/*
 * The start: does the platform's part and no more. It sets the request context, registers the
 * entity types the run needs, seeds a little data, calls what the platform calls, and prints what
 * came back.
 */
package kd.sit.sitbp.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.Features;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.org.OrgViewSchemeProp;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormMetadataCache;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.sitbp.business.dynamic.ContainerFactory;
import kd.sit.sitbp.business.dynamic.DynamicEntry;
import kd.sit.sitbp.business.dynamic.grid.EntryParamContainer;
import kd.sit.sitbp.business.dynamic.grid.GroupParamContainer;
import kd.sit.sitbp.business.helper.SITLogServiceHelper;
import kd.sit.sitbp.business.helper.excel.cellstyle.CellStyleFactory;
import kd.sit.sitbp.business.helper.excel.model.HeadCellInfo;
import kd.sit.sitbp.business.helper.excel.model.WorkbookInfo;
import kd.sit.sitbp.business.helper.excel.model.WorkbookInfoGenerator;
import kd.sit.sitbp.business.helper.form.FormHelper;
import kd.sit.sitbp.business.helper.listpage.FilterContainerListHelper;
import kd.sit.sitbp.business.helper.listpage.ListPageHelper;
import kd.sit.sitbp.business.opplugin.CombFieldOp;
import kd.sit.sitbp.business.schedule.SITBizAbstractTask;
import kd.sit.sitbp.business.service.SitWatchDogTask;
import kd.sit.sitbp.business.servicehelper.SITPermissionServiceHelper;
import kd.sit.sitbp.common.api.WatchDogService;
import kd.sit.sitbp.common.enums.TaxTaskStatusEnum;
import kd.sit.sitbp.common.util.BizServiceFactory;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Workbook;

public class ExampleMain {

    /** The social-insurance file list: its grid with a column group, as the list metadata holds it. */
    private static final String SINSUR_LIST = "{'type':'BillList','key':'billlistap','billFormId':'hcsi_sinsurfile',"
            + "'items':[{'type':'ListGridView','key':'gridview','items':["
            + "{'type':'ListColumn','key':'number','listFieldKey':'number','caption':'档案编号','seq':1,"
            + "'columnOrder':true,'order':'ASC','sortType':'ASC'},"
            + "{'type':'ListColumn','key':'name','listFieldKey':'employee.name','caption':'姓名','seq':2},"
            + "{'type':'ListColumnGroup','key':'paygroup','listFieldKey':'paygroup','name':'缴纳信息','items':["
            + "{'type':'ComboListColumn','key':'instype','listFieldKey':'instype','caption':'险种','seq':3},"
            + "{'type':'ComboListColumn','key':'paystatus','listFieldKey':'paystatus','caption':'缴纳状态','seq':4}]},"
            + "{'type':'DateListColumn','key':'startdate','listFieldKey':'startdate','caption':'生效日期','seq':5,"
            + "'displayFormatString':'yyyy-MM-dd','columnOrder':true,'order':'DESC','sortType':'DESC'},"
            + "{'type':'ListOperationColumn','key':'operation','listFieldKey':'operation','caption':'操作','seq':6}]}]}";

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
        showPermissions();
        describeDynamicFields();
        runPlanTaskAndOperation();
        runSinsurFileListPage();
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

    /**
     * 社保档案列表：列与排序、引用字段的组织权限过滤、选择过滤条件、操作日志、多行表头导出及单元格样式
     */
    private static void runSinsurFileListPage() {
        DataStore.register("hcsi_sinsurfile", new TextProp("number"), new MainOrgProp("org", "bos_org",
                new OrgViewSchemeProp("15")), new BasedataProp("sinsurstd", "hcsi_sinsurstd")).setMainOrg("org");
        DataStore.register("hcsi_sinsurstd", new TextProp("name"), new TextProp("enable"),
                new BasedataProp("org", "bos_org")).setPermissionControlType(
                        new PermissionControlType(true, "DIM_ORG", "org", null));
        FormMetadataCache.registerListMeta("hcsi_sinsurfile", SINSUR_LIST);
        DataStore.seed("bos_user_config", "user", 1L, "key", "hcsi_sinsurfile",
                "setting", "[{'listFieldKey':'employee.name','visible':10}]");
        ListPageHelper.getColumnEntitiesOf("hcsi_sinsurfile").forEach(column -> System.out.println(
                "list column: " + column.getListFieldKey() + " " + column.getListFieldName() + " " + column.getDataType()));
        System.out.println("list order: " + ListPageHelper.getOrderFromMetaCfg("hcsi_sinsurfile"));

        DataStore.seed("bos_devportal_bizapp", "id", "2E1YKJ0GQW4S", "number", "hcsi");
        DataStore.seed("perm_userperm", "user", 1L, "bizapp", "2E1YKJ0GQW4S", "entity", "hcsi_sinsurfile",
                "permitem", "47150e89000000ac", "org", 100L);
        DataStore.seed("bos_org_viewschema", "id", 1015L, "number", "15");
        DataStore.seed("bos_org_structure", "view", 1015L, "org", 100L);
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("hcsi_sinsurfile");
        parameter.setAppId("hcsi");
        parameter.setCheckRightAppId("hcsi");
        BillList billList = (BillList) ControlTypes.fromJsonString(SINSUR_LIST);
        billList.setView(new ListView(parameter));
        List<QFilter> filters = new ArrayList<>();
        FilterContainerListHelper.setQFilters(billList, filters, "hcsi_sinsurstd");
        System.out.println("lookup filters of the standard: " + filters);

        EntityMetadataCache.registerBaseDataFieldFilterMeta("hcsi_sinsurfile", "sinsurstd", new FilterCondition()
                .addFilter("enable", "=", "1").addFilter("org", "in", Collections.singletonList("100")));
        DataStore.seed("bos_org", "id", 100L, "name", "深圳公司");
        DataStore.seed("hcsi_sinsurstd", "name", "深圳标准", "enable", "1", "org", 100L);
        DataStore.seed("hcsi_sinsurstd", "name", "停用标准", "enable", "0", "org", 100L);
        QFilter selectorFilter = FormHelper.getF7BdCondQFilterByPropName("hcsi_sinsurfile", "sinsurstd");
        new HRBaseServiceHelper("hcsi_sinsurstd").queryOriginalCollection("name", selectorFilter.toArray())
                .forEach(row -> System.out.println("selectable standard: " + row.getString("name")));

        SITLogServiceHelper.addLogBatch(billList.getView(), "导出", Arrays.asList("导出档案 A", "导出档案 B"));
        System.out.println("operation logs: " + DataStore.find(LogServiceHelper.LOG_ENTITY, null, null, -1).size());

        Map<String, Object> exportParam = new HashMap<>();
        exportParam.put("sheetInfos", Collections.singletonMap("社保档案", billList));
        WorkbookInfo workbookInfo = WorkbookInfoGenerator.generateWith("multiHeadBillList", exportParam);
        for (HeadCellInfo cell : workbookInfo.getSheetInfoList().get(0).getHeadCellBar().getHeadCellInfos()) {
            System.out.println("header cell " + cell.getDefaultDesc() + " at " + cell.getRowNum() + "," + cell.getColNum()
                    + " spans " + cell.getRowSpan() + "x" + cell.getColSpan());
        }

        Workbook workbook = new HSSFWorkbook();
        CellStyle bodyStyle = CellStyleFactory.generateCellStyle(workbook, Collections.singletonMap("border", "THIN"),
                "customParam");
        CellStyle headStyle = CellStyleFactory.cloneCellStyle(workbook, bodyStyle, Collections.singletonMap("font",
                Collections.singletonMap("bold", true)));
        System.out.println("header style: border " + headStyle.getBorderTop() + ", bold "
                + workbook.getFontAt(headStyle.getFontIndexAsInt()).getBold());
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
