/*
 * Builds the query filters, list-page settings and field-selection strings used to read and write
 * history versions of base data. Current data is filtered on iscurrentversion and datastatus,
 * while history data is filtered on iscurrentversion being false. isHisPage and isHisList read the
 * custom "hisPage" parameter of the view, and removeDefaultHRQFilter uses isHisList to drop one
 * datastatus filter on the version list. The field helpers walk entity metadata and return either
 * comma-joined select strings or per-entity name lists.
 */
package kd.sit.sitbp.business.history;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.constants.history.HisPageEnum;
import kd.hr.hbp.common.model.history.HisModelAttachInfo;
import kd.hr.hbp.common.model.history.param.HisCreateVersionParam;
import kd.hr.hbp.common.model.history.param.HisCreateVersionReturnData;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.hr.hbp.business.helper.history.HisModelServiceHelper;

/**
 * 基础数据历史版本帮助类
 */
public class BaseDataHisHelper {

    /**
     * 获取当前数据的过滤条件
     *
     * @return
     */
    public static QFilter getHisCurrFilter() {
        // Each call builds a new filter, so callers can keep adding conditions without changing
        // other callers' filters; the current flag is matched against the string "1" here.
        QFilter filter = new QFilter("iscurrentversion", "=", "1"); //当前
        // Rows whose datastatus is one of these three values are excluded; getAllHisCurrFilter
        // differs only by leaving this condition out.
        filter.and("datastatus", "not in", Arrays.asList("-1", "-2", "-4"));
        return filter;
    }

    /**
     * 获取包括无效的当前
     *
     * @return
     */
    public static QFilter getAllHisCurrFilter() {
        return new QFilter("iscurrentversion", "=", "1"); //当前
    }

    /**
     * 添加历史查询当前版本的过滤条件
     *
     * @param filter
     */
    public static void addHisCurrFilter(QFilter filter) {
        if (filter == null) {
            return;
        }
        // The condition is and-ed onto the caller's filter object in place, so nothing is
        // returned.
        filter.and(getHisCurrFilter());
    }

    /**
     * 获取历史版本数据的过滤条件
     *
     * @return
     */
    public static QFilter getHisVerFilter() {
        // Unlike the current-version filters, the flag is compared with Boolean.FALSE rather than
        // a string.
        return new QFilter("iscurrentversion", "=", Boolean.FALSE); //历史
    }

    /**
     * 添加历史版本的过滤条件
     *
     * @param filter
     */
    public static void addHisVerFilter(QFilter filter) {
        if (filter == null) {
            return;
        }
        filter.and(getHisVerFilter());
    }

    /**
     * 是否当前页面
     *
     * @param view
     * @return
     */
    public static boolean isCurrPage(IFormView view) {
        return !isHisPage(view);
    }

    /**
     * 是否历史页面
     *
     * @param view
     * @return
     */
    public static boolean isHisPage(IFormView view) {
        // A missing or non-string "hisPage" parameter makes isHisPage false, so such a view counts
        // as a current page.
        Map<String, Object> params = view.getFormShowParameter().getCustomParams();
        Object fromPage = params.get("hisPage");
        if (fromPage instanceof String) {
            String hisPage = (String) fromPage;
            // Any string other than the NOT_HIS_PAGE value counts as a history page, which
            // includes "versionListPage", the value isHisList checks for.
            return !HRStringUtils.equals(HisPageEnum.NOT_HIS_PAGE.getPage(), hisPage);
        }
        return false;
    }

    /**
     * 是否是当前列表
     *
     * @param view
     * @return
     */
    public static boolean isCurrList(IFormView view) {
        return !isHisList(view);
    }

    /**
     * 是否是历史版本列表
     *
     * @param view
     * @return
     */
    public static boolean isHisList(IFormView view) {
        Map<String, Object> params = view.getFormShowParameter().getCustomParams();
        // Only the exact value "versionListPage" counts; other history page values make isHisList
        // false.
        if ("versionListPage".equals(params.get("hisPage"))) {
            return true;
        }
        return false;
    }

    /**
     * 保存历史版本
     *
     * @param hisDyns
     * @return
     */
    public static HrApiResponse<HisCreateVersionReturnData> saveTimeVersion(DynamicObject[] hisDyns, boolean effImmediately) {
        // Only the objects are passed on; no attachment list is given, so none is set on the
        // request.
        return createDataVersions(Arrays.asList(hisDyns), null);
    }

