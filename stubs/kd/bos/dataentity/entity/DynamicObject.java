/*
 * Stand-in for the platform: a data object holding its values by property name. A dotted path is
 * read through references; a reference kept as a bare id is resolved against the store table of
 * the referenced entity, and reads null when that row is gone. "x_id" reads the id of reference x.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.store.DataStore;

public class DynamicObject {

    private final DynamicObjectType type;

    private final Map<String, Object> values = new LinkedHashMap<>();

    private final Set<String> dirty = new LinkedHashSet<>();

    private final DataEntityState state = new DataEntityState();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    /** Names of the properties set since the object was last read from or written to the store. */
    public Set<String> getLastDirty() {
        return dirty;
    }

    public Object getPkValue() {
        Object id = values.get("id");
        return id instanceof DynamicObject ? ((DynamicObject) id).getPkValue() : id;
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || type.getProperties().containsKey(name);
    }

    /** The values as they are held, for the store and the query engine. */
    public Map<String, Object> getValues() {
        return values;
    }

    public void set(String name, Object value) {
        type.acceptProperty(name);
        values.put(name, value);
        dirty.add(name);
    }

    public Object get(String path) {
        if (values.containsKey(path)) {
            return resolve(path, values.get(path));
        }
        IDataEntityProperty property = type.getProperties().get(path);
        if (property instanceof EntryProp) {
            return getDynamicObjectCollection(path);
        }
        if (path.endsWith("_id") && containsProperty(path.substring(0, path.length() - 3))) {
            return idOf(values.get(path.substring(0, path.length() - 3)));
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            return null;
        }
        String head = path.substring(0, dot);
        String rest = path.substring(dot + 1);
        Object value = values.containsKey(head) ? values.get(head) : null;
        if ("id".equals(rest) && value != null && !(value instanceof DynamicObject)) {
            return value;
        }
        Object ref = get(head);
        if (ref instanceof DynamicObject) {
            return ((DynamicObject) ref).get(rest);
        }
        if (ref instanceof DynamicObjectCollection && !((DynamicObjectCollection) ref).isEmpty()) {
            return ((DynamicObjectCollection) ref).get(0).get(rest);
        }
        return null;
    }

    private Object resolve(String name, Object value) {
        IDataEntityProperty property = type.getProperties().get(name);
        if (value == null || !(property instanceof BasedataProp) || value instanceof DynamicObjectCollection) {
            return value;
        }
        String baseEntity = ((BasedataProp) property).getBaseEntityId();
        Object id = idOf(value);
        DynamicObject stored = baseEntity == null || id == null ? null : DataStore.load(baseEntity, id);
        if (stored != null || !(value instanceof DynamicObject)) {
            return stored;
        }
        return DataStore.hasTable(baseEntity) ? null : value;
    }

    private static Object idOf(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    public DynamicObject getDynamicObject(String path) {
        Object value = get(path);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        Object value = values.get(path);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        if (path.indexOf('.') < 0) {
            IDataEntityProperty property = type.getProperties().get(path);
            DynamicObjectType itemType = property instanceof EntryProp ? ((EntryProp) property).getItemType()
                    : new DynamicObjectType(path);
            DynamicObjectCollection rows = new DynamicObjectCollection(itemType, this);
            type.acceptProperty(path);
            values.put(path, rows);
            return rows;
        }
        Object nested = get(path);
        return nested instanceof DynamicObjectCollection ? (DynamicObjectCollection) nested
                : new DynamicObjectCollection(null, this);
    }

    public String getString(String path) {
        Object value = get(path);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? null : value.toString();
    }

    public long getLong(String path) {
        Object value = idOf(get(path));
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null || value.toString().trim().isEmpty() ? 0L : Long.parseLong(value.toString().trim());
    }

    public int getInt(String path) {
        return (int) getLong(path);
    }

    public boolean getBoolean(String path) {
        Object value = get(path);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public Date getDate(String path) {
        Object value = get(path);
        return value instanceof Date ? (Date) value : null;
    }

    public BigDecimal getBigDecimal(String path) {
        Object value = get(path);
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return value == null || value.toString().isEmpty() ? BigDecimal.ZERO : new BigDecimal(value.toString());
    }

    /** A copy with its own values and entry rows, for the store. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        values.forEach((name, value) -> copy.values.put(name, copyValue(copy, value)));
        return copy;
    }

    private static Object copyValue(DynamicObject owner, Object value) {
        if (!(value instanceof DynamicObjectCollection)) {
            return value;
        }
        DynamicObjectCollection rows = (DynamicObjectCollection) value;
        DynamicObjectCollection copy = new DynamicObjectCollection(rows.getDynamicObjectType(), owner);
        rows.forEach(row -> copy.add(row.copy()));
        return copy;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
