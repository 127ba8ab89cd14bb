/*
 * Stand-in for the platform: writes business operation log entries as rows of bos_log_operation
 * in the store, with the current user and the time.
 */
package kd.bos.servicehelper.log;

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
        DataStore.seed(LOG_ENTITY, "bizappid", logInfo.getBizAppID(), "bizobjid", logInfo.getBizObjID(),
                "opname", logInfo.getOpName(), "opdescription", logInfo.getOpDescription(),
                "user", RequestContext.get().getCurrUserId(), "optime", new Date());
    }

    public static void addBatchLog(List<AppLogInfo> logInfos) {
        logInfos.forEach(LogServiceHelper::addLog);
    }
}
