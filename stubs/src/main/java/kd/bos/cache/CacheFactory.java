/* Stand-in for the host platform (kd.bos): hands out the in-memory cache regions by name. */
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();
    private static final Map<String, DistributeSessionlessCache> REGIONS = new ConcurrentHashMap<>();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    /** Empties every region, as a new host does. */
    public static void clearAll() {
        REGIONS.values().forEach(DistributeSessionlessCache::clear);
    }

    public DistributeSessionlessCache getDistributeSessionlessCache(String region, DistributeCacheHAPolicy policy) {
        return REGIONS.computeIfAbsent(region, name -> new DistributeSessionlessCache());
    }
}
