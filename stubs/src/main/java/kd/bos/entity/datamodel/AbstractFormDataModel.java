/*
 * Stand-in for the host platform (kd.bos): the data of an open form, its field values and entry
 * rows. Changes show at once, except entry rows created between beginInit and endInit, which show
 * when the view is updated.
 */
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.form.IFormView;
import standin.Host;

public class AbstractFormDataModel {

    private final IFormView view;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, DynamicObjectCollection> entries = new HashMap<>();
    private final Map<String, Integer> currentRows = new HashMap<>();
    private boolean initializing;

    public AbstractFormDataModel(IFormView view) {
        this.view = view;
    }

    public void setValue(String key, Object value) {
        values.put(key, value);
        Host.show(view, key + " = " + Host.text(value));
    }

    public void beginInit() {
        initializing = true;
    }

    public void endInit() {
        initializing = false;
    }

    public void batchCreateNewEntryRow(String entryKey, TableValueSetter rows) {
        DynamicObjectCollection entry = entry(entryKey);
        for (int index = 0; index < rows.getCount(); index++) {
            DynamicObject row = entry.addNew();
            for (String field : rows.getFields()) {
                row.set(field, rows.get(field, index));
            }
        }
        if (!initializing) {
            showEntry(entryKey);
        }
    }

    public void deleteEntryData(String entryKey) {
        entry(entryKey).clear();
    }

    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection entry = entry(entryKey);
        return row >= 0 && row < entry.size() ? entry.get(row) : null;
    }

    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    public boolean hasEntry(String entryKey) {
        return entries.containsKey(entryKey);
    }

    /** Prints an entry's rows, one line a row. */
    public void showEntry(String entryKey) {
        DynamicObjectCollection entry = entry(entryKey);
        if (entry.isEmpty()) {
            Host.show(view, entryKey + ": no rows");
        }
        for (int index = 0; index < entry.size(); index++) {
            Host.show(view, entryKey + " row " + index + ": " + entry.get(index).values().entrySet().stream()
                    .map(field -> field.getKey() + "=" + Host.text(field.getValue())).collect(Collectors.joining(", ")));
        }
    }

    private DynamicObjectCollection entry(String entryKey) {
        return entries.computeIfAbsent(entryKey, key -> new DynamicObjectCollection(new DynamicObjectType(key)));
    }
}
