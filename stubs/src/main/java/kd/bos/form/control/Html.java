/* Stand-in for the host platform (kd.bos): an HTML control showing the content it is given. */
package kd.bos.form.control;

public class Html extends Control {

    public void setConent(String content) {
        show("= " + content);
    }
}
