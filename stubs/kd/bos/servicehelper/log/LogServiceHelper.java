/*
 * Stand-in for the platform: writes business operation log entries as rows of bos_log_operation
 * in the store, with the current user and the time; the rows written by one call share a batch id.
 */
package kd.bos.servicehelper.log;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.log.api.AppLogInfo;
import kd.bos.orm.store.DataStore;

public class LogServiceHelper {

    public static final String LOG_ENTITY = "bos_log_operation";

    private LogServiceHelper() {
    }

    public static void addLog(AppLogInfo logInfo) {
        addBatchLog(Collections.singletonList(logInfo));
    }

    public static void addBatchLog(List<AppLogInfo> logInfos) {
        long batchId = DataStore.genId();
        logInfos.forEach(logInfo -> DataStore.seed(LOG_ENTITY, "bizappid", logInfo.getBizAppID(),
                "bizobjid", logInfo.getBizObjID(), "opname", logInfo.getOpName(),
                "opdescription", logInfo.getOpDescription(), "user", RequestContext.get().getCurrUserId(),
                "optime", new Date(), "batchid", batchId));
    }
}
