/*
 * Runs a scheduled job against every business record bound to the job's schedule plan
 * configuration. execute finds the task's schedule, loads the matching sitbs_schplancfg row, and
 * reads which entity and which field link records to that configuration. It then queries the ids
 * of those records, using a filter the subclass may supply. Each id goes in turn to the subclass's
 * executeBiz, and the first failure stops the loop and is rethrown as KDException.
 */
package kd.sit.sitbp.business.schedule;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public abstract class SITBizAbstractTask extends AbstractTask {

  private static Log logger = LogFactory.getLog(SITBizAbstractTask.class);
  private static final String SITBS_SCHPLANCFG    = "sitbs_schplancfg";
  public static final String IS_SIT_JOB_REALTIME ="IS_SIT_JOB_REALTIME";
  public static final String SIT_BIZ_OBJ_ID ="sitBizObjId";
  private String useEntityCode;

  @Override
  public void execute(RequestContext requestContext, Map<String, Object> customParams) throws KDException {
    TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
    String scheduleId = taskInfo.getScheduleId();
    // A task without a schedule id ends quietly with no exception, while a missing plan
    // configuration below is raised as an error.
    if (StringUtils.isEmpty(scheduleId)) {
      logger.info("scheduleId is empty, task run over.");
      return;
    }
    //计划项
    DynamicObject schCfgDyn = getSchedulePlanConfig(scheduleId);
    if (null == schCfgDyn) {
      logger.info("schCfgDyn is empty, task run over.");
      throw new KDException(new ErrorCode("SCHEDULE_CONFIG_EMPTY","scheduleId config is empty."));
    }
    long schCfgId= schCfgDyn.getLong("id");
    //单据
    String applicableObj = schCfgDyn.getString("useobj.entity");
    // Stored before either subclass hook runs, so buildBizQFilter and executeBiz can read the
    // target entity code through getUseEntityCode.
    this.setUseEntityCode(applicableObj);
    //field
    String fieldKey = schCfgDyn.getString("useobj.fieldkey");
    HRBaseServiceHelper bizHelper = new HRBaseServiceHelper(applicableObj);
    QFilter qFilter = buildBizQFilter(requestContext,customParams,schCfgId);
    //若子类未构造qfilter 则此处替换
    if(qFilter==null){
      // Default filter when the subclass returns null: records whose configured field equals the
      // configuration id, e.g. schCfgId 1001 selects rows where that field is 1001.
      qFilter = new QFilter(fieldKey, "=", schCfgId);
    }
    // Only ids are loaded; an empty result is raised as an error, so a plan that no record
    // references fails instead of finishing with nothing done.
    DynamicObjectCollection bizDynColl = bizHelper.queryOriginalCollection("id",qFilter.toArray());
    if(CollectionUtils.isEmpty(bizDynColl)){
      String msg = ResManager.loadKDString("当前计划没有找到对象对应的可用数据，或者没有被引用", "SITBizAbstractTask_0", "sit-itc-formplugin",
          new Object[0]);
      throw new KDException(new ErrorCode("tplemptyerror", msg));
    }
    //处理单据
    for(DynamicObject dynamicObject:bizDynColl){
      Object bizId = dynamicObject.get("id");
      // Any exception stops the loop, so ids after the failing one are not processed; the cause is
      // logged and its message is carried in the new KDException.
      try{
        executeBiz(requestContext,customParams,bizId);
      }catch (Exception ext){
        logger.error("SITBizAbstractTask executed error: ",ext);
        throw new KDException(new ErrorCode("SITBizAbstractTask",ext.getMessage()));
      }
    }
  }

  /**
   * Looks up the configuration by its schedule field, loading only id and the two useobj paths;
   * execute treats a null result as a missing configuration.
   */
  private DynamicObject getSchedulePlanConfig( String scheduleId) {
    HRBaseServiceHelper schCfgHelper = new HRBaseServiceHelper(SITBS_SCHPLANCFG);
    QFilter qfilter =  new QFilter("schedule", "=", scheduleId);
    return schCfgHelper.queryOriginalOne("id,useobj.entity, useobj.fieldkey", qfilter.toArray());
  }


  /**
   * Hook for building the record filter from the request, custom params and configuration id;
   * returning null makes execute use the field-equals-id filter.
   */
  protected abstract QFilter buildBizQFilter(RequestContext requestContext, Map<String, Object> customParams, long schCfgId);
  /**
   * Called once per queried record id, in the order the query returned them.
   */
  protected abstract void executeBiz(RequestContext requestContext, Map<String, Object> customParams, Object bizId);

  public String getUseEntityCode() {
    return useEntityCode;
  }

  public void setUseEntityCode(String useEntityCode) {
    this.useEntityCode = useEntityCode;
  }
}
