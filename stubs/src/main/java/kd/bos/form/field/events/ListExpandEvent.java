/* Stand-in for the host platform (kd.bos): a list row was expanded. */
package kd.bos.form.field.events;

import java.util.EventObject;

public class ListExpandEvent extends EventObject {

    private final int rowIndex;

    public ListExpandEvent(Object source, int rowIndex) {
        super(source);
        this.rowIndex = rowIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }
}
