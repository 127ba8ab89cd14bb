/*
 * Wraps the platform code-rule service to assign numbers to entity data and to return
 * pre-allocated numbers that were never saved. getNumber takes the entity id from the object's
 * type name. It sends any failure through getException, which logs the failure and maps it to a
 * KDBizException carrying ERRCODE_CODERULE_VALIDATE_NUMBER. getCodeRuleExceptionInfo reads the
 * message back only from exceptions with that code.
 */
package kd.sit.sitbp.business.coderule;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sit.sitbp.common.enums.SInsuranceInfoEnum;

/**
 * 编码规则服务类
 */
public class CodeRuleHelper {
    private static final Log log = LogFactory.getLog(CodeRuleHelper.class);
    public static final String ERRCODE_CODERULE_VALIDATE_NUMBER = "ERRCODE_CODERULE_VALIDATE_NUMBER";

    private CodeRuleHelper() {
        // default
    }

    public static String getNumber(DynamicObject entityDy, String orgId) {
        try {
            String entityId = entityDy.getDynamicObjectType().getName();
            return CodeRuleServiceHelper.getNumber(entityId, entityDy, orgId);
        } catch (Exception exception) {
            // getException may throw by itself for KD exceptions with a usable message; otherwise
            // the exception it returns is thrown here.
            throw getException(exception);
        }
    }

    /**
     * Builds one message: a fixed length-error text for the page-cache-key code, or else the error
     * code's own message if it is non-empty. If a message results, the new exception is thrown
     * from inside this method. A non-KD exception, a null error code or an empty message falls
     * through to the general system-error text, and that exception is returned for the caller to
     * throw.
     */
    public static KDException getException(Exception exception) {
        log.error("CodeRuleHelper.getNumber: ", exception);
        KDException codeRuleExc = null;
        if (exception instanceof KDException) {
            KDException kdException = (KDException) exception;
            StringJoiner errMsg = new StringJoiner("");
            ErrorCode errorCode = kdException.getErrorCode();
            if (errorCode != null) {
                if ("CodeRule_Specific_PageCacheKey_propertiesMap".equals(errorCode.getCode())) {
                    errMsg.add(SInsuranceInfoEnum.COMMON_CODE_RULE_ERR_LENGTH.getErrInfo());
                } else if (ERRCODE_CODERULE_VALIDATE_NUMBER.equals(errorCode.getCode()) ) {
                    errMsg.add(errorCode.getMessage());
                } else if (HRStringUtils.isNotEmpty(errorCode.getMessage())) {
                    errMsg.add(errorCode.getMessage());
                }
            }
            if (errMsg.length() > 0) {
                errorCode = new ErrorCode(ERRCODE_CODERULE_VALIDATE_NUMBER, errMsg.toString());
                codeRuleExc = new KDBizException(errorCode, new Object[]{exception});
                throw codeRuleExc;
            }
        }
        ErrorCode errorCode = new ErrorCode(ERRCODE_CODERULE_VALIDATE_NUMBER, SInsuranceInfoEnum.COMMON_CODE_RULE_SYSTEM_ERR.getErrInfo());
        codeRuleExc = new KDBizException(errorCode, new Object[]{exception});
        return codeRuleExc;
    }

    /**
     * Returns the message only when the exception carries ERRCODE_CODERULE_VALIDATE_NUMBER, as
     * built by getException; any other exception or code gives null.
     */
    public static String getCodeRuleExceptionInfo(Exception exception) {
        if (!(exception instanceof KDException)) {
            return null;
        }

        KDException kdException = (KDException) exception;
        ErrorCode kdExceptionErrorCode = kdException.getErrorCode();

        if (kdExceptionErrorCode != null && ERRCODE_CODERULE_VALIDATE_NUMBER.equals(kdExceptionErrorCode.getCode())) {
            return kdExceptionErrorCode.getMessage();
        }

        return null;
    }

    /**
     * 回收预占用的编码
     * @param entityDys
     */
    public static void recycleNumbers(List<DynamicObject> entityDys) {
        if (entityDys == null || entityDys.size() <= 0) {
            return;
        }
        // The first object's entity type is used for the whole batch; it names both the table
        // queried and the code rule used for recycling.
        String extendName = entityDys.get(0).getDynamicObjectType().getName();
        // Objects without a number are dropped, and a duplicate number keeps its first object in
        // list order; for example, numbers A, B, A give the map {A, B}.
        Map<String, DynamicObject> numberAndRefSiFileDyObMap = entityDys.stream()
                .filter(codeRuleFile -> HRStringUtils.isNotEmpty(codeRuleFile.getString("number")))
                .collect(Collectors.toMap(codeRuleFile -> codeRuleFile.getString("number"),
                        codeRuleFile -> codeRuleFile, (oldVal, newVal) -> oldVal, LinkedHashMap::new));
        HRBaseServiceHelper fileHelper = new HRBaseServiceHelper(extendName);
        DynamicObjectCollection dbFiles = fileHelper.queryOriginalCollection("number",
                new QFilter("number", "in", numberAndRefSiFileDyObMap.keySet()).toArray());
        Set<String> dbNumbers = dbFiles.stream().map(dbFile -> dbFile.getString("number")).collect(Collectors.toSet());
        // Numbers already stored in the database are in use and must not be recycled; in the
        // example, if B is found, only A is handed back.
        numberAndRefSiFileDyObMap.keySet().removeAll(dbNumbers);
        if (numberAndRefSiFileDyObMap.size() > 0) {
            // Recycling runs under the current request's org id, and the object and number arrays
            // line up by position because both come from the same LinkedHashMap.
            CodeRuleServiceHelper.recycleBatchNumber(extendName,
                    numberAndRefSiFileDyObMap.values().toArray(new DynamicObject[0]), String.valueOf(RequestContext.get().getOrgId()),
                    numberAndRefSiFileDyObMap.keySet().toArray(new String[0]));
        }
    }

}
