/* Stand-in for the host platform (kd.bos): one row of a DataSet, its columns found by name in any case. */
package kd.bos.algo;

import java.util.Map;

public class Row {

    private final Map<String, String> values;

    public Row(Map<String, String> values) {
        this.values = values;
    }

    public String getString(String field) {
        return values.get(field);
    }
}
