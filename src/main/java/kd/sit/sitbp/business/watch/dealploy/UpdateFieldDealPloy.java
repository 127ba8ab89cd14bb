/*
 * Undoes an update-style lock by writing reset values back onto existing rows rather than deleting
 * them. Values come from a static per-entity registry, merged under any common params of the call
 * and followed by per-key params. Rows matching the operation id, and the keys if given, are then
 * loaded, changed and saved in one batch. dealData runs the same reset for rows whose watchdog
 * record is gone. The itc_taxtask entry is registered when this class is initialized.
 */
package kd.sit.sitbp.business.watch.dealploy;

import com.google.common.base.Joiner;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.sitbp.business.watch.lock.TaxTaskInitLock;
import kd.sit.sitbp.common.api.ISvcDaemonDealPloy;

public class UpdateFieldDealPloy implements ISvcDaemonDealPloy{

    /**
     * Keyed by entity name; each value maps a field name to the value it gets on unlock, and a
     * null value map means nothing is registered.
     */
    protected static Map<String, Map<String, Object>> ENTITY_UPDATE_FIELD_MAP = Maps.newHashMapWithExpectedSize(16);

    static {
        // 初始化时锁-解锁时恢复了任务状态
        TaxTaskInitLock.registerUpdateField("itc_taxtask", TaxTaskInitLock.UNLOCK_FIELD_VAL_MAP);
    }

    public static void registerUpdateField(String daemonEntity, Map<String, Object> fieldAndValMap) {
        ENTITY_UPDATE_FIELD_MAP.put(daemonEntity, fieldAndValMap);
    }

    @Override
    public void dealData(String bizEntity, String relProp) {
        // 清理已被垃圾回收的数据
        QFilter filter = new QFilter(relProp + ".modifytime", "is null", null);
        QFilter filter2 = new QFilter(relProp + "_id", "!=", 0L);
        QFilter filter3 = new QFilter(relProp + "_id", "is not null", null);
        // Passes "id" as the key property and empty maps, so only registered fields are written;
        // with no entry for bizEntity nothing is loaded or saved.
        unlock(bizEntity, new QFilter[] {filter, filter2, filter3}, "id", new HashMap<>(0), new HashMap<>(0));
    }

    @Override
    public void unlock(String bizEntity, String batchKeyPropName, String operateUuid, String bizKeyPropName, Collection<Object> bizKeys, Map<String, Object> commonParams,
                       Map<Object, Map<String, Object>> divParams) {
        // 重置字段
        QFilter[] filters;
        // A null key name or key collection widens the reset to every row of the operation.
        if (bizKeyPropName == null || bizKeys == null) {
            filters = new QFilter(batchKeyPropName, "=", operateUuid).toArray();
        } else {
            filters = new QFilter[] {
                    new QFilter(batchKeyPropName, "=", operateUuid),
                    new QFilter(bizKeyPropName, "in", bizKeys)};
        }
        unlock(bizEntity, filters, bizKeyPropName, commonParams, divParams);
    }

    private void unlock(String bizEntity, QFilter[] filters, String bizKeyPropName, Map<String, Object> commonParams, Map<Object, Map<String, Object>> divParams) {

        HRBaseServiceHelper bizEntityService = new HRBaseServiceHelper(bizEntity);
        // A passed commonParams map is reused, so registered defaults are added into the caller's
        // own map.
        Map<String, Object> fieldAndValMap = commonParams == null ? new HashMap<>(16) : commonParams;
        Map<String, Object> map = ENTITY_UPDATE_FIELD_MAP.get(bizEntity);
        if (map != null) {
            map.forEach((ky, val) -> {
                // Caller values win. Example: registry {taskstatus: X, lockuuid: null} with
                // commonParams {taskstatus: Y} gives {taskstatus: Y, lockuuid: null}.
                if (!fieldAndValMap.containsKey(ky)) {
                    fieldAndValMap.put(ky, val);
                }
            });
        }

        // Nothing to write means no load and no save.
        if (CollectionUtils.isEmpty(fieldAndValMap) && CollectionUtils.isEmpty(divParams)) {
            return;
        }
        Set<String> props = new LinkedHashSet<>(fieldAndValMap.keySet());
        // The key column and the per-key fields are loaded only when per-key params exist,
        // because only then are they read and set below.
        if (!StringUtils.isEmpty(bizKeyPropName) && !CollectionUtils.isEmpty(divParams)) {
            props.add(bizKeyPropName);
            divParams.values().forEach(objectMap -> props.addAll(objectMap.keySet()));
        }
        DynamicObject[] query = bizEntityService.load(Joiner.on(",").join(props), filters);
        if (query == null) {
            return;
        }

        for (DynamicObject dyn : query) {
            for (Map.Entry<String, Object> fieldAndVal : fieldAndValMap.entrySet()) {
                dyn.set(fieldAndVal.getKey(), fieldAndVal.getValue());
            }
        }

        if (divParams != null) {
            for (DynamicObject dyn : query) {
                // Per-key values are applied after the common ones, so they override them for the
                // same field; rows with no entry keep only the common values.
                Map<String, Object> objectMap = divParams.get(dyn.get(bizKeyPropName));
                if (objectMap != null) {
                    for (Map.Entry<String, Object> fieldAndVal : objectMap.entrySet()) {
                        dyn.set(fieldAndVal.getKey(), fieldAndVal.getValue());
                    }
                }
            }
        }

        bizEntityService.save(query);
    }
}
