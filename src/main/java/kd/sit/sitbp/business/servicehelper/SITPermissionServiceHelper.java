/*
 * Static helpers answer permission questions for the current or a given user. Each takes an app id
 * or app number, normalizes it, and delegates to the platform permission service or to remote hrcs
 * and hbss services through SITMServiceUtils.invokeHRMPService. Org-based queries first pick a
 * business-unit view type with getEntityOrAppFuncId, trying the entity's own setting, then the
 * app's business type, then "11", before asking PermissionServiceHelper for permitted orgs.
 * Dimension queries (empgroup, taxunit, country, welfarepayer, adminorg) share getDimValueResult
 * and getSetFromDimValue, where null means every value is allowed and an empty set means none. The
 * class keeps no state beyond its logger; every call reads RequestContext or queries again.
 */
package kd.sit.sitbp.business.servicehelper;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.permission.cache.SuperUserCache;
import kd.bos.permission.cache.util.PermCommonUtil;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.DimValueResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sit.sitbp.common.enums.SInsuranceInfoEnum;
import kd.sit.sitbp.common.util.SITMServiceUtils;
import kd.sit.sitbp.common.util.SITStringUtils;

/**
 * <p>权限服务辅助类</p>
 */
public class SITPermissionServiceHelper {

    private static final Log logger = LogFactory.getLog(SITPermissionServiceHelper.class);

    /**
     * Option variable key read by the validator and operation-plugin overloads of
     * getCheckRightAppId to find the app whose rights apply; defaultValue is used when the
     * variable is absent.
     */
    public static final String CURR_BIZ_APP_ID_KEY = "currbizappid";

    public static final String ITC = "30";

    public static final String HCSI = "31";

    /**
     * 判断是否为超级用户
     */
    public static boolean isSuperUser() {
        // Reads the user id from the current request context on every call, so the answer follows
        // whichever user that context belongs to.
        return SuperUserCache.isSuperUser(RequestContext.get().getCurrUserId());
    }

    /**
     * Checks whether userId holds permItemId on entityNum for one org, always under view type "11"
     * rather than the view resolved by getEntityOrAppFuncId. Full-org permission returns true at
     * once; otherwise orgId must be in the returned list. For example, permitted orgs [101, 205]
     * give true for orgId 205 and false for orgId 300.
     */
    public static boolean hasPermission(final Long userId, final Long orgId,
                                        final String appId,
                                        final String entityNum, final String permItemId) {
        // Accepts either an app id or an app number; the platform utility turns it into the id
        // form, which every permission call in this class passes on.
        String realAppId = PermCommonUtil.getAppIdFromSuspectedAppNum(appId);

        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(userId, "11",
                realAppId, entityNum, permItemId);
        if (result.hasAllOrgPerm()) {
            return true;
        }
        List<Long> orgIds = result.getHasPermOrgs();
        return orgIds.contains(orgId);
    }

    /**
     * 获取有权限的业务单元id，拥有全部组织权限时返回Optional.empty()
     */
    public static Optional<List<Long>> getPermOrgsOpt(String appId, String entityNum, String permItemId) {
        // Resolves the view type from the entity's or app's configuration first, then delegates to
        // the four-argument overload, which maps full-org permission to Optional.empty().
        return getPermOrgsOpt(getEntityOrAppFuncId(appId, entityNum), appId, entityNum, permItemId);
    }


