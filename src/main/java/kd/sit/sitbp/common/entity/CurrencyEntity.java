/*
 * Immutable holder of a currency id; the id is boxed and may be null.
 */
package kd.sit.sitbp.common.entity;

import java.io.Serializable;

/**
 * 币别
 */
public class CurrencyEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;

    public CurrencyEntity(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
