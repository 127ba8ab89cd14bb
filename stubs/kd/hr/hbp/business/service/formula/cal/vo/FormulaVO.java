/*
 * Stand-in for the platform: a formula handed to the formula engine.
 */
package kd.hr.hbp.business.service.formula.cal.vo;

public class FormulaVO {

    private String name;

    private String executeCode;

    public void setName(String name) {
        this.name = name;
    }

    public String getExecuteCode() {
        return executeCode;
    }

    public void setExecuteCode(String executeCode) {
        this.executeCode = executeCode;
    }
}
