/* Stand-in for the host platform (kd.bos): after an operation ran; its source is the FormOperate. */
package kd.bos.form.events;

import java.util.EventObject;

public class AfterDoOperationEventArgs extends EventObject {

    public AfterDoOperationEventArgs(Object source) {
        super(source);
    }
}
