/*
 * Reads a list form's metadata to describe its columns and their default sort, optionally keeping
 * only the columns the current user has left visible. getColumnEntitiesOf parses the stored
 * BillList JSON, finds the gridview container and walks it recursively into ColumnEntity objects.
 * getOrderFromMetaCfg joins the sort settings of those columns into an order-by string. Visibility
 * comes from the user's saved list settings in the user config service. The class keeps no state
 * of its own; every call reads cached metadata and the current user's settings again.
 */
package kd.sit.sitbp.business.helper.listpage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.filter.SortType;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.list.BillList;
import kd.bos.list.CardListColumn;
import kd.bos.list.CheckBoxListColumn;
import kd.bos.list.ComboListColumn;
import kd.bos.list.DateListColumn;
import kd.bos.list.DecimalListColumn;
import kd.bos.list.DynamicTextListColumn;
import kd.bos.list.IListColumn;
import kd.bos.list.ListOperationColumn;
import kd.bos.list.TemplateTextListColumn;
import kd.bos.list.TimeListColumn;
import kd.bos.list.ViewCommonUtil;
import kd.bos.list.VoucherNoListColumn;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sit.sitbp.common.util.datatype.DataTypeEnum;

public class ListPageHelper {

    private static final Log LOGGER = LogFactory.getLog(ListPageHelper.class);

    //获取列表列实体类信息
    public static List<ColumnEntity> getColumnEntitiesOf(String entityName) {
        // Defaults to the columns visible to the user in the normal, non-lookup view.
        return getColumnEntitiesOf(entityName, true, false);
    }

    public static StringJoiner getOrderFromMetaCfg(String entityName) {

        return getOrderFromMetaCfg(entityName, true, false);
    }


    /**
     * Joins the key and order of each sorted column with commas. For example, columns a with order
     * X and b with order Y give "a X,b Y". Columns without an order are skipped, and with no
     * sorted columns the result is an empty string.
     */
    public static StringJoiner getOrderFromMetaCfg(String entityName, boolean isVisible, boolean isLookUp) {
        List<ColumnEntity> columnEntities = getColumnEntitiesOf(entityName, isVisible, isLookUp);
        StringJoiner orderSj = new StringJoiner(",");
        for (ColumnEntity columnEntity : columnEntities) {
            if (columnEntity.getOrder()!=null) {
                orderSj.add(columnEntity.getListFieldKey() + " " + columnEntity.getOrder());
            }
        }
        return orderSj;
    }

    /**
     * 获取列表列实体类信息
     *
     * @param entityName        列表ID
     * @param isLookUp          列表是否查询视图列表
     * @param isVisible         是否只获取列表中对用户视图可显示列
     * @return 列表
     */
    public static List<ColumnEntity> getColumnEntitiesOf(String entityName, boolean isVisible, boolean isLookUp) {
        Map<String, Object> metaInfo;
        // Returns an empty list for an empty name, missing list metadata or metadata without a
        // BillList entry.
        if (HRStringUtils.isEmpty(entityName) ||
                (metaInfo = FormMetadataCache.getListMeta(entityName)) == null ||
                !metaInfo.containsKey("BillList")) {
            return new ArrayList<>(0);
        }

        String strBillList = (String) metaInfo.get("BillList");
        BillList billList = (BillList) ControlTypes.fromJsonString(strBillList);
        List<Control> billListItems = billList.getItems();
        if (CollectionUtils.isEmpty(billListItems)) {
            return new ArrayList<>(0);
        }

        List<ColumnEntity> columnEntities = new ArrayList<>(10);
        // Only a container keyed gridview, compared without case, is read. User visibility is
        // loaded only when isVisible is true; otherwise an empty map lets every column through the
        // visibility check.
        for (Control billListItem : billListItems) {
            // 如果是列表头
            if (billListItem instanceof Container && "gridview".equalsIgnoreCase(billListItem.getKey())) {
                // 获取用户配置的列表信息
                Map<String, Boolean> userListColumnsVisibleMap = isVisible ?
                        getUserListColumnsVisibleMap(entityName, isLookUp) :
                        new HashMap<>(0);
                getListColumnEntities((Container) billListItem, columnEntities, userListColumnsVisibleMap);
            }
        }

        return columnEntities;
    }

