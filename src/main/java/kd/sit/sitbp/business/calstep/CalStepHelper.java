/*
 * Turns a page that would open in a new main tab into a drawer that slides in from the right, but
 * only when the parent view was opened with the custom param sourcepage set to calStep. The marker
 * is also copied onto the child's parameter, so pages opened from that child carry it on.
 */
package kd.sit.sitbp.business.calstep;

import kd.bos.form.FloatingDirection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.sit.sitbp.common.util.SITStringUtils;

public class CalStepHelper {

    public static void setPageDrawer(IFormView parentView, FormShowParameter parameter) {

        ShowType showType = parameter.getOpenStyle().getShowType();
        String sourcePage = (String)parentView.getFormShowParameter ().getCustomParam("sourcepage");
        if (SITStringUtils.equals(sourcePage, "calStep")) {
            parameter.setCustomParam("sourcepage", "calStep");
        }

        // Pages from other sources, and calStep pages that use any other show type, keep their
        // original open style.
        if (!SITStringUtils.equals(sourcePage, "calStep") || showType != ShowType.MainNewTabPage) {
            return;
        }

        // 基本参数设置
        parameter.getOpenStyle().setPlaceholder(false);
        parameter.getOpenStyle().setShowType(ShowType.PageDrawer);
        // 设置弹出方向为右中，并设置宽度
        parameter.getOpenStyle().setFloatingDirection(FloatingDirection.RightCenter);
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("90%");
        parameter.getOpenStyle().setInlineStyleCss(styleCss);
    }
}
