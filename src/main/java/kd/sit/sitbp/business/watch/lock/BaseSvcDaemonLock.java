/*
 * Implements a record-based lock: each locked business key is marked by a row of a daemon entity
 * that carries the operation id in lockuuid and a watchdog flag in watchdog. Subclasses decide
 * whether a key's row is created or reused, and whether its lockuuid means free, own or foreign.
 * lock writes the markers plus caller fields, and unlock hands the undoing to a deal strategy
 * named by the dealPloy string. One instance per entity is kept in a static registry, and
 * construction registers the entity with the watchdog service under the same strategy.
 */
package kd.sit.sitbp.business.watch.lock;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.sitbp.common.api.ISvcDaemonDealPloy;
import kd.sit.sitbp.common.api.SvcDaemonLock;
import kd.sit.sitbp.common.api.WatchDogService;
import kd.sit.sitbp.common.util.BizServiceFactory;

public abstract class BaseSvcDaemonLock implements SvcDaemonLock {

    /**
     * Keyed by daemon entity; computeIfAbsent runs the supplier at most once per entity, so later
     * callers get the first instance whatever their supplier would build.
     */
    private static final Map<String, SvcDaemonLock> STRING_SVC_DAEMON_LOCKS = Maps.newConcurrentMap();

    protected static final WatchDogService watchDogService = (WatchDogService) BizServiceFactory.lookupV2(
            WatchDogService.class,
            "sitWatchDogService");

    protected final String daemonEntity;
    protected final String bizKeyPropName;
    protected final String dealPloy;

    protected BaseSvcDaemonLock(String daemonEntity, String bizKeyPropName, String dealPloy) {
        this.daemonEntity = daemonEntity;
        this.bizKeyPropName = bizKeyPropName;
        this.dealPloy = dealPloy;
        // ready runs inside this constructor, after the three fields are set but before any
        // subclass constructor body.
        ready();
    }

    /**
     * Names of the watchdog relation field and the operation id field, shared by every subclass
     * and by the registration helpers.
     */
    protected static String relatePropName = "watchdog";
    protected static String batchKeyPropName = "lockuuid";

    public static SvcDaemonLock getOrCreate(String daemonEntity, Supplier<SvcDaemonLock> supplier) {
        return STRING_SVC_DAEMON_LOCKS.computeIfAbsent(daemonEntity, ky -> supplier.get());
    }

    /**
     * Returns the keys that could not be locked, each mapped to "lock fail"; an empty map means
     * every key is now held by operateUuid. Locking is partial: free keys are still marked and
     * saved when others fail.
     */
    public synchronized Map<Object, String> lock(Collection<Object> bizKeys, String operateUuid,
                                                 Map<String, Object> commonParams, Map<Object, Map<String, Object>> divParams) {

        Map<Object, String> result = Maps.newHashMapWithExpectedSize(bizKeys.size());
        // Fields to load are the two marker fields plus every field the params will write, so
        // loaded rows can be changed and saved.
        Set<String> props = Sets.newHashSetWithExpectedSize(16);
        props.add(relatePropName);
        props.add(batchKeyPropName);
        if (!CollectionUtils.isEmpty(commonParams)) {
            props.addAll(commonParams.keySet());
        }
        if (!CollectionUtils.isEmpty(divParams)) {
            for (Map<String, Object> divParam : divParams.values()) {
                if (!CollectionUtils.isEmpty(divParam)) {
                    props.addAll(divParam.keySet());
                }
            }
        }

        // synchronized guards this instance in one JVM, and the distributed lock named after the
        // entity serializes lock calls across nodes, so the read-check-write below cannot
        // interleave. tryLock waits up to 120 in DLock's time unit.
        try (DLock lock = DLock.create("BaseSvcDaemonLock_" + daemonEntity)) {
            if (lock.tryLock(120L)) {
                HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(daemonEntity);

                // 查询已存在数据
                Map<Object, DynamicObject> existsObjects = queryExistsObject(serviceHelper, bizKeys, props);

                List<DynamicObject> newObjects = Lists.newArrayListWithExpectedSize(bizKeys.size());
                // Example: for keys {1,2,3}, where 1 is free, 2 is held by this operation and 3 by
                // another, only 1 is marked and saved. Key 2 is left as is without reapplying
                // params, and the result is {3: "lock fail"}.
                for (Object bizKey : bizKeys) {
                    DynamicObject object = existsObjects.get(bizKey);
                    int type = lockType(object, operateUuid);
                    if (type == 0) {
                        // 未锁，生成数据
                        object = generateLockInstance(serviceHelper, object, bizKey);
                        newObjects.add(object);
                        // initNewObject runs after generateLockInstance, so the key field it reads
                        // is already set on the row.
                        initNewObject(object, operateUuid, commonParams, divParams);
                    } else if (type == 1) {
                        // 已锁本操作数据，忽略
                    } else {
                        // 已被其他操作锁定，锁失败
                        result.put(bizKey, "lock fail");
                    }
                }

                // 批量保存
                if (!newObjects.isEmpty()) {
                    serviceHelper.save(newObjects.toArray(new DynamicObject[0]));
                }
            } else {
                // If the distributed lock is not obtained in time, nothing is written and every
                // key fails.
                for (Object bizKey : bizKeys) {
                    result.put(bizKey, "lock fail");
                }
            }
        }
        return result;
    }

