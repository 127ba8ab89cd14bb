/*
 * Adds organization-permission conditions to a caller's filter list for a list page whose lookups
 * refer to another entity. The three-argument entry point finds the organization view scheme
 * through the list's main-organization property and passes it to the four-argument form. That form
 * reads the referenced entity's org-permission fields, asks the permission service for the
 * permitted organizations and adds one filter per field. The caller's list is changed in place and
 * is the only output. Nothing is added when any step finds nothing.
 */
package kd.sit.sitbp.business.helper.listpage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.PermissionControlType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.org.OrgViewSchemeProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sit.sitbp.business.appnum.AppHelper;
import kd.sit.sitbp.business.servicehelper.SITPermissionServiceHelper;
import kd.sit.sitbp.common.util.SITStringUtils;

public class FilterContainerListHelper {



    /**
     * 在filters上增加组织权限过滤
     *
     * @param billList
     * @param filters
     * @param refEntityId
     */
    public static void setQFilters(BillList billList, List<QFilter> filters, String refEntityId) {
        // Optional.of requires a non-null billList, unlike the overload below, which returns early
        // on null. After that, each map step turns a null into an empty Optional, so a missing
        // form id, a missing entity type, a main-org property of another type or a missing view
        // scheme all end without adding filters.
        Optional<String> orgViewSchemeIdOpt = Optional.of(billList)
            .map(BillList::getBillFormId)
            .map(EntityMetadataCache::getDataEntityType)
            .filter(mainEntityType -> mainEntityType.getProperties() != null)
            .map(mainEntityType -> mainEntityType.getProperties().get(mainEntityType.getMainOrg()))
            .filter(prop -> prop instanceof MainOrgProp)
            .map(mainOrgProp -> ((MainOrgProp) mainOrgProp).getOrgViewScheme())
            .map(OrgViewSchemeProp::getId);
        if (orgViewSchemeIdOpt.isPresent()) {
            setQFilters(billList, filters, refEntityId, orgViewSchemeIdOpt.get());
        }
    }

    public static void setQFilters(BillList billList, List<QFilter> filters, String refEntityId, String orgViewSchemeId) {
        // A null list, a null filter list or an empty id makes the call do nothing.
        if (billList == null || filters == null || SITStringUtils.isEmpty(refEntityId) || SITStringUtils.isEmpty(orgViewSchemeId)) {
            return;
        }
        Optional<MainEntityType> mainEntityTypeOpt = Optional.of(billList)
            .map(BillList::getBillFormId)
            .map(EntityMetadataCache::getDataEntityType);

        if (!mainEntityTypeOpt.isPresent()) {
            return;
        }

        // The app number from the view's show parameter is used in two ways. It is resolved to an
        // app id for the organization lookup, and it is passed as it stands to the employee-group
        // lookup below.
        final String appNumber = billList.getView().getFormShowParameter().getCheckRightAppId();
        String billFormId = billList.getBillFormId();
        String realAppId = AppHelper.getAppIdByNumber(appNumber);
        List<String> orgPermissionFields = getOrgPermissionFields(refEntityId);
        MainEntityType refEntityType = EntityMetadataCache.getDataEntityType(refEntityId);
        // One filter is added for each org-permission field. When the entity has both a dimension
        // field and an assist field, two conditions are added; when it has neither, the loop adds
        // nothing.
        orgPermissionFields.forEach(refMainOrg -> {
            Optional<List<Long>> permOrgsOpt = SITPermissionServiceHelper.getPermOrgsOpt(orgViewSchemeId, realAppId, billFormId, "47150e89000000ac");

            // When the referenced entity has a ctrlstrategy property, the permission service's
            // base-data filter is used instead of a plain in condition on the field. An empty
            // result from the service adds nothing in either branch.
            if (refEntityType.getProperties().containsKey("ctrlstrategy")) {
                permOrgsOpt.ifPresent(orgIds -> {
                    filters.add(SITPermissionServiceHelper.getBaseDataFilter(refEntityId, orgIds, true));
                });
            } else {
                if (refMainOrg != null && !refMainOrg.trim().isEmpty()) {
                    permOrgsOpt.ifPresent(orgs -> {
                        filters.add(new QFilter(refMainOrg, "in", orgs));
                    });
                }
            }
        });

        // For hbss_empgroup, an extra condition on id is added from the groups allowed for the app
        // number, whatever the permission fields were.
        if ("hbss_empgroup".equals(refEntityId)) {
            List<Long> empGroupIds = SITPermissionServiceHelper.getEmpgroupByAppNumber(appNumber);
                    QFilter empGroupFilter = new QFilter("id", "in", empGroupIds);
            filters.add(empGroupFilter);
        }
    }

