/*
 * Stand-in for the platform: how a distributed cache region is kept available.
 */
package kd.bos.cache;

public class DistributeCacheHAPolicy {

    private final boolean ha;

    private final boolean waitForSync;

    public DistributeCacheHAPolicy(boolean ha, boolean waitForSync) {
        this.ha = ha;
        this.waitForSync = waitForSync;
    }
}
