/*
 * Static helpers for DynamicObject data. One fills a multi-select base data field from a list of
 * ids; the other copies property values from one object to another, limited by include and exclude
 * sets.
 */
package kd.sit.sitbp.business.servicehelper;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * 基础资料字段赋值
 */
public class SITBaseDataHelper {

    private SITBaseDataHelper() {
    }

    /**
     * 多选基础资料字段赋值：每个id一行，引用放在fbasedataid
     *
     * @param dataEntity 数据
     * @param mulBasedataField 多选基础资料字段
     * @param ids 基础资料id
     */
    public static void setMulBaseDataFieldValue(DynamicObject dataEntity, String mulBasedataField, List<Long> ids) {
        DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection(mulBasedataField);
        // Clearing first makes the field hold exactly the given ids. An empty list leaves it
        // empty, and a repeated id gives a repeated row.
        rows.clear();
        for (Long id : ids) {
            rows.addNew().set("fbasedataid", id);
        }
    }

    /**
     * 将源对象的字段值复制到目标对象，主键不复制
     *
     * @param source 源对象
     * @param target 目标对象
     * @param includeProps 只复制这些字段，为空时复制全部
     * @param excludeProps 不复制的字段，可为空
     */
    public static void transferDynamicObject(DynamicObject source, DynamicObject target, Set<String> includeProps,
                                             Set<String> excludeProps) {
        // Property names come from the source type and are set on the target under the same name.
        for (IDataEntityProperty property : source.getDynamicObjectType().getProperties()) {
            String name = property.getName();
            // The id is always skipped. When includeProps is given, only the names in it pass;
            // excludeProps then removes names, so a name in both sets is not copied.
            if ("id".equals(name) || includeProps != null && !includeProps.contains(name)
                    || excludeProps != null && excludeProps.contains(name)) {
                continue;
            }
            target.set(name, source.get(name));
        }
    }
}
