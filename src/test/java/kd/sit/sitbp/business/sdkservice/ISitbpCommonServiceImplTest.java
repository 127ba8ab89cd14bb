/*
 * Tests the social insurance standard service from ServiceFactory: rounding by truncation type,
 * loading a standard with its dimension rows and item precision, and matching insurance files to a
 * row of their standard. seedStandard builds one standard version with boid 900 and insurance type
 * 7. It holds two dimension rows that differ in ratio (0.085 and 0.06) and household type (1 and
 * 2) and share labor relation type 501. dimension() creates the source entity, dimension field and
 * dimension. dimRow() saves a row with a ratio item, a half-up-to-yuan round item and both
 * dimension values.
 */
package kd.sit.sitbp.business.sdkservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.orm.store.DataStore;
import kd.bos.service.ServiceFactory;
import kd.sdk.sit.sitbp.business.internal.spi.ISitbpCommonService;
import kd.sdk.sit.sitbp.common.StdDimDTO;
import kd.sdk.sit.sitbp.common.StdInsuranceItemDTO;
import kd.sdk.sit.sitbp.common.StdResultInfoDTO;
import kd.sdk.sit.sitbp.common.StdResultInfoDTO.StdDimRsInfo;
import kd.sdk.sit.sitbp.common.StdResultInfoDTO.StdInsurTypeResultInfoDTO;
import kd.sit.sitbp.common.enums.TruncationEnum;

class ISitbpCommonServiceImplTest {

    private final ISitbpCommonService service = (ISitbpCommonService) ServiceFactory.getService(ISitbpCommonService.class);

    private DynamicObject household;

    private DynamicObject laborRel;

    private DynamicObject ratio;

    private DynamicObject round;

    /**
     * Primary key of the saved standard, used as every file's standard in the matching test.
     */
    private long stdVId;

    /**
     * 标准：维度为档案上的户籍类型（枚举）和人员企业关系上的用工关系类型（基础资料），两行
     */
    @BeforeEach
    void seedStandard() {
        DataStore.reset();
        household = dimension("hcsi_sinsurfile", "社保档案", "householdtype", StdDimDTO.FIELD_TYPE_ENUM, "户籍类型");
        laborRel = dimension("hsbs_empentrel", "人员企业关系", "laborreltype", "basedata", "用工关系类型");
        // The ratio item carries scale 2 and dataround 1; the round item has neither.
        ratio = DataStore.seed("sitbs_insuranceitem", "name", "单位比例", "group", 7L, "scale", 2, "dataround", 1);
        round = DataStore.seed("sitbs_insuranceitem", "name", "取舍方式", "group", 7L);
        DynamicObject std = new DynamicObject(EntityMetadataCache.getDataEntityType("sitbs_sinsurstd"));
        std.set("boid", 900L);
        DynamicObject stdEntry = std.getDynamicObjectCollection("stdentryentity").addNew();
        stdEntry.set("insurtype", 7L);
        // Row one pairs ratio 0.085 with household 1, and row two pairs 0.06 with household 2.
        stdEntry.getDynamicObjectCollection("mulstddimrs").addNew().set("fbasedataid", dimRow("0.085", "1"));
        stdEntry.getDynamicObjectCollection("mulstddimrs").addNew().set("fbasedataid", dimRow("0.06", "2"));
        DataStore.save(std);
        stdVId = (Long) std.getPkValue();
    }

    private static DynamicObject dimension(String srcEntity, String srcName, String field, String fieldType, String name) {
        DynamicObject src = DataStore.seed("bos_entityobject", "number", srcEntity, "name", srcName);
        DynamicObject dimField = DataStore.seed("sitbs_sidimfield", "number", field, "srcentity", src);
        return DataStore.seed("sitbs_sinsurstddim", "name", name, "fieldtype", fieldType, "sidimfield", dimField,
                "srcentity", src);
    }

