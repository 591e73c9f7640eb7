/* Stand-in for the host platform (kd.bos): a label showing the text it is given. */
package kd.bos.form.control;

public class Label extends Control {

    public void setText(String text) {
        show("= " + text);
    }
}
