/*
 * Covers the data side of BaseDataHisHelper: filters for current rows, all current rows and older
 * versions; saving a first and then a later time version; and reading the select fields and entry
 * layout of a registered type. numbersOf runs a filter on sitbs_his and returns the sorted
 * numbers, so no assertion depends on load order.
 */
package kd.sit.sitbp.business.history;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.model.history.param.HisCreateVersionReturnData;

class BaseDataHisHelperTest {

    private static List<String> numbersOf(QFilter filter) {
        return Arrays.stream(new HRBaseServiceHelper("sitbs_his").loadDynamicObjectArray(filter.toArray()))
                .map(row -> row.getString("number")).sorted().collect(Collectors.toList());
    }

    @Test
    void currentAndVersionFiltersSelectTheirRows() {
        // The three rows are: current with status 1, current but with status -1, and an older
        // version with status 2.
        DataStore.seed("sitbs_his", "number", "cur", "iscurrentversion", Boolean.TRUE, "datastatus", "1");
        DataStore.seed("sitbs_his", "number", "discarded", "iscurrentversion", Boolean.TRUE, "datastatus", "-1");
        DataStore.seed("sitbs_his", "number", "old", "iscurrentversion", Boolean.FALSE, "datastatus", "2");

        // The current filter also checks status, so discarded (-1) drops out, while the
        // all-current filter keeps it.
        assertEquals(Collections.singletonList("cur"), numbersOf(BaseDataHisHelper.getHisCurrFilter()));
        assertEquals(Arrays.asList("cur", "discarded"), numbersOf(BaseDataHisHelper.getAllHisCurrFilter()));
        assertEquals(Collections.singletonList("old"), numbersOf(BaseDataHisHelper.getHisVerFilter()));
        QFilter byNumber = new QFilter("number", "in", Arrays.asList("cur", "old"));
        // addHisVerFilter narrows the given filter in place: of cur and old, only the older
        // version remains.
        BaseDataHisHelper.addHisVerFilter(byNumber);
        assertEquals(Collections.singletonList("old"), numbersOf(byNumber));
        QFilter discarded = new QFilter("number", "=", "discarded");
        // Once the current filter is added, discarded is excluded by its status, so the result is
        // empty.
        BaseDataHisHelper.addHisCurrFilter(discarded);
        assertEquals(Collections.emptyList(), numbersOf(discarded));
        // The open end of the business date range is 2999-12-31.
        assertEquals("2999-12-31", new SimpleDateFormat("yyyy-MM-dd").format(BaseDataHisHelper.getMaxBsled()));
    }

    @Test
    void newVersionsAreCreatedOnTheHistoryModel() {
        DynamicObject first = new DynamicObject(EntityMetadataCache.getDataEntityType("sitbs_hisver"));
        first.set("name", "v1");
        first.set("bsed", java.sql.Date.valueOf("2024-01-01"));
        first.set("bsled", java.sql.Date.valueOf("2999-12-31"));
        // Saving a single new record returns data holding the generated boid, and the passed
        // object itself is left with datastatus -3.
        HrApiResponse<HisCreateVersionReturnData> created = BaseDataHisHelper.saveTimeVersion(new DynamicObject[]{first}, true);
        long boId = created.getData().getVersions().get(0).getLong("boid");
        assertEquals("-3", first.getString("datastatus"));

        DynamicObject second = new DynamicObject(EntityMetadataCache.getDataEntityType("sitbs_hisver"));
        second.set("name", "v2");
        // Reusing boId makes this object a new version of the same business object, starting
        // 2025-01-01.
        second.set("boid", boId);
        second.set("bsed", java.sql.Date.valueOf("2025-01-01"));
        second.set("bsled", java.sql.Date.valueOf("2999-12-31"));
        BaseDataHisHelper.createDataVersions(Collections.singletonList(second), null);

        // Loading by boid gives the current record, which now holds v2's values.
        DynamicObject current = DataStore.load("sitbs_hisver", boId);
        assertEquals("v2", current.getString("name"));
        assertEquals(true, current.getBoolean("iscurrentversion"));
        // Lists each version of the object, ordered by name, as name:status:end date.
        List<String> versions = Arrays.stream(new HRBaseServiceHelper("sitbs_hisver").loadDynamicObjectArray(
                new QFilter("boid", "=", boId).and(BaseDataHisHelper.getHisVerFilter()).toArray(), "name"))
                .map(row -> row.getString("name") + ":" + row.getString("datastatus") + ":"
                        + new SimpleDateFormat("yyyy-MM-dd").format(row.getDate("bsled"))).collect(Collectors.toList());
        // 新版本生效时，被替代的版本止于新版本生效的前一天
        assertEquals(Arrays.asList("v1:2:2024-12-31", "v2:1:2999-12-31"), versions);
        // An empty list returns null rather than an empty response.
        assertNull(BaseDataHisHelper.createDataVersions(Collections.emptyList(), null));
    }

    @Test
    void fieldsAndEntriesOfARegisteredType() {
        // Builds a type with a basedata field, a large text field, a plain text field, and an
        // entry that holds a subentry.
        SubEntryType subEntry = new SubEntryType("subentry");
        subEntry.addProperty(new TextProp("subitem"));
        EntryType entry = new EntryType("entry");
        entry.addProperty(new TextProp("item"));
        entry.addProperty(new EntryProp("subentry", subEntry));
        DataStore.register("sitbs_typed", new BasedataProp("org", "bos_org"), new LargeTextProp("remark"),
                new TextProp("name"), new EntryProp("entry", entry));
        MainEntityType type = EntityMetadataCache.getDataEntityType("sitbs_typed");

        // The select list reads the basedata field as org.id, puts remark_tag right after the
        // large text field, lists entry and subentry fields by bare name, and ends with a seq
        // field for each entry level.
        assertEquals("org.id,remark,remark_tag,name,item,subitem,entry.seq,subentry.seq",
                BaseDataHisHelper.getSelectProperties("sitbs_typed"));
        // Only entries directly on the main type are returned, not the subentry.
        assertEquals(Collections.singletonList("entry"), BaseDataHisHelper.getEntryEntitys(type));
        // Fields are grouped by owning entity. Entry properties and seq fields are not among them.
        Map<String, List<String>> fields = BaseDataHisHelper.getEntityFieldsMap(type);
        assertEquals(Arrays.asList("org", "remark", "name"), fields.get("sitbs_typed"));
        assertEquals(Collections.singletonList("item"), fields.get("entry"));
        assertEquals(Collections.singletonList("subitem"), fields.get("subentry"));
    }
}
