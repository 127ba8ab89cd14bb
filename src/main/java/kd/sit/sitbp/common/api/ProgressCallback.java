package kd.sit.sitbp.common.api;

import kd.bos.form.IFormView;

/**
 * 进度页面回调
 */
public interface ProgressCallback {

    /**
     * 进度页面关闭时回调
     *
     * @param formView 进度页面
     */
    void callback(IFormView formView);
}
