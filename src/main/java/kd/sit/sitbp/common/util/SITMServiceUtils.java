/*
 * Forwards a named service method call and its arguments to another application through
 * HRMServiceHelper.invokeBizService, returning whatever it returns. The two methods differ only in
 * the first argument passed, "hrmp" or "sit".
 */
package kd.sit.sitbp.common.util;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

/**
 * 跨应用服务调用
 */
public class SITMServiceUtils {

    private SITMServiceUtils() {
    }

    /**
     * 调用HR平台应用的服务
     */
    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object... args) {
        return HRMServiceHelper.invokeBizService("hrmp", appId, serviceName, methodName, args);
    }

    /**
     * 调用薪税应用的服务
     */
    public static Object invokeSITService(String appId, String serviceName, String methodName, Object... args) {
        return HRMServiceHelper.invokeBizService("sit", appId, serviceName, methodName, args);
    }
}
