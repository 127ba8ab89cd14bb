/*
 * Each constant ties an error code to its default text, loaded from the sit-sitbp-common
 * resources. getInfo only delegates to getErrInfo, so both return the same string for the same
 * arguments.
 */
package kd.sit.sitbp.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 提示信息：错误码与多语言文本，{0}等占位符由参数填充
 */
public enum SInsuranceInfoEnum {

    /**
     * These two are fragments for building longer messages: a list separator and a quoting wrapper
     * around {0}.
     */
    COMMON_STOP_SIGN("SIT_COMMON_0001", "、"),
    COMMON_QUOTES("SIT_COMMON_0002", "“{0}”"),
    COMMON_DATA_RIGHT_CHANGED("SIT_COMMON_0003", "数据权限已变更，请重新打开页面。"),
    COMMON_FUNCTION_RIGHT_CHANGED("SIT_COMMON_0004", "{0}功能权限已变更，请重新打开页面。"),
    COMMON_DATA_NOT_HAS_DATA_RIGHT("SIT_COMMON_0005", "无“{0}”“{1}”的“{2}”数据权限。"),
    COMMON_DATA_MODIFY_NOT_ALLOWED("SIT_COMMON_0006", "{0}不允许修改。"),
    COMMON_CODE_RULE_ERR_LENGTH("SIT_COMMON_0007", "编码规则生成的编码超出长度限制。"),
    COMMON_CODE_RULE_SYSTEM_ERR("SIT_COMMON_0008", "编码规则系统异常，请联系管理员。"),
    INSURANCE_FILE_MARK_STD_DIM_ERROR("SIT_SINSUR_0001", "档案缺少{0}中的标准维度{1}的值。");

    private final String errCode;

    private final String text;

    SInsuranceInfoEnum(String errCode, String text) {
        this.errCode = errCode;
        this.text = text;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrInfo(Object... args) {
        return ResManager.loadKDString(text, errCode, "sit-sitbp-common", args);
    }

    public String getInfo(Object... args) {
        return getErrInfo(args);
    }
}
