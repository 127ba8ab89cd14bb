/*
 * Tests PersonInfoServiceImpl through EmployeeService, which declares the key name read from the
 * field name. Employee 10 gets a current version (id 10, 张三) and a non-current one (id 11, 张小三)
 * valid from 2024-01-01 to 2024-02-29. That span is the same as history tax file 2, so each test
 * can tell which employee version a tax file, version id or date range resolves to.
 */
package kd.sit.sitbp.business.service;

import static java.util.Collections.singleton;
import static java.util.Collections.singletonList;
import static java.util.Collections.singletonMap;
import static kd.sit.sitbp.business.service.TaxFileFixture.context;
import static kd.sit.sitbp.business.service.TaxFileFixture.date;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.DataStore;
import kd.sit.sitbp.common.model.DateRange;

class PersonInfoServiceImplTest {

    private final EmployeeService service = new EmployeeService();

    private DynamicObject file;

    private DynamicObject hisFile;

    /** 个税人员10：当前姓名张三，1-2月的版本为张小三 */
    @BeforeEach
    void seed() {
        // seedFiles resets the store, so the employee rows must be seeded after it.
        DynamicObject[] files = TaxFileFixture.seedFiles();
        file = files[0];
        hisFile = files[1];
        DataStore.seed("iit_employee", "id", 10L, "boid", 10L, "iscurrentversion", true, "name", "张三");
        DataStore.seed("iit_employee", "id", 11L, "boid", 10L, "iscurrentversion", false, "name", "张小三",
                "bsed", date("2024-01-01"), "bsled", date("2024-02-29"));
    }

    @Test
    void findInfoAsksIitExceptOnAuditWhereTheFileGivesThePerson() {
        DynamicObject[] remote = service.findInfo(singletonMap(1L, file), context("save", null));
        assertEquals("张三", remote[0].getString("name"));
        // With opKey audit, the returned row carries the file's employee id 10 and the
        // percrenumber that only the tax file holds.
        DynamicObject[] audited = service.findInfo(singletonMap(1L, file), context("audit", null));
        assertEquals("10 张三 110101199001011234", audited[0].getString("id") + " " + audited[0].getString("name")
                + " " + audited[0].getString("percrenumber"));
    }

    @Test
    void keyInfoIsTheEmployeeVersionOfTheFile() {
        assertEquals(singletonMap("name", "张三"), service.findKeyInfoByFileBoId(file));
        // The history file covers January to February and resolves to version 11, while the
        // current file resolves to version 10.
        assertEquals(singletonMap("name", "张小三"), service.findKeyInfoByFileBoId(hisFile));
        // Over all of 2024 with the false flag the result is 张小三. A 2023 range matches neither
        // version and yields an empty map.
        assertEquals(singletonMap("name", "张小三"), service.findKeyInfoByFileBoId(1L, false,
                new DateRange(date("2024-01-01"), date("2024-12-31"))));
        // Version id 2 is the history tax file, so it maps to the employee version for that file's
        // period.
        assertEquals(singletonMap("name", "张小三"), service.findMapByVid(2L, singleton("name")));
        assertTrue(service.findKeyInfoByFileBoId(1L, false, new DateRange(date("2023-01-01"), date("2023-06-30"))).isEmpty());
    }

    @Test
    void gatheredValuesAreCreatedForEveryFileOfThePerson() {
        Map<Long, Map<String, Object>> values = new HashMap<>();
        // values starts empty and the last flag is true, so the call itself creates the map for
        // file 1.
        service.gatherInfoOf(values, singletonMap(1L, singletonList(file)), singletonMap("name", "name"), null, true);
        assertEquals("张三", values.get(1L).get("name"));
    }

    /** 调用方的人员信息服务 */
    private static class EmployeeService extends PersonInfoServiceImpl {

        EmployeeService() {
            super(singleton("name"), singletonMap("name", "name"));
        }
    }
}
