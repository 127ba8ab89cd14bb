/*
 * Stand-in for the platform: how an entity's data rights are controlled: whether by function, on
 * which dimension (DIM_ORG for orgs) and through which fields.
 */
package kd.bos.entity;

public class PermissionControlType {

    private boolean controlFunction;

    private String dimension;

    private String dataDimensionField;

    private String dataAssistDimensionField;

    public PermissionControlType(boolean controlFunction, String dimension, String dataDimensionField,
                                 String dataAssistDimensionField) {
        this.controlFunction = controlFunction;
        this.dimension = dimension;
        this.dataDimensionField = dataDimensionField;
        this.dataAssistDimensionField = dataAssistDimensionField;
    }

    public boolean isControlFunction() {
        return controlFunction;
    }

    public String getDimension() {
        return dimension;
    }

    public String getDataDimensionField() {
        return dataDimensionField;
    }

    public String getDataAssistDimensionField() {
        return dataAssistDimensionField;
    }
}