    /**
     * Walks the container depth-first, adding columns in item order and descending into nested
     * containers, so grouped headers are flattened into one list.
     */
    private static void getListColumnEntities(Container parentControl, List<ColumnEntity> columnEntities, Map<String, Boolean> userListColumnsVisibleMap) {
        for (Control childControl : parentControl.getItems()) {
            if (childControl instanceof IListColumn) {
                IListColumn listColumn = (IListColumn) childControl;
                ColumnEntity columnEntity = new ColumnEntity();
                // 排除不需要的类型
                boolean isExcludedListColumn = listColumn instanceof CardListColumn
                        || listColumn instanceof ListOperationColumn
                        || listColumn instanceof VoucherNoListColumn
                        || listColumn instanceof TemplateTextListColumn
                        || listColumn instanceof DynamicTextListColumn
                        || listColumn.getClass().getName().contains("PictureListColumn")
                        || listColumn.getClass().getName().contains("AvatarListColumn")
                        || HRStringUtils.isEmpty(listColumn.getListFieldKey())
                        || Boolean.FALSE.equals(userListColumnsVisibleMap.get(listColumn.getListFieldKey()));
                // Excluded are card, operation, voucher-number, template-text, dynamic-text,
                // picture and avatar columns, columns with no field key, and columns the user has
                // hidden. A column missing from the user map is
                // kept, because only an explicit FALSE hides it.
                if (isExcludedListColumn) {
                    LOGGER.info("ListPageHelper.getListColumnEntities: listColumn type is {}", listColumn.getClass().getName());
                    continue;
                }

                // 列字段key
                columnEntity.setListFieldKey(listColumn.getListFieldKey());
                columnEntity.setSeq(listColumn.getSeq());
                // 列字段名称
                columnEntity.setListFieldName(listColumn.getCaption().getLocaleValue());

                // Date and time columns both get the DATE type. Date columns keep their own
                // display format, while time columns get the fixed format yyyy-MM-dd. Decimal
                // columns get BIG_DECIMAL, and every other column gets STRING.
                if (listColumn instanceof DateListColumn || listColumn instanceof TimeListColumn) {
                    columnEntity.setDataType(DataTypeEnum.DATE);
                    String displayFormat = listColumn instanceof DateListColumn ?
                            ((DateListColumn) listColumn).getDisplayFormatString() : "yyyy-MM-dd";
                    columnEntity.setDisplayFormatString(displayFormat);
                } else if (listColumn instanceof DecimalListColumn) {
                    columnEntity.setDataType(DataTypeEnum.BIG_DECIMAL);
                } else {
                    columnEntity.setDataType(DataTypeEnum.STRING);
                }

                // The sort order is kept only for sortable columns that have a non-empty order and
                // an ASC or DESC sort type. Otherwise the order stays null and the column adds
                // nothing to getOrderFromMetaCfg.
                if (listColumn.isColumnOrder() && HRStringUtils.isNotEmpty(listColumn.getOrder()) && (listColumn.getSortType() == SortType.ASC || listColumn.getSortType() == SortType.DESC)) {
                    columnEntity.setOrder(listColumn.getOrder());
                }
                // 是否下拉列或复选框列
                Boolean isComboListColumn = listColumn instanceof ComboListColumn
                        || listColumn instanceof CheckBoxListColumn;
                // Check-box columns are flagged together with combo columns.
                columnEntity.setComboListColumn(isComboListColumn);
                columnEntities.add(columnEntity);
            } else if (childControl instanceof Container) {
                getListColumnEntities((Container) childControl, columnEntities, userListColumnsVisibleMap);
            }
        }
    }

    /**
     * Keeps only keys whose resolved visibility is TRUE and always adds fseq, so the set is never
     * empty, even when the user has no saved settings.
     */
    public static Set<String> getUserListColumnsVisible(String entityName, boolean isLookUp){
        Set<String> userListColumnsVisibleSet = getUserListColumnsVisibleMap(entityName, isLookUp).entrySet().stream()
            .filter(entity -> Boolean.TRUE.equals(entity.getValue())).map(Map.Entry::getKey).collect(Collectors.toSet());
        // 始终包含序号列
        userListColumnsVisibleSet.add("fseq");
        return userListColumnsVisibleSet;
    }

    /**
     * 获取用户设置的列表可显示对象
     *
     * @param isLookUp          列表是否查询视图列表
     * @param entityName        列表ID
     * @return                  列表各字段可显示对象
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Boolean> getUserListColumnsVisibleMap(String entityName, boolean isLookUp){
        // A LinkedHashMap keeps the entries in the order of the saved settings.
        Map<String, Boolean> userListColumnsVisibleMap = new LinkedHashMap<>(16);
        List<Map<String, Object>> listFieldsControlColumns = null;
        // 从UserConfigService中获取
        String listPageFieldCfg = null;
        if (HRStringUtils.isNotEmpty(entityName)) {
            // Settings are looked up by the current user's id and the entity name; a blank value
            // leaves the column list null.
            listPageFieldCfg = UserConfigServiceHelper.getSetting(RequestContext.get().getCurrUserId(), entityName);
            if (StringUtils.isNotBlank(listPageFieldCfg)) {
                listFieldsControlColumns = SerializationUtils.fromJsonStringToList(
                        listPageFieldCfg, Map.class);
            }

            if (listFieldsControlColumns != null) {
                for (Map<String, Object> listFieldsControlColumn : listFieldsControlColumns) {
                    // Each saved entry must carry visible and listFieldKey. A missing value throws
                    // NullPointerException, and a non-integer visible value throws
                    // NumberFormatException. The platform interprets the integer together with
                    // isLookUp.
                    int visibleValue = Integer.parseInt(listFieldsControlColumn.get("visible").toString());
                    boolean isVisible = ViewCommonUtil.getListColumnVisible(true, isLookUp, visibleValue);
                    // If two saved entries share a field key, the later one overwrites the
                    // earlier.
                    userListColumnsVisibleMap.put(listFieldsControlColumn.get("listFieldKey").toString(), isVisible);
                }
            }
        }

        // Missing settings are only logged. The caller gets an empty map, which
        // getListColumnEntities treats as all columns visible.
        if (listFieldsControlColumns == null) {
            LOGGER.error("ListPageHelper.getUserListColumnsVisibleMap: entityName is {} and listPageFieldCfg is {}",
                    entityName, listPageFieldCfg);
        }

        return userListColumnsVisibleMap;
    }
}
