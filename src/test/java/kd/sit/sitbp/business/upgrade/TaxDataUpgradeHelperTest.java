/*
 * Drives TaxDataUpgradeHelper.checkEncryptFields through rows seeded into the in-memory
 * bos_privacy_encryptfield table. It expects success only once a matching column is registered,
 * with the matching table name as the message and the matching column names as the data.
 */
package kd.sit.sitbp.business.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.orm.store.DataStore;
import kd.sit.sitbp.common.util.BaseResult;

class TaxDataUpgradeHelperTest {

    @Test
    void encryptedKeyColumnsNameTheirTable() {
        assertFalse(TaxDataUpgradeHelper.checkEncryptFields().isSuccess());

        // An encrypted fname column on the tax period table is not a match, so the result still
        // fails.
        DataStore.seed("bos_privacy_encryptfield", "tablename", "t_sitbs_taxperiod", "fieldname", "fname");
        assertFalse(TaxDataUpgradeHelper.checkEncryptFields().isSuccess());

        DataStore.seed("bos_privacy_encryptfield", "tablename", "t_itc_taxfile", "fieldname", "fphone");
        DataStore.seed("bos_privacy_encryptfield", "tablename", "t_sitbs_taxperiod", "fieldname", "fenddate");
        // Both tables now have a match, and the result names t_sitbs_taxperiod and holds only
        // fenddate. So the tax period match is the one reported, and fname stays out of the data.
        BaseResult<Set<String>> found = TaxDataUpgradeHelper.checkEncryptFields();
        assertTrue(found.isSuccess());
        assertEquals("t_sitbs_taxperiod", found.getMessage());
        assertEquals(Collections.singleton("fenddate"), found.getData());

        // reset empties the store, so the tax file row is the only one the helper can see.
        DataStore.reset();
        DataStore.seed("bos_privacy_encryptfield", "tablename", "t_itc_taxfile", "fieldname", "fphone");
        found = TaxDataUpgradeHelper.checkEncryptFields();
        assertEquals("t_itc_taxfile", found.getMessage());
        assertEquals(Collections.singleton("fphone"), found.getData());
    }
}
