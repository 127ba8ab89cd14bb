/*
 * Finds each application's report service in the extension factory by app id.
 * lookUpSitAppReportService turns a factory KDException into null, so callers must check for null
 * before calling cloneTaxTaskRecord.
 */
package kd.sit.sitbp.business.api;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.extension.ExtensionFactory;
import kd.sit.sitbp.business.enums.TaxTaskGuideOpEnum;

/**
 * 各应用的申报服务，按应用 id 登记在扩展工厂中
 */
public interface SitAppReportService {

    static SitAppReportService lookUpSitAppReportService(String appId) {
        try {
            return ExtensionFactory.getExtensionFacotry(SitAppReportService.class).getExtension(appId);
        } catch (KDException ex) {
            return null;
        }
    }

    /**
     * 按环节操作类型复制一条计税任务操作记录
     */
    DynamicObject cloneTaxTaskRecord(DynamicObject original, TaxTaskGuideOpEnum opEnum);
}
