/* Stand-in for the host platform (kd.bos): hears clicks on grid rows. */
package kd.bos.form.control.events;

public interface RowClickEventListener {

    void entryRowClick(RowClickEvent event);
}
