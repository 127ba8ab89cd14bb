/*
 * Shared base for services that handle one sub-entity of a tax file. Each subclass supplies the
 * entity number, its declared key properties, and a map from declared names to the entity's real
 * field names. findInfo loads the rows tied to tax files, validate runs the entity operation in a
 * checking pass, and operate writes rows in a second pass. For that write, rows are split into
 * current-version saves, new history copies and new non-current rows. Other methods read rows by
 * version id into plain maps, copy key properties into the operation context, and mark or delete
 * rows by tax file id. Declared names are turned into field names through realProp.
 */
package kd.sit.sitbp.business.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.actions.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.sitbp.business.servicehelper.SITBaseDataHelper;
import kd.sit.sitbp.business.servicehelper.SitDataServiceHelper;
import kd.sit.sitbp.common.api.TaxFileInfoService;
import kd.sit.sitbp.common.model.DateRange;
import kd.sit.sitbp.common.model.PropertiesQueryInfo;
import kd.sit.sitbp.common.model.TaxFileOpContext;
import kd.sit.sitbp.common.util.BaseResult;
import kd.sit.sitbp.common.util.SITStringUtils;

/**
 * @Description : 基础的{@link TaxFileInfoService}的抽象类
 */
public abstract class BaseTaxFileInfoService implements TaxFileInfoService {

    private static final Log LOGGER = LogFactory.getLog(BaseTaxFileInfoService.class);

    /**
     * 经propMappings转化后的keyProps
     */
    private final Set<String> keyProps;
    /**
     * 所有的keyProps, 定义声明的形式
     */
    private final Set<String> originalKeyProps;
    /**
     * 相关字段映射关系
     */
    private final Map<String, String> propMappings;

    /**
     * Each declared key is translated through propMappings, so a key with no mapping adds null to
     * keyProps and two keys mapping to one name leave a single entry. The passed set and map
     * themselves are kept as fields, not copies.
     */
    protected BaseTaxFileInfoService(Set<String> keyProps, Map<String, String> propMappings) {
        this.originalKeyProps = keyProps;
        this.propMappings = propMappings;
        this.keyProps = Sets.newHashSetWithExpectedSize(keyProps.size());
        keyProps.forEach(ele -> this.keyProps.add(propMappings.get(ele)));
    }

    /**
     * 各服务实现类基础的查询方法
     *
     * @param taxFileOpContext 税档案操作上下文
     * @param rltFileMap 关联的税档案键为文件版本号
     * @return 查询到的对应信息
     */
    @Override
    public DynamicObject[] findInfo(Map<Long, DynamicObject> rltFileMap, TaxFileOpContext taxFileOpContext) {
        // Built with only the entity number, so the query loads that entity's default property
        // list.
        PropertiesQueryInfo queryInfo = new PropertiesQueryInfo(entityNumber());
        // 来源为保存且上下文中没有该实体的附加信息时, 无需查询
        String sourceFrom = taxFileOpContext.getOptionPara("sourceFrom");
        // The query is skipped only when sourceFrom is save and the context holds no extra info
        // entries for this entity; a save that does carry extra info for this entity still
        // queries.
        if (CollectionUtils.isEmpty((Map) taxFileOpContext.getExtraInfo().get(entityNumber()))
            && StringUtils.isNotEmpty(sourceFrom) && "save".equals(sourceFrom)) {
            return new DynamicObject[0];
        }
        List<QFilter> filters = Lists.newArrayListWithCapacity(10);
        // Rows are matched on tax file id from rltFileMap's keys, and rows with status E are left
        // out, which is the status abandonByFiles writes.
        filters.add(new QFilter("taxfile.id", "in", rltFileMap.keySet()));
        filters.add(new QFilter("status", "!=", "E"));
        // Subclasses may append filters here; the list becomes an array only after this hook
        // returns.
        decorateFilterForFindInfo(filters, rltFileMap, taxFileOpContext);
        return SitDataServiceHelper.commonQuery(queryInfo, filters.toArray(new QFilter[0]));
    }

    /**
     * 是否需要为查询增加过滤条件, 默认为否
     *
     * @param filters 业务对象的基础过滤条件
     * @param rltFileMap 关联的税档案键为文件id
     * @param taxFileOpContext 税档案操作上下文
     */
    protected void decorateFilterForFindInfo(List<QFilter> filters,
        Map<Long, DynamicObject> rltFileMap, TaxFileOpContext taxFileOpContext) {
        /* 默认不需要特殊处理 */
    }

