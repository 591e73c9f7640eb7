/* Stand-in for the host platform (kd.bos): runs a task once on a thread of its own. */
package kd.bos.threads;

import java.util.ArrayList;
import java.util.List;

public class ThreadPools {

    private static final List<Thread> STARTED = new ArrayList<>();

    public static synchronized void executeOnce(String name, Runnable task) {
        Thread thread = new Thread(task, name);
        STARTED.add(thread);
        thread.start();
    }

    /** Waits for every task started so far, so that what they print comes before the next command's. */
    public static void awaitAll() throws InterruptedException {
        List<Thread> threads;
        synchronized (ThreadPools.class) {
            threads = new ArrayList<>(STARTED);
            STARTED.clear();
        }
        for (Thread thread : threads) {
            thread.join();
        }
    }
}
