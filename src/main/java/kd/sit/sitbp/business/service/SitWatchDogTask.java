/*
 * Scheduled job that removes stale heartbeat rows and then runs each registered handling policy.
 * It loads every sitbs_watchdogtpl record with status C and enable 1 and treats the record's
 * number as the entity that holds heartbeat rows. It deletes the rows whose modifytime is more
 * than 60 seconds old, then builds an ISvcDaemonDealPloy from each entry's policy string and calls
 * dealData with the entry's entity and linking property.
 */
package kd.sit.sitbp.business.service;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.sitbp.common.api.ISvcDaemonDealPloy;
import kd.sit.sitbp.common.util.SITDateTimeUtils;

/**
 * 看门狗定时任务
 * 清理超过60秒未刷新的看门狗记录，并按登记的处理策略处理关联业务数据
 */
public class SitWatchDogTask extends AbstractTask {

    public void execute(RequestContext requestContext, Map<String, Object> params) throws KDException {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("sitbs_watchdogtpl");
        QFilter statusFilter = new QFilter("status", QCP.equals, "C");
        QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
        DynamicObject[] query =
                serviceHelper.query("id,number,objectentity,relprop,dealploy", new QFilter[]{statusFilter, enableFilter});
        if (ArrayUtils.isEmpty(query)) {
            return;
        }
        // Cutoff is 60 seconds before now. If the job runs at minute 10:00, rows last refreshed
        // before 9:00 are removed, and a live row refreshed every 20 seconds is never that old.
        Date date = SITDateTimeUtils.addSecond(new Date(), -60);
        for (DynamicObject object : query) {
            String dogEntity = object.getString("number");
            HRBaseServiceHelper dogService = new HRBaseServiceHelper(dogEntity);
            // For each record, the stale rows are deleted before any of its entries' policies run.
            dogService.deleteByFilter(new QFilter("modifytime", QCP.less_than, date).toArray());

            DynamicObjectCollection entry = object.getDynamicObjectCollection("entryentity");
            if (CollectionUtils.isEmpty(entry)) {
                continue;
            }
            for (DynamicObject item : entry) {
                String bizEntity = item.getString("objectentity");
                String relPropName = item.getString("relprop");
                String dealPloyStr = item.getString("dealploy");
                ISvcDaemonDealPloy dealPloy = ISvcDaemonDealPloy.genSvcDaemonDealPloy(dealPloyStr);
                // When no policy is built from the stored string, that entry is skipped.
                if (dealPloy != null) {
                    dealPloy.dealData(bizEntity, relPropName);
                }
            }
        }
    }
}
