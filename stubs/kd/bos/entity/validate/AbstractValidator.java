/*
 * Stand-in for the platform: a check that an operation runs on its data before it executes.
 */
package kd.bos.entity.validate;

import kd.bos.dataentity.OperateOption;

public abstract class AbstractValidator {

    private OperateOption option = OperateOption.create();

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public abstract void validate();
}
