/*
 * Contract for plans that handle data whose heartbeat has expired and unlock data an operation
 * locked. Implementations are looked up by name through the extension factory.
 */
package kd.sit.sitbp.common.api;

import java.util.Collection;
import java.util.Map;

import kd.bos.exception.KDException;
import kd.bos.extension.ExtensionFactory;

/**
 * 解锁及失效数据处理方案
 */
public interface ISvcDaemonDealPloy {

    /**
     * 处理关联心跳已失效的数据
     */
    void dealData(String bizEntity, String relProp);

    /**
     * 解锁本操作锁定的数据
     */
    void unlock(String bizEntity, String batchKeyPropName, String operateUuid, String bizKeyPropName,
                Collection<Object> bizKeys, Map<String, Object> commonParams, Map<Object, Map<String, Object>> divParams);

    /**
     * 按名称取处理方案，未登记的名称返回null
     */
    static ISvcDaemonDealPloy genSvcDaemonDealPloy(String name) {
        try {
            return ExtensionFactory.getExtensionFacotry(ISvcDaemonDealPloy.class).getExtension(name);
        } catch (KDException ex) {
            return null;
        }
    }
}