    private Object dimRow(String ratioVal, String householdVal) {
        DynamicObject dimRs = new DynamicObject(EntityMetadataCache.getDataEntityType("sitbs_stddimrs"));
        DynamicObject item = dimRs.getDynamicObjectCollection("itementryentity").addNew();
        item.set("insuritem", ratio);
        item.set("itemvaltype", "ratio");
        item.set("ratio", ratioVal);
        item = dimRs.getDynamicObjectCollection("itementryentity").addNew();
        item.set("insuritem", round);
        item.set("itemvaltype", StdInsuranceItemDTO.VAL_TYPE_ROUND);
        item.set("roundtype", TruncationEnum.HALF_UP_TO_YUAN.getCode());
        DynamicObject dim = dimRs.getDynamicObjectCollection("dimentryentity").addNew();
        dim.set("sinsurstddim", household);
        dim.set("enum", householdVal);
        dim = dimRs.getDynamicObjectCollection("dimentryentity").addNew();
        dim.set("sinsurstddim", laborRel);
        // 501 is the labor relation type that a file's employee relation must carry to match.
        dim.set("basedata", 501L);
        DataStore.save(dimRs);
        return dimRs.getPkValue();
    }

    private static long file(long employeeId, String householdType) {
        // A fresh boid per file keeps files apart; each is on assignment 21.
        return (Long) DataStore.seed("hcsi_sinsurfile", "boid", DataStore.genId(), "employee", employeeId,
                "assignment", 21L, "householdtype", householdType).getPkValue();
    }

    @Test
    void roundsUpDownAndHalfUpByTheNamedType() {
        BigDecimal value = new BigDecimal("12.34");
        // 12.34 becomes 13 up to yuan, 12 down to yuan and 12.3 half up to jiao, while an unknown
        // code returns the value unchanged.
        assertEquals(new BigDecimal("13"), service.getBigDecimalValue(value, TruncationEnum.UP_TO_YUAN.getCode()));
        assertEquals(new BigDecimal("12"), service.getBigDecimalValue(value, TruncationEnum.DOWN_TO_YUAN.getCode()));
        assertEquals(new BigDecimal("12.3"), service.getBigDecimalValue(value, TruncationEnum.HALF_UP_TO_JIAO.getCode()));
        assertEquals(value, service.getBigDecimalValue(value, "unknown"));
    }

    @Test
    void aFileGetsTheItemsOfTheRowItsDimensionsMatchOrClearedItemsNamingTheDimensions() {
        // Only employee 11 has a relation, with type 501, in force on 2024-06-15.
        DataStore.seed("hsbs_empentrel", "employee", 11L, "laborreltype", 501L,
                "startdate", Date.valueOf("2024-01-01"), "enddate", Date.valueOf("2999-12-31"));
        // matching (household 2, employee 11) fits row two. matchingNone's household 3 fits no
        // row. withoutRelation has household 2, but employee 12 has no relation.
        long matching = file(11L, "2");
        long matchingNone = file(11L, "3");
        long withoutRelation = file(12L, "2");
        Map<Long, Long> fileAndStd = new HashMap<>();
        fileAndStd.put(matching, stdVId);
        fileAndStd.put(matchingNone, stdVId);
        fileAndStd.put(withoutRelation, stdVId);

        Map<Long, Map<Long, StdInsuranceItemDTO>> items = service.querySinsurFileRefStandardItem(fileAndStd,
                Date.valueOf("2024-06-15"));

        Long ratioId = (Long) ratio.getPkValue();
        Long roundId = (Long) round.getPkValue();
        // matching takes row two's ratio of 0.06, with no error.
        assertEquals(new BigDecimal("0.06"), items.get(matching).get(ratioId).getValue());
        assertNull(items.get(matching).get(ratioId).getErrMsg());
        // The message names both source entities and both dimensions, in dimension order.
        String error = "档案缺少社保档案、人员企业关系中的标准维度户籍类型、用工关系类型的值。";
        for (Long unmatched : new Long[]{matchingNone, withoutRelation}) {
            assertNull(items.get(unmatched).get(ratioId).getValue());
            assertEquals(error, items.get(unmatched).get(ratioId).getErrMsg());
            // Unmatched files still get the round item with its round type, while the ratio value
            // is null.
            assertEquals(TruncationEnum.HALF_UP_TO_YUAN.getCode(), items.get(unmatched).get(roundId).getRoundType());
        }
    }

