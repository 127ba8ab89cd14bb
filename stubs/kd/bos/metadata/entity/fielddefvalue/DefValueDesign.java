/*
 * Stand-in for the platform: the design-time default value of a field; only held here.
 */
package kd.bos.metadata.entity.fielddefvalue;

import java.io.Serializable;

public class DefValueDesign implements Serializable {

    private static final long serialVersionUID = 1L;
}
