/* Stand-in for the host platform (kd.bos): how a distributed cache region is kept; the in-memory stand-in only holds it. */
package kd.bos.cache;

public class DistributeCacheHAPolicy {

    private final boolean highAvailable;
    private final boolean persistent;

    public DistributeCacheHAPolicy(boolean highAvailable, boolean persistent) {
        this.highAvailable = highAvailable;
        this.persistent = persistent;
    }

    public boolean isHighAvailable() {
        return highAvailable;
    }

    public boolean isPersistent() {
        return persistent;
    }
}
