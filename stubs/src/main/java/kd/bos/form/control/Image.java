/* Stand-in for the host platform (kd.bos): an image showing the URL it is given. */
package kd.bos.form.control;

public class Image extends Control {

    public void setUrl(String url) {
        show("= " + url);
    }
}
