/* Stand-in for the host platform (kd.bos): an HTML control showing the content it is given. */
package kd.bos.form.control;

public class Html extends Control {

    private String content;

    public void setConent(String content) {
        this.content = content;
        show("= " + content);
    }
}
