package kd.sit.sitbp.business.helper.excel.cellstyle;

/**
 * 单元格样式生成器提供者（按扩展名注册）
 */
public interface CellStyleGeneratorSupplier {

    /**
     * @return 新的单元格样式生成器
     */
    BaseCellStyleGenerator supply();
}
