/*
 * Stand-in for the platform: the one in-memory store of this process, a table of rows per entity
 * name, and the small API through which the platform's side (the example, the tests) registers
 * entity types and seeds rows. The query stand-ins read and write through it.
 */
package kd.bos.orm.store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public final class DataStore {

    private static final Map<String, Map<Object, DynamicObject>> TABLES = new ConcurrentHashMap<>();

    private static final AtomicLong IDS = new AtomicLong(100000L);

    private DataStore() {
    }

    /** Registers an entity type with its properties. */
    public static MainEntityType register(String entity, IDataEntityProperty... properties) {
        MainEntityType type = new MainEntityType(entity);
        Arrays.stream(properties).forEach(type::addProperty);
        return EntityMetadataCache.register(type);
    }

    /** Saves a new row of the entity with the given name/value pairs and returns it. */
    public static DynamicObject seed(String entity, Object... nameValues) {
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        for (int i = 0; i < nameValues.length; i += 2) {
            row.set((String) nameValues[i], nameValues[i + 1]);
        }
        save(row);
        return row;
    }

    /** Clears every table and every registered type. */
    public static void reset() {
        TABLES.clear();
        EntityMetadataCache.clear();
    }

    public static long genId() {
        return IDS.incrementAndGet();
    }

    public static boolean hasTable(String entity) {
        return TABLES.containsKey(entity);
    }

    /**
     * Gives a new object and its new entry rows an id, writes a copy of it over the row with the
     * same id, and marks the object as read from the store.
     */
    public static void save(DynamicObject object) {
        if (isEmptyId(object.getPkValue())) {
            object.set("id", genId());
        }
        giveEntryIds(object);
        String entity = object.getDynamicObjectType().getName();
        synchronized (TABLES) {
            TABLES.computeIfAbsent(entity, key -> new LinkedHashMap<>()).put(key(object.getPkValue()), object.copy());
        }
        object.getDataEntityState().setFromDatabase(true);
        object.getLastDirty().clear();
    }

    private static void giveEntryIds(DynamicObject object) {
        object.getValues().values().stream().filter(DynamicObjectCollection.class::isInstance)
                .flatMap(rows -> ((DynamicObjectCollection) rows).stream()).forEach(row -> {
                    if (isEmptyId(row.getPkValue())) {
                        row.set("id", genId());
                    }
                    giveEntryIds(row);
                });
    }

    private static boolean isEmptyId(Object id) {
        return id == null || "".equals(id) || id instanceof Number && ((Number) id).longValue() == 0L;
    }

    private static Object key(Object id) {
        return id instanceof Number ? (Object) ((Number) id).longValue() : (Object) String.valueOf(id);
    }

    /** A copy of the stored row, or null. */
    public static DynamicObject load(String entity, Object id) {
        synchronized (TABLES) {
            Map<Object, DynamicObject> table = TABLES.get(entity);
            DynamicObject row = table == null || id == null ? null : table.get(key(id));
            if (row == null && table != null && id instanceof String && ((String) id).matches("-?\\d+")) {
                row = table.get(Long.parseLong((String) id));
            }
            return row == null ? null : loaded(row);
        }
    }

    private static DynamicObject loaded(DynamicObject row) {
        DynamicObject copy = row.copy();
        copy.getDataEntityState().setFromDatabase(true);
        return copy;
    }

    /** Copies of the rows that pass every filter, in order, at most top of them (top < 0: all). */
    public static List<DynamicObject> find(String entity, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> rows;
        synchronized (TABLES) {
            rows = new ArrayList<>(TABLES.getOrDefault(entity, new LinkedHashMap<>()).values());
        }
        rows = rows.stream().filter(row -> QFilter.matchesAll(row, filters)).collect(Collectors.toList());
        Comparator<DynamicObject> order = orderOf(orderBy);
        if (order != null) {
            rows.sort(order);
        }
        return rows.stream().limit(top < 0 ? Long.MAX_VALUE : top).map(DataStore::loaded).collect(Collectors.toList());
    }

    private static Comparator<DynamicObject> orderOf(String orderBy) {
        Comparator<DynamicObject> order = null;
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return null;
        }
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> next = (a, b) -> QFilter.compare(a.get(words[0]), b.get(words[0]));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                next = next.reversed();
            }
            order = order == null ? next : order.thenComparing(next);
        }
        return order;
    }

    public static int delete(String entity, QFilter[] filters) {
        synchronized (TABLES) {
            Map<Object, DynamicObject> table = TABLES.get(entity);
            if (table == null) {
                return 0;
            }
            int before = table.size();
            table.values().removeIf(row -> QFilter.matchesAll(row, filters));
            return before - table.size();
        }
    }

    /**
     * Flat rows whose keys are the selected paths (or their "as" aliases); a reference reads as
     * its id. Selecting paths of an entry gives one row per entry row.
     */
    public static DynamicObjectCollection project(String entity, List<DynamicObject> rows, String select) {
        DynamicObjectType rowType = new DynamicObjectType(entity);
        DynamicObjectCollection result = new DynamicObjectCollection(rowType, null);
        List<String[]> fields = fieldsOf(select);
        for (DynamicObject row : rows) {
            String entry = entryOf(row, fields);
            List<DynamicObject> items = entry == null ? null : row.getDynamicObjectCollection(entry);
            if (items == null || items.isEmpty()) {
                result.add(flat(rowType, row, null, null, fields));
            } else {
                items.forEach(item -> result.add(flat(rowType, row, entry, item, fields)));
            }
        }
        return result;
    }

    private static List<String[]> fieldsOf(String select) {
        List<String[]> fields = new ArrayList<>();
        if (select == null || select.trim().isEmpty()) {
            return fields;
        }
        for (String part : select.split(",")) {
            String[] words = part.trim().split("(?i)\\s+as\\s+");
            fields.add(new String[]{words[0].trim(), words.length > 1 ? words[1].trim() : words[0].trim()});
        }
        return fields;
    }

    private static String entryOf(DynamicObject row, List<String[]> fields) {
        for (String[] field : fields) {
            int dot = field[0].indexOf('.');
            String head = dot < 0 ? field[0] : field[0].substring(0, dot);
            if (dot > 0 && row.get(head) instanceof DynamicObjectCollection) {
                return head;
            }
        }
        return null;
    }

    private static DynamicObject flat(DynamicObjectType rowType, DynamicObject row, String entry, DynamicObject item,
                                      List<String[]> fields) {
        DynamicObject flat = new DynamicObject(rowType);
        for (String[] field : fields) {
            String path = field[0];
            Object value = entry != null && path.startsWith(entry + ".") ? item.get(path.substring(entry.length() + 1))
                    : row.get(path);
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            }
            flat.getValues().put(field[1], value);
            rowType.acceptProperty(field[1]);
        }
        return flat;
    }
}
