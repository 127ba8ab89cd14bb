/*
 * Tests number generation from bos_coderule rows and how failures are reported. Each test resets
 * the store and seeds a rule for hcsi_basecalrec with prefix JS, three serial digits and counter
 * 0. Errors come out as KDBizException with the code-rule error code. getCodeRuleExceptionInfo
 * turns such exceptions back into messages and returns null for anything else.
 */
package kd.sit.sitbp.business.coderule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.orm.store.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.sitbp.common.enums.SInsuranceInfoEnum;

class CodeRuleHelperTest {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hcsi_basecalrec");

    @BeforeEach
    void seedRule() {
        DataStore.reset();
        DataStore.seed("bos_coderule", "bizobject", "hcsi_basecalrec", "prefix", "JS", "seriallength", 3,
                "currentserial", 0L);
    }

    @Test
    void numbersAreDrawnFromTheRuleAndFailuresBecomeCodeRuleExceptions() {
        // Counter 0 and three digits give JS001, then JS002 from the same rule.
        assertEquals("JS001", CodeRuleHelper.getNumber(helper.generateEmptyDynamicObject(), "100"));
        assertEquals("JS002", CodeRuleHelper.getNumber(helper.generateEmptyDynamicObject(), "100"));

        DynamicObject noRule = new HRBaseServiceHelper("hcsi_other").generateEmptyDynamicObject();
        KDException missing = assertThrows(KDBizException.class, () -> CodeRuleHelper.getNumber(noRule, "100"));
        assertEquals(CodeRuleHelper.ERRCODE_CODERULE_VALIDATE_NUMBER, missing.getErrorCode().getCode());
        assertEquals("“hcsi_other”没有可用的编码规则。", CodeRuleHelper.getCodeRuleExceptionInfo(missing));

        // One digit with counter 9: the next serial, 10, no longer fits, so the length error is
        // expected.
        DataStore.seed("bos_coderule", "bizobject", "hcsi_short", "prefix", "S", "seriallength", 1,
                "currentserial", 9L);
        DynamicObject full = new HRBaseServiceHelper("hcsi_short").generateEmptyDynamicObject();
        KDException tooLong = assertThrows(KDBizException.class, () -> CodeRuleHelper.getNumber(full, "100"));
        assertEquals(SInsuranceInfoEnum.COMMON_CODE_RULE_ERR_LENGTH.getErrInfo(),
                CodeRuleHelper.getCodeRuleExceptionInfo(tooLong));

        // A null object yields the generic system error message.
        KDException system = assertThrows(KDBizException.class, () -> CodeRuleHelper.getNumber(null, "100"));
        assertEquals(SInsuranceInfoEnum.COMMON_CODE_RULE_SYSTEM_ERR.getErrInfo(),
                CodeRuleHelper.getCodeRuleExceptionInfo(system));
    }

    @Test
    void onlyExceptionsWithTheCodeRuleCodeAreReadBack() {
        assertNull(CodeRuleHelper.getCodeRuleExceptionInfo(new IllegalStateException("x")));
        // A KD exception that carries another error code is not read back.
        assertNull(CodeRuleHelper.getCodeRuleExceptionInfo(new KDBizException(new ErrorCode("other", "x"))));
        // getException wraps a foreign exception, here one with an empty message, into a code-rule
        // exception whose text falls back to the system error.
        KDException empty = CodeRuleHelper.getException(new KDBizException(new ErrorCode("other", "")));
        assertEquals(SInsuranceInfoEnum.COMMON_CODE_RULE_SYSTEM_ERR.getErrInfo(),
                CodeRuleHelper.getCodeRuleExceptionInfo(empty));
    }

    @Test
    void numbersAlreadySavedAreNotRecycled() {
        DynamicObject first = numbered();
        DynamicObject saved = numbered();
        DynamicObject unnumbered = helper.generateEmptyDynamicObject();
        helper.saveOne(saved);

        // Of the three objects, only first holds an unsaved number; the JS002 of saved is in the
        // store, and unnumbered has no number at all.
        CodeRuleHelper.recycleNumbers(Arrays.asList(first, saved, unnumbered));

        // The recycled JS001 is drawn again; after it the counter moves on to JS003, skipping the
        // saved JS002.
        assertEquals("JS001", numbered().getString("number"));
        assertEquals("JS003", numbered().getString("number"));
    }

    /**
     * Draws a number for a fresh hcsi_basecalrec object and sets it on the object without saving.
     */
    private DynamicObject numbered() {
        DynamicObject object = helper.generateEmptyDynamicObject();
        object.set("number", CodeRuleHelper.getNumber(object, "100"));
        return object;
    }
}
