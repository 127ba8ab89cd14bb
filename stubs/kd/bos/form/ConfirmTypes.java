/*
 * Stand-in for the platform: the kind of a confirm.
 */
package kd.bos.form;

public enum ConfirmTypes {
    Default
}
