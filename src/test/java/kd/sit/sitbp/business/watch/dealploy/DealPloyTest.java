/*
 * Tests the three unlock policies that ISvcDaemonDealPloy.genSvcDaemonDealPloy returns by name:
 * deleting lock rows, resetting registered fields and clearing registered fields. Each test seeds
 * rows of a lock entity holding a business key, the uuid of the holding operation, a state, a note
 * and a watchdog reference. It then calls unlock with the entity, the uuid field and value, a key
 * field with its keys, and optional common and per-key values. Finally it reloads the rows to
 * check the outcome.
 */
package kd.sit.sitbp.business.watch.dealploy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.google.common.collect.ImmutableMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.store.DataStore;
import kd.sit.sitbp.business.watch.lock.SitSvcDaemonLockClear;
import kd.sit.sitbp.business.watch.lock.SitSvcDaemonLockUpdate;
import kd.sit.sitbp.common.api.ISvcDaemonDealPloy;

class DealPloyTest {

    /**
     * Registers the lock entity's fields, then seeds one row in state busy with note kept, held by
     * operateUuid and referencing watchdog 9.
     */
    private static DynamicObject seed(String entity, String bizKey, String operateUuid) {
        DataStore.register(entity, new TextProp("bizkey"), new TextProp("lockuuid"), new TextProp("state"),
                new TextProp("note"), new BasedataProp("watchdog", "sitbs_watchdog"));
        return DataStore.seed(entity, "bizkey", bizKey, "lockuuid", operateUuid, "state", "busy", "note", "kept",
                "watchdog", 9L);
    }

    /**
     * Reads the row back from the store; a deleted row is expected to reload as null.
     */
    private static DynamicObject reload(DynamicObject row) {
        return DataStore.load(row.getDynamicObjectType().getName(), row.getPkValue());
    }

    @Test
    void policiesAreFoundByName() {
        assertSame(DeleteDataDealPloy.class, ISvcDaemonDealPloy.genSvcDaemonDealPloy("deletedata").getClass());
        assertSame(UpdateFieldDealPloy.class, ISvcDaemonDealPloy.genSvcDaemonDealPloy("updatefield").getClass());
        assertSame(ClearFieldDealPloy.class, ISvcDaemonDealPloy.genSvcDaemonDealPloy("clearfield").getClass());
        // An unknown policy name gives null.
        assertNull(ISvcDaemonDealPloy.genSvcDaemonDealPloy("keepdata"));
    }

    @Test
    void deleteUnlockRemovesTheOperationsRowsOfTheKeysOrAllOfThem() {
        DynamicObject a = seed("sitbs_insertlock", "a", "op-1");
        DynamicObject b = seed("sitbs_insertlock", "b", "op-1");
        DynamicObject c = seed("sitbs_insertlock", "c", "op-2");
        ISvcDaemonDealPloy ploy = ISvcDaemonDealPloy.genSvcDaemonDealPloy("deletedata");

        // Only the row of key a held by op-1 is deleted.
        ploy.unlock("sitbs_insertlock", "lockuuid", "op-1", "bizkey", Collections.singleton("a"), null, null);
        assertNull(reload(a));
        assertNotNull(reload(b));
        // With no key field and no keys, every op-1 row is deleted, while op-2's row stays.
        ploy.unlock("sitbs_insertlock", "lockuuid", "op-1", null, null, null, null);
        assertNull(reload(b));
        assertNotNull(reload(c));
    }

    @Test
    void updateUnlockResetsRegisteredFieldsUnderTheCallersValues() {
        // Registers free as the reset value of state for this entity; unlock applies it to the
        // released rows.
        SitSvcDaemonLockUpdate.registerUpdateField("sitbs_updatelock", ImmutableMap.of("state", "free"));
        DynamicObject x = seed("sitbs_updatelock", "x", "op-1");
        DynamicObject y = seed("sitbs_updatelock", "y", "op-1");
        DynamicObject z = seed("sitbs_updatelock", "z", "op-2");
        Map<String, Object> common = new HashMap<>();
        common.put("note", "done");

        // The common values go to every released op-1 row. The per-key map for y overrides the
        // registered state, so y ends up checked while x gets free.
        ISvcDaemonDealPloy.genSvcDaemonDealPloy("updatefield").unlock("sitbs_updatelock", "lockuuid", "op-1", "bizkey",
                null, common, ImmutableMap.of("y", ImmutableMap.of("state", "checked")));
        DynamicObject row = reload(x);
        // Release clears the uuid and the watchdog reference; z, held by op-2, keeps its uuid.
        assertNull(row.getString("lockuuid"));
        assertNull(row.getString("watchdog_id"));
        assertEquals("free", row.getString("state"));
        assertEquals("done", row.getString("note"));
        assertEquals("checked", reload(y).getString("state"));
        assertEquals("op-2", reload(z).getString("lockuuid"));
    }

    @Test
    void clearUnlockEmptiesTheRegisteredFieldsAndTheMarkers() {
        // Only note is registered for clearing, so state stays busy.
        SitSvcDaemonLockClear.registerClearField("sitbs_clearlock", "note");
        DynamicObject row = seed("sitbs_clearlock", "x", "op-1");

        // The key field here is id, so the keys are primary key values.
        ISvcDaemonDealPloy.genSvcDaemonDealPloy("clearfield").unlock("sitbs_clearlock", "lockuuid", "op-1", "id",
                Collections.singleton(row.getPkValue()), null, null);
        row = reload(row);
        assertNull(row.getString("lockuuid"));
        assertNull(row.getString("watchdog_id"));
        assertNull(row.getString("note"));
        assertEquals("busy", row.getString("state"));
    }
}
