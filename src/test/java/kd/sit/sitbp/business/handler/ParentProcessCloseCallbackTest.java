/*
 * Checks the callback that runs when a progress page closes. It reads an operation key from the
 * page cache, invokes that operation on the parent view, sends the parent an action and closes the
 * page. Without a cached key it only closes the page, and a failing operation surfaces as a
 * business exception with the page left open.
 */
package kd.sit.sitbp.business.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.IFormView;

class ParentProcessCloseCallbackTest {

    /**
     * Builds show parameters for the "itc" app; a null parent page id gives a top-level page.
     */
    private static FormShowParameter page(String parentPageId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setAppId("itc");
        parameter.setParentPageId(parentPageId);
        return parameter;
    }

    @Test
    void cachedOperationRunsOnTheParentThenThePageCloses() {
        FormView parent = new FormView(page(null));
        FormView progress = new FormView(page(parent.getPageId()));
        progress.getPageCache().put("processCallbackOp", "refresh");
        new ParentProcessCloseCallback().callback(progress);
        assertEquals(Collections.singletonList("refresh"), parent.getInvokedOperations());
        assertEquals(Collections.singletonList(parent), progress.getSentActions());
        assertTrue(progress.isClosed());

        // The stored parent page id names no open page, yet the operation still reaches parent
        // through the overridden getParentView.
        FormView reopened = new FormView(page("closed-page")) {
            @Override
            public IFormView getParentView() {
                return parent;
            }
        };
        reopened.getPageCache().put("processCallbackOp", "refresh");
        new ParentProcessCloseCallback().callback(reopened);
        assertEquals(2, parent.getInvokedOperations().size());

        // No operation is cached, so nothing is invoked or sent, but the page still closes.
        FormView idle = new FormView(page(parent.getPageId()));
        new ParentProcessCloseCallback().callback(idle);
        assertEquals(2, parent.getInvokedOperations().size());
        assertTrue(idle.getSentActions().isEmpty());
        assertTrue(idle.isClosed());
    }

    @Test
    void failedOperationKeepsTheProgressPageOpen() {
        FormView parent = new FormView(page(null)) {
            @Override
            public Object invokeOperation(String operationKey) {
                throw new IllegalStateException("locked");
            }
        };
        FormView progress = new FormView(page(parent.getPageId()));
        progress.getPageCache().put("processCallbackOp", "refresh");
        KDBizException error = assertThrows(KDBizException.class,
                () -> new ParentProcessCloseCallback().callback(progress));
        // The cause's message is appended to a fixed prefix, and the page stays open after the
        // failure.
        assertEquals("回调异常：locked", error.getMessage());
        assertFalse(progress.isClosed());
    }
}
