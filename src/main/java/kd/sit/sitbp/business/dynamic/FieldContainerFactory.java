/*
 * Builds the grid parameter container for a single dynamic field entry and picks the container
 * class from the entry's field type. createEntryParamContainer dispatches to one builder per type.
 * Each builder first runs initEntryParamContainer, which applies the superclass's common setup,
 * then the field-level display flags and the features held by the factory. Only after that does it
 * copy the type-specific settings from the entry.
 */
package kd.sit.sitbp.business.dynamic;

import kd.bos.entity.Features;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.sit.sitbp.business.dynamic.grid.BasedataFieldParamContainer;
import kd.sit.sitbp.business.dynamic.grid.ComboFieldParamContainer;
import kd.sit.sitbp.business.dynamic.grid.DecimalFieldParamContainer;
import kd.sit.sitbp.business.dynamic.grid.EntryParamContainer;
import kd.sit.sitbp.business.dynamic.grid.FieldParamContainer;
import kd.sit.sitbp.business.dynamic.grid.TextFieldParamContainer;

/**
 * 动态字段参数容器工厂类
 *
 */
class FieldContainerFactory extends AbstractContainerFactory {

    protected FieldContainerFactory(EntityMetadata entityMetadata, Features features, DynamicEntry dynamicEntryDTO) {
        super(entityMetadata, features, dynamicEntryDTO);
    }

    @Override
    public FieldParamContainer createEntryParamContainer() {
        // An entry with no field type yields no container, so callers must handle null.
        if (dynamicEntryDTO.getFieldType() == null) {
            return null;
        }

        FieldParamContainer entryParamContainer = null;
        // AMOUNT and DECIMAL share the decimal container; any other type falls to the default
        // branch and also returns null.
        switch (dynamicEntryDTO.getFieldType()) {
            case AMOUNT:
            case DECIMAL:
                entryParamContainer = createDecimalFieldParamContainer();
                break;
            case TEXT:
                entryParamContainer = createTextFieldParamContainer();
                break;
            case BASE_DATA:
                entryParamContainer = createBasedataFieldParamContainer();
                break;
            case COMBO:
                entryParamContainer = createComboFieldParamContainer();
                break;
            default:
                break;
        }

        return entryParamContainer;
    }

    @Override
    protected void initEntryParamContainer(EntryParamContainer entryParamContainer) {
        // The common setup from the superclass runs before the field-specific flags, so these
        // flags are applied on top of it.
        super.initEntryParamContainer(entryParamContainer);
        // The cast holds because every caller here passes a FieldParamContainer subtype, as the
        // four builders below do.
        FieldParamContainer fieldParamContainer = (FieldParamContainer) entryParamContainer;
        fieldParamContainer.setFixed(dynamicEntryDTO.isFixed());
        fieldParamContainer.setVisible(dynamicEntryDTO.getVisible());
        fieldParamContainer.setFeatures(features);
        fieldParamContainer.setVisible(dynamicEntryDTO.getVisible());
        fieldParamContainer.setHidden(dynamicEntryDTO.isHidden());
        fieldParamContainer.setMustInput(dynamicEntryDTO.isMustInput());
    }

    /**
     * 小数类型字段
     *
     * @return
     */
    private FieldParamContainer createDecimalFieldParamContainer() {
        DecimalFieldParamContainer fieldParamContainer = new DecimalFieldParamContainer();
        initEntryParamContainer(fieldParamContainer);
        // Zero display, null handling, scale, data scope and precision are copied from the entry
        // as given; this factory applies no range checks to them.
        fieldParamContainer.setZeroShow(dynamicEntryDTO.isZeroShow());
        fieldParamContainer.setEnableNull(dynamicEntryDTO.isEnableNull());
        fieldParamContainer.setScale(dynamicEntryDTO.getScale());
        fieldParamContainer.setDataScope(dynamicEntryDTO.getDataScope());
        fieldParamContainer.setPrecision(dynamicEntryDTO.getPrecision());
        return fieldParamContainer;
    }

    /**
     * 文本字段
     *
     * @return
     */
    private FieldParamContainer createTextFieldParamContainer() {
        TextFieldParamContainer fieldParamContainer = new TextFieldParamContainer();
        initEntryParamContainer(fieldParamContainer);
        // Beyond the common settings, only the maximum length is added for text fields.
        fieldParamContainer.setMaxLength(dynamicEntryDTO.getMaxLength());
        return fieldParamContainer;
    }

    /**
     * 基础资料字段
     *
     * @return
     */
    private FieldParamContainer createBasedataFieldParamContainer() {
        BasedataFieldParamContainer fieldParamContainer = new BasedataFieldParamContainer();
        initEntryParamContainer(fieldParamContainer);
        // The display property, base entity id, display style, fuzzy query flag and detail view
        // flag are all taken unchanged from the entry.
        fieldParamContainer.setDisplayProp(dynamicEntryDTO.getDisplayProp());
        fieldParamContainer.setBaseEntityId(dynamicEntryDTO.getBaseEntityId());
        fieldParamContainer.setDisplayStyle(dynamicEntryDTO.getDisplayStyle());
        fieldParamContainer.setOpenFuzzyQuery(dynamicEntryDTO.isOpenFuzzyQuery());
        fieldParamContainer.setViewDetail(dynamicEntryDTO.isViewDetail());
        return fieldParamContainer;
    }

    /**
     * 下拉字段
     *
     * @return
     */
    private FieldParamContainer createComboFieldParamContainer() {
        ComboFieldParamContainer fieldParamContainer = new ComboFieldParamContainer();
        initEntryParamContainer(fieldParamContainer);
        // Combo items are added in the order the entry's list holds them.
        fieldParamContainer.addItems(dynamicEntryDTO.getItems().toArray(new ComboItem[0]));
        return fieldParamContainer;
    }
}
