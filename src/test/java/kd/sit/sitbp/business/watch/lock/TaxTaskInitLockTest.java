/*
 * Tests TaxTaskInitLock, which locks a tax task by id for an operation uuid taken from the
 * request's trace id. Locking sets the task to initing and records the uuid and the watchdog. The
 * same uuid may lock again, while another uuid fails. The holder's unlock returns the task to init
 * finished and clears both markers, after which another operation can lock the task.
 */
package kd.sit.sitbp.business.watch.lock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.store.DataStore;
import kd.sit.sitbp.common.enums.TaxTaskStatusEnum;

class TaxTaskInitLockTest {

    @Test
    void lockSetsTheTaskInitingAndUnlockSetsItInitFinished() {
        DataStore.register("itc_taxtask", new TextProp("taskstatus"), new TextProp("lockuuid"),
                new BasedataProp("watchdog", "sitbs_watchdog"));
        long id = DataStore.seed("itc_taxtask", "taskstatus", TaxTaskStatusEnum.INIT_FINISH.getCode()).getLong("id");
        // getLockUuid is expected to return the current request's trace id, here trace-7.
        RequestContext.get().setTraceId("trace-7");
        String uuid = TaxTaskInitLock.getLockUuid();
        assertEquals("trace-7", uuid);

        assertTrue(TaxTaskInitLock.lock(id, uuid));
        DynamicObject task = DataStore.load("itc_taxtask", id);
        assertEquals(TaxTaskStatusEnum.INITING.getCode(), task.getString("taskstatus"));
        assertEquals(uuid, task.getString("lockuuid"));
        assertEquals(BaseSvcDaemonLock.watchDogService.flag(), task.getLong("watchdog_id"));
        // trace-8 fails while trace-7 holds the task, but trace-7 may lock again.
        assertFalse(TaxTaskInitLock.lock(id, "trace-8"));
        assertTrue(TaxTaskInitLock.lock(id, uuid));

        // 他人的解锁不影响本操作持有的锁
        TaxTaskInitLock.unlock(id, "trace-8");
        assertEquals(uuid, DataStore.load("itc_taxtask", id).getString("lockuuid"));
        TaxTaskInitLock.unlock(id, uuid);
        task = DataStore.load("itc_taxtask", id);
        assertEquals(TaxTaskStatusEnum.INIT_FINISH.getCode(), task.getString("taskstatus"));
        assertNull(task.getString("lockuuid"));
        // Unlock also clears the watchdog reference, so trace-8 can then take the task.
        assertNull(task.get("watchdog"));
        assertTrue(TaxTaskInitLock.lock(id, "trace-8"));
    }
}
