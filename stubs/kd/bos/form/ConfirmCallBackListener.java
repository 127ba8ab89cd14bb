/*
 * Stand-in for the platform: names the callback that a confirm answers to.
 */
package kd.bos.form;

public class ConfirmCallBackListener {

    private final String callBackId;

    public ConfirmCallBackListener(String callBackId) {
        this.callBackId = callBackId;
    }
}
