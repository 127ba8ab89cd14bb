/*
 * Stand-in for the platform: the hint shown beside a field; only held here.
 */
package kd.bos.entity;

import java.io.Serializable;

public class Tips implements Serializable {

    private static final long serialVersionUID = 1L;
}