    /**
     * 创建数据版本
     *
     * @param dataList
     * @param attachList
     * @return
     */
    public static HrApiResponse<HisCreateVersionReturnData> createDataVersions(List<DynamicObject> dataList, List<HisModelAttachInfo> attachList) {
        if (dataList == null || dataList.isEmpty()) {
            // Null or empty input returns null, not a response, so callers must check for null.
            return null;
        }
        HisCreateVersionParam param = new HisCreateVersionParam();
        // The entity number is taken from the first object, so every object in the list is treated
        // as that entity.
        param.setEntityNumber(dataList.get(0).getDataEntityType().getName());
        if (attachList != null && !attachList.isEmpty()) {
            param.setHisModelAttachInfoList(attachList);
        }
        for (DynamicObject hisDyn : dataList) {
            // Each object passed in is changed in place to datastatus "-3" and marked non-current
            // before being sent, so the caller's objects hold these values after the call.
            hisDyn.set("datastatus", "-3");
            hisDyn.set("iscurrentversion", Boolean.FALSE);
        }
        param.setDataList(dataList);
        return HisModelServiceHelper.createDataVersions(param);
    }


    /**
     * 打开历史版本数据列表
     *
     * @param view
     * @param formId    数据的单据id
     * @param boId      数据的id
     * @param isLeftTree 是否是左树右列表
     * @param caption   页面标题
     */
    public static void openHisListPage(IFormView view, String formId, Long boId, boolean isLeftTree, String caption) {
        ListShowParameter showParam = new ListShowParameter();
        showParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParam.setParentPageId(view.getPageId());
        showParam.setBillFormId(formId);
        if (isLeftTree) {
            // A left-tree page is opened with the tree-list template; otherwise the plain list
            // form is used.
            showParam.setFormId("hsbp_templatetreelist");
        } else {
            showParam.setFormId("bos_list");
        }
        showParam.setCustomParam("option", "showhisversion");
        showParam.setCustomParam("hisinfolist", "hisinfolist");
        showParam.setCustomParam("notOpenDefaultHyperLink", "number");
        // Without a boid, the list shows non-current versions of every record of the form, not of
        // one record.
        if (boId != null) {
            showParam.setCustomParam("boid", boId);
            showParam.getListFilterParameter().getQFilters().add(new QFilter("boid", "=", boId));
        }
        // Only non-current versions are listed; the current version is always left out by this
        // filter.
        showParam.getListFilterParameter().getQFilters().add(new QFilter("iscurrentversion", "=", Boolean.FALSE));

        if (caption != null) {
            showParam.setCaption(caption);
        }
        view.showForm(showParam);
    }

    /**
     * 获取entityNumber指定的实体的所有字段
     *
     * @param entityNumber
     * @return
     */
    public static String getSelectProperties(String entityNumber) {
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        return getSelectProperties(mainEntityType);
    }

    /**
     * 获取指定实体的所有字段
     *
     * @param mainEntityType
     * @return
     */
    public static String getSelectProperties(MainEntityType mainEntityType) {
        List<String> allFields = getAllFields(mainEntityType);
        // Besides the fields, each entry entity adds its sequence property, e.g. a basedata field
        // "org", a text field "name" and an entry "entry" whose sequence property is "seq" give
        // "org.id,name,entry.seq".
        Map<String, EntityType> entityTypes = mainEntityType.getAllEntities();
        for (EntityType entityType : entityTypes.values()) {
            if (entityType instanceof EntryType) {
                allFields.add(entityType.getName() + "." + ((EntryType) entityType).getSeqProperty().getName());
            }
        }
        return join(allFields, ",");
    }

    /**
     * Appends the separator after every item and then cuts at the last separator, e.g. ["a","b"]
     * becomes "a,b," and then "a,b"; an empty list returns null, so getSelectProperties also
     * returns null when no fields are found.
     */
    private static String join(List<String> arr, String separator) {
        StringBuilder sb = new StringBuilder();
        for (Object obj : arr) {
            sb.append(obj).append(separator);
        }
        if (sb.length() > 0) {
            return sb.substring(0, sb.lastIndexOf(separator));
        }
        return null;
    }