    /**
     * 对业务对象能否进行新增或修改操作进行校验(这个操作是真实地调用校验器进行校验)
     *
     * @param extraInfoMap 文件下有关实体的映射关系(key为对象字段boid)
     * @param taxFileMap 关联的税档案键为文件id
     * @param taxFileOpContext 税档案操作上下文
     * @return OperationResult 校验结果
     * @see OperationResult
     */
    @Override
    public OperationResult validate(Map<Long, DynamicObject> extraInfoMap, Map<Long, DynamicObject> taxFileMap,
        TaxFileOpContext taxFileOpContext) {
        // The checking pass: action 1 and validate 1 mark this call, while operate later sends
        // action 2 and validate 2 for the writing pass over the same entity.
        OperateOption option = OperateOption.create();
        option.setVariableValue("taxfile_save", "true");
        option.setVariableValue("action", "1");
        option.setVariableValue("status", taxFileOpContext.getOptionPara("status"));
        option.setVariableValue("src", taxFileOpContext.getOptionPara("src"));

        // 1: 校验器校验
        option.setVariableValue("validate", "1");
        // The context's key info at index 0 is serialized to JSON so the operation receives the
        // related file's key values as a string variable.
        option.setVariableValue("relateFileKeyInfo", SerializationUtils.toJsonString(taxFileOpContext.computeKeyInfoIfAbsent(0)));
        option.setVariableValue("ishasright", "true");
        // 不需要校验权限
        option.setVariableValue("skipCheckDataPermission", "true");
        option.setVariableValue("skipCheckSpecialDataPermission", "true");
        // Runs the context's op key over every extra info row, and the operation's result is
        // returned unchanged to the caller.
        return OperationServiceHelper.executeOperate(
            taxFileOpContext.getOpKey(),
            entityNumber(),
            extraInfoMap.values().toArray(new DynamicObject[0]),
            option);
    }

    @Override
    public OperationResult operate(Map<Long, DynamicObject> extraInfoMap, DynamicObject[] taxFiles, TaxFileOpContext taxFileOpContext) {
        // Rows are sorted into three lists, each written by its own operation: current-version
        // rows use the context's op key, history copies use saveafteraudit, and new non-current
        // rows use save.
        List<DynamicObject> saveList = Lists.newArrayListWithExpectedSize(taxFiles.length);
        List<DynamicObject> updateAndNewVersionList = Lists.newArrayListWithExpectedSize(taxFiles.length);
        List<DynamicObject> newAndAuditList = Lists.newArrayListWithExpectedSize(taxFiles.length);
        String entityNumber = entityNumber();
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityNumber);
        // 根据判断逻辑, 将数据进行处理

        boolean isSaveAfterAudit = "saveafteraudit".equals(taxFileOpContext.getOpKey());
        for (DynamicObject taxFile : taxFiles) {
            long fileId = taxFile.getLong("boid");
            DynamicObject object = extraInfoMap.get(fileId);
            // 对于原始值==新值的时候的特例, 不进行版本新增操作
            boolean saveAfterAuditWithoutChange = isSaveAfterAudit && object != null && object.getLastDirty().isEmpty();
            if (object == null || saveAfterAuditWithoutChange) {
                continue;
            }
            if (!taxFile.getBoolean("iscurrentversion")) {
                // 判断是否存在于数据库版本, 如果存在, 那么新增一条历史态进行存储即可
                if (object.getDataEntityState().getFromDatabase()) {
                    // A stored row of a non-current file is not changed in place: a fresh object
                    // gets its field values, status C and boid set to the stored row's id, and is
                    // written as a new record.
                    DynamicObject hisDyn = serviceHelper.generateEmptyDynamicObject();
                    SITBaseDataHelper.transferDynamicObject(object, hisDyn, null, null);
                    hisDyn.set("status", "C");
                    hisDyn.set("boid",object.getLong("id"));
                    updateAndNewVersionList.add(hisDyn);
                    continue;
                }
                // A new row without a status gets A before being saved.
                if (SITStringUtils.isEmpty(object.getString("status"))) {
                    object.set("status", "A");
                }
                newAndAuditList.add(object);
                continue;
            }
            // 当前版本
            if (SITStringUtils.isEmpty(object.getString("status"))) {
                // Same default as for new non-current rows: an empty status becomes A.
                object.set("status", "A");
            }
            saveList.add(object);
        }
        // One option object serves all three writes, so every variable set here reaches each of
        // them.
        OperationServiceImpl opImpl = new OperationServiceImpl();
        OperateOption option = OperateOption.create();
        option.setVariableValue("action", "2");
        option.setVariableValue("ITCFILE_ACTIONWAY", taxFileOpContext.getOptionPara("ITCFILE_ACTIONWAY"));
        option.setVariableValue("status", taxFileOpContext.getOptionPara("status"));

