/*
 * Tests NonTimeSeqTaxFileInfoService through ContactService, a subclass bound to
 * itc_taxfilecontact that maps the declared key mobile to the field phone. Each test starts from
 * the tax files seeded by TaxFileFixture plus three contact versions that share boid 201. The
 * tests then check version lookup, saving through the bound operations, key-info gathering and
 * deletion against what DataStore holds.
 */
package kd.sit.sitbp.business.service;

import static java.util.Collections.singleton;
import static java.util.Collections.singletonList;
import static java.util.Collections.singletonMap;
import static kd.sit.sitbp.business.service.TaxFileFixture.context;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.google.common.collect.Sets;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class NonTimeSeqTaxFileInfoServiceTest {

    private static final String CONTACT = "itc_taxfilecontact";

    private final ContactService service = new ContactService();

    private DynamicObject file;

    private DynamicObject hisFile;

    /** 联系信息：当前版本201（无状态），历史版本202，作废的203 */
    @BeforeEach
    void seed() {
        // seedFiles resets the store, so it must run before the contact rows are seeded.
        DynamicObject[] files = TaxFileFixture.seedFiles();
        file = files[0];
        hisFile = files[1];
        DataStore.seed(CONTACT, "id", 201L, "boid", 201L, "taxfile", 1L, "iscurrentversion", true, "datastatus", "1",
                "phone", "138");
        DataStore.seed(CONTACT, "id", 202L, "boid", 201L, "taxfile", 1L, "iscurrentversion", false, "datastatus", "1",
                "status", "C", "phone", "137");
        // Row 203 differs from 202 only in datastatus and phone, so leaving it out of findInfo
        // depends on the datastatus value.
        DataStore.seed(CONTACT, "id", 203L, "boid", 201L, "taxfile", 1L, "iscurrentversion", false, "datastatus", "-1",
                "status", "C", "phone", "136");
    }

    @Test
    void findInfoGivesEveryVersionButInvalidOnes() {
        DynamicObject[] rows = service.findInfo(singletonMap(1L, file), context("save", null));
        // Current row 201 and history row 202 are both returned, so the lookup goes by tax file
        // across versions.
        assertEquals(Sets.newHashSet(201L, 202L), Arrays.stream(rows).map(row -> row.getLong("id")).collect(Collectors.toSet()));
    }

    @Test
    void operateSavesNewRowsOfHistoryFilesAndSkipsUnchangedRowsAfterAudit() {
        // Without this binding, save and saveafteraudit would run without the fixture plug-in and
        // its taxfile validator.
        TaxFileFixture.bindOperations(CONTACT);
        DynamicObject fresh = BusinessDataServiceHelper.newDynamicObject(CONTACT);
        fresh.set("taxfile", 1L);
        // A new row saved for the history file hisFile is stored with status A, the status option
        // that context sets.
        service.operate(singletonMap(1L, fresh), new DynamicObject[]{hisFile}, context("save", null));
        assertEquals("A", DataStore.load(CONTACT, fresh.getPkValue()).getString("status"));

        DynamicObject current = DataStore.load(CONTACT, 201L);
        // Saving the unchanged current row after audit leaves its status null, so nothing was
        // written. The same call after phone changes writes 131 and status A.
        service.operate(singletonMap(1L, current), new DynamicObject[]{file}, context("saveafteraudit", null));
        assertNull(DataStore.load(CONTACT, 201L).getString("status"));
        current.set("phone", "131");
        service.operate(singletonMap(1L, current), new DynamicObject[]{file}, context("saveafteraudit", null));
        assertEquals("131A", DataStore.load(CONTACT, 201L).getString("phone") + DataStore.load(CONTACT, 201L).getString("status"));
    }

    @Test
    void keyInfoIsTheCurrentRowAndTheLatestVersionAnEffectingHistoryRow() {
        // Key info for the history file still comes from current row 201 (phone 138). The latest
        // version is 202, since 203 is excluded.
        assertEquals(singletonMap("phone", "138"), service.findKeyInfoByFileBoId(hisFile));
        assertEquals(singletonMap(1L, 202L), service.findLatestVersionByFileBoIdsAndDate(singletonList(1L), null, null));
    }

    @Test
    void gatheredValuesReachEveryVersionOfTheFile() {
        Map<Long, Map<String, Object>> values = new HashMap<>();
        values.put(1L, new HashMap<>());
        values.put(2L, new HashMap<>());
        // File versions 1 and 2 are both listed under boid 1. The phone value read once is copied
        // into each version's map under the caller key mobile.
        service.gatherInfoOf(values, singletonMap(1L, Arrays.asList(file, hisFile)), singletonMap("mobile", "phone"),
                null, false);
        assertEquals("138", values.get(1L).get("mobile"));
        assertEquals("138", values.get(2L).get("mobile"));

        // The history file gives row 202. After 204 is seeded with the same shape, the count stays
        // 1, so only one row per file is picked.
        List<DynamicObject> att = service.findAttInfoByFile(singletonList(hisFile), Sets.newHashSet("id", "taxfile", "phone"));
        assertEquals(202L, att.get(0).getLong("id"));
        DataStore.seed(CONTACT, "id", 204L, "boid", 201L, "taxfile", 1L, "iscurrentversion", false, "datastatus", "1",
                "status", "C", "phone", "135");
        assertEquals(1, service.findAttInfoByFile(singletonList(hisFile), Sets.newHashSet("id", "taxfile", "phone")).size());
    }

    @Test
    void deleteRemovesEveryRowOfTheFiles() {
        service.deleteByFiles(singletonMap(1L, file));
        // A zero count by taxfile.id shows that all three versions were removed, including 203
        // with datastatus -1.
        assertEquals(0, new HRBaseServiceHelper(CONTACT).count(new QFilter("taxfile.id", "=", 1L)));
    }

    /** 调用方的业务对象：声明的 mobile 对应字段 phone */
    private static class ContactService extends NonTimeSeqTaxFileInfoService {

        ContactService() {
            // Uses the same mobile-to-phone mapping that gatheredValuesReachEveryVersionOfTheFile
            // passes to gatherInfoOf.
            super(singleton("mobile"), singletonMap("mobile", "phone"));
        }

        @Override
        public String entityNumber() {
            return CONTACT;
        }
    }
}
