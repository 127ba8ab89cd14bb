/*
 * Writes operation log records, one per description, either for a form view or for an explicit app
 * and form id. The view overloads take the app id and form id from the view and delegate to the
 * string-based addLogBatch, which builds the records and sends them to LogServiceHelper in
 * batches. Any failure there is logged and rethrown as a KDBizException.
 */
package kd.sit.sitbp.business.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.log.api.AppLogInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sit.sitbp.business.appnum.AppHelper;
import kd.sit.sitbp.common.util.SITListUtil;

/**
 * 日志服务帮助类
 */
public class SITLogServiceHelper {

	private static final Log logger = LogFactory.getLog(SITLogServiceHelper.class);

	/**
	 * 批量添加日志(每条描述一条日志)
	 *
	 * @param formView 表单视图
	 * @param opName 操作名称
	 * @param opDesList 日志描述集合
	 */
	public static void addLogBatch(IFormView formView, String opName, List<String> opDesList) {
		// A null view writes nothing and raises nothing.
		if (formView != null) {
			// 列表取单据实体标识，否则取当前实体标识
			String billFormId = formView instanceof ListView
					? ((ListView) formView).getBillFormId() : formView.getEntityId();
			addLogBatch(formView.getFormShowParameter().getAppId(), billFormId, opName, opDesList);
		}
	}

	/**
	 *
	 * @param appNumberOrAppId 应用编码/应用ID
	 * @param billFormId 当前单据实体标识
	 * @param opName 操作名称
	 * @param opDesList 日志描述集合
	 */
	public static void addLogBatch(String appNumberOrAppId, String billFormId, String opName, List<String> opDesList) {
		// An empty app, form id, operation name or description list makes the whole call a no-op
		// without an error.
		if (!HRStringUtils.isEmpty(appNumberOrAppId) && !HRStringUtils.isEmpty(billFormId) && !HRStringUtils.isEmpty(
				opName) && !SITListUtil.isEmpty(opDesList)) {
			try {
				// 按每批1000条分割后批量入库
				for (List<String> subOpDesList : SITListUtil.split(opDesList, 1000)) {
					List<AppLogInfo> appLogInfos = new ArrayList<>(1_000);
					for (String opDes : subOpDesList) {
						String appId = AppHelper.getAppIdByNumber(appNumberOrAppId);
						AppLogInfo appLogInfo = new AppLogInfo(); // 单据日志基础属性实体
						appLogInfo.setBizAppID(appId);
						appLogInfo.setBizObjID(billFormId);
						appLogInfo.setOpName(opName);
						appLogInfo.setOpDescription(opDes);
						appLogInfos.add(appLogInfo);
					}
					// Each chunk is sent by its own addBatchLog call, so if a later chunk fails,
					// the chunks already sent stay written while the caller still gets the
					// exception.
					LogServiceHelper.addBatchLog(appLogInfos);
				}
			} catch (Exception e) {
				logger.error("SITLogServiceHelper.addLogBatch: ", e);
				// The error code is empty and carries the cause's message.
				throw new KDBizException(e, new ErrorCode("", e.getMessage()));
			}
		}
	}

	/**
	 * 单条添加
	 * @param formView 页面视图
	 * @param opName 操作名称
	 * @param opDescription 日志描述
	 */
	public static void addLog(IFormView formView, String opName, String opDescription) {
		// Empty descriptions are not filtered here; the singleton list is never empty, so only a
		// null view or an empty id or name stops the write.
		addLogBatch(formView, opName, Collections.singletonList(opDescription));
	}

	/**
	 * 单条添加，日志描述为空时不添加
	 * @param appNumberOrAppId 应用编码/应用ID
	 * @param billFormId 当前单据实体标识
	 * @param opName 操作名称
	 * @param opDescription 日志描述
	 */
	public static void addLog(String appNumberOrAppId, String billFormId, String opName, String opDescription) {
		// Blank descriptions are skipped so callers can pass optional text without their own
		// check.
		if (!HRStringUtils.isEmpty(opDescription)) {
			addLogBatch(appNumberOrAppId, billFormId, opName, Collections.singletonList(opDescription));
		}
	}

}
