/*
 * Checks three shared rules. The first is date range overlap and cover, where a null end counts as
 * open. The second moves items from a BatchResult's successes to its failures while iterating
 * those successes. The third builds a query field list from an entity with a sub-property.
 */
package kd.sit.sitbp.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.entity.EntryType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.store.DataStore;
import kd.sit.sitbp.business.servicehelper.SitDataServiceHelper;
import kd.sit.sitbp.common.model.PropertiesQueryInfo;

class CommonRulesTest {

    /**
     * Midnight UTC of that many days after the epoch; for example, day(1) is 86,400,000 ms.
     */
    private static Date day(int day) {
        return new Date(86_400_000L * day);
    }

    @Test
    void overlapTreatsAMissingEndAsOpen() {
        // A range open from day 1 reaches 100 to 200, so the two overlap; 1 to 50 ends before 100,
        // so they do not.
        assertTrue(SitDateUtil.isDateRangeOverlap(day(1), null, day(100), day(200)));
        assertFalse(SitDateUtil.isDateRangeOverlap(day(1), day(50), day(100), null));
        // Day 300 falls within a range from day 1 with an open end; day 0 is before its start.
        assertTrue(SitDateUtil.isCover(day(300), day(1), null));
        assertFalse(SitDateUtil.isCover(day(0), day(1), null));
    }

    @Test
    void aSuccessItemMovedToTheFailuresWhileTheSuccessesAreWalked() {
        BatchResult<String> result = new BatchResult<>(true, new ArrayList<>(Arrays.asList("a", "b", "c")));
        // Moving items while looping over successResult is expected not to throw; a and c move to
        // the failures and b stays.
        for (String item : result.successResult()) {
            if (!"b".equals(item)) {
                result.successItemToFail(item, "bad " + item);
            }
        }
        assertEquals(Arrays.asList("b"), result.successResult());
        assertEquals("bad c", result.failResult().get("c").getMessage());
        // Any failure makes the whole result unsuccessful.
        assertFalse(result.isSuccess());
    }

    @Test
    void queryPropertiesAreTheFieldsOfTheTypeWithoutEntriesPlusSubProperties() {
        DataStore.register("sitbs_demo", new TextProp("number"), new BasedataProp("taxfile", "itc_taxfile"),
                new EntryProp("entryentity", new EntryType("entryentity")));
        // Asks for the name of the taxfile base data in addition to the entity's own fields.
        PropertiesQueryInfo info = new PropertiesQueryInfo("sitbs_demo").subProp("taxfile", new String[]{"name"});
        List<String> props = Arrays.asList(
                SitDataServiceHelper.toQueryProperties(info, SitDataServiceHelper.DEFAULT_FILTER).split(","));
        // The entry entity is left out. id comes first, then the fields in registration order,
        // then taxfile.name.
        assertEquals(Arrays.asList("id", "number", "taxfile", "taxfile.name"), props);
    }
}
