/*
 * Tests the sitWatchDogService obtained from BizServiceFactory. Looking it up stores a heartbeat
 * row with modifytime set, and registering the same entity twice leaves a single entry in the
 * sitbs_watchdog template. The entities are registered in DataStore with only the properties the
 * service reads and writes.
 */
package kd.sit.sitbp.business.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.sitbp.common.api.WatchDogService;
import kd.sit.sitbp.common.util.BizServiceFactory;

class SitWatchDogServiceTest {

    @Test
    void heartbeatIsStoredAndARegistrationIsUpdatedInPlace() {
        DataStore.register("sitbs_watchdog", new DateProp("modifytime"));
        EntryType entry = new EntryType("entryentity");
        entry.addProperty(new TextProp("objectentity"));
        entry.addProperty(new TextProp("relprop"));
        entry.addProperty(new TextProp("dealploy"));
        DataStore.register("sitbs_watchdogtpl", new TextProp("number"), new EntryProp("entryentity", entry));

        // The heartbeat exists right after lookup, keyed by flag(), without any separate start
        // call.
        WatchDogService watchDog = (WatchDogService) BizServiceFactory.lookupV2(WatchDogService.class,
                "sitWatchDogService");
        assertNotNull(DataStore.load("sitbs_watchdog", watchDog.flag()).getDate("modifytime"));

        watchDog.registerWatchObject("itc_taxtask", "watchdog", "deletedata");
        // This second registration for itc_taxtask overwrites relprop and dealploy of the first
        // one instead of adding a row.
        watchDog.registerWatchObject("itc_taxtask", "lockdog", "updatefield");
        DynamicObject template = new HRBaseServiceHelper("sitbs_watchdogtpl")
                .loadOne(new QFilter("number", "=", "sitbs_watchdog"));
        DynamicObjectCollection rows = template.getDynamicObjectCollection("entryentity");
        assertEquals(1, rows.size());
        assertEquals("lockdog", rows.get(0).getString("relprop"));
        assertEquals("updatefield", rows.get(0).getString("dealploy"));
        // The template is stored with status C.
        assertEquals("C", template.getString("status"));
    }
}
