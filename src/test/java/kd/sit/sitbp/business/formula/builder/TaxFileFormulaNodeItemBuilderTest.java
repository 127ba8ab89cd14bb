/*
 * Tests the tax-file formula builder on a small in-memory model: a tax file that references an
 * employee, a basic-data row that points at both, and a query entity that joins the two. setUp
 * registers these entities, seeds one employee and one file, and wraps the basic data into the
 * single calculation unit u1. The tests check the editor tree built from the query entity's
 * selected fields. They also check the values that queryCalElements and resolveParams place under
 * item keys of the form TF_ entity $ field.
 */
package kd.sit.sitbp.business.formula.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.store.DataStore;
import kd.hr.hbp.business.service.formula.cal.vo.CalAllParamVO;
import kd.hr.hbp.business.service.formula.cal.vo.CalItemVO;
import kd.hr.hbp.business.service.formula.entity.item.CalItem;
import kd.hr.hbp.business.service.formula.entity.item.TreeNodeItem;
import kd.hr.hbp.business.service.formula.enums.DataTypeEnum;
import kd.sit.sitbp.common.entity.CurrencyEntity;
import kd.sit.sitbp.common.model.TaxCalContext;
import kd.sit.sitbp.common.model.TaxCalUnit;
import kd.sit.sitbp.common.model.algo.TaxDataDynObjWrapper;

class TaxFileFormulaNodeItemBuilderTest {

    private final TaxFileFormulaNodeItemBuilder builder = new TaxFileFormulaNodeItemBuilder();

    private final TaxCalContext context = new TaxCalContext("itc", new CurrencyEntity(1L));

    private TaxCalUnit unit;

    @BeforeEach
    void setUp() {
        DataStore.reset();
        MainEntityType taxFile = DataStore.register("itc_taxfile", new TextProp("number"),
                new BasedataProp("employee", "iit_employee"));
        MainEntityType employee = DataStore.register("iit_employee", new BigIntProp("id"), new BigIntProp("boid"),
                new TextProp("name"), new DateProp("birthday"));
        DataStore.register("itc_taxdatabasic", new BasedataProp("taxfile", "itc_taxfile"),
                new BasedataProp("employee", "iit_employee"));
        // The two selected fields of the query entity, with their captions, are what the editor
        // tree lists.
        EntityMetadataCache.register(new QueryEntityType("itc_taxcalformulaquery", taxFile).join(employee)
                .select("itc_taxfile.number", "档案编号").select("iit_employee.birthday", "出生日期"));
        Object employeeId = DataStore.seed("iit_employee", "boid", 7L, "name", "张三").getPkValue();
        // The boid of the file, 501, is the id the unit is created with below.
        Object fileId = DataStore.seed("itc_taxfile", "boid", 501L, "number", "F001", "employee", employeeId)
                .getPkValue();
        DynamicObject basicData = DataStore.seed("itc_taxdatabasic", "taxfile", fileId, "employee", employeeId);
        TaxDataDynObjWrapper taxData = new TaxDataDynObjWrapper(
                new DynamicObject(EntityMetadataCache.getDataEntityType("itc_taxdata")));
        taxData.setBasicData(basicData);
        // 501 matches the boid of the file, and 10 is the value later passed in the category
        // position of rootWithAllNode and resolveParams.
        unit = new TaxCalUnit(501L, 10L, taxData);
        context.getCalUnitMap().put("u1", unit);
    }

    @Test
    void editorTreeHoldsTheTaxFileFieldsUnderBasicInfoAndJoinedFieldsUnderTheirEntity() {
        List<TreeNodeItem> nodes = builder.rootWithAllNode(1L, "itc", 10L, Collections.emptyMap());

        // Tax-file fields sit under the BND node of the TF root, and joined entity fields sit
        // under their own TF_iit_employee node; dots in a field path become $.
        assertEquals(Arrays.asList("TF", "BND", "TF_itc_taxfile$number", "TF_iit_employee", "TF_iit_employee$birthday"),
                nodes.stream().map(TreeNodeItem::getId).collect(Collectors.toList()));
        assertEquals(Arrays.asList("TFBS", "TF", "BND", "TF", "TF_iit_employee"),
                nodes.stream().map(TreeNodeItem::getParentId).collect(Collectors.toList()));
        // Data types follow the properties: the text number is STRING and the birthday is DATE.
        assertEquals(DataTypeEnum.STRING, ((CalItem) nodes.get(2)).getDataType());
        assertEquals(DataTypeEnum.DATE, ((CalItem) nodes.get(4)).getDataType());
        Map<String, CalItemVO> items = new HashMap<>();
        // genCalItemVO keys the item the same way as the tree node.
        builder.genCalItemVO(null, Collections.singleton("iit_employee.birthday"), items, context);
        assertEquals(DataTypeEnum.DATE, items.get("TF_iit_employee$birthday").getDataType());
    }

    @Test
    void taxFileAndEmployeeFieldValuesGoIntoTheParameterMap() {
        // employee.name is not among the query entity's selected fields, yet it still resolves.
        Map<String, Object> params = resolve("itc_taxfile.number", "iit_employee.name");

        assertEquals("F001", params.get("TF_itc_taxfile$number"));
        assertEquals("张三", params.get("TF_iit_employee$name"));
    }

    @Test
    void aBaseDataItemGetsTheReferencedRowWithItsBusinessId() {
        // Listing employee.name as a base-data convert prop makes the item resolve to the
        // referenced row instead of a plain value.
        context.getBaseDataConvertProps().add("employee.name");

        Map<String, Object> params = resolve("itc_taxfile.employee.name");

        DynamicObject employee = (DynamicObject) params.get("TF_itc_taxfile$employee$name");
        assertEquals("张三", employee.getString("name"));
        // The id of the row is the employee's boid, 7, not its primary key.
        assertEquals(7L, employee.getLong("id"));
    }

    /**
     * Runs both phases with no task: queryCalElements loads the data onto the units, then
     * resolveParams writes the values for unit u1 into parameter map p1.
     */
    private Map<String, Object> resolve(String... keys) {
        HashSet<String> items = new HashSet<>(Arrays.asList(keys));
        builder.queryCalElements(context, null, context.getCalUnitMap(), items);
        CalAllParamVO paramVO = new CalAllParamVO();
        paramVO.getParamIdToParamMap().put("p1", new HashMap<>());
        builder.resolveParams(paramVO, items, context, null, 10L, "p1", unit);
        return paramVO.getParamIdToParamMap().get("p1");
    }
}
