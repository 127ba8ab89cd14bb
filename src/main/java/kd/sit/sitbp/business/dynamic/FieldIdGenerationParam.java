/*
 * Serializable parameter type for field id generation; it declares no fields.
 */
package kd.sit.sitbp.business.dynamic;

import java.io.Serializable;

/**
 * 字段id生成参数
 */
public class FieldIdGenerationParam implements Serializable {

    private static final long serialVersionUID = 1L;
}
