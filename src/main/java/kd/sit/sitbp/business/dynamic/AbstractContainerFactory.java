/*
 * Base for factories that turn one dynamic entry description into a parameter container, holding
 * the entity metadata, the features and the entry. Subclasses build the concrete container in
 * createEntryParamContainer and call initEntryParamContainer to copy the shared display settings.
 */
package kd.sit.sitbp.business.dynamic;

import kd.bos.entity.Features;
import kd.bos.metadata.entity.EntityMetadata;
import kd.sit.sitbp.business.dynamic.grid.EntryParamContainer;

/**
 * 动态字段参数容器工厂基类
 */
public abstract class AbstractContainerFactory {

    protected EntityMetadata entityMetadata;

    protected Features features;

    protected DynamicEntry dynamicEntryDTO;

    protected AbstractContainerFactory(EntityMetadata entityMetadata, Features features,
            DynamicEntry dynamicEntryDTO) {
        this.entityMetadata = entityMetadata;
        this.features = features;
        this.dynamicEntryDTO = dynamicEntryDTO;
    }

    /**
     * 创建参数容器
     *
     * @return 参数容器
     */
    public abstract EntryParamContainer createEntryParamContainer();

    /**
     * 设置字段的通用属性
     *
     * @param entryParamContainer 参数容器
     */
    protected void initEntryParamContainer(EntryParamContainer entryParamContainer) {
        // Copies these values from the entry as they are, with no defaults or checks. Call it
        // before any subclass-specific settings that must take precedence, because it overwrites
        // them.
        entryParamContainer.setKey(dynamicEntryDTO.getKey());
        entryParamContainer.setName(dynamicEntryDTO.getName());
        entryParamContainer.setForeColor(dynamicEntryDTO.getForeColor());
        entryParamContainer.setBackColor(dynamicEntryDTO.getBackColor());
        entryParamContainer.setLock(dynamicEntryDTO.getLock());
        entryParamContainer.setWidth(dynamicEntryDTO.getWidth());
        entryParamContainer.setHidden(dynamicEntryDTO.isHidden());
        entryParamContainer.setTextAlign(dynamicEntryDTO.getTextAlign());
    }
}
