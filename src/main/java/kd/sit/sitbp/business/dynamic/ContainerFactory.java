/*
 * Chooses the factory for an entry by field type: GROUP gets a group factory, and every other
 * type, including null, gets a field factory. The class cannot be instantiated.
 */
package kd.sit.sitbp.business.dynamic;

import kd.bos.entity.Features;
import kd.bos.metadata.entity.EntityMetadata;

/**
 * 参数容器工厂：分组字段使用分组工厂，其他字段使用字段工厂
 */
public class ContainerFactory {

    private ContainerFactory() {
    }

    public static AbstractContainerFactory createInstance(EntityMetadata entityMetadata, Features features,
            DynamicEntry dynamicEntryDTO) {
        if (dynamicEntryDTO.getFieldType() == DynamicEntry.FieldTypeEnum.GROUP) {
            return new GroupContainerFactory(entityMetadata, features, dynamicEntryDTO);
        }
        return new FieldContainerFactory(entityMetadata, features, dynamicEntryDTO);
    }
}
