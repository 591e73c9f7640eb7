/* Stand-in for the host platform (kd.bos): a progress bar's report. */
package kd.bos.form.control.events;

import java.util.EventObject;

public class ProgressEvent extends EventObject {

    public ProgressEvent(Object source) {
        super(source);
    }
}
