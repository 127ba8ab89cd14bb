/*
 * Stand-in for the platform: a property of an entity type.
 */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public interface IDataEntityProperty {

    String getName();

    LocaleString getDisplayName();

    DynamicObjectType getParent();

    /** The column name of the property in the database. */
    String getAlias();
}
