/*
 * Ties each handler to the code used to look it up through AlgoHandler.genAlgoHandler.
 */
package kd.sit.sitbp.common.enums;

/**
 * 个税数据算法处理器编码
 */
public enum AlgoHandlerEnum {

    /** 本地算税：撤销的来源数据删税，其余来源合并回个税数据 */
    LOCAL_CAL_DELETE_TAX("localCalDeleteTax"),
    /** 撤销的来源数据删税，其余来源合并回个税数据 */
    DELETE_TAX_MERGER("deleteTaxMerger");

    private final String algoCode;

    AlgoHandlerEnum(String algoCode) {
        this.algoCode = algoCode;
    }

    public String getAlgoCode() {
        return algoCode;
    }
}
