/*
 * Tests the cleanup done by SitWatchDogTask. A heartbeat that is too old is deleted. Rows that
 * point at it through a watchdog field are deleted only when their entity was registered with the
 * deletedata plan. Rows that point at this service's own heartbeat, or at no heartbeat, stay.
 */
package kd.sit.sitbp.business.service;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.store.DataStore;
import kd.sit.sitbp.common.api.WatchDogService;
import kd.sit.sitbp.common.util.BizServiceFactory;

class SitWatchDogTaskTest {

    @Test
    void staleHeartbeatAndTheRowsPointingAtItAreRemoved() {
        DataStore.register("sitbs_watchdog", new DateProp("modifytime"));
        DataStore.register("sitbs_bizlock", new TextProp("bizkey"), new BasedataProp("watchdog", "sitbs_watchdog"));
        DataStore.register("sitbs_otherlock", new TextProp("bizkey"), new BasedataProp("watchdog", "sitbs_watchdog"));
        WatchDogService watchDog = (WatchDogService) BizServiceFactory.lookupV2(WatchDogService.class,
                "sitWatchDogService");
        // Each registration ties a lock entity and its watchdog field to a plan that the task
        // reads.
        watchDog.registerWatchObject("sitbs_bizlock", "watchdog", "deletedata");
        // 未登记的处理方案被跳过
        watchDog.registerWatchObject("sitbs_otherlock", "watchdog", "keepdata");

        // This heartbeat is dated 61 seconds back, which the test expects the task to treat as
        // stale.
        DynamicObject dead = DataStore.seed("sitbs_watchdog", "modifytime", new Date(System.currentTimeMillis() - 61000L));
        DynamicObject orphan = DataStore.seed("sitbs_bizlock", "bizkey", "a", "watchdog", dead.getPkValue());
        // This row points at the heartbeat the lookup just refreshed, so it must survive.
        DynamicObject alive = DataStore.seed("sitbs_bizlock", "bizkey", "b", "watchdog", watchDog.flag());
        // This row has no watchdog value, so it is not tied to any heartbeat.
        DynamicObject free = DataStore.seed("sitbs_bizlock", "bizkey", "c");
        DynamicObject otherOrphan = DataStore.seed("sitbs_otherlock", "bizkey", "d", "watchdog", dead.getPkValue());

        // Runs in the current request context with an empty parameter map.
        new SitWatchDogTask().execute(RequestContext.get(), new HashMap<>());

        assertNull(DataStore.load("sitbs_watchdog", dead.getPkValue()));
        assertNotNull(DataStore.load("sitbs_watchdog", watchDog.flag()));
        assertNull(DataStore.load("sitbs_bizlock", orphan.getPkValue()));
        assertNotNull(DataStore.load("sitbs_bizlock", alive.getPkValue()));
        assertNotNull(DataStore.load("sitbs_bizlock", free.getPkValue()));
        // This entity was registered with keepdata, so its row survives even though its heartbeat
        // is gone.
        assertNotNull(DataStore.load("sitbs_otherlock", otherOrphan.getPkValue()));
    }
}
