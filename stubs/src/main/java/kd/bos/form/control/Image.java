/* Stand-in for the host platform (kd.bos): an image showing the URL it is given. */
package kd.bos.form.control;

public class Image extends Control {

    private String url;

    public void setUrl(String url) {
        this.url = url;
        show("= " + url);
    }
}
