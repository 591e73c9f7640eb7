/* Stand-in for the host platform (kd.bos): a control of a form, known by its key; buttons and toolbars are plain controls. */
package kd.bos.form.control;

import kd.bos.form.IFormView;
import standin.Host;

public class Control {

    private String key;
    private IFormView view;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    /** Prints what this control now shows, naming its form and key. */
    protected void show(String text) {
        Host.show(view, key + " " + text);
    }
}
