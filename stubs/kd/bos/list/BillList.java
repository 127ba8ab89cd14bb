/*
 * Stand-in for the platform: the list control of a list page: its bill form and its grid.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.container.Container;
import kd.bos.form.control.Control;

public class BillList extends Container {

    private String billFormId;

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    /** The columns the list shows, in order, taken out of their column groups. */
    public List<IListColumn> getShowListColumns() {
        List<IListColumn> columns = new ArrayList<>();
        getItems().stream().filter(ListGridView.class::isInstance)
                .forEach(grid -> addShownColumns((Container) grid, columns));
        return columns;
    }

    private static void addShownColumns(Container container, List<IListColumn> columns) {
        for (Control item : container.getItems()) {
            if (item instanceof AbstractListColumn
                    && ViewCommonUtil.getListColumnVisible(true, false, ((AbstractListColumn) item).getVisible())) {
                columns.add((IListColumn) item);
            } else if (item instanceof ListColumnGroup
                    && ViewCommonUtil.getListColumnVisible(true, false, ((ListColumnGroup) item).getVisible())) {
                addShownColumns((Container) item, columns);
            }
        }
    }
}
