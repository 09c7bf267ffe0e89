/*
 * Keeps a per-thread map of named values that TransmittableThreadLocal carries into threads and
 * tasks started from the current one, such as the progress cache keys read by the aspect.
 */
package com.garnedor.document.common.tool.thread;

import com.alibaba.ttl.TransmittableThreadLocal;
import com.garnedor.hussar.platform.core.utils.HussarUtils;

import java.util.HashMap;
import java.util.Map;

/**
*
* FileName: TransmittableThreadLocalHolder
* Description: 跨线程传参工具
* 
*
*/
public class TransmittableThreadLocalHolder {
    /**
     * 可在异步线程间传递的参数表
     */
    private static final TransmittableThreadLocal<Map<String, Object>> THREAD_LOCAL = new TransmittableThreadLocal<>();

    public static void set(String key, Object o) {
        Map<String, Object> map = THREAD_LOCAL.get();
        // A missing or empty map is replaced with a new one. An existing map is copied before it is changed.
        if (HussarUtils.isEmpty(map)) {
            map = new HashMap<>();
        } else {
            map = new HashMap<>(map);
        }
        map.put(key, o);
        // Setting a fresh map instead of changing the old one leaves any thread that received the
        // old map reference unaffected.
        THREAD_LOCAL.remove();
        THREAD_LOCAL.set(map);
    }

    public static Object get(String key) {
        Map<String, Object> map = THREAD_LOCAL.get();
        // A missing or empty map gives null for any key, the same as an absent key.
        if (HussarUtils.isEmpty(map)) {
            return null;
        }
        return map.get(key);
    }

    public static void clear() {
        THREAD_LOCAL.remove();
    }

    public static void clear(String key) {
        Map<String, Object> map = THREAD_LOCAL.get();
        if (!HussarUtils.isEmpty(map)) {
            map = new HashMap<>(map);
            map.remove(key);
            THREAD_LOCAL.set(map);
        }
    }
}