        // 2: 执行操作
        option.setVariableValue("validate", "2");
        option.setVariableValue("relateFileKeyInfo", SerializationUtils.toJsonString(taxFileOpContext.computeKeyInfoIfAbsent(0)));
        option.setVariableValue("ishasright", "true");
        // 不需要校验权限
        option.setVariableValue("skipCheckDataPermission", "true");
        option.setVariableValue("skipCheckSpecialDataPermission", "true");

        // Errors and validation messages are logged at info level and gathered into the returned
        // OperationResult, which then reports failure to the caller.
        OperationResult operationResult = new OperationResult();
        if (!CollectionUtils.isEmpty(saveList)) {
            LOGGER.info("by op operate saveList : {}    {}  entityNumber = {}", saveList.size(), taxFileOpContext.getOpKey(), entityNumber);
            OperationResult saveResult = opImpl.localInvokeOperation(taxFileOpContext.getOpKey(), saveList.toArray(new DynamicObject[0]), option);
            List<IOperateInfo> allErrorOrValidateInfo = saveResult.getAllErrorOrValidateInfo();
            if (!CollectionUtils.isEmpty(allErrorOrValidateInfo)) {
                allErrorOrValidateInfo.forEach(obj -> LOGGER.info("by op save error : entityNumber = {} id = {} msg = {}", entityNumber, obj.getPkValue(), obj.getMessage()));
                operationResult.setSuccess(false);
                operationResult.getAllErrorOrValidateInfo().addAll(allErrorOrValidateInfo);
            }
        }

        if (!CollectionUtils.isEmpty(updateAndNewVersionList)) {
            LOGGER.info("by op operate updateAndNewVersionList : {}    {}  entityNumber = {}", updateAndNewVersionList.size(), taxFileOpContext.getOpKey(), entityNumber);
            OperationResult auditResult = opImpl.localInvokeOperation("saveafteraudit", updateAndNewVersionList.toArray(new DynamicObject[0]), option);
            List<IOperateInfo> allErrorOrValidateInfo = auditResult.getAllErrorOrValidateInfo();
            if (!CollectionUtils.isEmpty(allErrorOrValidateInfo)) {
                allErrorOrValidateInfo.forEach(obj -> LOGGER.info("by op save error : entityNumber = {} id = {} msg = {}", entityNumber, obj.getPkValue(), obj.getMessage()));
                operationResult.setSuccess(false);
                operationResult.getAllErrorOrValidateInfo().addAll(allErrorOrValidateInfo);
            }
        }

        if (!CollectionUtils.isEmpty(newAndAuditList)) {
            LOGGER.info("by op operate newAndAuditList : {}    {}  entityNumber = {}", newAndAuditList.size(), taxFileOpContext.getOpKey(), entityNumber);
            // The status variable becomes C only here, after the first two writes used the
            // context's status; because the option is shared, moving this line earlier would
            // change those writes too.
            option.setVariableValue("status", "C");
            OperationResult auditResult = opImpl.localInvokeOperation("save", newAndAuditList.toArray(new DynamicObject[0]), option);
            List<IOperateInfo> allErrorOrValidateInfo = auditResult.getAllErrorOrValidateInfo();
            if (!CollectionUtils.isEmpty(allErrorOrValidateInfo)) {
                allErrorOrValidateInfo.forEach(obj -> LOGGER.info("by op save error : entityNumber = {} id = {} msg = {}", entityNumber, obj.getPkValue(), obj.getMessage()));
                operationResult.setSuccess(false);
                operationResult.getAllErrorOrValidateInfo().addAll(allErrorOrValidateInfo);
            }
        }

