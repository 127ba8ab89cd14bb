package kd.sit.sitbp.business.helper.excel.model;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.extension.ExtensionFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Extension point whose implementations, looked up by name, build a WorkbookInfo from a parameter
 * map and can also supply the data lists that fill it. generateWith looks up the extension and
 * calls generate. It then calls generateData with the same map only when a workbook was produced,
 * and wraps any failure in a localized KDBizException.
 */
public interface WorkbookInfoGenerator {

    Log LOGGER = LogFactory.getLog(WorkbookInfoGenerator.class);

    ExtensionFactory<WorkbookInfoGenerator> GENERATOR_MAP = ExtensionFactory.getExtensionFacotry(WorkbookInfoGenerator.class);

    WorkbookInfo generate(Map<String, Object> param);

    default Map<String, List<?>> generateData(Map<String, Object> param) {
        // Implementations that supply no data keep this default, which leaves the workbook's data
        // map null.
        return null;
    }

    static WorkbookInfo generateWith(String name, Map<String, Object> param) {
        // An empty name returns null without consulting the registry.
        if (StringUtils.isEmpty(name)) {
            return null;
        }
        try {
        	WorkbookInfoGenerator extension = GENERATOR_MAP.getExtension(name);
            WorkbookInfo workbookInfo = extension.generate(param);
            if (workbookInfo != null) {
            	Map<String, List<?>> dataListMap = extension.generateData(param);
            	workbookInfo.setDataListMap(dataListMap);
            }
            return workbookInfo;
        } catch (Exception e) {
            LOGGER.warn("Error occurs when generate WorkbookInfo With ", e);
            throw new KDBizException(ResManager.loadKDString("生成文件异常：{0}", "WorkbookInfoGenerator_0",
					"sit-sitbp-business", e.getMessage()));
        }
    }
}