    /**
     * Returns an empty list unless the entity's permission control is function-controlled on the
     * DIM_ORG dimension. When it is, the list holds the data dimension field first and then the
     * assist field, and empty ones are skipped. It never returns null.
     */
    public static List<String> getOrgPermissionFields(String entityNumber) {
        List<String> orgPermissionFields = new ArrayList<String>(10);
        MainEntityType refEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
        PermissionControlType permissionControlType;
        if (refEntityType != null
            && (permissionControlType = refEntityType.getPermissionControlType()) != null
            && permissionControlType.isControlFunction()
            && "DIM_ORG".equals(permissionControlType.getDimension())) {
            if (HRStringUtils.isNotEmpty(permissionControlType.getDataDimensionField())) {
                orgPermissionFields.add(permissionControlType.getDataDimensionField());
            }
            if (HRStringUtils.isNotEmpty(permissionControlType.getDataAssistDimensionField())) {
                orgPermissionFields.add(permissionControlType.getDataAssistDimensionField());
            }
        }
        return orgPermissionFields;
    }

    /**
     * Builds an in condition on the referenced entity's admin-org field, using the admin orgs
     * permitted for the current form's admin-org field. Returns null when either entity has no
     * such field or the service returns null. Any failure, including unchecked ones, is rethrown
     * as a business exception.
     */
    private static QFilter getAdminOrgFilter(String refEntityId, String realAppId, String billFormId) {
        QFilter adminOrgFilter = null;
        try {
            //取当前实体=“组织数据结果”的属性
            String adminOrgField = getAdminOrgField(billFormId);
            if (adminOrgField.length() > 0) {
                String refAdminOrgField;
                if ((refAdminOrgField = getAdminOrgField(refEntityId)).length() > 0) {
                    //交易数据权限
                    Set<Long> adminOrgIdSet = SITPermissionServiceHelper.getAdminOrgSetByPermItem(realAppId, billFormId, "47150e89000000ac", adminOrgField);
                    if (adminOrgIdSet != null) {
                        adminOrgFilter = new QFilter(refAdminOrgField, "in", adminOrgIdSet);
                    }
                }
            }
        } catch (Throwable throwable) {
            throw new KDBizException(throwable, new ErrorCode("", throwable.toString()));
        }

        return adminOrgFilter;
    }

    //得到实体的组织字段，组织字段的类型为：行政组织基础资料haos_adminorghrf7
    private static String getAdminOrgField(String billFormId) {
        //“行政组织”为基础资料！！
        if ("haos_adminorghrf7".equals(billFormId)) {
            // For the admin-org entity itself, its own id serves as the org field.
            return "id";
        }

        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(billFormId);
        List<String> adminOrgFields = new ArrayList<String>(10);
        // Collects every base-data field that points at haos_adminorghrf7 and has a non-empty
        // alias; fields without an alias are left out.
        for (Map.Entry<String, IDataEntityProperty> entry : dataEntityType.getFields().entrySet()) {
            IDataEntityProperty iDataEntityProperty = entry.getValue();
            if (iDataEntityProperty instanceof BasedataProp && !HRStringUtils.isEmpty(iDataEntityProperty.getAlias())) {
                BasedataProp basedataProp = (BasedataProp) iDataEntityProperty;
                if ("haos_adminorghrf7".equals(basedataProp.getBaseEntityId())) {
                    adminOrgFields.add(entry.getKey());
                }
            }
        }
        // A single match is returned as it is. With several matches, the field keyed adminorg
        // wins; otherwise the result is an empty string. For example, fields orgA and adminorg
        // give adminorg, while orgA and orgB give an empty string, which callers treat as no
        // field.
        if (adminOrgFields.size() == 1) {
            return adminOrgFields.get(0);
        } else if (adminOrgFields.contains("adminorg")) {
            return "adminorg";
        } else {
            return "";
        }
    }
}
