/*
 * Stand-in for the platform: a message that a validator gave for one data entity of an operation.
 */
package kd.bos.entity.operate.result;

public class OperateErrorInfo implements IOperateInfo {

    private final Object pkValue;

    private final int dataEntityIndex;

    private final String message;

    public OperateErrorInfo(Object pkValue, int dataEntityIndex, String message) {
        this.pkValue = pkValue;
        this.dataEntityIndex = dataEntityIndex;
        this.message = message;
    }

    @Override
    public Object getPkValue() {
        return pkValue;
    }

    public int getDataEntityIndex() {
        return dataEntityIndex;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
