/* Stand-in for the host platform (kd.bos): hears a progress bar's reports. */
package kd.bos.form.control.events;

public interface ProgresssListener {

    void onProgress(ProgressEvent event);
}
