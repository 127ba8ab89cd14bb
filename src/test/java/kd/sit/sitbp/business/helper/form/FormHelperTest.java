/*
 * Checks FormHelper.getF7BdCondQFilterByPropName. It reads the selector filter condition
 * registered for a field of a form and turns it into a QFilter on the entity that field
 * references, for a base-data reference or a bill reference alike. Each test runs the filter
 * through HRBaseServiceHelper against seeded rows. A field with no condition, or with an empty
 * one, gives null.
 */
package kd.sit.sitbp.business.helper.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class FormHelperTest {

    @BeforeEach
    void seed() {
        // The references registered here decide which entity each built filter is checked against.
        DataStore.reset();
        DataStore.register("hcsi_sinsurfile", new BasedataProp("sinsurstd", "hcsi_sinsurstd"),
                new RefBillProp("srcbill", "hcsi_declare"), new TextProp("number"));
        DataStore.register("hcsi_sinsurstd", new TextProp("name"), new TextProp("enable"),
                new BasedataProp("org", "bos_org"));
        DataStore.register("hcsi_declare", new TextProp("name"), new BasedataProp("org", "bos_org"));
        DataStore.seed("bos_org", "id", 100L);
        DataStore.seed("bos_org", "id", 200L);
    }

    /**
     * Queries names with the built filter, so tests compare the rows it admits rather than its
     * structure.
     */
    private static List<String> names(String entity, QFilter filter) {
        return new HRBaseServiceHelper(entity).queryOriginalCollection("name", filter.toArray()).stream()
                .map(row -> row.getString("name")).collect(Collectors.toList());
    }

    @Test
    void theSelectorConditionOfAFieldBecomesAFilterOnTheReferencedEntity() {
        // Condition values are strings while the org ids are seeded as longs, and "300" matches no
        // seeded org. 深圳标准 is the only row that is enabled and has an org in the list.
        EntityMetadataCache.registerBaseDataFieldFilterMeta("hcsi_sinsurfile", "sinsurstd", new FilterCondition()
                .addFilter("enable", "=", "1").addFilter("org", "in", Arrays.asList("100", "300")));
        DataStore.seed("hcsi_sinsurstd", "name", "深圳标准", "enable", "1", "org", 100L);
        DataStore.seed("hcsi_sinsurstd", "name", "停用标准", "enable", "0", "org", 100L);
        DataStore.seed("hcsi_sinsurstd", "name", "上海标准", "enable", "1", "org", 200L);

        QFilter filter = FormHelper.getF7BdCondQFilterByPropName("hcsi_sinsurfile", "sinsurstd");

        assertEquals(Arrays.asList("深圳标准"), names("hcsi_sinsurstd", filter));
    }

    @Test
    void aBillReferenceIsFilteredOnItsBillAndNoConditionGivesNoFilter() {
        EntityMetadataCache.registerBaseDataFieldFilterMeta("hcsi_sinsurfile", "srcbill",
                new FilterCondition().addFilter("org", "=", "200"));
        DataStore.seed("hcsi_declare", "name", "申报一", "org", 100L);
        DataStore.seed("hcsi_declare", "name", "申报二", "org", 200L);

        // The same lookup works for a bill reference: it filters hcsi_declare and keeps only 申报二,
        // with org 200.
        QFilter filter = FormHelper.getF7BdCondQFilterByPropName("hcsi_sinsurfile", "srcbill");

        assertEquals(Arrays.asList("申报二"), names("hcsi_declare", filter));
        // Without a condition registered here, and then with an empty one, the lookup gives null.
        assertNull(FormHelper.getF7BdCondQFilterByPropName("hcsi_sinsurfile", "sinsurstd"));
        EntityMetadataCache.registerBaseDataFieldFilterMeta("hcsi_sinsurfile", "sinsurstd", new FilterCondition());
        assertNull(FormHelper.getF7BdCondQFilterByPropName("hcsi_sinsurfile", "sinsurstd"));
    }
}
