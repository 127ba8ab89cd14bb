/*
 * Mutable holder for one person's employee, assignment and org relation sequence. It also holds
 * the social insurance file version and business ids, the position relation, the credential type
 * and number, and the job relation version. Numeric fields are primitives, so a value that was
 * never set reads as 0, never null.
 */
package kd.sit.sitbp.common.entity;

/**
 * 人员信息：人员、任职、任职经历序列、社保档案及取到的证件与任职经历快照
 */
public class HrpiPersonInfoDTO {

    private long employeeId;

    private long assignmentId;

    private int orgrelseq;

    private long sinsurFileVId;

    private long sinsurFileBoId;

    private long empPosorgrelId;

    private long credentialstypeId;

    private String percrenum;

    private long empjobrelvId;

    /**
     * Boxes the primitive field, so callers get 0 rather than null when it was not set; the same
     * holds for the other Long and Integer getters.
     */
    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(long employeeId) {
        this.employeeId = employeeId;
    }

    public Long getAssignmentId() {
        return assignmentId;
    }

    public void setAssignmentId(long assignmentId) {
        this.assignmentId = assignmentId;
    }

    public Integer getOrgrelseq() {
        return orgrelseq;
    }

    public void setOrgrelseq(int orgrelseq) {
        this.orgrelseq = orgrelseq;
    }

    public Long getSinsurFileVId() {
        return sinsurFileVId;
    }

    public void setSinsurFileVId(long sinsurFileVId) {
        this.sinsurFileVId = sinsurFileVId;
    }

    public Long getSinsurFileBoId() {
        return sinsurFileBoId;
    }

    public void setSinsurFileBoId(long sinsurFileBoId) {
        this.sinsurFileBoId = sinsurFileBoId;
    }

    public Long getEmpPosorgrelId() {
        return empPosorgrelId;
    }

    public void setEmpPosorgrelId(long empPosorgrelId) {
        this.empPosorgrelId = empPosorgrelId;
    }

    /**
     * Returns primitive long, as getEmpjobrelvId does, while the other id getters return boxed
     * types.
     */
    public long getCredentialstypeId() {
        return credentialstypeId;
    }

    public void setCredentialstypeId(long credentialstypeId) {
        this.credentialstypeId = credentialstypeId;
    }

    /**
     * percrenum is the only reference field and stays null until set.
     */
    public String getPercrenum() {
        return percrenum;
    }

    public void setPercrenum(String percrenum) {
        this.percrenum = percrenum;
    }

    public long getEmpjobrelvId() {
        return empjobrelvId;
    }

    public void setEmpjobrelvId(long empjobrelvId) {
        this.empjobrelvId = empjobrelvId;
    }
}
