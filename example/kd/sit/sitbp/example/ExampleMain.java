/*
 * The start: does the platform's part and no more. It sets the request context, registers the
 * entity types the run needs, seeds a little data, calls what the platform calls, and prints what
 * came back.
 */
package kd.sit.sitbp.example;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.Features;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.QueryEntityType;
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
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.service.formula.cal.vo.CalAllParamVO;
import kd.hr.hbp.business.service.formula.entity.item.TreeNodeItem;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.sit.hcsi.common.BaseCalFormulaEntity;
import kd.sdk.sit.hcsi.common.BaseCalParam;
import kd.sdk.sit.itc.common.AccumulatorInfo;
import kd.sdk.sit.sitbp.business.internal.spi.ISitbpCommonService;
import kd.sdk.sit.sitbp.common.SInsurFormulaConditionDTO;
import kd.sdk.sit.sitbp.common.SInsurFormulaEntity;
import kd.sit.sitbp.business.acc.AccumulatorHelper;
import kd.sit.sitbp.business.api.StepSwitcher;
import kd.sit.sitbp.business.basecal.BaseCalHelper;
import kd.sit.sitbp.business.coderule.CodeRuleHelper;
import kd.sit.sitbp.business.dynamic.ContainerFactory;
import kd.sit.sitbp.business.dynamic.DynamicEntry;
import kd.sit.sitbp.business.dynamic.grid.EntryParamContainer;
import kd.sit.sitbp.business.dynamic.grid.GroupParamContainer;
import kd.sit.sitbp.business.formula.builder.AccFormulaNodeItemBuilder;
import kd.sit.sitbp.business.formula.builder.TaxFileFormulaNodeItemBuilder;
import kd.sit.sitbp.business.formula.sinsurbuilder.ISInsurItemFormulaNodeItemBuilderService;
import kd.sit.sitbp.business.helper.SITLogServiceHelper;
import kd.sit.sitbp.business.helper.excel.cellstyle.CellStyleFactory;
import kd.sit.sitbp.business.helper.excel.model.HeadCellInfo;
import kd.sit.sitbp.business.helper.excel.model.WorkbookInfo;
import kd.sit.sitbp.business.helper.excel.model.WorkbookInfoGenerator;
import kd.sit.sitbp.business.helper.form.FormHelper;
import kd.sit.sitbp.business.helper.listpage.FilterContainerListHelper;
import kd.sit.sitbp.business.helper.listpage.ListPageHelper;
import kd.sit.sitbp.business.history.BaseDataHisHelper;
import kd.sit.sitbp.business.opplugin.CombFieldOp;
import kd.sit.sitbp.business.schedule.SITBizAbstractTask;
import kd.sit.sitbp.business.service.SitWatchDogTask;
import kd.sit.sitbp.business.service.TimeSeqTaxFileInfoService;
import kd.sit.sitbp.business.servicehelper.MutexServiceHelper;
import kd.sit.sitbp.business.servicehelper.SITPermissionServiceHelper;
import kd.sit.sitbp.business.taxtaskhandler.TaxTaskGuideImportHandler;
import kd.sit.sitbp.business.taxtaskhandler.TaxTaskGuideImportRollbackHandler;
import kd.sit.sitbp.business.upgrade.TaxDataUpgradeHelper;
import kd.sit.sitbp.business.util.ModifyNotAllowedHelper;
import kd.sit.sitbp.business.util.SITURLHelper;
import kd.sit.sitbp.common.api.WatchDogService;
import kd.sit.sitbp.common.entity.CurrencyEntity;
import kd.sit.sitbp.common.entity.TaxItemEntity;
import kd.sit.sitbp.common.entity.TaxTaskEntity;
import kd.sit.sitbp.common.enums.CalDataTypeEnum;
import kd.sit.sitbp.common.enums.SplitAlgoEnum;
import kd.sit.sitbp.common.enums.TaxTaskStatusEnum;
import kd.sit.sitbp.common.model.TaxFileOpContext;
import kd.sit.sitbp.common.enums.TaxTaskTypeEnum;
import kd.sit.sitbp.common.model.TaxCalContext;
import kd.sit.sitbp.common.model.TaxCalUnit;
import kd.sit.sitbp.common.model.algo.TaxDataDynObjWrapper;
import kd.sit.sitbp.common.util.BaseResult;
import kd.sit.sitbp.common.util.BatchResult;
import kd.sit.sitbp.common.util.BizServiceFactory;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Runs a chain of sit platform scenarios from one main method against the in-process DataStore and
 * metadata caches. main fixes the RequestContext to user 1 and org 100, registers the watchdog
 * types, then calls each scenario in a fixed sequence. Each scenario registers the entity types it
 * reads, seeds rows with DataStore.seed, calls a helper or service, and prints what comes back.
 * Rows seeded early stay in the DataStore for later scenarios, and the user 1 and org 100 ids
 * recur in the permission rows. Two nested classes subclass platform base types to supply a
 * sub-info service and a scheduled plan task.
 */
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
        // The watchdog task and the plan task are later handed RequestContext.get() again, so they
        // see the user, org and trace set here.
        RequestContext context = RequestContext.get();
        // User 1 and org 100 match the user and org columns of the perm_userperm, bos_user_config
        // and hrcs_datarule rows seeded in showPermissions and runSinsurFileListPage.
        context.setCurrUserId(1L);
        context.setOrgId(100L);
        context.setGlobalSessionId("session-1");
        context.setTraceId("trace-1");
        // registerTypes runs before the template read below, since it declares the number property
        // and the entryentity rows that read depends on.
        registerTypes();

        // lookupV2 is given both the interface and the name sitWatchDogService, and its result is
        // cast to WatchDogService.
        WatchDogService watchDog = (WatchDogService) BizServiceFactory.lookupV2(WatchDogService.class,
                "sitWatchDogService");
        // Registers itc_taxtask with its watchdog and updatefield property names before flag() is
        // read and the template is printed.
        watchDog.registerWatchObject("itc_taxtask", "watchdog", "updatefield");
        System.out.println("watchdog flag: " + watchDog.flag());
        // Loads the template whose number is sitbs_watchdog; the print below walks its entryentity
        // rows and reads the three text properties registerTypes declared on that entry type.
        DynamicObject template = new HRBaseServiceHelper("sitbs_watchdogtpl")
                .loadOne(new QFilter("number", "=", "sitbs_watchdog"));
        template.getDynamicObjectCollection("entryentity").forEach(entry -> System.out.println(
                "watched: " + entry.getString("objectentity") + " by " + entry.getString("relprop") + ", policy "
                        + entry.getString("dealploy")));
        // Each remaining call is a self-contained scenario whose registrations and seeded rows
        // stay in the DataStore for the calls after it.
        runWatchDogTask();
        showPermissions();
        describeDynamicFields();
        runPlanTaskAndOperation();
        runSinsurFileListPage();
        baseCalculation();
        sinsurFormula();
        runTaxDataImportAndRollback();
        historyLocksAndLinks();
        switchCalStep();
        callSdkService();
        taxFileSubInfo();
        accumulatorValues();
        taxFileFormula();
    }

    /** The accumulator tree, then March's values: one file's March detail rolled back, a new hire's first result. */
    private static void accumulatorValues() {
        // itc_accresult refers to an accumulator and itc_accdetail to a result and a tax task,
        // giving the chain detail to result to accumulator that the seeds below fill in.
        DataStore.register("itc_accresult", new BasedataProp("accumulator", "sitbs_accumulator"));
        DataStore.register("itc_accdetail", new BasedataProp("accresult", "itc_accresult"),
                new BasedataProp("taxtask", "itc_taxtask"));
        // One builder both lists the tree and later queries March values, and its uniCode gives
        // the unique code used as the key into each unit's AC_RESULT map.
        AccFormulaNodeItemBuilder builder = new AccFormulaNodeItemBuilder();
        AccumulatorInfo acc = new AccumulatorInfo();
        // The seeded accumulator's generated primary key becomes the AccumulatorInfo id, so the
        // info object and the stored row share an id; taxcategories 10 matches the category id 10
        // passed to rootWithAllNode and to every TaxCalUnit.
        acc.setId((Long) DataStore.seed("sitbs_accumulator", "number", "A01", "name", "累计收入", "country", 1L,
                "taxcategories", 10L, "status", "C", "enable", "1").getPkValue());
        acc.setUniqueCode(builder.uniCode(String.valueOf(acc.getId())));
        acc.setTaxCategoriesId(10L);
        acc.setBsed(true);
        // The cycle covers the whole of 2024, so the March task window of 2024-03-01 to 2024-03-31
        // lies inside it.
        acc.setCycleStartDate(java.sql.Date.valueOf("2024-01-01"));
        acc.setCycleEndDate(java.sql.Date.valueOf("2024-12-31"));
        // The re-add policy code empdate names the same property that taxCalUnit sets on each
        // employment and that the seeded result row carries.
        acc.setReAddPloyCode("empdate");
        AccumulatorHelper.calInstanceNum(acc);
        builder.rootWithAllNode(1L, "itc", 10L, Collections.emptyMap()).forEach(node -> System.out.println(
                "accumulator node " + node.getId() + " " + node.getName()));
        // Only tax file 501 gets a stored result: value 500 for instance number 202401, with the
        // cycle dates as its start and end; file 502 has none.
        Object result = DataStore.seed("itc_accresult", "taxfile", 501L, "accumulator", acc.getId(), "instancenum",
                202401, "startdate", acc.getCycleStartDate(), "enddate", acc.getCycleEndDate(), "resultvalue", "500",
                "empdate", acc.getCycleStartDate(), "actualstartdate", acc.getCycleStartDate()).getPkValue();
        // A bare tax task row spanning March 2024; its key ties the detail below to that period.
        Object march = DataStore.seed("itc_taxtask", "taxstartdate", java.sql.Date.valueOf("2024-03-01"),
                "taxenddate", java.sql.Date.valueOf("2024-03-31")).getPkValue();
        // The March detail holds currentvalue 120 against the result's 500 and points at the March
        // task row seeded above.
        DataStore.seed("itc_accdetail", "accresult", result, "taxtask", march, "detailnum", 20240301,
                "currentvalue", "120", "taxdataid", 1L);
        // The in-memory task mirrors the seeded March row's dates and lists only this
        // accumulator's id in its accSet.
        TaxTaskEntity task = new TaxTaskEntity();
        task.setStartDate(java.sql.Date.valueOf("2024-03-01"));
        task.setEndDate(java.sql.Date.valueOf("2024-03-31"));
        task.getAccSet().add(acc.getId());
        TaxCalContext context = new TaxCalContext("itc", new CurrencyEntity(1L));
        context.getAccInfoMap().put(acc.getId(), acc);
        // The two units differ only in tax file and employment date: 501 employed since
        // 2024-01-01, before March, and 502 from 2024-03-10, inside the March window and with no
        // stored result.
        context.getCalUnitMap().put("continuing", taxCalUnit(501L, "2024-01-01"));
        context.getCalUnitMap().put("newhire", taxCalUnit(502L, "2024-03-10"));
        // The unit map passed is the context's own map, so whatever the builder attaches to each
        // unit is read back from the same objects in the loop below.
        builder.queryCalElements(context, task, context.getCalUnitMap(), Collections.singleton(acc.getUniqueCode()));
        context.getCalUnitMap().forEach((key, unit) -> {
            // The cast treats AC_RESULT as a map from accumulator unique code to result row; the
            // lookup key is the code uniCode produced earlier.
            DynamicObject accResult = ((Map<String, DynamicObject>) unit.getExtraParam("AC_RESULT"))
                    .get(acc.getUniqueCode());
            // AC_ROLL_DETAIL is only tested for presence, so the line prints true whenever any
            // value sits under that key for the unit.
            System.out.println(key + ": accumulator value " + accResult.getBigDecimal("resultvalue") + ", instance "
                    + accResult.getInt("instancenum") + ", March detail rolled back "
                    + (unit.getExtraParam("AC_ROLL_DETAIL") != null));
        });
    }

    /**
     * Builds a calculation unit for one tax file: an employment object holding only empdate, an
     * itc_taxdata wrapper, and a seeded itc_taxdatabasic row linking the file id to that
     * employment. Tax category 10 is fixed, matching the category given to both formula builders'
     * rootWithAllNode calls.
     */
    private static TaxCalUnit taxCalUnit(long taxFileId, String empDate) {
        DynamicObject employment = new DynamicObject(EntityMetadataCache.getDataEntityType("hrpi_empposorgrel"));
        employment.set("empdate", java.sql.Date.valueOf(empDate));
        TaxDataDynObjWrapper taxData = new TaxDataDynObjWrapper(
                new DynamicObject(EntityMetadataCache.getDataEntityType("itc_taxdata")));
        // taxfile gets the id passed in; a caller whose stored file key differs overwrites it
        // afterwards, as taxFileFormula does.
        taxData.setBasicData(DataStore.seed("itc_taxdatabasic", "taxfile", taxFileId, "employment", employment));
        return new TaxCalUnit(taxFileId, 10L, taxData);
    }

    /** The tax-file formula tree from the query entity, and a file's number taken into the parameters. */
    private static void taxFileFormula() {
        // The tax file type keeps only a number property; the query entity built on it exposes
        // that property as itc_taxfile.number, the same key later put in the requested item set.
        MainEntityType taxFile = DataStore.register("itc_taxfile", new TextProp("number"));
        DataStore.register("itc_taxdatabasic", new BasedataProp("taxfile", "itc_taxfile"));
        EntityMetadataCache.register(new QueryEntityType("itc_taxcalformulaquery", taxFile)
                .select("itc_taxfile.number", "档案编号"));
        TaxFileFormulaNodeItemBuilder builder = new TaxFileFormulaNodeItemBuilder();
        builder.rootWithAllNode(1L, "itc", 10L, Collections.emptyMap()).forEach(node -> System.out.println(
                "tax file node " + node.getId() + " " + node.getName()));
        // The file is seeded with boid 601 and its own generated key; the unit is built with 601
        // and then its basic row's taxfile is reset to that generated key.
        Object fileId = DataStore.seed("itc_taxfile", "boid", 601L, "number", "F001").getPkValue();
        TaxCalContext context = new TaxCalContext("itc", new CurrencyEntity(1L));
        TaxCalUnit unit = taxCalUnit(601L, "2024-01-01");
        unit.getTaxData().getBasicData().set("taxfile", fileId);
        context.getCalUnitMap().put("u1", unit);
        // One requested item, the query field selected above, so both queryCalElements and
        // resolveParams work on exactly that field.
        Set<String> items = Collections.singleton("itc_taxfile.number");
        // The task argument is null here, unlike the accumulator call, which passed the March
        // task.
        builder.queryCalElements(context, null, context.getCalUnitMap(), items);
        CalAllParamVO paramVO = new CalAllParamVO();
        // resolveParams receives the id p1, and the empty map put under p1 beforehand is the map
        // printed afterwards.
        paramVO.getParamIdToParamMap().put("p1", new HashMap<>());
        builder.resolveParams(paramVO, items, context, null, 10L, "p1", unit);
        System.out.println("tax file parameters: " + paramVO.getParamIdToParamMap().get("p1"));
    }

    /** 税档案的任职信息：按档案取版本，历史档案的修改另存新版本，取关键信息与期间值，再废弃 */
    private static void taxFileSubInfo() {
        // The history file has id 2 but boid 1, is not the current version, and is valid from
        // 2024-01-01 to 2024-02-29, the last day of February in the leap year 2024.
        DynamicObject hisFile = DataStore.seed("itc_taxfile", "id", 2L, "boid", 1L, "iscurrentversion", false,
                "bsed", java.sql.Date.valueOf("2024-01-01"), "bsled", java.sql.Date.valueOf("2024-02-29"));
        // The employment row, id 101 with boid 100, points at taxfile 1, the file's boid rather
        // than its id 2, and shares the file's validity range.
        DataStore.seed("itc_taxfileemp", "id", 101L, "boid", 100L, "taxfile", 1L, "iscurrentversion", false,
                "bsed", java.sql.Date.valueOf("2024-01-01"), "bsled", java.sql.Date.valueOf("2024-02-29"),
                "datastatus", "1", "status", "C", "employtype", "雇员");
        // The maps handed to the service are keyed by 1, the file boid, and the operation context
        // names the save operation with an empty option map.
        EmploymentInfoService service = new EmploymentInfoService();
        TaxFileOpContext context = new TaxFileOpContext("save", new HashMap<>());
        // findInfo returns an array; its first element is the employment row for the file, which
        // is then edited in place.
        DynamicObject info = service.findInfo(Collections.singletonMap(1L, hisFile), context)[0];
        System.out.println("key info of the history file: " + service.findKeyInfoByFileBoId(hisFile));
        info.set("employtype", "实习");
        // operate gets the edited row keyed by file boid 1 together with the history file it
        // belongs to.
        service.operate(Collections.singletonMap(1L, info), new DynamicObject[]{hisFile}, context);
        // The saved copy is looked up by boid 101, the edited row's id, which is how the new
        // version is found.
        DynamicObject copy = new HRBaseServiceHelper("itc_taxfileemp").queryOne(new QFilter("boid", "=", 101L));
        System.out.println("saved as a new version of " + info.getPkValue() + ": " + copy.getString("employtype")
                + ", status " + copy.getString("status"));
        // gatherInfoOf fills the inner map under key 1 using the same emptype to employtype
        // mapping the service was built with.
        Map<Long, Map<String, Object>> values = Collections.singletonMap(1L, new HashMap<>());
        service.gatherInfoOf(values, Collections.singletonMap(1L, Collections.singletonList(hisFile)),
                Collections.singletonMap("emptype", "employtype"), null, true);
        // abandonByFiles returns a result whose data is cast to a DynamicObject array; only its
        // length is printed.
        System.out.println("gathered: " + values + ", abandoned: "
                + ((DynamicObject[]) service.abandonByFiles(Collections.singletonMap(1L, hisFile)).getData()).length);
    }

    /** A caller's sub-info service: the employment info of a tax file, its emptype held in employtype. */
    private static class EmploymentInfoService extends TimeSeqTaxFileInfoService {

        /**
         * The set names emptype as the single key field and the map stores emptype in the entity's
         * employtype property, matching the mapping passed to gatherInfoOf above.
         */
        EmploymentInfoService() {
            super(Collections.singleton("emptype"), Collections.singletonMap("emptype", "employtype"));
        }

        /**
         * The entity number points the base service at itc_taxfileemp, the type of the rows seeded
         * in taxFileSubInfo.
         */
        @Override
        public String entityNumber() {
            return "itc_taxfileemp";
        }
    }

    /** The calculation page switches to step40: the tax-data list it shows and its filters. */
    private static void switchCalStep() {
        // A bare page parameter and view for the calculation process form, with no model data; the
        // switcher shows its forms into this view.
        FormShowParameter pageParameter = new FormShowParameter();
        pageParameter.setFormId("itc_taxcalprocess");
        FormView processPage = new FormView(pageParameter);
        TaxTaskEntity task = new TaxTaskEntity();
        // Task id 1 and year-month 202401 are the only task values besides the type code from
        // TaxTaskTypeEnum.LOCAL_CAL_SIMPE_2.
        task.setId(1L);
        task.setYearMonth(202401);
        task.setTaxTaskType(TaxTaskTypeEnum.LOCAL_CAL_SIMPE_2.getCode());
        // getInstanceBy picks the switcher registered under step40; its result is read back from
        // the view's shown forms rather than returned.
        StepSwitcher.getInstanceBy("step40").stepSwitch(processPage, task, false);
        // The cast takes the first shown form to be a ListShowParameter; if stepSwitch shows
        // nothing, get(0) throws IndexOutOfBoundsException.
        ListShowParameter list = (ListShowParameter) processPage.getShownForms().get(0);
        System.out.println("step40 shows " + list.getFormId() + "/" + list.getBillFormId() + " in "
                + list.getOpenStyle().getTargetKey() + ", filters " + list.getListFilterParameter().getQFilters());
    }

    /** Rule versions of welfare payers, a numbered run record counted to its close, the log, recycling. */
    private static void baseCalculation() {
        // A welfare payer refers to a base-calculation rule through the rule row's primary key.
        DataStore.register("sitbs_welfarepayer", new BasedataProp("basecalrule", "sitbs_basecalrule"));
        DataStore.seed("bos_coderule", "bizobject", "hcsi_basecalrec", "prefix", "JS", "seriallength", 4);
        // The current rule row plus a history row tied to it by boid: the history version is valid
        // from 2024-01-01 to 2999-12-31 with datastatus 1.
        DynamicObject rule = DataStore.seed("sitbs_basecalrule", "iscurrentversion", true);
        DynamicObject version = DataStore.seed("sitbs_basecalrule", "boid", rule.getPkValue(), "iscurrentversion",
                false, "bsed", java.sql.Date.valueOf("2024-01-01"), "bsled", java.sql.Date.valueOf("2999-12-31"),
                "datastatus", "1");
        Long payer = (Long) DataStore.seed("sitbs_welfarepayer", "basecalrule", rule.getPkValue()).getPkValue();
        // The lookup uses today's date, which falls inside the version's 2024-01-01 to 2999-12-31
        // range, and the version key is printed beside the result for comparison.
        System.out.println("payer -> rule version: " + BaseCalHelper.getWelfarepayerRulevRelByBsed(
                Collections.singletonList(payer), new Date()) + " (version " + version.getPkValue() + ")");
        // The vars map handed to createBaseCalRecord maps the payer to tax files 1 and 2 and adds
        // a start date and one insurance type id, 21.
        Map<String, Object> vars = new HashMap<>();
        vars.put("welfarePayerFileMap", Collections.singletonMap(payer, Arrays.asList(1L, 2L)));
        vars.put("startDate", new Date());
        vars.put("sinsurtypeIds", Collections.singletonList(21L));
        long recordId = BaseCalHelper.createBaseCalRecord(vars);
        // updateCalRecord gets the new record's id and two arguments of 1; queryRecord then
        // reloads the row, so the printed caltotal, fail and time are the stored values.
        BaseCalHelper.updateCalRecord(recordId, 1, 1);
        BaseCalHelper.addCalLog();
        DynamicObject record = BaseCalHelper.queryRecord(recordId);
        System.out.println("base calculation record " + record.getString("number") + ": " + record.getInt("caltotal")
                + " done, " + record.getInt("fail") + " failed, took " + record.getString("time"));
        // The empty row is of type hcsi_basecalrec, the object the seeded bos_coderule row names,
        // and 100 is the org id also set on the context; the row itself is never saved.
        DynamicObject unsaved = new HRBaseServiceHelper("hcsi_basecalrec").generateEmptyDynamicObject();
        unsaved.set("number", CodeRuleHelper.getNumber(unsaved, "100"));
        // The drawn number is recycled and then drawn again with the same object and org, so the
        // printout sets the recycled and redrawn numbers side by side.
        CodeRuleHelper.recycleNumbers(Collections.singletonList(unsaved));
        System.out.println("recycled " + unsaved.getString("number") + ", drawn again: "
                + CodeRuleHelper.getNumber(unsaved, "100"));
    }

    /** The insurance-item formula tree and a base-calculation formula resolved through the "II" resolver. */
    private static void sinsurFormula() {
        // The item type declares name, number and a data-type reference; the seed also sets
        // country, status and enable, which the registered properties do not list.
        DataStore.register("sitbs_insuranceitem", new TextProp("name"), new TextProp("number"),
                new BasedataProp("datatype", "sitbs_datatype"));
        Object itemId = DataStore.seed("sitbs_insuranceitem", "name", "养老基数", "number", "001", "datatype",
                CalDataTypeEnum.MONEY.getId(), "country", 1L, "status", "C", "enable", "1").getPkValue();
        // The formula entity and the condition map both use the key II, the same prefix the
        // formula expressions below put before item ids.
        List<TreeNodeItem> nodes = new ISInsurItemFormulaNodeItemBuilderService().rootWithAllNode(
                new SInsurFormulaEntity("II", "", "社保项目"), Collections.emptyList(), Collections.singletonMap("II",
                        new SInsurFormulaConditionDTO(1L, Collections.emptyMap())));
        // Nodes with isShow false are still printed, marked hidden.
        nodes.forEach(node -> System.out.println("formula node " + node.getId() + " " + node.getName()
                + (node.isShow() ? "" : " (hidden)")));
        // Every item reference is II_ plus an id: with an item key of, say, 7 the dependency is
        // II_7 and the expression II_7*0.8, while the result item is II_2001 with id 2001 and type
        // MONEY.
        DynamicObject formula = DataStore.seed("hcsi_basecalformula", "name", "基数公式", "dependentcalitem",
                "II_" + itemId, "resultitemuniquecode", "II_2001", "resultitemid", "2001", "resultitemdatatype", "MONEY",
                "executeexp", "II_" + itemId + "*0.8");
        BaseCalParam param = new BaseCalParam();
        // Names are keyed by bare ids without the II_ prefix: the seeded item's id as a string and
        // 2001 for the result item.
        Map<String, String> itemNames = new HashMap<>();
        itemNames.put(String.valueOf(itemId), "养老基数");
        itemNames.put("2001", "缴费基数");
        param.setItemNameMap(itemNames);
        BaseCalFormulaEntity formulaEntity = new BaseCalFormulaEntity();
        // assembleCalFormulaVO takes the stored row and param and fills formulaEntity; the loop
        // prints the unique-code map it is left with.
        BaseCalHelper.assembleCalFormulaVO(formula, formulaEntity, param);
        formulaEntity.getUniqueCodeCalItemMap().forEach((code, item) -> System.out.println(
                "formula item " + code + " " + item.getName() + " " + item.getDataType()));
    }

    /**
     * Builds one tax data row and two source rows, each with a single income entry for tax item
     * 11, imports them against record 1007 and then rolls the import back against record 1008,
     * printing status, record, income and failures after each step.
     */
    private static void runTaxDataImportAndRollback() {
        // One entry type serves both itc_taxdata and itc_taxsrcdata, so source and tax data rows
        // carry the same export record, import record and item entries.
        EntryType itemEntry = new EntryType("entryentity");
        itemEntry.addProperty(new BasedataProp("taxitem", "itc_taxitem"));
        itemEntry.addProperty(new TextProp("itemvalue"));
        for (String entity : new String[] {"itc_taxdata", "itc_taxsrcdata"}) {
            DataStore.register(entity, new BasedataProp("exportoprecord", "sitbp_taxtaskrecord"),
                    new BasedataProp("importoprecord", "sitbp_taxtaskrecord"), new EntryProp("entryentity", itemEntry));
        }
        // Records 1001 and 1007 have optype 1 and 1008 has optype 0; 1001 is the export record set
        // on the rows, 1007 the import and 1008 the rollback.
        DynamicObject exported = DataStore.seed("sitbp_taxtaskrecord", "id", 1001L, "optype", "1");
        DynamicObject imported = DataStore.seed("sitbp_taxtaskrecord", "id", 1007L, "optype", "1");
        DynamicObject rolledBack = DataStore.seed("sitbp_taxtaskrecord", "id", 1008L, "optype", "0");
        TaxItemEntity income = new TaxItemEntity();
        // Tax item 11 uses the source-proportion split code; the key 11 matches the taxitem set on
        // every seeded entry.
        income.setSplitAlgo(SplitAlgoEnum.BY_SRC_PROPORTION.getAlgoCode());
        TaxTaskEntity task = new TaxTaskEntity();
        task.setId(1L);
        task.getTaxItemMap().put(11L, income);
        // The tax data holds 300 and the two sources hold 100 and 200, which add up to that 300;
        // only the first source carries export record 1001, the second has none.
        DynamicObject taxData = seedTaxData("itc_taxdata", exported, "300");
        List<DynamicObject> srcs = Arrays.asList(seedTaxData("itc_taxsrcdata", exported, "100"),
                seedTaxData("itc_taxsrcdata", null, "200"));
        // Sources are keyed by the tax data row's id, read after seedTaxData has saved it.
        Map<Long, List<DynamicObject>> srcMap = Collections.singletonMap(taxData.getLong("id"), srcs);

        // The import batch wraps the tax data in a fresh mutable list, and the rollback below
        // builds its own batch the same way.
        TaxTaskGuideImportHandler.INSTANCE.handleBatch(task,
                new BatchResult<>(true, new ArrayList<>(Collections.singletonList(taxData))), srcMap, imported);
        System.out.println("imported: tax data " + taxData.getString("bizstatus") + ", sources "
                + srcs.get(0).getString("bizstatus") + "/" + srcs.get(1).getString("bizstatus"));
        // A new batch for the rollback means failResult counts only what the rollback handler
        // records, not anything left by the import.
        BatchResult<DynamicObject> rows = new BatchResult<>(true, new ArrayList<>(Collections.singletonList(taxData)));
        TaxTaskGuideImportRollbackHandler.INSTANCE.handleBatch(task, rows, srcMap, rolledBack);
        // importoprecord.id and entryentity.itemvalue are dotted paths into the referenced record
        // and the entry collection.
        System.out.println("import rolled back: record " + taxData.getString("importoprecord.id") + ", status "
                + taxData.getString("bizstatus") + ", income " + taxData.getString("entryentity.itemvalue")
                + ", failures " + rows.failResult().size());
    }

    /**
     * Creates, fills and saves one row of the given type with an export record, which may be null,
     * and one entry for tax item 11 whose value is the income text; the saved row is returned.
     */
    private static DynamicObject seedTaxData(String entity, DynamicObject exportRecord, String income) {
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        row.set("exportoprecord", exportRecord);
        DynamicObject entry = row.getDynamicObjectCollection("entryentity").addNew();
        entry.set("taxitem", 11L);
        entry.set("itemvalue", income);
        DataStore.save(row);
        return row;
    }

    /**
     * 调度执行一次看门狗任务：失效心跳被清理，指向它的个税任务被解锁
     */
    private static void runWatchDogTask() {
        // The tax task gets a status, a lock uuid and a reference to its heartbeat row; main
        // registered itc_taxtask as a watched object before these properties are declared here.
        DataStore.register("itc_taxtask", new TextProp("taskstatus"), new TextProp("lockuuid"),
                new BasedataProp("watchdog", "sitbs_watchdog"));
        // The heartbeat's last modify time is set 120000 ms, two minutes, before now.
        DynamicObject deadDog = DataStore.seed("sitbs_watchdog", "modifytime",
                new Date(System.currentTimeMillis() - 120000L));
        // The task is left INITING with lock trace-0, different from the context's trace-1, and
        // points at the stale heartbeat.
        DynamicObject task = DataStore.seed("itc_taxtask", "taskstatus", TaxTaskStatusEnum.INITING.getCode(),
                "lockuuid", "trace-0", "watchdog", deadDog.getPkValue());
        // The task runs with the current context and an empty custom-parameter map.
        new SitWatchDogTask().execute(RequestContext.get(), new HashMap<>());
        // The task row is reloaded from the store, so the printed status and lock are the stored
        // values, not those on the seeded object.
        DynamicObject after = DataStore.load("itc_taxtask", task.getPkValue());
        System.out.println("dead heartbeat left: " + (DataStore.load("sitbs_watchdog", deadDog.getPkValue()) != null)
                + ", tax task status " + after.getString("taskstatus") + ", lock " + after.getString("lockuuid"));
    }

    /**
     * Builds one group of three dynamic fields, converts it into grid parameter containers and
     * prints each child column's key, container class and width.
     */
    private static void describeDynamicFields() {
        // The text field is limited to 80 characters, the amount has scale 4, and the combo gets
        // two default ComboItem entries; the group is keyed taxgroup.
        DynamicEntry group = DynamicEntry.GroupBuilder.createInstance().addItems(
                DynamicEntry.TextFieldBuilder.createInstance().setMaxLength(80).setKey("remark").setName("备注").build(),
                DynamicEntry.AmountBuilder.createInstance().setScale(4).setKey("taxamount").setName("应纳税额").build(),
                DynamicEntry.ComboBuilder.createInstance().setItems(Arrays.asList(new ComboItem(), new ComboItem()))
                        .setKey("taxtype").setName("计税类型").build())
                .setKey("taxgroup").setName("计税结果").build();
        // The factory is given an empty entity metadata and feature set; the cast holds because
        // the entry passed is a group.
        GroupParamContainer container = (GroupParamContainer) ContainerFactory
                .createInstance(new EntityMetadata(), new Features(), group).createEntryParamContainer();
        for (EntryParamContainer child : container.getChildren()) {
            System.out.println("grid column in " + container.getKey() + ": " + child.getKey() + " "
                    + child.getClass().getSimpleName() + " width " + child.getWidth());
        }
    }

    /** The scheduler runs a plan task over its records; a save bound to CombFieldOp refuses a bad combo value. */
    private static void runPlanTaskAndOperation() {
        // The lookup chain runs from sch_task.schedule to sitbs_schplancfg.schedule, whose use
        // object names the bill entity sitbs_planbill and its field schplancfg that links bills
        // back to the config.
        DataStore.register("sch_task", new TextProp("schedule"));
        DataStore.register("sitbs_schuseobj", new TextProp("entity"), new TextProp("fieldkey"));
        DataStore.register("sitbs_schplancfg", new TextProp("schedule"), new BasedataProp("useobj", "sitbs_schuseobj"));
        // paytype is a combo with the values 1 and 2, and CombFieldOp is bound to the save
        // operation of sitbs_planbill.
        DataStore.register("sitbs_planbill", new TextProp("name"), new BasedataProp("schplancfg", "sitbs_schplancfg"),
                new ComboProp("paytype", "1", "2")).bindOperationPlugIn("save", CombFieldOp.class);
        Object useObjId = DataStore.seed("sitbs_schuseobj", "entity", "sitbs_planbill", "fieldkey", "schplancfg").getPkValue();
        Object planCfgId = DataStore.seed("sitbs_schplancfg", "schedule", "schedule-1", "useobj", useObjId).getPkValue();
        // Two bills reference the plan config; bill-3 below is created only after the task has
        // run.
        DataStore.seed("sitbs_planbill", "name", "bill-1", "schplancfg", planCfgId);
        DataStore.seed("sitbs_planbill", "name", "bill-2", "schplancfg", planCfgId);
        PlanBillTask task = new PlanBillTask();
        // The task id is the key of a sch_task row whose schedule, schedule-1, is the same text
        // stored on the plan config.
        task.setTaskId(String.valueOf(DataStore.seed("sch_task", "schedule", "schedule-1").getPkValue()));
        task.execute(RequestContext.get(), new HashMap<>());

        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject("sitbs_planbill");
        bill.set("name", "bill-3");
        // 9 is not one of the combo's values 1 and 2.
        bill.set("paytype", "9");
        OperationResult result = OperationServiceHelper.executeOperate("save", "sitbs_planbill",
                new DynamicObject[]{bill}, OperateOption.create());
        // Each error or validation message from the save is printed; an empty list prints nothing.
        result.getAllErrorOrValidateInfo().forEach(info -> System.out.println("save refused: " + info.getMessage()));
    }

    /** A caller's plan task: the default filter, and each record's name printed. */
    private static class PlanBillTask extends SITBizAbstractTask {

        /**
         * Returns null for every config id and custom parameter map.
         */
        @Override
        protected QFilter buildBizQFilter(RequestContext requestContext, Map<String, Object> customParams, long schCfgId) {
            return null;
        }

        /**
         * Loads the bill by bizId from the entity getUseEntityCode names and prints its name; a
         * missing row would make getString throw NullPointerException.
         */
        @Override
        protected void executeBiz(RequestContext requestContext, Map<String, Object> customParams, Object bizId) {
            System.out.println("plan task handled: "
                    + BusinessDataServiceHelper.loadSingle(bizId, getUseEntityCode()).getString("name"));
        }
    }

    /** Another application finds the SDK service by its interface: it rounds a value and loads a standard. */
    private static void callSdkService() {
        // The item has scale 2 and dataround 4 and is referenced from the dimension set's item
        // row.
        DynamicObject item = DataStore.seed("sitbs_insuranceitem", "name", "养老保险单位比例", "scale", 2, "dataround", 4);
        // The dimension set gets one item row giving that item a ratio value of 0.16.
        DynamicObject dimRs = new DynamicObject(EntityMetadataCache.getDataEntityType("sitbs_stddimrs"));
        DynamicObject itemRow = dimRs.getDynamicObjectCollection("itementryentity").addNew();
        itemRow.set("insuritem", item);
        itemRow.set("itemvaltype", "ratio");
        itemRow.set("ratio", "0.16");
        // The dimension set is saved before its key is placed in the standard's mulstddimrs row.
        DataStore.save(dimRs);
        DynamicObject std = new DynamicObject(EntityMetadataCache.getDataEntityType("sitbs_sinsurstd"));
        DynamicObject stdEntry = std.getDynamicObjectCollection("stdentryentity").addNew();
        // Insurance type 7 gets one multi-select row pointing at the saved dimension set.
        stdEntry.set("insurtype", 7L);
        stdEntry.getDynamicObjectCollection("mulstddimrs").addNew().set("fbasedataid", dimRs.getPkValue());
        DataStore.save(std);

        // The service is found only by its interface through ServiceFactory.
        ISitbpCommonService service = (ISitbpCommonService) ServiceFactory.getService(ISitbpCommonService.class);
        System.out.println("1234.56 rounded half up to yuan: " + service.getBigDecimalValue(new BigDecimal("1234.56"), "3"));
        // The standard's key, read after saving, is both the requested id and the key into the
        // returned map.
        Long stdVId = (Long) std.getPkValue();
        // Walks standard to insurance types to dimension rows to item DTOs and prints each item's
        // name and value.
        service.getStdInfoAndStdDim(Collections.singletonList(stdVId)).get(stdVId).getStdInsurTypeResultInfoDTOS()
                .forEach(insurType -> insurType.getStdDimRsInfos().forEach(row -> row.getStdInsuranceItemDTOs()
                        .forEach(dto -> System.out.println("standard item: " + dto.getInsuranceItemName() + " = "
                                + dto.getValue()))));
    }

    /**
     * Seeds an app, a form in it, a permission item granted to user 1 in org 100, a view scheme
     * with its org structure, and a data rule, then prints three permission lookups.
     */
    private static void showPermissions() {
        String appId = "APP0001";
        // The app has id APP0001 and number sitdemo: the permission rows use the id, while
        // getPermOrgsOpt and getAuthorizedDataRuleQFilter are called with the number.
        DataStore.seed("bos_devportal_bizapp", "id", appId, "number", "sitdemo");
        DataStore.seed("bos_formmeta", "id", "F1", "number", "sitbs_demofile", "bizappid", appId);
        DataStore.seed("perm_userperm", "user", 1L, "bizapp", appId, "entity", "sitbs_demofile",
                "permitem", "47150e89000000ac", "org", 100L);
        // View scheme 1011, numbered 11, places org 100 in that view's structure.
        DataStore.seed("bos_org_viewschema", "id", 1011L, "number", "11");
        DataStore.seed("bos_org_structure", "view", 1011L, "org", 100L);
        // The data rule compares taxunit with in against 5,6 for the same user, app, entity and
        // permission item as the grant above.
        DataStore.seed("hrcs_datarule", "user", 1L, "bizapp", appId, "entity", "sitbs_demofile",
                "permitem", "47150e89000000ac", "field", "taxunit", "compare", "in", "value", "5,6");
        // hasPerm takes user id 1 explicitly; the other two lookups take no user.
        System.out.println("view permission: "
                + SITPermissionServiceHelper.hasPerm(1L, "sitbs_demofile", "47150e89000000ac"));
        System.out.println("permitted orgs: "
                + SITPermissionServiceHelper.getPermOrgsOpt("sitdemo", "sitbs_demofile", "47150e89000000ac"));
        System.out.println("data rule: "
                + SITPermissionServiceHelper.getAuthorizedDataRuleQFilter("sitdemo", "sitbs_demofile", "47150e89000000ac"));
    }

    /** History versions, the modify check, the data mutex, a download link and the encryption check. */
    private static void historyLocksAndLinks() {
        // All four properties are text, so boid and iscurrentversion are held as strings in this
        // type.
        DataStore.register("sitbs_taxrate", new TextProp("name"), new TextProp("boid"), new TextProp("iscurrentversion"),
                new TextProp("datastatus"));
        DynamicObject rate = new DynamicObject(EntityMetadataCache.getDataEntityType("sitbs_taxrate"));
        rate.set("name", "rate 2024");
        // saveTimeVersion with true returns a result whose first version's boid keys the mutex
        // calls below.
        long boId = BaseDataHisHelper.saveTimeVersion(new DynamicObject[]{rate}, true).getData().getVersions().get(0)
                .getLong("boid");
        // The current version is loaded by the history current-version filter and then renamed
        // before the modify check.
        DynamicObject current = new HRBaseServiceHelper("sitbs_taxrate").loadOne(BaseDataHisHelper.getHisCurrFilter());
        System.out.println("current version: " + current.getString("name") + ", select: "
                + BaseDataHisHelper.getSelectProperties("sitbs_taxrate"));
        current.set("name", "rate 2025");
        // The check is given the renamed row and the name field, and its result's values are
        // printed.
        System.out.println("modify check: " + ModifyNotAllowedHelper.checkFieldNotAllowedModify(
                Collections.singletonList(current), Collections.singletonList("name")).values());
        // Require and release use the same entity, boid text and modify operation; string
        // concatenation evaluates left to right, so require runs before release.
        System.out.println("mutex: " + MutexServiceHelper.require("sitbs_taxrate", String.valueOf(boId), "modify")
                .isSuccess() + ", released " + MutexServiceHelper.release("sitbs_taxrate", String.valueOf(boId), "modify")
                .isSuccess());
        // bos_exportlog gets a code rule with prefix EXP and serial length 4 before the URL is
        // built.
        DataStore.seed("bos_coderule", "bizobject", "bos_exportlog", "prefix", "EXP", "seriallength", 4);
        System.out.println("download: " + SITURLHelper.getSafeUrl("sitbs", "sitbs_taxrate",
                "https://host/app/customapp/sitbs/path=/homedir/1/tmp/rates.xlsx"));
        // One encrypted field row, table t_itc_taxperson and field fmobile, is seeded before
        // checkEncryptFields runs.
        DataStore.seed("bos_privacy_encryptfield", "tablename", "t_itc_taxperson", "fieldname", "fmobile");
        BaseResult<Set<String>> encrypted = TaxDataUpgradeHelper.checkEncryptFields();
        System.out.println("encrypted: " + encrypted.getMessage() + " " + encrypted.getData());
    }

    /**
     * 社保档案列表：列与排序、引用字段的组织权限过滤、选择过滤条件、操作日志、多行表头导出及单元格样式
     */
    private static void runSinsurFileListPage() {
        // The file's main org is org, viewed through scheme 15, the same number seeded below for
        // view 1015; files refer to standards through sinsurstd.
        DataStore.register("hcsi_sinsurfile", new TextProp("number"), new MainOrgProp("org", "bos_org",
                new OrgViewSchemeProp("15")), new BasedataProp("sinsurstd", "hcsi_sinsurstd")).setMainOrg("org");
        // Standards are permission-controlled on the org dimension through their org property.
        DataStore.register("hcsi_sinsurstd", new TextProp("name"), new TextProp("enable"),
                new BasedataProp("org", "bos_org")).setPermissionControlType(
                        new PermissionControlType(true, "DIM_ORG", "org", null));
        // The same JSON is registered as list metadata and parsed into the BillList below, so both
        // see the same six columns and one group.
        FormMetadataCache.registerListMeta("hcsi_sinsurfile", SINSUR_LIST);
        // User 1's config for the list stores visible 10 for employee.name.
        DataStore.seed("bos_user_config", "user", 1L, "key", "hcsi_sinsurfile",
                "setting", "[{'listFieldKey':'employee.name','visible':10}]");
        ListPageHelper.getColumnEntitiesOf("hcsi_sinsurfile").forEach(column -> System.out.println(
                "list column: " + column.getListFieldKey() + " " + column.getListFieldName() + " " + column.getDataType()));
        // In the JSON, number has columnOrder with ASC and startdate with DESC.
        System.out.println("list order: " + ListPageHelper.getOrderFromMetaCfg("hcsi_sinsurfile"));

        // App hcsi gets the id the permission row uses; the list parameter below names the app
        // hcsi.
        DataStore.seed("bos_devportal_bizapp", "id", "2E1YKJ0GQW4S", "number", "hcsi");
        DataStore.seed("perm_userperm", "user", 1L, "bizapp", "2E1YKJ0GQW4S", "entity", "hcsi_sinsurfile",
                "permitem", "47150e89000000ac", "org", 100L);
        // View 1015, numbered 15, contains org 100.
        DataStore.seed("bos_org_viewschema", "id", 1015L, "number", "15");
        DataStore.seed("bos_org_structure", "view", 1015L, "org", 100L);
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("hcsi_sinsurfile");
        parameter.setAppId("hcsi");
        parameter.setCheckRightAppId("hcsi");
        // The list control is rebuilt from the JSON and bound to a new list view over the
        // parameter, giving setQFilters and the log and export calls a view.
        BillList billList = (BillList) ControlTypes.fromJsonString(SINSUR_LIST);
        billList.setView(new ListView(parameter));
        List<QFilter> filters = new ArrayList<>();
        // setQFilters adds its filters for hcsi_sinsurstd into the list passed in, which starts
        // empty.
        FilterContainerListHelper.setQFilters(billList, filters, "hcsi_sinsurstd");
        System.out.println("lookup filters of the standard: " + filters);

        // The field filter for sinsurstd on files requires enable 1 and org in 100, with org 100
        // given as the string 100.
        EntityMetadataCache.registerBaseDataFieldFilterMeta("hcsi_sinsurfile", "sinsurstd", new FilterCondition()
                .addFilter("enable", "=", "1").addFilter("org", "in", Collections.singletonList("100")));
        DataStore.seed("bos_org", "id", 100L, "name", "深圳公司");
        // Both standards belong to org 100 and differ only in enable, so the enable condition is
        // what separates them in the selector query.
        DataStore.seed("hcsi_sinsurstd", "name", "深圳标准", "enable", "1", "org", 100L);
        DataStore.seed("hcsi_sinsurstd", "name", "停用标准", "enable", "0", "org", 100L);
        // The filter is built from the field filter metadata and applied to a plain query of
        // standard names.
        QFilter selectorFilter = FormHelper.getF7BdCondQFilterByPropName("hcsi_sinsurfile", "sinsurstd");
        new HRBaseServiceHelper("hcsi_sinsurstd").queryOriginalCollection("name", selectorFilter.toArray())
                .forEach(row -> System.out.println("selectable standard: " + row.getString("name")));

        // Two messages are logged under the one view with one operation name.
        SITLogServiceHelper.addLogBatch(billList.getView(), "导出", Arrays.asList("导出档案 A", "导出档案 B"));
        // find is called on the log entity with two nulls and -1; the printed size counts every
        // row returned.
        System.out.println("operation logs: " + DataStore.find(LogServiceHelper.LOG_ENTITY, null, null, -1).size());

        Map<String, Object> exportParam = new HashMap<>();
        exportParam.put("sheetInfos", Collections.singletonMap("社保档案", billList));
        // The generator is keyed multiHeadBillList and given one sheet name mapped to the bill
        // list.
        WorkbookInfo workbookInfo = WorkbookInfoGenerator.generateWith("multiHeadBillList", exportParam);
        // Only the first sheet's header cells are printed, each with its row, column and spans.
        for (HeadCellInfo cell : workbookInfo.getSheetInfoList().get(0).getHeadCellBar().getHeadCellInfos()) {
            System.out.println("header cell " + cell.getDefaultDesc() + " at " + cell.getRowNum() + "," + cell.getColNum()
                    + " spans " + cell.getRowSpan() + "x" + cell.getColSpan());
        }

        Workbook workbook = new HSSFWorkbook();
        // The body style is built from a THIN border setting, with customParam passed as the third
        // argument.
        CellStyle bodyStyle = CellStyleFactory.generateCellStyle(workbook, Collections.singletonMap("border", "THIN"),
                "customParam");
        // The head style clones the body style with a bold font setting added; the print reads its
        // top border and its font's bold flag.
        CellStyle headStyle = CellStyleFactory.cloneCellStyle(workbook, bodyStyle, Collections.singletonMap("font",
                Collections.singletonMap("bold", true)));
        System.out.println("header style: border " + headStyle.getBorderTop() + ", bold "
                + workbook.getFontAt(headStyle.getFontIndexAsInt()).getBold());
    }

    /**
     * Declares the watchdog heartbeat type with its modify time and the template type whose
     * entries main reads; main calls this before anything else.
     */
    private static void registerTypes() {
        DataStore.register("sitbs_watchdog", new DateProp("modifytime"));
        // The entry's three text properties are the ones main prints for each watched object.
        EntryType watchEntry = new EntryType("entryentity");
        watchEntry.addProperty(new TextProp("objectentity"));
        watchEntry.addProperty(new TextProp("relprop"));
        watchEntry.addProperty(new TextProp("dealploy"));
        DataStore.register("sitbs_watchdogtpl", new TextProp("number"), new TextProp("status"),
                new TextProp("enable"), new EntryProp("entryentity", watchEntry));
    }
}