    /**
     * 获取实体的所有字段
     *
     * @param mainEntityType 实体
     * @return
     */
    public static List<String> getAllFields(MainEntityType mainEntityType) {
        List<String> fields = new ArrayList<>();
        Map<String, IDataEntityProperty> fieldTypeMap = mainEntityType.getAllFields();
        Iterator<Map.Entry<String, IDataEntityProperty>> entries = fieldTypeMap.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, IDataEntityProperty> entry = entries.next();
            IDataEntityProperty entityProperty = entry.getValue();
            // Base data fields are selected through their id, giving "name.id" instead of the bare
            // name.
            if (entityProperty instanceof BasedataProp) {
                // 基础资料
                fields.add(entityProperty.getName() + ".id");
            } else {
                fields.add(entityProperty.getName());
            }
            // A large text field adds a second entry named with the "_tag" suffix, alongside the
            // entry added above.
            if (entityProperty instanceof LargeTextProp) {
                fields.add(entityProperty.getName() + "_tag");
            }
        }
        return fields;
    }

    public static Date getMaxBsled() {
        return HRDateTimeUtils.getSysMaxDate();
    }

    /**
     * 获取单据上所有的单据体（不含子单据体）
     *
     * @param mainEntityType
     * @return
     */
    public static List<String> getEntryEntitys(MainEntityType mainEntityType) {
        List<String> entitys = new ArrayList<>();
        Map<String, EntityType> entityTypeMap = mainEntityType.getAllEntities();
        Iterator<Map.Entry<String, EntityType>> entries = entityTypeMap.entrySet().iterator();
        while(entries.hasNext()) {
            Map.Entry<String, EntityType> entry = entries.next();
            // Sub-entry types are also EntryType, so they must be excluded on their own; the
            // result holds the entity keys, not field names.
            if (entry.getValue() instanceof EntryType && !(entry.getValue() instanceof SubEntryType)) {
                entitys.add(entry.getKey());
            }
        }
        return entitys;
    }

    /**
     * 获取单据上所有实体及其属性
     * key是实体名称
     * value是属性的名称
     * @param mainEntityType
     * @return
     */
    public static Map<String, List<String>> getEntityFieldsMap(MainEntityType mainEntityType) {
        Map<String, EntityType> entityTypeMap = mainEntityType.getAllEntities();
        Map<String, List<String>> entityFieldsMap = new HashMap<>(entityTypeMap.size());
        for (Map.Entry<String,EntityType> entry : entityTypeMap.entrySet()) {
            String entity = entry.getKey();
            EntityType entityType = entry.getValue();
            // Each entity's own getFields is used, and names are added bare, without the ".id" or
            // "_tag" forms that getAllFields produces.
            Map<String, IDataEntityProperty> fieldsMap = entityType.getFields();
            List<String> fields = new ArrayList<>(fieldsMap.size());
            for (Map.Entry<String, IDataEntityProperty> fieldEntry : fieldsMap.entrySet()) {
                IDataEntityProperty entityProperty = fieldEntry.getValue();
                fields.add(entityProperty.getName());
            }
            entityFieldsMap.put(entity, fields);
        }
        return entityFieldsMap;
    }

    /**
     * 历史版本列表页面移除默认的数据状态过滤条件
     * @param formView
     * @param qFilters
     */
    public static void removeDefaultHRQFilter(IFormView formView, List<QFilter> qFilters) {
        if (BaseDataHisHelper.isHisList(formView)) {
            // Filters are only removed when the view is the version list and the
            // "removeHrDatastatusFilter" parameter is present; otherwise the list is left
            // untouched.
            if (formView.getFormShowParameter().getCustomParam("removeHrDatastatusFilter") != null) {
                Iterator<QFilter> it = qFilters.iterator();
                while (it.hasNext()) {
                    QFilter filter = it.next();
                    if (filter == null) {
                        continue;
                    }
                    Object valObj = filter.getValue();
                    if ("datastatus".equals(filter.getProperty())
                            && "in".equals(filter.getCP())) { //"in" QCP.in 会转为字符串
                        if (valObj instanceof Set) {
                            Set valSet = (Set) valObj;
                            // Only a datastatus "in" filter whose value set is exactly
                            // {"0","1","2","-3"} is removed; any other set, or a non-set value, is
                            // kept.
                            if (valSet.size() == 4) {
                                if (valSet.contains("0") && valSet.contains("1") && valSet.contains("2") && valSet.contains("-3")) {
                                    // The removal goes through the iterator, so the caller's list
                                    // is changed in place without a concurrent-modification error.
                                    it.remove();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