    @Test
    void loadsAStandardWithItsRowsDimensionsAndItemPrecision() {
        StdResultInfoDTO std = service.getStdInfoAndStdDim(Collections.singletonList(stdVId)).get(stdVId);

        assertEquals(900L, std.getStdBoId());
        StdInsurTypeResultInfoDTO insurType = std.getStdInsurTypeResultInfoDTOS().get(0);
        assertEquals(7L, insurType.getInsurTypeId());
        assertEquals(2, insurType.getStdDimRsInfos().size());
        assertEquals(Arrays.asList(household.getPkValue(), laborRel.getPkValue()), insurType.getStdDimIds());
        StdDimRsInfo firstRow = insurType.getStdDimRsInfos().get(0);
        List<StdInsuranceItemDTO> rowItems = firstRow.getStdInsuranceItemDTOs();
        // Row one's 0.085 comes back as 0.08, alongside the item's scale 2 and dataround 1.
        assertEquals(new BigDecimal("0.08"), rowItems.get(0).getValue());
        assertEquals(2, rowItems.get(0).getScale());
        assertEquals(1, rowItems.get(0).getDataRound());
        // The enum dimension value comes back as a string and the basedata one as a Long id, and
        // the basedata dimension reports its source entity.
        assertEquals("1", firstRow.getStdDimDTOs().get(0).obtainVal());
        assertEquals(Long.valueOf(501L), firstRow.getStdDimDTOs().get(1).obtainVal());
        assertEquals("hsbs_empentrel", firstRow.getStdDimDTOs().get(1).getEntityNumber());
    }

    @Test
    void rowsAfterARowOfOnlyRoundTypesAreStillLoaded() {
        // A row holding only a round item and no dimension entries goes first.
        DynamicObject roundOnly = new DynamicObject(EntityMetadataCache.getDataEntityType("sitbs_stddimrs"));
        DynamicObject item = roundOnly.getDynamicObjectCollection("itementryentity").addNew();
        item.set("insuritem", round);
        item.set("itemvaltype", StdInsuranceItemDTO.VAL_TYPE_ROUND);
        DataStore.save(roundOnly);
        DynamicObject std = new DynamicObject(EntityMetadataCache.getDataEntityType("sitbs_sinsurstd"));
        DynamicObject stdEntry = std.getDynamicObjectCollection("stdentryentity").addNew();
        stdEntry.getDynamicObjectCollection("mulstddimrs").addNew().set("fbasedataid", roundOnly.getPkValue());
        stdEntry.getDynamicObjectCollection("mulstddimrs").addNew().set("fbasedataid", dimRow("0.06", "2"));
        DataStore.save(std);

        StdInsurTypeResultInfoDTO insurType = service.getStdInfoAndStdDim(Collections.singletonList((Long) std.getPkValue()))
                .get(std.getPkValue()).getStdInsurTypeResultInfoDTOS().get(0);
        // Both rows load, and the dimension ids still match the second row, since the first has
        // none.
        assertEquals(2, insurType.getStdDimRsInfos().size());
        assertEquals("2", insurType.getStdDimRsInfos().get(1).getStdDimDTOs().get(0).obtainVal());
        assertEquals(Arrays.asList(household.getPkValue(), laborRel.getPkValue()), insurType.getStdDimIds());
    }

    @Test
    void aFailedStandardLookUpBecomesABusinessException() {
        // A null id list fails, and the failure surfaces as KDBizException.
        assertThrows(KDBizException.class, () -> service.getStdInfoAndStdDim(null));
    }
}