    /**
     * 生成锁实例
     */
    protected abstract DynamicObject generateLockInstance(HRBaseServiceHelper serviceHelper,
                                                          DynamicObject newObject, Object bizKey);

    /**
     * 锁类型
     *
     * @return 0-未锁，1-自己已锁，-1-他人所锁
     */
    protected abstract int lockType(DynamicObject lockObj, String operateUuid);

    public synchronized void unlock(Collection<Object> bizKeys, String operateUuid, Map<String, Object> commonParams,
                                    Map<Object, Map<String, Object>> divParams){

        // The strategy is resolved by name on each call and gets this entity's batch and key field
        // names, so it can find the rows the operation marked.
        ISvcDaemonDealPloy dealPloy = ISvcDaemonDealPloy.genSvcDaemonDealPloy(this.dealPloy);
        dealPloy.unlock(daemonEntity, batchKeyPropName, operateUuid, bizKeyPropName, bizKeys, commonParams,
                divParams);
    }

    /**
     * Adds to the set passed in, so the caller's props also gain the key, batch and id fields.
     */
    protected String queryExistsPropNames(Set<String> props) {
        props.add(bizKeyPropName);
        props.add(batchKeyPropName);
        props.add("id");
        return Joiner.on(",").join(props);
    }

    /**
     * 查询已存在对象
     */
    protected Map<Object, DynamicObject> queryExistsObject(HRBaseServiceHelper serviceHelper
            , Collection<Object> bizKeys, Set<String> props) {

        QFilter filter = new QFilter(bizKeyPropName, "in", bizKeys);
        DynamicObject[] exists = serviceHelper.load(queryExistsPropNames(props), filter.toArray());
        // If several rows share a business key, the first loaded row is kept.
        return Arrays.stream(exists).collect(Collectors.toMap(ele -> ele.get(bizKeyPropName), Function.identity(), (k1, k2) -> k1));
    }

    protected void initNewObject(DynamicObject newObj, String operateUuid, Map<String, Object> commonParams,
                                 Map<Object, Map<String, Object>> divParams) {
        // Markers are set first, then common params, then per-key params, so a later source
        // overrides an earlier one for the same field.
        newObj.set(relatePropName, watchDogService.flag());
        newObj.set(batchKeyPropName, operateUuid);
        if (!CollectionUtils.isEmpty(commonParams)) {
            for (Map.Entry<String, Object> entry : commonParams.entrySet()) {
                newObj.set(entry.getKey(), entry.getValue());
            }
        }
        if (!CollectionUtils.isEmpty(divParams)) {
            // Per-key params are looked up by the key value currently on the row.
            Map<String, Object> divParam = divParams.get(newObj.get(bizKeyPropName));
            if (!CollectionUtils.isEmpty(divParam)) {
                for (Map.Entry<String, Object> entry : divParam.entrySet()) {
                    newObj.set(entry.getKey(), entry.getValue());
                }
            }
        }
    }

    protected void ready() {
        watchDogService.registerWatchObject(daemonEntity, relatePropName, dealPloy);
    }
}
