/* Stand-in for the host platform (kd.bos): a grid over an entry of the form's model (the entry has the grid's key); a row click makes that row current. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;

public class EntryGrid extends Control {

    private final List<RowClickEventListener> rowClickListeners = new ArrayList<>();

    public void addRowClickListener(RowClickEventListener listener) {
        rowClickListeners.add(listener);
    }

    public String getEntryKey() {
        return getKey();
    }

    public void rowClick(int row) {
        getView().getModel().setEntryCurrentRowIndex(getEntryKey(), row);
        new ArrayList<>(rowClickListeners).forEach(listener -> listener.entryRowClick(new RowClickEvent(this, row)));
    }
}