        return operationResult;
    }

    @Override
    public Map<String, Object> findKeyInfoByFileBoId(DynamicObject taxFile) {
        long fileBoId = taxFile.getLong("boid");
        boolean isCurrent = taxFile.getBoolean("iscurrentversion");
        DateRange dateRange = null;
        // Current versions are looked up with no date range; any other version uses the tax file's
        // bsed to bsled range.
        if (!isCurrent) {
            dateRange = new DateRange(taxFile.getDate("bsed"), taxFile.getDate("bsled"));
        }
        return findKeyInfoByFileBoId(fileBoId, isCurrent, dateRange);
    }

    /**
     * 根据给定的起始结束日期查询各文件对应的版本ID
     *
     * @param taxFileBoids 文件BoId
     * @param start start
     * @param end end
     * @return 文件BoId与版本ID的映射
     */
    @Override
    public Map<Long, Long> findLatestVersionByFileBoIdsAndDate(List<Long> taxFileBoids, Date start, Date end) {
        DateRange dateRange = new DateRange(start, end);
        return findLatestVersionByFileBoIdsAndDate(taxFileBoids, dateRange);
    }

    @Override
    public DynamicObject findInfoByVid(long vid, Set<String> props) {
        // Loads only the requested properties, named as given, of the row whose id equals the
        // version id.
        PropertiesQueryInfo info = PropertiesQueryInfo.special(entityNumber(), props.toArray(new String[0]));
        return SitDataServiceHelper.commonQueryOne(info, new QFilter[]{new QFilter("id", "=", vid)});
    }

    @Override
    public Map<String, Object> findMapByVid(long vid, Set<String> props) {
        // A version id with no row gives an empty map; otherwise each requested name maps to its
        // value.
        return dynamicObjectToMap(findInfoByVid(vid, props), props);
    }

    @Override
    public Map<Long, Map<String, Object>> findInfoByVidSet(Set<Long> vidSet, Set<String> props) {
        // The result is keyed by row id, and each value maps every requested prop to its value;
        // ids with no row are simply absent.
        PropertiesQueryInfo info = PropertiesQueryInfo.special(entityNumber(), props.toArray(new String[0]));
        DynamicObject[] objects = SitDataServiceHelper.commonQuery(info, new QFilter[]{new QFilter("id", "in", vidSet)});
        Map<Long, Map<String, Object>> res = Maps.newHashMapWithExpectedSize(objects.length);
        for (DynamicObject object : objects) {
            Map<String, Object> result = Maps.newHashMapWithExpectedSize(props.size());
            for (String prop : props) {
                result.put(prop, object.get(prop));
            }
            res.put(object.getLong("id"), result);
        }
        return res;
    }

    @Override
    public Map<Long, Map<String, Object>> findInfoByVidSetResultByFile(Set<Long> vidSet, Set<String> props) {
        // Adds taxfile to the caller's own set, so the set is changed and every returned map has a
        // taxfile entry.
        props.add("taxfile");
        PropertiesQueryInfo info = PropertiesQueryInfo.special(entityNumber(), props.toArray(new String[0]));
        DynamicObject[] objects = SitDataServiceHelper.commonQuery(info, new QFilter[]{new QFilter("id", "in", vidSet)});
        Map<Long, Map<String, Object>> res = Maps.newHashMapWithExpectedSize(objects.length);
        for (DynamicObject object : objects) {
            Map<String, Object> result = Maps.newHashMapWithExpectedSize(props.size());
            for (String prop : props) {
                result.put(prop, object.get(prop));
            }
            // Keyed by tax file id, so if two version ids belong to the same file, the row seen
            // later replaces the earlier one.
            res.put(object.getLong("taxfile.id"), result);
        }
        return res;
    }

    @Override
    public BaseResult<?> abandonByFiles(Map<Long, DynamicObject> map) {
        // Marks every row of the given tax files with status E, which findInfo then excludes;
        // status and enable are the only fields loaded.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityNumber());
        DynamicObject[] query = serviceHelper.query("id,status,enable",
            new QFilter[]{new QFilter("taxfile.id","in",map.keySet())});
        // No matching rows gives success with null data; otherwise the saved rows are returned as
        // the data.
        if(ArrayUtils.isEmpty(query)){
            return BaseResult.success(null);
        }
        for (DynamicObject entry : query) {
            entry.set("status", "E");
        }
        serviceHelper.save(query);
        return BaseResult.success(query);
    }

    @Override
    public BaseResult<?> deleteByFiles(Map<Long, DynamicObject> map) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityNumber());
        // Deletes all rows of the given tax files through one filter and always reports success
        // with null data.
        serviceHelper.deleteByFilter(new QFilter[]{new QFilter("taxfile.id", "in", map.keySet())});
        return BaseResult.success(null);
    }

    @Override
    public void gatherInfoFrom(TaxFileOpContext taxFileOpContext, DynamicObject[] taxFiles,
        Map<Long, DynamicObject> extraInfos, boolean usePlainProp) {
        // With no extra info nothing is written into the context.
        if (CollectionUtils.isEmpty(extraInfos)) {
            return;
        }
        for (Map.Entry<Long, DynamicObject> entry : extraInfos.entrySet()) {
            Map<String, Object> map = taxFileOpContext.computeKeyInfoOfTaxFileIfAbsent(entry.getKey());
            DynamicObject value = entry.getValue();
            DataEntityPropertyCollection properties = value.getDynamicObjectType().getProperties();
            // Declared names are iterated, not translated ones, so each can be stored under either
            // form below.
            for (String prop : originalKeyProps) {
                String realProp = realProp(prop);
                // Props whose real name is not a property of this row's type are skipped, so a row
                // lacking a key field adds nothing for it.
                if (!properties.containsKey(realProp)) {
                    continue;
                }
                // With usePlainProp the value is stored under the declared name; otherwise it goes
                // under fullPropKey of the real name.
                if (usePlainProp) {
                    map.put(prop, value.get(realProp));
                    continue;
                }
                map.put(fullPropKey(realProp), value.get(realProp));
            }
        }
    }

    /**
     * Declared names are either a field code or a code followed by a dot and a path; only the part
     * before the first dot is mapped.
     */
    protected String realProp(String prop) {
        // prop的形式: 实体编码.字段编码或者字段编码, 两种类型
        int index = prop.indexOf('.');
        String first;
        String second;
        // A dot at index 0 is not treated as a separator, so a name like ".a" is looked up whole.
        if (index > 0) {
            first = prop.substring(0, index);
            second = prop.substring(index);
        } else {
            first = prop;
            second = "";
        }
        // The rest, dot included, is appended: with a mapping of a to b, "a.c" gives "b.c" and "a"
        // gives "b"; an unmapped first part gives null. The lookup goes through propMappings(), so
        // an override of it changes the result.
        String realProp = propMappings().get(first);
        return realProp == null ? null : realProp + second;
    }

    @Override
    public Map<String, String> propMappings() {
        return this.propMappings;
    }

    /**
     * 转化后的属性key信息
     *
     * @return 容器
     */
    @Override
    public Set<String> keyProps() {
        // Returns the internal set itself, so changes made by a caller alter this service's key
        // properties.
        return this.keyProps;
    }

    /**
     * 根据税单boid, 是否是当前版本, 业务日期信息查询到对应的信息
     *
     * @param fileBoId 税档案boid
     * @param isCurrent 是否是当前版本
     * @param rangeOrNull 日期范围或者null
     * @return 对应业务对象的关键信息map
     */
    protected abstract Map<String, Object> findKeyInfoByFileBoId(long fileBoId, boolean isCurrent, DateRange rangeOrNull);

    /**
     * 根据日期范围查询各文件对应的业务对象版本
     *
     * @param fileBoIds 文件ID
     * @param range 日期范围
     * @return 文件ID和对应的版本ID
     */
    protected abstract Map<Long, Long> findLatestVersionByFileBoIdsAndDate(List<Long> fileBoIds, DateRange range);

    /**
     * 转化成key-value映射
     *
     * @param object 动态元数据对象
     * @param props 字段属性
     * @return 对应映射
     */
    protected Map<String, Object> dynamicObjectToMap(DynamicObject object, Set<String> props) {
        // A null object gives a new empty map, not null.
        if (object == null) {
            return Maps.newHashMap();
        }
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(props.size());
        for (String prop : props) {
            String realProp = realProp(prop);
            // 无映射时直接使用原字段
            realProp = realProp == null ? prop : realProp;
            // Unmapped props fall back to their own name, so with no mapping for a, the field a is
            // read and stored under "a".
            result.put(prop, object.get(realProp));
        }
        return result;
    }
}
