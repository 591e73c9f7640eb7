/* Stand-in for the host platform (kd.bos): rows of values for an entry, column by column, to create in one batch. */
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TableValueSetter {

    private final List<String> fields = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();

    public TableValueSetter(String... fields) {
        this.fields.addAll(Arrays.asList(fields));
    }

    /** Adds a column; its values come with addRow, in the order the columns were added. */
    public void addField(String field, Object... values) {
        fields.add(field);
    }

    public void addRow(Object... values) {
        rows.add(Arrays.copyOf(values, fields.size()));
    }

    public int getCount() {
        return rows.size();
    }

    public void set(String field, Object value, int row) {
        rows.get(row)[fields.indexOf(field)] = value;
    }

    public List<String> getFields() {
        return fields;
    }

    public Object get(String field, int row) {
        return rows.get(row)[fields.indexOf(field)];
    }
}
