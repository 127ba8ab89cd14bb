/*
 * Keeps a heartbeat row alive for the running process and records which business entities are
 * linked to it. When the class is loaded it saves a row in sitbs_watchdog, keeps that row's id as
 * the flag, and starts a pooled background loop that rewrites the row's modifytime every 20
 * seconds. registerWatchObject works under a distributed lock. It adds or updates an entry on the
 * sitbs_watchdogtpl record numbered sitbs_watchdog, naming a business entity, the property that
 * links it to a flag, and a handling policy, all of which SitWatchDogTask reads later.
 */
package kd.sit.sitbp.business.service;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.sitbp.business.threadpool.SITThreadPoolFactory;
import kd.sit.sitbp.common.api.WatchDogService;

/**
 * sitbs_watchdog实现WatchDogService接口
 */
public class SitWatchDogService implements WatchDogService {

    private static final Log LOGGER = LogFactory.getLog(SitWatchDogService.class);

    private static final String DOG_ENTITY_NAME = "sitbs_watchdog";

    /**
     * Id of the heartbeat row saved when this class is loaded, so there is one value per class
     * loading.
     */
    private static final long FLAG;

    static {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(DOG_ENTITY_NAME);
        DynamicObject object = serviceHelper.generateEmptyDynamicObject();
        object.set("modifytime", new Date());
        serviceHelper.saveOne(object);
        FLAG = object.getLong("id");
        // 每20秒刷新一次心跳时间
        SITThreadPoolFactory.getCommonAsyncThreadpool().execute(
                () -> {
                    while (true) {
                        try {
                            // The 20-second refresh sits well inside the 60-second cutoff in
                            // SitWatchDogTask, so a live row is never older than about one
                            // interval when it is checked.
                            TimeUnit.SECONDS.sleep(20);
                        } catch (InterruptedException ex) {
                            // The interrupt flag is restored and the loop ends; after that
                            // modifytime is no longer refreshed, so the row grows stale and the
                            // task deletes it.
                            Thread.currentThread().interrupt();
                            break;
                        }
                        // The same object instance is saved each time, so the one row keeps being
                        // updated and no new rows are added. A failed save is logged and the next
                        // round tries again.
                        object.set("modifytime", new Date());
                        try {
                            serviceHelper.saveOne(object);
                        } catch (Exception ex) {
                            LOGGER.error("SitWatchDogService: saving the heartbeat failed", ex);
                        }
                    }
                });
    }

    public String name() {
        return "sitWatchDogService";
    }

    @Override
    public long flag() {
        return FLAG;
    }

    public void registerWatchObject(String objectEntity, String relProp) {
        // Registers with the default policy string "deletedata".
        registerWatchObject(objectEntity, relProp, "deletedata");
    }

    @Override
    public void registerWatchObject(String objectEntity, String relProp, String dealPloy) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("sitbs_watchdogtpl");
        QFilter filter = new QFilter("number", QCP.equals, DOG_ENTITY_NAME);
        // 多机多线程并发注册时加分布式锁
        DLock lock = DLock.create("WatchDog.registerWatchObject_" + DOG_ENTITY_NAME);
        try {
            // If the lock is not obtained within the wait, the method returns without saving
            // anything.
            if (lock.tryLock(30)) {
                DynamicObject object = serviceHelper.queryOne("id,number,status,enable,objectentity,relprop,dealploy", filter);
                if (object != null) {
                    DynamicObjectCollection entry = object.getDynamicObjectCollection("entryentity");
                    boolean exists = false;
                    for (DynamicObject item : entry) {
                        // Entries are matched on objectEntity alone, so each business entity has
                        // at most one entry.
                        if (!objectEntity.equals(item.get("objectentity"))) {
                            continue;
                        }
                        exists = true;
                        if (relProp.equals(item.get("relprop")) && dealPloy.equals(item.get("dealploy"))) {
                            // An entry with the same entity, property and policy returns without
                            // saving; a different dealPloy is written to that entry.
                            return;
                        }
                        item.set("relprop", relProp);
                        item.set("dealploy", dealPloy);
                        break;
                    }

                    if (!exists) {
                        DynamicObject item = entry.addNew();
                        item.set("objectentity", objectEntity);
                        item.set("relprop", relProp);
                        item.set("dealploy", dealPloy);
                    }
                } else {
                    // On the first registration the template record is created with status C and
                    // enable 1, which are exactly the filters SitWatchDogTask uses to pick it up.
                    object = serviceHelper.generateEmptyDynamicObject();
                    object.set("number", DOG_ENTITY_NAME);
                    object.set("status", "C");
                    object.set("enable", "1");
                    DynamicObjectCollection entry = object.getDynamicObjectCollection("entryentity");
                    DynamicObject item = entry.addNew();
                    item.set("objectentity", objectEntity);
                    item.set("relprop", relProp);
                    item.set("dealploy", dealPloy);
                }
                serviceHelper.saveOne(object);
            }
        } finally {
            // Runs on every path, including the early return and the case where the lock was not
            // obtained.
            lock.close();
        }
    }

    public int priority() {
        return 1000;
    }
}
