/*
 * Stand-in for the platform: how a page is shown.
 */
package kd.bos.form;

public enum ShowType {
    MainNewTabPage, InContainer, Modal, PageDrawer
}
