/*
 * Tests for the mutex lock helper, where an entity's net-controlled operations share one lock per
 * data id, using the operations registered through EntityMetadataCache. Each test sets the current
 * user and global session through RequestContext before calling the helper, since the helper reads
 * ownership from that context. The first test follows one lock through its life: held by one
 * session, refused to another session, then force-released. The other tests cover the owner's own
 * release, the lookup of the holder's user name, and which operations count as net-controlled.
 */
package kd.sit.sitbp.business.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.store.DataStore;
import kd.sit.sitbp.common.enums.ResultStatusEnum;
import kd.sit.sitbp.common.model.MutexLockInfo;
import kd.sit.sitbp.common.util.BaseResult;

class MutexServiceHelperTest {

    /**
     * Writes both ids into the shared RequestContext, so every later helper call in the same test
     * runs as this user and session until the next switch.
     */
    private static void session(long userId, String sessionId) {
        RequestContext.get().setCurrUserId(userId);
        RequestContext.get().setGlobalSessionId(sessionId);
    }

    @Test
    void theLockIsHeldByOneSessionUntilReleased() {
        // Puts modify and delete in the same net-control group, so a lock taken for one blocks the
        // other on the same data id.
        EntityMetadataCache.registerNetCtrlOperate("itc_taxfile", "default_netctrl", "modify", "delete");
        session(7L, "s-a");
        assertTrue(MutexServiceHelper.require("itc_taxfile", "11", "modify").isSuccess());

        session(8L, "s-b");
        // Session s-b asks for delete on the row s-a locked for modify, and the refusal carries
        // the holder's details: user 7 and op key modify.
        BaseResult<MutexLockInfo> refused = MutexServiceHelper.require("itc_taxfile", "11", "delete");
        assertFalse(refused.isSuccess());
        assertEquals("7", refused.getData().getUserId());
        assertEquals("modify", refused.getData().getOpKey());
        // Another session cannot release a lock it does not hold, and the failed release leaves
        // the lock in place.
        assertFalse(MutexServiceHelper.release("itc_taxfile", "11", "modify").isSuccess());
        // Asking about delete returns the modify holder, so the lookup goes by the shared lock and
        // not by the op key asked for.
        assertEquals("modify", MutexServiceHelper.getMutexLockInfo("itc_taxfile", "11", "delete").getData().getOpKey());

        // A forced release ignores which session holds the lock and returns the former holder's
        // info.
        BaseResult<MutexLockInfo> forced = MutexServiceHelper.releaseForce("itc_taxfile", "11", "modify");
        assertTrue(forced.isSuccess());
        assertEquals("7", forced.getData().getUserId());
        assertFalse(MutexServiceHelper.getMutexLockInfo("itc_taxfile", "11", "modify").isSuccess());
        // Releasing data that is no longer locked still counts as success, but the result status
        // is WARN instead of the plain success code.
        BaseResult<MutexLockInfo> notLocked = MutexServiceHelper.release("itc_taxfile", "11", "modify");
        assertTrue(notLocked.isSuccess());
        assertEquals(ResultStatusEnum.WARN.getCode(), notLocked.getStatus());
    }

    @Test
    void theOwnSessionReleasesAndTheHolderIsNamed() {
        DataStore.seed("bos_user", "id", 9L, "name", "Li Lei");
        session(9L, "s-c");
        assertTrue(MutexServiceHelper.require("itc_taxfile", "12", "modify", false).isSuccess());
        MutexLockInfo holder = MutexServiceHelper.getMutexLockInfo("itc_taxfile", "12", "modify").getData();
        // The holder's user id 9 is resolved to the name seeded in bos_user.
        assertEquals("Li Lei", MutexServiceHelper.getLockInfoUserName(holder));

        BaseResult<MutexLockInfo> released = MutexServiceHelper.release("itc_taxfile", "12", "modify");
        assertTrue(released.isSuccess());
        // After its own release the same row can be locked again, and addMutexLock reports the
        // result as a plain boolean.
        assertTrue(MutexServiceHelper.addMutexLock("itc_taxfile", "12", "modify"));
        // itc_taxdata has no net-control registered for submit in this test, yet the lock is still
        // taken and reported under that op key.
        assertTrue(MutexServiceHelper.addMutexLock("itc_taxdata", "12", "submit"));
        assertEquals("submit", MutexServiceHelper.getMutexLockInfo("itc_taxdata", "12", "submit").getData().getOpKey());
        // Lock info built from a null map has no user, so the name lookup yields null rather than
        // failing.
        assertNull(MutexServiceHelper.getLockInfoUserName(new MutexLockInfo().initByMap(null)));
    }

    @Test
    void netControlledOperationsAndOperationNames() {
        // modify is listed twice on purpose, and the expected set shows the duplicate collapses.
        EntityMetadataCache.registerNetCtrlOperate("itc_taxdata", "default_netctrl", "modify", "audit", "modify");
        EntityMetadataCache.registerNetCtrlOperate("itc_taxdata", "other_netctrl", "submit");
        FormMetadataCache.registerOperation("itc_taxdata", new FormOperate("audit", "审核", "perm-audit"));

        // Only operations of the default_netctrl group count, so submit from other_netctrl is left
        // out.
        assertEquals(new HashSet<>(Arrays.asList("modify", "audit")),
                MutexServiceHelper.getDataEntityNetCtrlOperate("itc_taxdata"));
        assertTrue(MutexServiceHelper.getDataEntityNetCtrlOperate("itc_taxfile_a").isEmpty());
        assertEquals("审核", MutexServiceHelper.getOperateName("itc_taxdata", "audit"));
        // An operation with no registered form operation gets an empty name, not null.
        assertEquals("", MutexServiceHelper.getOperateName("itc_taxdata", "unaudit"));
    }
}
