/*
 * Stand-in for the platform: one design-time item of a drop-down field; only held here.
 */
package kd.bos.metadata.entity.commonfield;

import java.io.Serializable;

public class ComboItem implements Serializable {

    private static final long serialVersionUID = 1L;
}
