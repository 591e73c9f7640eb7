/* Stand-in for the host platform (kd.bos): hears a list row being expanded. */
package kd.bos.form.field.events;

public interface ListExpandListener {

    void expandClick(ListExpandEvent event);
}
