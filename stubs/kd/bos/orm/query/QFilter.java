/*
 * Stand-in for the platform: a filter on a property path, with "and"/"or" filters joined to it.
 * and/or change and return the receiver. It is evaluated on stored rows by the query stand-ins;
 * a path that runs through entry rows matches when any row matches (a negative comparison: when
 * no row matches its positive form).
 */
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String property;

    private final String cp;

    private final Object value;

    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property.trim();
        this.cp = cp.trim().toLowerCase();
        this.value = "in".equals(this.cp) ? toTextSet(value) : value;
    }

    /** An "in" list is kept as a set of texts. */
    private static Object toTextSet(Object value) {
        if (!(value instanceof Collection) && !(value instanceof Object[])) {
            return value;
        }
        Collection<?> items = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
        Set<String> texts = new LinkedHashSet<>();
        for (Object item : items) {
            Object key = item instanceof DynamicObject ? ((DynamicObject) item).getPkValue() : item;
            texts.add(key == null ? null : String.valueOf(key));
        }
        return texts;
    }

    public QFilter(String property, String cp) {
        this(property, cp, null);
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[]{"and", filter});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[]{"or", filter});
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public static boolean matchesAll(DynamicObject row, QFilter... filters) {
        if (filters == null) {
            return true;
        }
        for (QFilter filter : filters) {
            if (filter != null && !filter.matches(row)) {
                return false;
            }
        }
        return true;
    }

    /** This filter and its joined filters, taken from left to right. */
    public boolean matches(DynamicObject row) {
        boolean result = matchesSelf(row);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).matches(row);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean matchesSelf(DynamicObject row) {
        if ("1".equals(property)) {
            return compare("1", value) == 0 ^ cp.startsWith("!") ^ "<>".equals(cp);
        }
        List<Object> found = new ArrayList<>();
        collect(row, property, found);
        if (found.isEmpty()) {
            found.add(null);
        }
        boolean negative = "!=".equals(cp) || "<>".equals(cp) || "not in".equals(cp) || "is not null".equals(cp)
                || "not like".equals(cp);
        for (Object candidate : found) {
            if (test(candidate)) {
                return !negative;
            }
        }
        return negative;
    }

    /** Reads the path, fanning out over entry rows on the way. */
    private static void collect(DynamicObject row, String path, List<Object> found) {
        if (row.getValues().containsKey(path) || path.indexOf('.') < 0) {
            Object value = row.get(path);
            found.add(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            return;
        }
        int dot = path.indexOf('.');
        Object head = row.get(path.substring(0, dot));
        if (head instanceof DynamicObjectCollection) {
            for (DynamicObject item : (DynamicObjectCollection) head) {
                collect(item, path.substring(dot + 1), found);
            }
        } else if (head instanceof DynamicObject) {
            collect((DynamicObject) head, path.substring(dot + 1), found);
        } else {
            Object value = row.get(path);
            found.add(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
        }
    }

    /** The positive form of the comparison; the negative forms are its inverse. */
    private boolean test(Object actual) {
        switch (cp) {
            case "=":
            case "!=":
            case "<>":
                return compare(actual, value) == 0;
            case ">":
                return actual != null && compare(actual, value) > 0;
            case ">=":
                return actual != null && compare(actual, value) >= 0;
            case "<":
                return actual != null && compare(actual, value) < 0;
            case "<=":
                return actual != null && compare(actual, value) <= 0;
            case "in":
            case "not in":
                return values().stream().anyMatch(item -> compare(actual, item) == 0);
            case "is null":
            case "is not null":
                return actual == null || "".equals(actual);
            case "like":
            case "not like":
                return actual != null && likePattern().matcher(actual.toString()).matches();
            default:
                throw new IllegalArgumentException("unknown comparison " + cp);
        }
    }

    private Collection<?> values() {
        if (value == null) {
            return Collections.emptyList();
        }
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            return Arrays.asList(Arrays.stream((long[]) value).boxed().toArray());
        }
        return Collections.singletonList(value);
    }

    private Pattern likePattern() {
        // Only "%" becomes a wildcard here, matching any run of characters, line breaks included;
        // every other character is quoted, so "_" matches only itself, unlike SQL LIKE, where "_"
        // stands for any one character.
        String regex = Arrays.stream(String.valueOf(value).split("%", -1)).map(Pattern::quote)
                .collect(Collectors.joining(".*"));
        return Pattern.compile(regex, Pattern.DOTALL);
    }

    /** Compares two stored or filter values: numbers by value, dates by time, anything else as text. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object left, Object right) {
        left = left instanceof DynamicObject ? ((DynamicObject) left).getPkValue() : left;
        right = right instanceof DynamicObject ? ((DynamicObject) right).getPkValue() : right;
        if (left == null || right == null) {
            return left == right ? 0 : (left == null ? -1 : 1);
        }
        if (left instanceof Boolean || right instanceof Boolean) {
            return Boolean.compare(toBoolean(left), toBoolean(right));
        }
        BigDecimal leftNumber = toNumber(left);
        BigDecimal rightNumber = toNumber(right);
        if (leftNumber != null && rightNumber != null && (left instanceof Number || right instanceof Number)) {
            return leftNumber.compareTo(rightNumber);
        }
        if (left instanceof Date && right instanceof Date) {
            return ((Date) left).compareTo((Date) right);
        }
        if (left instanceof Comparable && left.getClass() == right.getClass()) {
            return ((Comparable) left).compareTo(right);
        }
        return left.toString().compareTo(right.toString());
    }

    private static boolean toBoolean(Object value) {
        return value instanceof Boolean ? (Boolean) value : "1".equals(value.toString()) || "true".equals(value.toString());
    }

    private static BigDecimal toNumber(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        try {
            return value instanceof String ? new BigDecimal(((String) value).trim()) : null;
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + value);
        nests.forEach(nest -> text.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')'));
        return text.toString();
    }
}
