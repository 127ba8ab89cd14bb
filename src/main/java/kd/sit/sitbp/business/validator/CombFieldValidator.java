/*
 * Checks the drop-down (combo) fields of an operation's data: each non-empty value of a combo
 * field of the entity must be one of that field's items. Every bad value gives one error that
 * names the field and the value, and the operation refuses that data entity.
 */
package kd.sit.sitbp.business.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 下拉字段校验器：下拉字段的值须为该字段的选项之一
 */
public class CombFieldValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity dataEntity : getDataEntities()) {
            DynamicObject data = dataEntity.getDataEntity();
            for (IDataEntityProperty property : data.getDynamicObjectType().getProperties()) {
                if (property instanceof ComboProp) {
                    validateComboValue(dataEntity, (ComboProp) property);
                }
            }
        }
    }

    /**
     * 值为空时不校验；不在选项中时按字段和值报错
     */
    private void validateComboValue(ExtendedDataEntity dataEntity, ComboProp comboProp) {
        String value = dataEntity.getDataEntity().getString(comboProp.getName());
        if (StringUtils.isEmpty(value)) {
            return;
        }
        boolean isItem = comboProp.getComboItems().stream().anyMatch(item -> value.equals(item.getValue()));
        if (!isItem) {
            addErrorMessage(dataEntity, ResManager.loadKDString("字段“{0}”的值“{1}”不是它的下拉选项。",
                    "CombFieldValidator_0", "sit-sitbp-business", comboProp.getDisplayName().getLocaleValue(), value));
        }
    }
}
