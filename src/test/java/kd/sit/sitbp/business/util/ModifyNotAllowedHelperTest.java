/*
 * Exercises ModifyNotAllowedHelper.checkFieldNotAllowedModify, which compares edited objects with
 * their stored rows over a list of protected fields. Each object whose protected values changed is
 * mapped to one message quoting those fields. The first test saves a time-versioned entity through
 * BaseDataHisHelper. The second uses a plain entity with base data, decimal, integer and text
 * fields, plus an object that was never stored.
 */
package kd.sit.sitbp.business.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.store.DataStore;
import kd.sit.sitbp.business.history.BaseDataHisHelper;

class ModifyNotAllowedHelperTest {

    @Test
    void aChangedProtectedFieldOfTheCurrentVersionIsReported() {
        TextProp name = new TextProp("name");
        name.setDisplayName(new LocaleString("名称"));
        // The version fields let saveTimeVersion record the row as a version; the test then reads
        // its boid to load the row as stored.
        DataStore.register("sitbs_hisfile", name, new TextProp("remark"), new TextProp("boid"),
                new TextProp("iscurrentversion"), new TextProp("datastatus"));
        DynamicObject data = new DynamicObject(EntityMetadataCache.getDataEntityType("sitbs_hisfile"));
        data.set("name", "A");
        data.set("remark", "r");
        // saveTimeVersion returns the saved versions, and the boid of the first one is the id used
        // to load the stored row.
        long boId = BaseDataHisHelper.saveTimeVersion(new DynamicObject[]{data}, true).getData().getVersions().get(0)
                .getLong("boid");
        DynamicObject edited = DataStore.load("sitbs_hisfile", boId);

        edited.set("name", "B");
        // Only name changed. remark is unchanged and unknown is not a property of the entity, so
        // neither is reported. The field is quoted by its display name 名称.
        Map<DynamicObject, String> errors = ModifyNotAllowedHelper.checkFieldNotAllowedModify(
                Collections.singletonList(edited), Arrays.asList("name", "remark", "unknown"));
        assertEquals("“名称”不允许修改。", errors.get(edited));
    }

    @Test
    void plainEntitiesAreComparedByIdAndByKindOfField() {
        DataStore.register("sitbs_plain", new BasedataProp("org", "bos_org"), new DecimalProp("rate"),
                new IntegerProp("count"), new TextProp("name"));
        DynamicObject stored = DataStore.seed("sitbs_plain", "org", 1L, "rate", new BigDecimal("1.0"), "count", 2,
                "name", "x");
        DynamicObject sameValues = DataStore.load("sitbs_plain", stored.getPkValue());
        // 1.0 and 1.00 differ only in scale, so the decimal is expected to compare as equal and
        // nothing is reported.
        sameValues.set("rate", new BigDecimal("1.00"));
        assertTrue(ModifyNotAllowedHelper.checkFieldNotAllowedModify(Collections.singletonList(sameValues),
                Arrays.asList("org", "rate", "count", "name")).isEmpty());

        DynamicObject changed = DataStore.load("sitbs_plain", stored.getPkValue());
        changed.set("org", 2L);
        changed.set("rate", null);
        changed.set("count", 3);
        // Changed fields are listed in the order given, by property name because none has a
        // display name. A rate cleared to null counts as a change, and the unchanged name is left
        // out.
        assertEquals("“org”、“rate”、“count”不允许修改。", ModifyNotAllowedHelper.checkFieldNotAllowedModify(
                Collections.singletonList(changed), Arrays.asList("org", "rate", "count", "name")).get(changed));
        // An object with no stored row is not compared, so even a protected field set on it
        // passes.
        DynamicObject fresh = new DynamicObject(changed.getDataEntityType());
        fresh.set("name", "new");
        assertTrue(ModifyNotAllowedHelper.checkFieldNotAllowedModify(Collections.singletonList(fresh),
                Collections.singletonList("name")).isEmpty());
    }
}
