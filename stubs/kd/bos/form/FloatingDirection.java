/*
 * Stand-in for the platform: where a floating page appears.
 */
package kd.bos.form;

public enum FloatingDirection {
    RightCenter
}
