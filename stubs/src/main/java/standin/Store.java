/*
 * Stand-in for the host platform's database: one in-memory store of entity rows for the
 * BusinessDataServiceHelper, QueryServiceHelper, SaveServiceHelper and DeleteServiceHelper
 * stand-ins. Rows go in and come out as copies, so a change counts only once it is saved; a saved
 * row without an id gets the next one.
 */
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public final class Store {

    private static final Map<String, List<DynamicObject>> TABLES = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000);

    private Store() {
    }

    static synchronized void clear() {
        TABLES.clear();
        IDS.set(100000);
    }

    public static synchronized void save(DynamicObject row) {
        Object id = norm(row.getPkValue());
        if (id == null || Long.valueOf(0L).equals(id)) {
            // A row saved without an id gets the next counter value, 100001 upward and reset by
            // clear, instead of an id from the platform's own id generator.
            id = IDS.incrementAndGet();
            row.set("id", id);
        }
        List<DynamicObject> table = TABLES.computeIfAbsent(row.getDynamicObjectType().getName(), k -> new ArrayList<>());
        DynamicObject copy = copy(row);
        for (int i = 0; i < table.size(); i++) {
            if (id.equals(norm(table.get(i).getPkValue()))) {
                table.set(i, copy);
                return;
            }
        }
        table.add(copy);
    }

    /** Copies of the rows that pass every filter, ordered by "field [asc|desc]" and cut to top (top < 0: all). */
    public static synchronized List<DynamicObject> select(String entity, QFilter[] filters, String orderBy, int top) {
        Stream<DynamicObject> rows = TABLES.getOrDefault(entity, List.of()).stream()
                .filter(row -> filters == null || Stream.of(filters).allMatch(filter -> filter.test(row)));
        if (orderBy != null && !orderBy.isBlank()) {
            String[] order = orderBy.trim().split("\\s+");
            Comparator<DynamicObject> comparator = Comparator.comparing(row -> sortKey(row.get(order[0])),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            rows = rows.sorted(order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? comparator.reversed() : comparator);
        }
        return rows.limit(top < 0 ? Long.MAX_VALUE : top).map(Store::copy).collect(Collectors.toList());
    }

    public static synchronized DynamicObject find(String entity, Object id) {
        Object key = norm(id);
        return TABLES.getOrDefault(entity, List.of()).stream()
                .filter(row -> key != null && key.equals(norm(row.getPkValue()))).findFirst().orElse(null);
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        List<DynamicObject> table = TABLES.getOrDefault(entity, new ArrayList<>());
        int before = table.size();
        table.removeIf(row -> filters == null || Stream.of(filters).allMatch(filter -> filter.test(row)));
        return before - table.size();
    }

    /** The value a filter compares: a reference's id, whole numbers as Long. */
    public static Object norm(Object value) {
        if (value instanceof DynamicObject) {
            return norm(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        return value;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Comparable sortKey(Object value) {
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return value == null ? null : value instanceof Comparable ? (Comparable) value : value.toString();
    }

    private static DynamicObject copy(DynamicObject row) {
        DynamicObject copy = new DynamicObject(row.getDynamicObjectType());
        row.values().forEach((key, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = copy.getDynamicObjectCollection(key);
                ((DynamicObjectCollection) value).forEach(entryRow -> rows.add(copy(entryRow)));
            } else {
                copy.set(key, value);
            }
        });
        return copy;
    }
}
