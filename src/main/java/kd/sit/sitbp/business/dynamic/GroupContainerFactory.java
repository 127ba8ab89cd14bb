/*
 * Builds a group container for a dynamic entry that holds child entries. It sets the group's own
 * key, name, hidden flag and text alignment, then builds one child container per child entry. The
 * children do not get this factory's features; they all share one new feature set marked copyable
 * and exportable.
 */
package kd.sit.sitbp.business.dynamic;

import kd.bos.entity.Features;
import kd.bos.metadata.entity.EntityMetadata;
import kd.sit.sitbp.business.dynamic.grid.EntryParamContainer;
import kd.sit.sitbp.business.dynamic.grid.EntryParamContainerBaseHelper;
import kd.sit.sitbp.business.dynamic.grid.GroupParamContainer;

/**
 * 字段组参数容器工厂类
 *
 */
public class GroupContainerFactory extends AbstractContainerFactory {

    public GroupContainerFactory(EntityMetadata entityMetadata, Features features, DynamicEntry dynamicEntryDTO) {
        super(entityMetadata, features, dynamicEntryDTO);
    }

    @Override
    public EntryParamContainer createEntryParamContainer() {
        // 控件
        GroupParamContainer groupParamContainer = new GroupParamContainer();
        groupParamContainer.setKey(dynamicEntryDTO.getKey());
        groupParamContainer.setName(dynamicEntryDTO.getName());
        groupParamContainer.setHidden(dynamicEntryDTO.isHidden());
        groupParamContainer.setTextAlign(dynamicEntryDTO.getTextAlign());

        // 子节点 - 使用可复制、可导出的特性
        Features copyAndExport = EntryParamContainerBaseHelper.createInitFeature(false);
        copyAndExport.setCopyable(true);
        copyAndExport.setExportable(true);

        // Each child goes through ContainerFactory.createInstance with the shared features, and
        // children are added in the order getGroupChilds returns them.
        for (DynamicEntry entryDTO : dynamicEntryDTO.getGroupChilds()) {
            EntryParamContainer entryParamContainer = ContainerFactory.createInstance(entityMetadata,
                    copyAndExport, entryDTO).createEntryParamContainer();
            groupParamContainer.addChild(entryParamContainer);
        }

        return groupParamContainer;
    }
}
