/*
 * Undoes an insert-style lock by deleting the lock rows of a business entity, either for a whole
 * operation or for selected keys, and also purges rows whose watchdog record is gone.
 */
package kd.sit.sitbp.business.watch.dealploy;

import java.util.Collection;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.sitbp.common.api.ISvcDaemonDealPloy;

/**
 * @description 解锁处理方案类，清理多余数据
 */
public class DeleteDataDealPloy implements ISvcDaemonDealPloy {

    @Override
    public void dealData(String bizEntity, String relProp) {
        // All three filters must hold: the relProp reference id is set and non-zero, yet the
        // referenced record's modifytime is null, so only rows pointing at a missing record are
        // removed.
        HRBaseServiceHelper bizEntityService = new HRBaseServiceHelper(bizEntity);

        // 清理已被垃圾回收的数据
        bizEntityService.deleteByFilter(new QFilter[] {new QFilter(relProp + ".modifytime", "is null", null),
                new QFilter(relProp + "_id", "!=", 0L),
                new QFilter(relProp + "_id", "is not null", null)});
    }

    @Override
    public void unlock(String bizEntity, String batchKeyPropName, String operateUuid, String bizKeyPropName, Collection<Object> bizKeys, Map<String, Object> commonParams,
                       Map<Object, Map<String, Object>> divParams) {

        HRBaseServiceHelper bizEntityService = new HRBaseServiceHelper(bizEntity);

        // When either key argument is null, every row whose batch field equals operateUuid is
        // deleted; otherwise only rows whose key is also in bizKeys.
        if (bizKeyPropName == null || bizKeys == null) {
            bizEntityService.deleteByFilter(new QFilter(batchKeyPropName, "=", operateUuid).toArray());
        } else {
            bizEntityService.deleteByFilter(new QFilter[] {new QFilter(batchKeyPropName, "=", operateUuid),
                    new QFilter(bizKeyPropName, "in", bizKeys)});
        }
    }
}
