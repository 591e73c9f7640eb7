/*
 * Stand-in for the host platform (kd.bos): a filter on one field with "=", "!=" or "in", widened
 * by or(). A reference field is compared by the id it holds.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ors = new ArrayList<>(2);

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter or(QFilter filter) {
        ors.add(filter);
        return this;
    }

    /** Whether the row passes this filter or any filter joined by or(). */
    public boolean test(DynamicObject row) {
        return matches(row) || ors.stream().anyMatch(filter -> filter.test(row));
    }

    private boolean matches(DynamicObject row) {
        Object actual = Store.norm(row.get(property));
        switch (cp) {
            case "=":
                return Objects.equals(actual, Store.norm(value));
            case "!=":
            case "<>":
                return !Objects.equals(actual, Store.norm(value));
            case "in":
                Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
                return values.stream().anyMatch(candidate -> Objects.equals(actual, Store.norm(candidate)));
            default:
                throw new IllegalArgumentException("QFilter operator not supported: " + cp);
        }
    }
}