    /**
     * 获取有权限的业务单元id
     *
     * @param appId      应用id或标识
     * @param entityNum 实体
     * @param permItemId 权限项id
     */
    public static HasPermOrgResult getPermOrgs(String appId, String entityNum, String permItemId) {
        // 兼容传入应用标识的场景
        String realAppId = PermCommonUtil.getAppIdFromSuspectedAppNum(appId);
        // The view type is resolved from the normalized app value here, whereas the four-argument
        // getPermOrgs overload takes it from the caller. The raw result is returned, so callers
        // must check hasAllOrgPerm before they read the org list.
        return PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(),
                getEntityOrAppFuncId(realAppId, entityNum), realAppId, entityNum, permItemId);
    }



    /**
     * 获取有权限的业务单元id
     * 拥有全部组织权限时返回Optional.empty()，有权限的组织为空时返回仅含0的集合
     *
     * @param orgViewType 业务单元视图类型
     * @param appId 应用id或标识
     * @param entityNum 实体
     * @param permItemId 权限项id
     */
    public static Optional<List<Long>> getPermOrgsOpt(
            String orgViewType, String appId, String entityNum, String permItemId) {
        // The first argument is the view type, so this call binds to the (orgViewType, appId,
        // entityNum, permItemId) overload and not to the three-argument one.
        HasPermOrgResult permOrgs = getPermOrgs(orgViewType, appId, entityNum, permItemId);
        // A null result is handled the same way as full-org permission: both yield
        // Optional.empty(), which callers read as no org restriction.
        if (permOrgs == null || permOrgs.hasAllOrgPerm()) {
            return Optional.empty();
        }
        List<Long> hasPermOrgs = permOrgs.getHasPermOrgs();
        String permOrgsStr = hasPermOrgs.stream().map(String::valueOf)
                .collect(Collectors.joining(","));
        logger.info("SITPermissionServiceHelper.getPermOrgsOpt: hasPermOrgs is {}", permOrgsStr);
        // An empty permitted list becomes a list holding only 0. This keeps a present Optional
        // with content, so callers can tell it apart from Optional.empty() and still build a
        // non-empty 'in' condition.
        if (hasPermOrgs == null || hasPermOrgs.isEmpty()) {
            hasPermOrgs = Collections.singletonList(0L);
        }
        // The list cannot be null at this point, so this path always returns a present Optional.
        return Optional.ofNullable(hasPermOrgs);
    }

    /**
     * 业务单元权限查询的入口
     *
     * @param orgViewType  业务单元视图类型
     * @param appId 应用id或标识
     * @param entityNum 实体
     * @param permItemId 权限项id
     */
    public static HasPermOrgResult getPermOrgs(String orgViewType, String appId, String entityNum,
                                               String permItemId) {
        // Unlike the other overloads, the caller's view type is used as given and is not resolved
        // from configuration.
        long userId = RequestContext.get().getCurrUserId();
        String realAppId = PermCommonUtil.getAppIdFromSuspectedAppNum(appId);
        return PermissionServiceHelper.getAllPermOrgs(userId, orgViewType, realAppId, entityNum, permItemId);
    }

    /**
     * 业务单元权限查询的入口
     */
    public static HasPermOrgResult getPermOrgs(String appId, String entityNum) {
        String realAppId = PermCommonUtil.getAppIdFromSuspectedAppNum(appId);
        // Uses the fixed permission item "47150e89000000ac". getPermOrgs(Long, ...),
        // getEmpgrpSetByPermItem(appId, entityNumber), getAllPermOrgs(appId, entityNum) and
        // getWelfarePayerSetByPermItem(appId, entityNumber) pass the same default.
        return PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(),
                getEntityOrAppFuncId(realAppId, entityNum), realAppId, entityNum,
                "47150e89000000ac");
    }

    /**
     * @description 获取指定业务实体对应的业务单元类型 ；若未配置
     * 则需根据实体所属app，通过hbss_appbusinesstype表获取
     * @param entityNum 实体标识
     * @return 业务单元视图标识，均未配置时为11
     */
    public static String getEntityOrAppFuncId(String appId, String entityNum) {
        // The view type is resolved in this order: the bucafunc number configured for the entity
        // in hrcs_entityspecfunc, then the app's control function type from getAppFuncId, then
        // "11". For example, an entity with no hrcs_entityspecfunc row, whose app has an enabled
        // business type with status C, yields that type's id. With neither configured the result
        // is "11".
        String realAppId = PermCommonUtil.getAppIdFromSuspectedAppNum(appId);
        HRBaseServiceHelper specfuncHelper = new HRBaseServiceHelper("hrcs_entityspecfunc");
        QFilter filter = new QFilter("entity.number", "=", entityNum);
        // Only the bucafunc.number column is selected. If no row exists, orgViewType stays null
        // and the app-level fallback below runs.
        DynamicObject specfuncDy = specfuncHelper.queryOne("bucafunc.number", new QFilter[] {filter});
        String orgViewType = null;
        if (specfuncDy != null) {
            orgViewType = specfuncDy.getString("bucafunc.number");
        }
        // An empty string triggers the fallback just as null does.
        if (SITStringUtils.isEmpty(orgViewType)) {
            orgViewType = getAppFuncId(realAppId);
        }
        if (SITStringUtils.isEmpty(orgViewType)) {
            orgViewType = "11";
        }
        return orgViewType;
    }

    /**
     * @description 获取指定app对应的业务单元类型
     * @param appId 应用标识
     * @return 业务类型的控制职能类型id，未配置时为null
     */
    public static String getAppFuncId(String appId) {
        // Only hbss_appbusinesstype rows for this app with enable = 1 and status C qualify. With
        // no such row the method returns null, and getEntityOrAppFuncId then falls back to "11".
        String realAppId = PermCommonUtil.getAppIdFromSuspectedAppNum(appId);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hbss_appbusinesstype");
        QFilter[] qFilters = new QFilter[] {new QFilter("app", "=", realAppId),
                new QFilter("enable", "=", "1"), new QFilter("status", "=", "C")};
        DynamicObject dyno = helper.queryOne("businesstype.controlfuntype", qFilters);
        if (dyno == null) {
            return null;
        }
        // The value read is the id of businesstype.controlfuntype, taken from the single row
        // queryOne returned.
        return dyno.getString("businesstype.controlfuntype.id");
    }

    /**
     * 业务单元权限查询的入口
     */
    public static HasPermOrgResult getPermOrgs(Long userId, String appId, String entityNum) {
        String realAppId = PermCommonUtil.getAppIdFromSuspectedAppNum(appId);
        // Works like getPermOrgs(appId, entityNum) but for an explicit user, again with the
        // default permission item and a configuration-resolved view type.
        return PermissionServiceHelper.getAllPermOrgs(userId, getEntityOrAppFuncId(realAppId, entityNum), realAppId,
                entityNum, "47150e89000000ac");
    }

    /**
     * 通过用户ID获取授权业务单元集合，拥有全部组织权限时返回空集合
     */
    public static List<Long> getUserHasPermOrgs(Long userId) {
        // An empty list here means full-org permission, not absence of permission; callers must
        // read it that way.
        HasPermOrgResult result = PermissionServiceHelper.getUserHasPermOrgs(userId);
        if (result.hasAllOrgPerm()) {
            return Collections.emptyList();
        }
        return result.getHasPermOrgs();
    }

    /**
     * @param entityName 菜单标识
     * @param permItemNum 权限项标识
     */
    public static boolean hasPermByPermItemNum(long userId, String entityName, String permItemNum) {
        // Looks up the form's app first. getBizAppId throws KDBizException when the form does not
        // exist, so this method never returns false for an unknown form.
        return hasPermItemOfEntity(userId, entityName, permItemNum, getBizAppId(entityName));
    }

    /**
     * 传入权限项编码获取权限
     *
     * @param userId
     * @param entityName 实体标识
     * @param permItemNum 权限项编码
     * @param appId 应用id或标识
     */
    private static boolean hasPermItemOfEntity(long userId, String entityName, String permItemNum, String appId) {
        // Translates the permission item number into its id through a cached perm_permitem lookup,
        // then checks it through hasPerm. An unknown number raises KDBizException naming the
        // number instead of returning false.
        String permItemId = "";
        QFilter[] permItemFilters = new QFilter[] {new QFilter("number", "=", permItemNum)};
        DynamicObject permItemDy =
                BusinessDataServiceHelper.loadSingleFromCache("perm_permitem", "id", permItemFilters);
        if (permItemDy == null) {
            throw new KDBizException(
                    ResManager.loadKDString("{0}权限项不存在！", "SITPermissionServiceHelper_1",
                            "sit-sitbp-business", new Object[]{permItemNum}));
        }
        permItemId = permItemDy.getString("id");
        return SITPermissionServiceHelper.hasPerm(userId, appId, entityName, permItemId);
    }

    /**
     * 根据页面id获取业务应用id
     *
     * @param entityName
     */
    private static String getBizAppId(String entityName) {
        // Reads the form's bizappid from bos_formmeta. When that is empty, the app is taken from
        // the bos_devportal_unitrelform row linked to the form id. A missing form raises
        // KDBizException.
        QFilter[] filters = new QFilter[] {new QFilter("number", "=", entityName)};
        DynamicObject formDy =
                BusinessDataServiceHelper.loadSingleFromCache("bos_formmeta", "id,bizappid", filters);
        if (formDy == null) {
            throw new KDBizException(ResManager.loadKDString("{0}页面不存在！", "SITPermissionServiceHelper_0",
                    "sit-sitbp-business", new Object[]{entityName}));
        }
        String formId = formDy.getString("id");
        String bizAppId = formDy.getString("bizappid");
        if (HRStringUtils.isEmpty(bizAppId)) {
            bizAppId = getAppIdByFormId(formId);
        }
        return bizAppId;
    }

    /**
     * 获取页面操作权限项权限
     *
     * @param userId
     * @param entityName 表单标识
     * @param permItemId 权限项id
     * @return boolean
     */
    public static boolean hasPerm(long userId, String entityName, String permItemId) {

        // Derives the app from the form metadata, so callers need only the form number and the
        // permission item id.
        return hasPerm(userId, getBizAppId(entityName), entityName, permItemId);
    }

    /**
     * @param appId 应用id或标识
     * @param entityName 菜单标识
     * @param permItemNum 权限项标识
     */
    public static boolean hasPermByPermItemNum(long userId, String appId, String entityName,
                                               String permItemNum) {
        // Takes the app from the caller instead of the form metadata, which skips the bos_formmeta
        // lookup that the three-argument overload performs.
        return hasPermItemOfEntity(userId, entityName, permItemNum, appId);
    }

    /**
     * @description 获取指定页面操作权限项权限
     * @param userId
     * @param appId 应用ID或标识
     * @param entityName
     * @param permItemId 权限项id
     * @return boolean
     */
    public static boolean hasPerm(long userId, String appId, String entityName, String permItemId) {
        String realAppId = PermCommonUtil.getAppIdFromSuspectedAppNum(appId);
        // Delegates to PermissionServiceHelper.checkPermission with the normalized app value; the
        // other hasPerm overloads and the data-rule method all end here.
        return PermissionServiceHelper.checkPermission(userId, realAppId, entityName, permItemId);
    }

    /**
     * 获取当前用户页面操作权限项权限
     *
     * @param appId 应用标识
     * @param entityName
     * @param permItemId
     * @return boolean
     */
    public static boolean hasPerm(String appId, String entityName, String permItemId) {
        String realAppId = PermCommonUtil.getAppIdFromSuspectedAppNum(appId);
        // Same check as the four-argument hasPerm, for the user in the current request context.
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), realAppId,
                entityName, permItemId);
    }

    /**
     * 获取无操作权限的提示信息
     *
     * @param opName 操作名称
     * @return String
     */
    public static String getNoPermTips(String opName) {
        // A null or empty operation name gives the generic message. Otherwise the localized
        // template's %s is filled with opName, so an operation named "Save" yields a message
        // naming [Save].
        if (HRStringUtils.isEmpty(opName)) {
            return ResManager.loadKDString("无操作权限，请联系管理员！", "SITPermissionServiceHelper_2",
                    "sit-sitbp-business");
        }
        // Locale.ROOT keeps the result independent of the default locale; only a string is
        // substituted in any case.
        return String.format(Locale.ROOT,
                ResManager.loadKDString("无[%s]操作权限，请联系管理员！",
                        "SITPermissionServiceHelper_3", "sit-sitbp-business"),
                opName);
    }

    /**
     * 当前用户是否有查看权限
     *
     * @param appId 应用id或标识
     */
    public static boolean hasViewPermission(String appId, String entityNum) {
        String realAppId = PermCommonUtil.getAppIdFromSuspectedAppNum(appId);
        // Asks the platform for view permission of the current request user on the entity, after
        // normalizing the app value.
        return PermissionServiceHelper.hasViewPermission(RequestContext.get().getCurrUserId(), realAppId, entityNum);
    }

    /**
     * 获取当前用户在指定应用下可授权的组织
     *
     * @param appId 应用标识
     * @param entityNumber 实体标识
     * @param permItemId 权限项id
     * @param propKey 查询属性
     * @return 授权组织集合
     */
    public static Set<Long> getAdminOrgSetByPermItem(String appId, String entityNumber,
                                                     String permItemId, String propKey) {
        // Binds the current request user and defers to the user-id overload, which returns null
        // for full-org permission and an empty set when hrcs sends no list.
        return getAdminOrgSetByPermItem(RequestContext.get().getCurrUserId(), appId, entityNumber,
                permItemId, propKey);
    }

    /**
     * 获取有权限的薪资组set
     *
     * @param appId 应用标识
     * @param entityNumber 实体标识
     * @param permItemId 权限标识
     * @return Set<Long>
     */
    public static Set<Long> getEmpgrpSetByPermItemAndApp(String appId, String entityNumber,
                                                         String permItemId) {
        // Combines the groups tied to the app with those the user may use for the entity. It
        // returns null when the app has no groups, and all app groups when the permission lookup
        // returns null for full access. Otherwise it returns the intersection: app groups {1, 2,
        // 3} and permitted {2, 3, 4} give {2, 3}.
        List<Long> appEmpGroupIdList = getEmpgroupByAppNumber(appId);
        if (CollectionUtils.isEmpty(appEmpGroupIdList)) {
            // Null here means the app lists no groups, which differs from getSetFromDimValue,
            // where null means every value is allowed.
            return null;
        }
        Set<Long> appEmpGroupIdSet = Sets.newHashSet(appEmpGroupIdList);
        // 获取实体下有指定权限的薪资组
        Set<Long> empGroupSet = getEmpgrpSetByPermItem(appId, entityNumber, permItemId);
        if (empGroupSet == null) {
            return appEmpGroupIdSet;
        }
        // 做一次交集操作
        return empGroupSet.stream().filter(appEmpGroupIdSet::contains).collect(Collectors.toSet());
    }

    /**
     * 获取有权限的薪资组set
     *
     * @param appId 应用ID或标识
     * @param entityNumber 实体标识
     * @return Set<Long>
     */
    public static Set<Long> getEmpgrpSetByPermItem(String appId, String entityNumber) {
        // Default permission item variant for the current user, the same item that
        // getPermOrgs(appId, entityNum) uses.
        return getEmpgrpSetByPermItem(appId, entityNumber, "47150e89000000ac");
    }

    /**
     * 获取有权限的薪资组set
     *
     * @param appId 应用ID或标识
     * @param entityNumber 实体标识
     * @param permItemId 权限项id
     * @return 薪资组id集合
     */
    public static Set<Long> getEmpgrpSetByPermItem(String appId, String entityNumber,
                                                   String permItemId) {
        return getEmpgrpSetByPermItem(RequestContext.get().getCurrUserId(), appId, entityNumber,
                permItemId);
    }

    /**
     * 获取基础数据在指定组织下的过滤条件
     *
     * @param entityID
     *            基础数据实体标识
     * @param orgID
     *            组织id
     * @return QFilter
     */
    public static QFilter getBaseDataFilter(String entityID, Long orgID) {
        // Passes straight through to the platform base-data filter for one org;
        // getSubValidBaseDataIds relies on it to keep only records usable in that org.
        return BaseDataServiceHelper.getBaseDataFilter(entityID, orgID);
    }

    /**
     * 获取基础数据权限过滤条件
     *
     * @param entityID 基础数据实体标识
     * @param orgID 组织id集合
     * @param isRemoveDup 是否去重
     * @return QFilter
     */
    public static QFilter getBaseDataFilter(String entityID, List<Long> orgID,
                                            boolean isRemoveDup) {
        // getBaseOrgFilters calls this with isRemoveDup true, covering every permitted org in one
        // filter.
        return BaseDataServiceHelper.getBaseDataFilter(entityID, orgID, isRemoveDup);
    }

    /**
     * 获取有权限的基础数据实体Id集合
     *
     * @param inputEntityDies 入参实体动态对象集合
     * @param orgField 对象中组织字段名称
     * @param refField 对象中引用字段名称
     * @param entryEntity 对象中分录字段名称
     * @return 有权限的基础数据实体Id集合
     */
    public static Set<Long> getValidBaseDataEntityIds(Collection<DynamicObject> inputEntityDies, String orgField, String refField,
                                                      String entryEntity) {
        // Runs the batch version with a single field and picks that field's set. Null or empty
        // input yields an empty set through getOrDefault.
        return getBatchValidBaseDataEntityIds(inputEntityDies, orgField, Collections.singletonList(refField), entryEntity)
                .getOrDefault(refField, Collections.emptySet());
    }

    /**
     * 批量获取有权限的基础数据实体Id集合
     *
     * @param inputEntityDies 入参实体动态对象集合
     * @param orgField 对象中组织字段名称
     * @param refFields 对象中引用字段名称
     * @param entryEntity 对象中分录字段名称
     * @return 有权限的基础数据实体Id集合
     */
    public static Map<String, Set<Long>> getBatchValidBaseDataEntityIds(Collection<DynamicObject> inputEntityDies, String orgField,
                                                                        Collection<String> refFields, String entryEntity) {
        // Null or empty inputs return an immutable empty map, so callers must not add entries to
        // the result.
        if (inputEntityDies == null || inputEntityDies.isEmpty() || refFields == null || refFields.isEmpty()) {
            return Collections.emptyMap();
        }
        boolean isEntryEntity = HRStringUtils.isNotEmpty(entryEntity);
        // Only the first object's type is inspected, so every object in the collection is expected
        // to share that type.
        DynamicObject entityDy = inputEntityDies.iterator().next();
        DataEntityPropertyCollection properties = entityDy.getDynamicObjectType().getProperties();
        Map<String, Set<Long>> validFieldInfo = new HashMap<>(refFields.size());
        List<String> lastRefFields = new ArrayList<>(refFields);
        for (String refField : refFields) {
            // Every requested field gets an entry up front, so fields dropped as invalid still map
            // to an empty set and not to a missing key.
            validFieldInfo.computeIfAbsent(refField, key -> new HashSet<>(16));
            // A field is kept only if the object type has orgField and, when an entry entity is
            // named, that entry property too. Otherwise the field is removed from lastRefFields
            // and never queried.
            boolean isValid = properties.containsKey(orgField) && (!isEntryEntity || properties.containsKey(entryEntity));
            if (!isValid) {
                lastRefFields.remove(refField);
            }
        }
        // Groups objects by their org id, read as orgField + ".id", so each org is checked with
        // one query per field. For example, five objects across orgs 10 and 20 form two groups and
        // lead to two queries per field.
        Map<Long, List<DynamicObject>> inputEntityDyGroupByOrg =
                inputEntityDies.stream().collect(Collectors.groupingBy(inputEntityDy -> inputEntityDy.getLong(orgField + ".id")));
        for (Map.Entry<Long, List<DynamicObject>> inputEntityDyGroupByOrgEntry : inputEntityDyGroupByOrg.entrySet()) {
            lastRefFields.forEach(refField -> {
                Set<Long> subValidBaseDataIds = getSubValidBaseDataIds(isEntryEntity, inputEntityDyGroupByOrgEntry.getKey(),
                        inputEntityDyGroupByOrgEntry.getValue(), refField, entryEntity);
                // Ids from every org group are merged into one set per field, so an id that is
                // valid in any group's org counts as valid.
                validFieldInfo.computeIfAbsent(refField, key -> new HashSet<>(16)).addAll(subValidBaseDataIds);
            });
        }
        return validFieldInfo;
    }

    /**
     * 获取下级有权限的基础数据实体Id集合
     *
     * @param isEntryEntity 是否分录实体
     * @param orgId 组织Id
     * @param subInputEntityDies 该组织下的实体动态对象集合
     * @param refField 对象中引用字段名称
     * @param entryEntity 对象中分录字段名称
     * @return 下级有权限的基础数据实体Id集合
     */
    private static Set<Long> getSubValidBaseDataIds(boolean isEntryEntity, Long orgId, List<DynamicObject> subInputEntityDies,
                                                    String refField, String entryEntity) {
        // Collects the referenced records for one org, either from each object's entry rows or
        // from the objects themselves. It then queries the referenced entity for those ids
        // combined with the org's base-data filter and returns only the ids that pass both. A null
        // org id or empty group returns an empty set without a query.
        if (orgId == null || subInputEntityDies == null || subInputEntityDies.isEmpty()) {
            return new HashSet<>(0);
        }
        List<DynamicObject> refEntities;
        if (isEntryEntity) {
            // Entry mode flattens every row of entryEntity first, then pulls the referenced
            // records out of each row.
            refEntities = subInputEntityDies.stream()
                    .flatMap(inputEntityDy -> inputEntityDy.getDynamicObjectCollection(entryEntity).stream())
                    .flatMap(tmpEntityDy -> getDynamicObjectStream(tmpEntityDy, refField))
                    .collect(Collectors.toList());
        } else {
            refEntities = subInputEntityDies.stream()
                    .flatMap(tmpEntityDy -> getDynamicObjectStream(tmpEntityDy, refField))
                    .collect(Collectors.toList());
        }
        if (refEntities.isEmpty()) {
            return new HashSet<>(0);
        }

        String refEntityName;
        List<Long> refEntityIds;
        // Multi-select base data rows hold the target under fbasedataid, so its BasedataProp gives
        // the real entity and fbasedataid_id gives the ids. For plain base data the record's own
        // type name and id are used. Only the first record is inspected to choose the branch.
        IDataEntityProperty iDataEntityProperty =
                refEntities.get(0).getDynamicObjectType().getProperties().get("fbasedataid");
        if (iDataEntityProperty instanceof BasedataProp) {
            refEntityName = (((BasedataProp)iDataEntityProperty).getBaseEntityId());
            refEntityIds = refEntities.stream().map(refEntity -> refEntity.getLong("fbasedataid_id")).collect(Collectors.toList());
        } else {
            refEntityName = refEntities.get(0).getDynamicObjectType().getName();
            refEntityIds = refEntities.stream().map(refEntity -> refEntity.getLong("id")).collect(Collectors.toList());
        }

        QFilter orgBaseDataFilter = getBaseDataFilter(refEntityName, orgId);
        // Combining id in (...) with the org filter makes the query return only referenced ids the
        // org may use; any id not returned is treated as invalid.
        QFilter entityFilter = new QFilter("id", "in", refEntityIds);
        entityFilter.and(orgBaseDataFilter);
        HRBaseServiceHelper helper = new HRBaseServiceHelper(refEntityName);
        List<DynamicObject> entityDys = helper.queryOriginalCollection("id", entityFilter.toArray());
        if (entityDys == null || entityDys.isEmpty()) {
            return new HashSet<>(0);
        }
        return entityDys.stream().map(tmpEntityDy -> tmpEntityDy.getLong("id")).collect(Collectors.toSet());
    }

    /**
     * Returns every element of a multi-select field, or the single referenced record when it is
     * set. An unset single reference yields an empty stream instead of a null element.
     */
    private static Stream<DynamicObject> getDynamicObjectStream(DynamicObject tmpEntityDy, String refField) {
        IDataEntityProperty iDataEntityProperty = tmpEntityDy.getDynamicObjectType().getProperties().get(refField);
        Stream<DynamicObject> resultStream;
        if (iDataEntityProperty instanceof MulBasedataProp) {
            resultStream = tmpEntityDy.getDynamicObjectCollection(refField).stream();
        } else {
            resultStream = Stream.of(tmpEntityDy.getDynamicObject(refField)).filter(Objects::nonNull);
        }
        return resultStream;
    }

    /**
     * 根据权限项获取其业务对象对应的有权限的组织过滤条件
     *
     * @param appId 应用id
     * @param permEntityNumber 菜单标识
     * @param permItemId 权限项id
     * @param baseDataEntity 基础数据实体名称
     * @return QFilter对象
     */
    public static QFilter getOrgFilterByOrgPerm(String appId, String permEntityNumber,
                                                String permItemId, String baseDataEntity) {
        // Returns null when the user has all-org permission, meaning no filter is needed.
        // Otherwise it filters the base-data entity's main org field by the permitted org ids.
        HasPermOrgResult permOrgResult = getPermOrgs(appId, permEntityNumber, permItemId);
        if (permOrgResult.hasAllOrgPerm()) {
            return null;
        }
        List<Long> orgIDList = permOrgResult.getHasPermOrgs();
        // The filter uses the main org property declared in the entity's metadata, not a fixed
        // field name, so it adapts to each base-data entity.
        MainEntityType type = EntityMetadataCache.getDataEntityType(baseDataEntity);
        String mainOrg = type.getMainOrg();
        return new QFilter(mainOrg, "in", orgIDList);
    }

    /**
     * @Description: 获取实体操作对应的权限项id
     * @param entityNumber
     *            实体编码
     * @param opKey
     *            操作标识
     */
    public static String getPermissionOfDataEntityOperate(String entityNumber, String opKey) {
        // An empty opKey returns null without reading metadata. A missing operation also yields
        // null. Any exception is logged and rethrown as KDBizException carrying the original
        // message.
        if (HRStringUtils.isEmpty(opKey)) {
            return null;
        }
        try {
            Map<String, Object> operateMetaMap =
                    EntityMetadataCache.getDataEntityOperate(entityNumber, opKey);
            String permissionItemId = null;
            if (operateMetaMap != null) {
                // The permission entry of the operation metadata map is cast to String; an absent
                // entry leaves the result null.
                permissionItemId = (String)operateMetaMap.get("permission");
            }
            return permissionItemId;
        } catch (Exception ex) {
            logger.error(
                    "SITPermissionServiceHelper.getPermissionOfDataEntityOperate, error info is: ",
                    ex);
            throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
        }
    }

    /**
     * @description 获取指定应用、实体和操作标识的数据权限过滤条件
     * @param appId 应用id或标识
     * @param entityNumber 实体标识
     * @param opKey 操作标识
     * @return 权限过滤条件集合
     */
    public static List<QFilter> getAuthorizedDataRuleQFilterByOpKey(String appId,
            String entityNumber, String opKey) {
        // A failure to resolve the permission item is logged and rethrown, so it never reads as an
        // empty item and the 1 = 1 list.
        long startTime = System.currentTimeMillis();
        String permissionItemIdOfOpKey = null;
        try {
            permissionItemIdOfOpKey = getPermissionOfDataEntityOperate(entityNumber, opKey);
        } catch (Exception ex) {
            logger.error(
                    "SITPermissionServiceHelper.getAuthorizedDataRuleQFilterByOpKey, error info is: ",
                    ex);
            throw ex;
        }
        // Only the time of the metadata lookup is logged; the data-rule call that follows is not
        // included.
        logger.info(
                "SITPermissionServiceHelper.getAuthorizedDataRuleQFilterByOpKey: cost time = {}",
                System.currentTimeMillis() - startTime);
        return getAuthorizedDataRuleQFilter(RequestContext.get().getCurrUserId(), appId, entityNumber,
                permissionItemIdOfOpKey);
    }

    /**
     * @Description: 获取当前用户在实体上的数据权限过滤条件
     * @param appId 应用id或标识
     * @param entityNumber
     *            实体编码
     * @param permItemId
     *            权限项id
     * @return List<QFilter> QFilters
     */
    public static List<QFilter> getAuthorizedDataRuleQFilter(String appId,
                                                             String entityNumber, String permItemId) {
        // Binds the current request user; see the uid overload for the three possible outcomes.
        return getAuthorizedDataRuleQFilter(RequestContext.get().getCurrUserId(), appId, entityNumber,
                permItemId);
    }

    /**
     * 获取实体的数据权限过滤条件
     *
     * @param uid 用户id
     * @param appId 应用id或标识
     * @param entityNumber 实体
     * @param permItemId 权限标识
     * @return List<QFilter>，无权限时为null
     */
    public static List<QFilter> getAuthorizedDataRuleQFilter(long uid, String appId, String entityNumber, String permItemId) {
        // There are three outcomes. A list holding 1 = 1 is returned for a superuser, an empty
        // permItemId, or no rule from hrcs. Null is returned when the user lacks functional
        // permission. Otherwise a single-element list holds the hrcs data rule. Callers must check
        // for null before using the list.
        List<QFilter> qFilters = Lists.newArrayListWithExpectedSize(10);
        if (PermissionServiceHelper.isSuperUser(uid) || HRStringUtils.isEmpty(permItemId)) {
            logger.info("SITPermissionServiceHelper.getAuthorizedDataRuleQFilter: "
                    + "the current user is supper user, or permItemId is {}", permItemId);
            // The 1 = 1 condition matches every row, so callers can add the list to a query
            // unchanged.
            qFilters.add(new QFilter("1", "=", 1));
            return qFilters;
        }
        // Functional permission is checked before the data rule is fetched; without it the method
        // returns null, not an empty list.
        String realAppId = PermCommonUtil.getAppIdFromSuspectedAppNum(appId);
        // 先判断是否有权限
        if (!hasPerm(uid, realAppId, entityNumber, permItemId)) {
            logger.info("SITPermissionServiceHelper.getAuthorizedDataRuleQFilter: "
                    + "the current user does not have any permission.");
            return null;
        }

        // Calls hrcs IHRCSDataPermissionService.getDataRule with an empty parameter map; a null
        // rule is read as unrestricted access below.
        QFilter qFilter = (QFilter)SITMServiceUtils.invokeHRMPService("hrcs",
                "IHRCSDataPermissionService", "getDataRule", new Object[] {uid, realAppId,
                        entityNumber, permItemId, new HashMap<String, Object>(16)});
        if (qFilter == null) {
            logger.info("SITPermissionServiceHelper.getAuthorizedDataRuleQFilter: "
                    + "the current user has all permissions.");
            qFilters.add(new QFilter("1", "=", 1));
            return qFilters;
        }
        logger.info("SITPermissionServiceHelper.getAuthorizedDataRuleQFilter: the filter info is [{}]",
                qFilter.toString());
        // Collections.singletonList is immutable, unlike the ArrayList returned on the other
        // paths, so callers must not add to this result.
        return Collections.singletonList(qFilter);
    }

    /**
     * Reads the app bound to the form from bos_devportal_unitrelform; getBizAppId calls it only
     * when bos_formmeta has no bizappid.
     */
    private static String getAppIdByFormId(String formId) {
        QFilter[] filters = new QFilter[] {new QFilter("form", "=", formId)};
        DynamicObject unitRelForm = QueryServiceHelper.queryOne("bos_devportal_unitrelform",
                "bizapp", filters);
        return unitRelForm.getString("bizapp");
    }

    /**
     * @Description: 获取当前用户在指定应用下可授权的组织集合
     * @param appId
     *            应用id
     * @param entityId
     *            实体编码
     * @param permItemId
     *            权限项id
     * @param propKey
     *            查询属性
     */
    public static Set<Long> getAllPermAdminOrgs(String appId, String entityId, String permItemId,
                                                String propKey) {
        // Asks hrcs for the admin orgs the current user may use. Unlike getAdminOrgSetByPermItem
        // it does not test isHasAllOrgPerm, so null comes only from a missing org list.
        Long userId = RequestContext.get().getCurrUserId();
        String realAppId = PermCommonUtil.getAppIdFromSuspectedAppNum(appId);
        AuthorizedOrgResult result = (AuthorizedOrgResult)SITMServiceUtils.invokeHRMPService("hrcs",
                "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgSet",
                new Object[] {userId, realAppId, entityId, permItemId, propKey});
        List<Long> hasPermOrgs = result.getHasPermOrgs();
        // 未返回组织列表时返回null
        if (hasPermOrgs != null) {
            return new HashSet<>(hasPermOrgs);
        }
        return null;
    }

    /**
     * 获取实体下所有有权限的业务单元id
     *
     * @param appId 应用标识
     * @param entityNum 实体标识
     */
    public static HasPermOrgResult getAllPermOrgs(String appId, String entityNum) {
        // Default permission item variant; calls the platform overload that takes no view type.
        return getAllPermOrgs(appId, entityNum, "47150e89000000ac");
    }

    /**
     * @param userId
     * @param appId 应用id或标识
     * @param entityNumber 实体编码
     * @param permItemId 权限项id
     * @param propKey 查询属性
     * @description 获取当前用户在指定应用下可授权的组织集合
     * @return 组织集合，拥有全部组织权限时为null
     */
    public static Set<Long> getAdminOrgSetByPermItem(Long userId, String appId,
                                                     String entityNumber, String permItemId, String propKey) {
        // There are three outcomes: null for full-org permission, a new set copied from the
        // returned org list, or an empty set when hrcs returns no list.
        String realAppId = PermCommonUtil.getAppIdFromSuspectedAppNum(appId);
        AuthorizedOrgResult result = (AuthorizedOrgResult)SITMServiceUtils.invokeHRMPService("hrcs",
                "IHRCSBizDataPermissionService", "getAuthorizedAdminOrgSet", new Object[] {userId,
                        realAppId, entityNumber, permItemId, propKey});
        if (result.isHasAllOrgPerm()) {
            return null;
        }
        List<Long> hasPermOrgs = result.getHasPermOrgs();
        if (hasPermOrgs != null) {
            return new HashSet<>(hasPermOrgs);
        }
        return Sets.newHashSet();
    }

    /**
     * 实体下所有有权限的业务单元id
     *
     * @param appId 应用id或标识
     * @param entityNum 实体标识
     * @param permItemId 权限项id
     */
    public static HasPermOrgResult getAllPermOrgs(String appId, String entityNum,
                                                  String permItemId) {
        // Calls the platform overload without a view type, unlike the getPermOrgs methods, which
        // pass a caller-supplied or configuration-resolved one.
        Long userId = RequestContext.get().getCurrUserId();
        String realAppId = PermCommonUtil.getAppIdFromSuspectedAppNum(appId);
        return PermissionServiceHelper.getAllPermOrgs(userId, realAppId, entityNum, permItemId);
    }

    /**
     * 获取有权限的薪资组id集合
     *
     * @param userId 用户ID
     * @param appId 应用标识
     * @param entityNumber 实体标识
     * @param permItemId 权限项id
     * @return 薪资组id集合
     */
    public static Set<Long> getEmpgrpSetByPermItem(Long userId, String appId, String entityNumber,
                                                   String permItemId) {
        // empgroup is the dimension number sent to hrcs. In the result, null means every group is
        // allowed and an empty set means none.
        DimValueResult dimValueResult =
                getDimValueResult(userId, appId, entityNumber, permItemId, "empgroup");
        return getSetFromDimValue(dimValueResult);
    }

    /**
     * 获取有权限的纳税主体ID集合
     *
     * @param appId 应用ID或标识
     * @param permItemId 权限ID
     * @param entityNumber 实体标识
     * @return 有权限的纳税主体ID集合
     */
    public static Set<Long> getTaxUnitSetByPermItem(String appId, String entityNumber,
                                                    String permItemId) {
        Long userId = RequestContext.get().getCurrUserId();
        return getTaxUnitSetByPermItem(userId, appId, entityNumber, permItemId);
    }

    /**
     * 获取有权限的纳税主体ID集合
     * 
     * @param userId 用户ID
     * @param appId 应用ID或标识
     * @param permItemId 权限ID
     * @param entityNumber 实体标识
     * @return 有权限的纳税主体ID集合
     */
    public static Set<Long> getTaxUnitSetByPermItem(Long userId, String appId, String entityNumber,
                                                    String permItemId) {
        // Same flow as getEmpgrpSetByPermItem, using the taxunit dimension.
        DimValueResult dimValueResult =
                getDimValueResult(userId, appId, entityNumber, permItemId, "taxunit");
        return getSetFromDimValue(dimValueResult);
    }

    public static DimValueResult getDimValueResult(Long userId, String appId, String entityNumber, String permItemId,
                                                   String dimNumber) {
        String realAppId = PermCommonUtil.getAppIdFromSuspectedAppNum(appId);
        // All dimension queries share this call. The cast relies on hrcs getEntityDimValue
        // returning a DimValueResult. A null return is logged by getSetFromDimValue and becomes an
        // empty set.
        return (DimValueResult)SITMServiceUtils.invokeHRMPService("hrcs",
                "IHRCSBizDataPermissionService", "getEntityDimValue",
                new Object[] {userId, realAppId, entityNumber, permItemId, dimNumber});
    }

    /**
     * 通过应用标识获取薪资组集合
     * 
     * @param appId 应用标识
     * @return 薪资组ID集合
     */
    public static List<Long> getEmpgroupByAppNumber(String appId) {
        // Unchecked cast of the hbss service result; the app value is passed as given, without the
        // normalization the other methods apply.
        return (List<Long>)SITMServiceUtils.invokeHRMPService("hbss", "IHBSSService",
                "getEmpgroupByAppNumber", new Object[] {appId});
    }

    /**
     * 获取有权限的管理部门对应的公司
     * 
     * @param appId 应用ID或标识
     * @param entityNumber 实体标识
     * @param permItemId 权限项id
     * @param propKey 查询属性
     * @return 有权限的公司ID
     */
    public static Set<Long> getAllCompanyByDpt(String appId, String entityNumber, String permItemId,
                                               String propKey) {
        // Looks up the company of each permitted admin org in hbss_adminorg, or of every admin org
        // when the user has full-org permission (null set). Orgs whose company is 0 are skipped and
        // duplicates collapse in the set, so three orgs under companies 7, 7 and 0 give {7}.
        Set<Long> adminOrgIds =
                SITPermissionServiceHelper.getAdminOrgSetByPermItem(appId, entityNumber, permItemId, propKey);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hbss_adminorg");
        QFilter filter = adminOrgIds == null ? new QFilter("1", "=", 1) : new QFilter("id", "in", adminOrgIds);
        DynamicObjectCollection dyColl = helper.queryOriginalCollection("company",
                new QFilter[] {filter});
        Set<Long> companyIds = Sets.newHashSet();
        for (DynamicObject dynamicObject : dyColl) {
            long companyId = dynamicObject.getLong("company");
            if (companyId != 0L) {
                companyIds.add(companyId);
            }
        }
        return companyIds;
    }

    /**
     * 根据获取的维度值转换为set形式，拥有全部权限时返回null
     * 
     * @param dimValueResult
     */
    private static Set<Long> getSetFromDimValue(DimValueResult dimValueResult) {
        // Null means every value is permitted and an empty set means none; a failed call and an
        // empty id list both give an empty set.
        if (dimValueResult != null) {
            if (dimValueResult.isAll()) {
                return null;
            }
            Set<String> dimValueIds = dimValueResult.getDimValueIds();
            if (dimValueIds == null || dimValueIds.isEmpty()) {
                return new HashSet<>();
            }
            // Ids arrive as strings and are trimmed before Long.parseLong, so " 42" becomes 42. A
            // non-numeric id throws NumberFormatException, and null entries are dropped first.
            return dimValueIds.stream().filter(Objects::nonNull)
                    .map(ele -> Long.parseLong(ele.trim())).collect(Collectors.toSet());
        } else {
            logger.error("call IHRCSBizDataPermissionService.getEntityDimValue API error!");
            return new HashSet<>();
        }
    }

    /**
     * 获取有权限的国家/地区的id集合
     * 
     * @param appId 应用标识
     * @param entityNumber 实体标识
     * @param permItemId 权限项标识
     * @return 业务国家id集合
     */
    public static Set<Long> getCountrySetByPermItem(String appId, String entityNumber,
                                                    String permItemId) {
        Long userId = RequestContext.get().getCurrUserId();
        DimValueResult dimValueResult =
                getDimValueResult(userId, appId, entityNumber, permItemId, "country");
        // Country dimension for the current request user, using the same null and empty-set
        // meaning as the other dimension methods.
        return getSetFromDimValue(dimValueResult);
    }

    /**
     * 获取指定用户可授权查看福利缴纳方的权限集合
     * 
     * @param appId 应用ID或标识
     * @param entityNumber 实体标识
     * @param permItemId 权限项id
     * @return 福利缴纳方id集合
     */
    public static Set<Long> getWelfarePayerSetByPermItem(Long userId, String appId,
                                                         String entityNumber, String permItemId) {
        DimValueResult dimValueResult =
                getDimValueResult(userId, appId, entityNumber, permItemId, "welfarepayer");
        // Welfarepayer dimension for an explicit user and caller-given permission item.
        return getSetFromDimValue(dimValueResult);
    }

    /**
     * 获取当前用户可授权查看福利缴纳方的权限集合
     * 
     * @param appId 应用ID或标识
     * @param entityNumber 实体标识
     * @return 福利缴纳方id集合
     */
    public static Set<Long> getWelfarePayerSetByPermItem(String appId, String entityNumber) {
        Long userId = RequestContext.get().getCurrUserId();
        // Current-user variant of the welfarepayer query, fixed to the default permission item
        // "47150e89000000ac".
        DimValueResult dimValueResult = getDimValueResult(userId, appId, entityNumber,
                "47150e89000000ac", "welfarepayer");
        return getSetFromDimValue(dimValueResult);
    }

    /**
     * 获取基础资料属性对应的权限规则过滤条件，权限项为47156aff000000ac
     * 
     * @param parentEntityNumber 父实体标识
     * @param appId 应用id或标识
     * @param propFullKey 基础资料属性全路径标识
     * @return QFilter QFilter对象
     */
    public static QFilter getDataRuleForBdProp(String appId, String parentEntityNumber,
                                               String propFullKey) {
        // Fixes the permission item to "47156aff000000ac", as the Javadoc states, for the current
        // request user.
        return getDataRuleForBdProp(RequestContext.get().getCurrUserId(), appId,
                parentEntityNumber, propFullKey, "47156aff000000ac");
    }

    /**
     * 获取基础资料属性对应的权限规则过滤条件
     * 
     * @param uid 用户id
     * @param parentEntityNumber 父实体标识
     * @param appId 应用id或标识
     * @param propFullKey 基础资料属性全路径标识
     * @param permItemIdForProp 指定权限项id
     * @return QFilter QFilter对象
     */
    public static QFilter getDataRuleForBdProp(long uid, String appId, String parentEntityNumber,
                                               String propFullKey, String permItemIdForProp) {
        String realAppId = PermCommonUtil.getAppIdFromSuspectedAppNum(appId);
        // Returns the hrcs rule for the base-data property unchanged; null handling is left to
        // callers.
        return (QFilter)SITMServiceUtils.invokeHRMPService("hrcs", "IHRCSDataPermissionService",
                "getDataRuleForBdProp", new Object[] {uid, realAppId, parentEntityNumber,
                        propFullKey, permItemIdForProp, new HashMap<String, Object>(16)});
    }

    /**
     * 检查取消的数据权限和功能权限 </br>
     *
     * 该方法用于检查取消的数据权限和功能权限。
     * 如果取消的是数据权限，则会有异常弹出框提示用户。
     * 如果取消的是功能权限，则会有异常弹出框提示用户。
     *
     * @param iFormView 当前页面
     * @param fillEntityName 是否在提示信息中填充实体名称
     *
     * @return 检查结果，如果有取消的权限，则返回true；否则返回false
     */
    public static boolean checkCancelDataAndFunctionRight(IFormView iFormView, boolean fillEntityName) {
        // The || short-circuits: when the data-right check fires, the function-right check and its
        // dialog are skipped, so at most one confirm is shown.
        return checkCancelDataRight(iFormView) || checkCancelFunctionRight(iFormView, fillEntityName);
    }

    /**
     * 检查取消的数据权限 </br>
     *
     * 该方法用于检查取消的数据权限。
     * 如果取消的是数据权限，则会有异常弹出框提示用户。
     * 如果取消的不是数据权限，则会返回false。
     *
     * @param iFormView 当前页面
     *
     * @return 检查结果，如果取消的是数据权限，则返回true；否则返回false
     */
    public static boolean checkCancelDataRight(IFormView iFormView) {
        if (iFormView != null) {
            // The revoked-data-right flag is read from the parent page's show parameter in the
            // current session. It is then copied onto this view, so later checks on the view
            // itself see it.
            FormShowParameter parentViewParameter = SessionManager.getCurrent().getFormShowParameter(iFormView.getFormShowParameter().getParentPageId());
            if (parentViewParameter != null && parentViewParameter.isCancelDataRight()) {
                iFormView.getFormShowParameter().setCancelDataRight(true);
                // The confirm uses the enum's error code as the callback id, which lets the page's
                // confirm handler tell which dialog was closed.
                iFormView.showConfirm(SInsuranceInfoEnum.COMMON_DATA_RIGHT_CHANGED.getErrInfo(), MessageBoxOptions.OK, ConfirmTypes.Default,
                        new ConfirmCallBackListener(SInsuranceInfoEnum.COMMON_DATA_RIGHT_CHANGED.getErrCode()));
                return true;
            }
        }
        return false;
    }

    /**
     * 检查取消的功能权限 </br>
     *
     * 该方法用于检查取消的功能权限。
     * 如果取消的是功能权限，则会有异常弹出框提示用户。
     * 如果取消的不是功能权限，则会返回false。
     *
     * @param iFormView 当前页面
     * @param fillEntityName 是否在提示信息中填充实体名称
     *
     * @return 检查结果，如果取消的是功能权限，则返回true；否则返回false
     */
    public static boolean checkCancelFunctionRight(IFormView iFormView, boolean fillEntityName) {
        if (iFormView != null) {
            FormShowParameter formShowParameter = iFormView.getFormShowParameter();
            // Any non-zero getCancelRight value counts as a revoked function right.
            if (formShowParameter != null && formShowParameter.getCancelRight() != 0) {
                FormConfig config = formShowParameter.getFormConfig();
                // With fillEntityName the form caption is wrapped in double quotes before it fills
                // the message; otherwise an empty string is passed to the template.
                String formName = fillEntityName ? "\"" + config.getCaption().toString() + "\"" : "";
                iFormView.showConfirm(SInsuranceInfoEnum.COMMON_FUNCTION_RIGHT_CHANGED.getErrInfo(formName), MessageBoxOptions.OK, ConfirmTypes.Default, new ConfirmCallBackListener(SInsuranceInfoEnum.COMMON_FUNCTION_RIGHT_CHANGED.getErrCode()));
                return true;
            }
        }
        return false;
    }

    /**
     * 获取有权限的行政组织的id集合
     *
     * @param appId 应用标识
     * @param entityNumber 实体标识
     * @param permItemId 权限项标识
     * @return 行政组织id集合
     */
    public static Set<Long> getOrgSetByPermItem(String appId, String entityNumber, String permItemId) {
        Long userId = RequestContext.get().getCurrUserId();
        // Returns adminorg dimension values from hrcs, not the business-unit orgs that
        // PermissionServiceHelper returns to the getPermOrgs methods.
        DimValueResult dimValueResult =
                getDimValueResult(userId, appId, entityNumber, permItemId, "adminorg");
        return getSetFromDimValue(dimValueResult);
    }

    /**
     * 判断当前用户是否有该组织权限
     *
     * @param orgId 组织id
     * @param appId 应用标识
     * @param entityNumber 实体标识
     * @param permItemId 权限项标识
     * @return boolean
     */
    public static boolean hasOrgPermission(Long orgId, String appId, String entityNumber, String permItemId) {
        // A null org list counts as no permission. Full-org permission returns true for any orgId,
        // including null.
        HasPermOrgResult permOrgs = getPermOrgs(appId, entityNumber, permItemId);
        if (permOrgs.hasAllOrgPerm()) {
            return true;
        }
        List<Long> hasPermOrgs = permOrgs.getHasPermOrgs();
        if (hasPermOrgs == null) {
            return false;
        }
        return hasPermOrgs.contains(orgId);
    }

    /**
     * 获取权限过滤条件
     *
     * @param permOrgResult
     * @param entityName
     */
    public static List<QFilter> getBaseOrgFilters(HasPermOrgResult permOrgResult, String entityName) {
        // An empty list means no org restriction, which is the full-org permission case. Otherwise
        // the list holds one de-duplicated base-data filter over all permitted orgs.
        List<QFilter> qFilters = new ArrayList<>();
        if (!permOrgResult.hasAllOrgPerm()) {
            List<Long> hasPermOrgs = permOrgResult.getHasPermOrgs();
            QFilter baseOrgFilter = getBaseDataFilter(entityName, hasPermOrgs, true);
            qFilters.add(baseOrgFilter);
        }
        return qFilters;
    }

    /**
     * 获取有权限的组织ID
     *
     * @param appId 应用标识
     * @param entityNumber 实体标识
     * @param permItemId 权限项标识
     * @return 组织id
     */
    public static Long getCurUserHasPermOrg(String orgViewType, String appId, String entityNumber, String permItemId) {
        // 获取当前用的登录组织id
        long orgId = RequestContext.get().getOrgId();
        // Returns the login org only if the user has permission on it, or on all orgs, and it
        // belongs to the structure of the given view; any failed check yields 0. For example,
        // login org 100, permitted [100, 200] and 100 present in bos_org_structure for the view
        // give 100.
        HasPermOrgResult permOrgs = getPermOrgs(orgViewType, appId, entityNumber, permItemId);
        if (!permOrgs.hasAllOrgPerm()) {
            List<Long> hasPermOrgs = permOrgs.getHasPermOrgs();
            if (hasPermOrgs == null || hasPermOrgs.isEmpty() || !hasPermOrgs.contains(orgId)) {
                return 0L;
            }
        }
        // The view number is converted to its id before bos_org_structure is filtered. Every org
        // of that view is then loaded and scanned for the login org.
        Object viewID = PermCommonUtil.getViewIdByNumber(orgViewType);
        // 查询属于当前组织类型的组织
        QFilter[] qFilters = new QFilter[] {new QFilter("view", "=", viewID)};
        DynamicObjectCollection orgsCol =
                QueryServiceHelper.query("bos_org_structure", "org", qFilters);
        for (DynamicObject orgDy : orgsCol) {
            if (orgId == orgDy.getLong("org")) {
                return orgId;
            }
        }
        return 0L;
    }

    /**
     * 无数据权限提示语
     *
     * @param billFormId
     * @param opKey
     */
    public static String getNotDataAuthorizedDesc(String billFormId, String opKey) {
        // A missing form or operation yields an empty string. The permission item name falls back
        // to its id when the cached perm_permitem record is absent, and to an empty string when
        // the operation has no item.
        if (HRStringUtils.isEmpty(billFormId) || HRStringUtils.isEmpty(opKey)) {
            return "";
        }
        String entityName =
                EntityMetadataCache.getDataEntityType(billFormId).getDisplayName().getLocaleValue();
        FormOperate formOperation = FormMetadataCache.getFormOperation(billFormId, opKey);
        String permItemName = "";
        if (HRStringUtils.isNotEmpty(formOperation.getPermissionItemId())) {
            DynamicObject permItemDyn = BusinessDataServiceHelper
                    .loadSingleFromCache(formOperation.getPermissionItemId(), "perm_permitem");
            permItemName = null == permItemDyn ? formOperation.getPermissionItemId()
                    : permItemDyn.getString("name");
        }
        return SInsuranceInfoEnum.COMMON_DATA_NOT_HAS_DATA_RIGHT.getInfo(formOperation.getOperateName(),
                entityName, permItemName);
    }

    /**
     * get appId for check right
     *
     * @param fsp FormShowParameter
     * @param defaultValue default appId
     * @return app id
     */
    public static String getCheckRightAppId(FormShowParameter fsp, String defaultValue) {
        // A null parameter is logged and defaultValue is returned. Otherwise the show parameter's
        // check-right app is normalized, and an empty result also falls back to defaultValue.
        if (fsp == null) {
            logger.error("getCheckRightAppId error for FormShowParameter is null.");
            return defaultValue;
        }
        String checkRightAppNumber = fsp.getCheckRightAppId();
        return getAppIdByAppIdOrAppNumber(checkRightAppNumber, defaultValue);
    }

    /**
     * get appId for check right
     * @param pageView IFormView
     * @param defaultValue default appId
     * @return app id
     */
    public static String getCheckRightAppId(IFormView pageView, String defaultValue) {
        // Same fallback rules as the FormShowParameter overload, applied to the view's show
        // parameter.
        if (pageView == null || pageView.getFormShowParameter() == null) {
            logger.error("getCheckRightAppId error for pageView's FormShowParameter is null.");
            return defaultValue;
        }
        String checkRightAppNumber = pageView.getFormShowParameter().getCheckRightAppId();
        return getAppIdByAppIdOrAppNumber(checkRightAppNumber, defaultValue);
    }

    /**
     * get appId for check right
     * @param  validator AbstractValidator
     * @param  defaultValue default appId
     * @return app id
     */
    public static String getCheckRightAppId(AbstractValidator validator, String defaultValue) {
        if (validator == null || validator.getOption() == null) {
            logger.error("getCheckRightAppId error for validator’s OperateOption is null.");
            return defaultValue;
        }
        // defaultValue also serves as the default for the option variable, so a missing
        // currbizappid still goes through the same normalization.
        String checkRightAppNumber =
                validator.getOption().getVariableValue(CURR_BIZ_APP_ID_KEY, defaultValue);
        return getAppIdByAppIdOrAppNumber(checkRightAppNumber, defaultValue);
    }

    /**
     * get appId for check right
     * @param  opPlugin AbstractOperationServicePlugIn
     * @param  defaultValue default appId
     * @return app id
     */
    public static String getCheckRightAppId(AbstractOperationServicePlugIn opPlugin, String defaultValue) {
        if (opPlugin == null || opPlugin.getOption() == null) {
            logger.error("getCheckRightAppId error for opPlugin’s OperateOption is null.");
            return defaultValue;
        }
        String checkRightAppNumber =
                opPlugin.getOption().getVariableValue(CURR_BIZ_APP_ID_KEY, defaultValue);
        return getAppIdByAppIdOrAppNumber(checkRightAppNumber, defaultValue);
    }

    /**
     * This is the shared fallback for all getCheckRightAppId overloads: an empty normalized value
     * becomes defaultValue.
     */
    private static String getAppIdByAppIdOrAppNumber(String appIdOrAppNumber, String defaultValue) {
        String appId = getAppIdByAppIdOrAppNumber(appIdOrAppNumber);
        return StringUtils.isNotEmpty(appId) ? appId : defaultValue;
    }

    /**
     *
     * 如果传入的是应用id，则直接返回
     * 如果传入的是应用标识，则返回应用id
     */
    public static String getAppIdByAppIdOrAppNumber(String appIdOrAppNumber) {
        // Delegates directly to PermCommonUtil.getAppIdFromSuspectedAppNum, the same normalization
        // that every method in this class applies.
        return PermCommonUtil.getAppIdFromSuspectedAppNum(appIdOrAppNumber);
    }
}
