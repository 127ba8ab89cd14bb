/*
 * Checks how setPageDrawer restyles a child form based on the sourcepage custom parameter of its
 * parent. When the parent came from calStep, a child set to open in a new main tab becomes a
 * right-hand page drawer at 90% width with no placeholder, while other show types stay as they
 * are. In both of those cases the sourcepage value is copied to the child. A parent from any other
 * page, here taxTask, leaves the child untouched and copies nothing.
 */
package kd.sit.sitbp.business.calstep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.bos.form.FloatingDirection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.ShowType;

class CalStepHelperTest {

    /**
     * Only the sourcepage custom parameter of the parent is set, since it alone decides the
     * outcome.
     */
    private static FormView parent(String sourcePage) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setCustomParam("sourcepage", sourcePage);
        return new FormView(parameter);
    }

    private static FormShowParameter child(ShowType showType) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(showType);
        return parameter;
    }

    @Test
    void childOfCalStepOpensAsRightDrawer() {
        FormShowParameter child = child(ShowType.MainNewTabPage);
        CalStepHelper.setPageDrawer(parent("calStep"), child);
        assertEquals(ShowType.PageDrawer, child.getOpenStyle().getShowType());
        assertEquals(FloatingDirection.RightCenter, child.getOpenStyle().getFloatingDirection());
        assertEquals("90%", child.getOpenStyle().getInlineStyleCss().getWidth());
        assertFalse(child.getOpenStyle().isPlaceholder());
        assertEquals("calStep", child.getCustomParam("sourcepage"));
    }

    @Test
    void otherPagesKeepTheirShowType() {
        FormShowParameter modal = child(ShowType.Modal);
        CalStepHelper.setPageDrawer(parent("calStep"), modal);
        assertEquals(ShowType.Modal, modal.getOpenStyle().getShowType());
        assertEquals("calStep", modal.getCustomParam("sourcepage"));

        FormShowParameter tab = child(ShowType.MainNewTabPage);
        CalStepHelper.setPageDrawer(parent("taxTask"), tab);
        assertEquals(ShowType.MainNewTabPage, tab.getOpenStyle().getShowType());
        assertNull(tab.getCustomParam("sourcepage"));
    }
}
