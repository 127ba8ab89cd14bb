/*
 * Stand-in for the platform: builds a control tree from its metadata JSON. Each control is an
 * object with "type" (the simple class name: BillList, ListGridView, ListColumnGroup or a column
 * kind), "key" and its own settings; a container lists its controls under "items".
 */
package kd.bos.form;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.filter.SortType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.list.AbstractListColumn;
import kd.bos.list.BillList;
import kd.bos.list.DateListColumn;
import kd.bos.list.ListColumnGroup;

/**
 * Builds each control by reflection from a class under kd.bos.list named by "type", copies the
 * settings that its kind takes, and recurses into "items" for containers; an unknown type throws
 * IllegalArgumentException.
 */
public class ControlTypes {

    private ControlTypes() {
    }

    public static Control fromJsonString(String json) {
        return toControl(JSON.parseObject(json), null);
    }

    private static Control toControl(JSONObject json, Container parent) {
        Control control;
        try {
            control = (Control) Class.forName("kd.bos.list." + json.getString("type")).getDeclaredConstructor()
                    .newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("unknown control type " + json.getString("type"), ex);
        }
        control.setKey(json.getString("key"));
        if (control instanceof AbstractListColumn) {
            AbstractListColumn column = (AbstractListColumn) control;
            column.setListFieldKey(json.getString("listFieldKey"));
            column.setCaption(new LocaleString(json.getString("caption")));
            column.setSeq(json.getIntValue("seq"));
            // A missing "visible" key keeps the column's own default rather than zero.
            column.setVisible(json.containsKey("visible") ? json.getIntValue("visible") : column.getVisible());
            column.setColumnOrder(json.getBooleanValue("columnOrder"));
            column.setOrder(json.getString("order"));
            column.setSortType(json.getObject("sortType", SortType.class));
            column.setParent(parent);
        }
        if (control instanceof DateListColumn) {
            ((DateListColumn) control).setDisplayFormatString(json.getString("displayFormatString"));
        }
        if (control instanceof ListColumnGroup) {
            ListColumnGroup group = (ListColumnGroup) control;
            group.setName(new LocaleString(json.getString("name")));
            group.setListFieldKey(json.getString("listFieldKey"));
            group.setVisible(json.containsKey("visible") ? json.getIntValue("visible") : group.getVisible());
        }
        if (control instanceof BillList) {
            ((BillList) control).setBillFormId(json.getString("billFormId"));
        }
        if (control instanceof Container && json.containsKey("items")) {
            for (Object item : json.getJSONArray("items")) {
                ((Container) control).getItems().add(toControl((JSONObject) item, (Container) control));
            }
        }
        return control;
    }
}
