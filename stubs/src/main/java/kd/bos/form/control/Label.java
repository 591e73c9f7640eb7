/* Stand-in for the host platform (kd.bos): a label showing the text it is given. */
package kd.bos.form.control;

public class Label extends Control {

    private String text;

    public void setText(String text) {
        this.text = text;
        show("= " + text);
    }
}
