/* Stand-in for the host platform (kd.bos): how a distributed cache region is kept; the in-memory stand-in keeps every region alike. */
package kd.bos.cache;

public class DistributeCacheHAPolicy {

    public DistributeCacheHAPolicy(boolean highAvailable, boolean persistent) {
    }
}
