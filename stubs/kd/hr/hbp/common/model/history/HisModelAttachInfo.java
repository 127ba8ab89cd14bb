/*
 * Stand-in for the platform: an attachment to carry along with a new history version; the module
 * only passes these on.
 */
package kd.hr.hbp.common.model.history;

import java.io.Serializable;

public class HisModelAttachInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
