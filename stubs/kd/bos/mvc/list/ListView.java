/*
 * Stand-in for the platform: a list page, showing the rows of its bill form.
 */
package kd.bos.mvc.list;

import kd.bos.form.FormView;
import kd.bos.list.ListShowParameter;

public class ListView extends FormView {

    public ListView(ListShowParameter listShowParameter) {
        super(listShowParameter);
    }

    public String getBillFormId() {
        return ((ListShowParameter) getFormShowParameter()).getBillFormId();
    }
}
