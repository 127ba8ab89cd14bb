/*
 * Tests the row-based lock of BaseSvcDaemonLock through a subclass of SitSvcDaemonLockInsert. lock
 * writes one row per business key with the operation's uuid, the node's watchdog flag and the
 * given field values. It returns the keys it could not take, each mapped to lock fail. getOrCreate
 * keeps one lock per entity, and locking sets up a watchdog template entry with the deletedata
 * policy. While another thread holds the entity-wide distributed lock, every key fails.
 */
package kd.sit.sitbp.business.watch.lock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableMap;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.sitbp.common.api.SvcDaemonLock;

class BaseSvcDaemonLockTest {

    /**
     * A test type of insert lock that getOrCreate's factory builds for any entity.
     */
    static class BizKeyLock extends SitSvcDaemonLockInsert {
        BizKeyLock(String daemonEntity) {
            super(daemonEntity);
        }
    }

    private static Collection<Object> keys(Object... keys) {
        return Arrays.asList(keys);
    }

    /**
     * Registers the lock entity's fields, then gets the entity's lock or builds one with the
     * factory.
     */
    private static SvcDaemonLock lockOf(String entity) {
        DataStore.register(entity, new TextProp("bizkey"), new TextProp("lockuuid"), new TextProp("note"),
                new BasedataProp("watchdog", "sitbs_watchdog"));
        return BaseSvcDaemonLock.getOrCreate(entity, () -> new BizKeyLock(entity));
    }

    private static List<DynamicObject> rows(String entity, String operateUuid) {
        return DataStore.find(entity, new QFilter("lockuuid", "=", operateUuid).toArray(), "bizkey", -1);
    }

    @Test
    void aKeyHeldByOneOperationFailsForAnother() {
        SvcDaemonLock lock = lockOf("sitbs_bizlock");
        // A second getOrCreate returns the existing instance, so its null factory is never used.
        assertSame(lock, BaseSvcDaemonLock.getOrCreate("sitbs_bizlock", () -> null));

        assertTrue(lock.lock(keys("a", "b"), "op-1", ImmutableMap.of("note", "first")).isEmpty());
        // Key b is already held by op-1 and fails. c is taken, and its own note replaces the
        // common one.
        Map<Object, String> failed = lock.lock(keys("b", "c"), "op-2", ImmutableMap.of("note", "common"),
                ImmutableMap.of("c", ImmutableMap.of("note", "own")));
        assertEquals(Collections.singletonMap("b", "lock fail"), failed);
        // 本操作已持有的键不再加锁
        assertTrue(lock.lock(keys("a"), "op-1", ImmutableMap.of("note", "again")).isEmpty());

        // op-1 holds a and b with note first, so the repeated lock of a neither added a row nor
        // wrote again.
        List<DynamicObject> first = rows("sitbs_bizlock", "op-1");
        assertEquals(2, first.size());
        assertEquals("first", first.get(0).getString("note"));
        // Each row references the watchdog whose id is this node's watchDogService flag.
        assertEquals(BaseSvcDaemonLock.watchDogService.flag(), first.get(0).getLong("watchdog_id"));
        List<DynamicObject> second = rows("sitbs_bizlock", "op-2");
        assertEquals("c", second.get(0).getString("bizkey"));
        assertEquals("own", second.get(0).getString("note"));

        // Locking is expected to have stored a watchdog template whose entry for this entity uses
        // the deletedata policy.
        DynamicObject template = new HRBaseServiceHelper("sitbs_watchdogtpl")
                .loadOne(new QFilter("entryentity.objectentity", "=", "sitbs_bizlock"));
        assertTrue(template.getDynamicObjectCollection("entryentity").stream()
                .anyMatch(entry -> "deletedata".equals(entry.getString("dealploy"))));

        // Unlock removes op-1's rows and leaves op-2's row for c.
        lock.unlock(keys("a", "b"), "op-1");
        assertTrue(rows("sitbs_bizlock", "op-1").isEmpty());
        assertEquals(1, rows("sitbs_bizlock", "op-2").size());
    }

    @Test
    void everyKeyFailsWhileAnotherNodeHoldsTheEntityLock() throws InterruptedException {
        SvcDaemonLock lock = lockOf("sitbs_busylock");
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        // Another thread takes the distributed lock named BaseSvcDaemonLock_ plus the entity and
        // holds it until the main thread has tried to lock. The latches held and done fix that
        // order.
        Thread other = new Thread(() -> {
            try (DLock entityLock = DLock.create("BaseSvcDaemonLock_sitbs_busylock")) {
                entityLock.tryLock(1000L);
                held.countDown();
                done.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        });
        other.start();
        held.await();
        // Both keys fail and no row is written while the entity lock is held elsewhere.
        Map<Object, String> failed = lock.lock(keys("a", "b"), "op-1", null);
        done.countDown();
        other.join();

        assertEquals(ImmutableMap.of("a", "lock fail", "b", "lock fail"), failed);
        assertTrue(rows("sitbs_busylock", "op-1").isEmpty());
        // Once the other thread has released the entity lock, locking succeeds again.
        assertTrue(lock.lock(keys("a"), "op-2", null).isEmpty());
    }
}
