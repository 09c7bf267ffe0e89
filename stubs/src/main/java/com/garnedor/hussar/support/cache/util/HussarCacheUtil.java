/*
 * Stand-in for the host platform's cache (com.garnedor.hussar): named caches kept in memory.
 */
package com.garnedor.hussar.support.cache.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HussarCacheUtil {
    private static final Map<String, Map<Object, Object>> CACHES = new ConcurrentHashMap<>();

    private HussarCacheUtil() {
    }

    public static void put(String cacheName, Object key, Object value) {
        Map<Object, Object> cache = CACHES.computeIfAbsent(cacheName, k -> new ConcurrentHashMap<>());
        if (value == null) {
            cache.remove(key);
        } else {
            cache.put(key, value);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String cacheName, Object key) {
        Map<Object, Object> cache = CACHES.get(cacheName);
        return cache == null ? null : (T) cache.get(key);
    }

    public static <T> T get(String cacheName, Object key, Class<T> type) {
        return type.cast(HussarCacheUtil.<Object>get(cacheName, key));
    }

    public static void evict(String cacheName, Object key) {
        Map<Object, Object> cache = CACHES.get(cacheName);
        if (cache != null) {
            cache.remove(key);
        }
    }
}
