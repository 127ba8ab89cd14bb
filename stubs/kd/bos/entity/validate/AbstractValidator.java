/*
 * Stand-in for the platform: a check that an operation runs on its data before it executes. The
 * operation service hands it the entity, the operation, the data and the operation's option; each
 * error it adds refuses that data entity.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;

public abstract class AbstractValidator {

    private OperateOption option = OperateOption.create();

    private String entityKey;

    private String operateKey;

    private ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];

    private final List<OperateErrorInfo> errorInfos = new ArrayList<>();

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(ExtendedDataEntity[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errorInfos.add(new OperateErrorInfo(dataEntity.getBillPkId(), dataEntity.getDataEntityIndex(), message));
    }

    public List<OperateErrorInfo> getErrorInfos() {
        return errorInfos;
    }

    public abstract void validate();
}
