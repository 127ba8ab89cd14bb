/*
 * Tests how ContainerFactory turns DynamicEntry definitions, made with the nested builders, into
 * parameter containers. The field type chooses the container class. Group entries become group
 * containers that hold one container per child, and a type with no container gives null. Builder
 * settings such as lengths, scales, base-data options and combo items are checked on the resulting
 * containers, along with the default width derived from the title.
 */
package kd.sit.sitbp.business.dynamic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.entity.Features;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.sit.sitbp.business.dynamic.grid.BasedataFieldParamContainer;
import kd.sit.sitbp.business.dynamic.grid.ComboFieldParamContainer;
import kd.sit.sitbp.business.dynamic.grid.DecimalFieldParamContainer;
import kd.sit.sitbp.business.dynamic.grid.EntryParamContainer;
import kd.sit.sitbp.business.dynamic.grid.FieldParamContainer;
import kd.sit.sitbp.business.dynamic.grid.GroupParamContainer;
import kd.sit.sitbp.business.dynamic.grid.TextFieldParamContainer;

class ContainerFactoryTest {

    /**
     * The entity metadata is a fresh empty instance; only the features object and the entry vary
     * between calls.
     */
    private static EntryParamContainer create(Features features, DynamicEntry entry) {
        return ContainerFactory.createInstance(new EntityMetadata(), features, entry).createEntryParamContainer();
    }

    @Test
    void groupEntryBecomesGroupContainerWithTypedChildren() {
        ComboItem yes = new ComboItem();
        ComboItem no = new ComboItem();
        // A hidden group holding a text, a decimal, a base-data and a combo field, in that order;
        // the child order is asserted below.
        DynamicEntry group = DynamicEntry.GroupBuilder.createInstance().addItems(
                DynamicEntry.TextFieldBuilder.createInstance().setMaxLength(80).setKey("remark").build(),
                DynamicEntry.DecimalBuilder.createInstance().setScale(12).setEnableNull(false).setPrecision(20)
                        .setDataScope("[0,)").setKey("amount").setName("金额").setLock(DynamicEntry.ALL_STATUS_LOCKED)
                        .build(),
                DynamicEntry.BaseDataBuilder.createInstance().setBaseEntityId("bd_currency").setDisplayProp("number")
                        .setViewDetail(false).setMustInput(true).setKey("currency").build(),
                DynamicEntry.ComboBuilder.createInstance().setItems(Arrays.asList(yes, no)).setKey("flag").build())
                .setKey("grp").setName("分组").setHidden(true).build();

        Features own = new Features();
        GroupParamContainer container = (GroupParamContainer) create(own, group);
        assertEquals("grp", container.getKey());
        assertEquals("分组", container.getName());
        assertTrue(container.isHidden());
        // A group container reports left alignment.
        assertEquals("left", container.getTextAlign());

        List<EntryParamContainer> children = container.getChildren();
        assertEquals(4, children.size());
        TextFieldParamContainer text = (TextFieldParamContainer) children.get(0);
        assertEquals(80, text.getMaxLength());
        DecimalFieldParamContainer decimal = (DecimalFieldParamContainer) children.get(1);
        assertEquals("amount", decimal.getKey());
        assertEquals(DynamicEntry.ALL_STATUS_LOCKED, decimal.getLock());
        // The decimal was built with scale 12 but the container reports 10, while precision 20 and
        // the data scope pass through unchanged.
        assertEquals(10, decimal.getScale());
        assertEquals(20, decimal.getPrecision());
        assertEquals("[0,)", decimal.getDataScope());
        assertFalse(decimal.isEnableNull());
        BasedataFieldParamContainer basedata = (BasedataFieldParamContainer) children.get(2);
        assertEquals("bd_currency", basedata.getBaseEntityId());
        assertEquals("number", basedata.getDisplayProp());
        assertFalse(basedata.isViewDetail());
        assertTrue(basedata.isMustInput());
        ComboFieldParamContainer combo = (ComboFieldParamContainer) children.get(3);
        assertEquals(Arrays.asList(yes, no), combo.getItems());

        // Group children do not get the features object that was passed in; all of them share one
        // new instance that is copyable and exportable.
        for (EntryParamContainer child : children) {
            Features features = ((FieldParamContainer) child).getFeatures();
            assertTrue(features != own && features.isCopyable() && features.isExportable());
            assertSame(((FieldParamContainer) children.get(0)).getFeatures(), features);
        }
    }

    @Test
    void widthIsDerivedFromTitleOnlyWhenNoneGiven() {
        // With no width set, the width comes from the title: 120px with no title, and 140px and
        // 128px for the two titles used here.
        assertEquals("120px", DynamicEntry.FieldBuilder.createInstance().build().getWidth());
        assertEquals("140px", DynamicEntry.FieldBuilder.createInstance().setName("六个字的标题").build().getWidth());
        assertEquals("128px", DynamicEntry.FieldBuilder.createInstance().setName("八个字的长标题啊").build().getWidth());
        // An explicit width is kept exactly as given, with no px added.
        assertEquals("90", DynamicEntry.FieldBuilder.createInstance().setName("八个字的长标题啊").setWidth("90").build()
                .getWidth());
    }

    @Test
    void fieldTypePicksTheContainer() {
        Features own = new Features();
        // An amount field maps to a decimal container.
        DynamicEntry amount = DynamicEntry.AmountBuilder.createInstance().setCurrencyFieldId("currency")
                .setFixed(true).setVisible("view").build();
        assertEquals(DynamicEntry.FieldTypeEnum.AMOUNT, amount.getFieldType());
        DecimalFieldParamContainer decimal = (DecimalFieldParamContainer) create(own, amount);
        // Outside a group, the container uses the features object it was given.
        assertSame(own, decimal.getFeatures());
        assertTrue(decimal.isFixed());
        assertEquals("view", decimal.getVisible());
        // There is no title and no width, so the default of 120px applies.
        assertEquals("120px", decimal.getWidth());

        assertEquals("1", DynamicEntry.ComboBuilder.createInstance().setDefValue("1").build().getDefValue());
        // Date-time fields and a null field type both give no container.
        assertNull(create(own, DynamicEntry.DateTimeBuilder.createInstance().build()));
        assertNull(create(own, DynamicEntry.FieldBuilder.createInstance().setFieldType(null).build()));
        // The group-container flag on a plain field builder does not make a group; the entry still
        // maps to a text container.
        DynamicEntry plain = DynamicEntry.FieldBuilder.createInstance().setGroupContainer(true).build();
        assertTrue(create(own, plain) instanceof TextFieldParamContainer);
    }
}
