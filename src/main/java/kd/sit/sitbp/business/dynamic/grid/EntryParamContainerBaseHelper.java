/*
 * Builds Features objects for field parameter containers, with the copyable and exportable
 * switches both set to one given value.
 */
package kd.sit.sitbp.business.dynamic.grid;

import kd.bos.entity.Features;

/**
 * 参数容器工具类
 */
public class EntryParamContainerBaseHelper {

    /**
     * The private constructor leaves only the static method for use.
     */
    private EntryParamContainerBaseHelper() {
    }

    /**
     * 创建特性，所有开关取同一初值
     *
     * @param enable 初值
     * @return 特性
     */
    public static Features createInitFeature(boolean enable) {
        Features features = new Features();
        features.setCopyable(enable);
        features.setExportable(enable);
        return features;
    }
}
