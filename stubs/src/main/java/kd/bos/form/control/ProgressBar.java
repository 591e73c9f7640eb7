/* Stand-in for the host platform (kd.bos): a progress bar; once started, the host lets it report to its listeners until it stops. */
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;

public class ProgressBar extends Control {

    private final List<ProgresssListener> listeners = new ArrayList<>();
    private boolean started;

    public void addProgressListener(ProgresssListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        show("started");
    }

    public void stop() {
        started = false;
        show("stopped");
    }

    /** One report of a started bar to its listeners; false for a bar not started, which does not report. */
    public boolean report() {
        if (!started) {
            return false;
        }
        new ArrayList<>(listeners).forEach(listener -> listener.onProgress(new ProgressEvent(this)));
        return true;
    }
}
