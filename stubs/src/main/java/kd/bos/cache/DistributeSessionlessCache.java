/* Stand-in for the host platform (kd.bos): one region of the distributed cache, in memory, with expiry. */
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class DistributeSessionlessCache {

    private final Map<String, Object> values = new ConcurrentHashMap<>();
    private final Map<String, Long> expiries = new ConcurrentHashMap<>();

    public Object get(String key) {
        Long expiry = expiries.get(key);
        if (expiry != null && expiry < System.currentTimeMillis()) {
            values.remove(key);
            expiries.remove(key);
        }
        return values.get(key);
    }

    public void put(String key, Object value) {
        values.put(key, value);
        expiries.remove(key);
    }

    public void put(String key, Object value, int timeout, TimeUnit unit) {
        values.put(key, value);
        expiries.put(key, System.currentTimeMillis() + unit.toMillis(timeout));
    }

    void clear() {
        values.clear();
        expiries.clear();
    }
}
