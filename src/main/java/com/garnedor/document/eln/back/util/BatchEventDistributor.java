/*
 * Checks a key through a method loaded by reflection and, when that check returns false, applies
 * time windows counted from the first failing run. The first-run and last-warning times are kept
 * in volatile static caches and in a user Preferences node, so they survive restarts. prepare
 * transforms the key with dec, calls invoke, and consults grace only on a false result. Past two
 * days, grace prints a stderr warning at most once per half hour; past seven days it returns
 * false.
 */
package com.garnedor.document.eln.back.util;

import com.garnedor.document.eln.back.util.excel.ElnCellUtil;
import com.garnedor.document.eln.back.vo.univer.image.ImageDataBaseVo;

import java.lang.reflect.Method;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * 校验入口，校验失败时按宽限期判断
 *
 */
public final class BatchEventDistributor {
    private static final String CLASS_NAME = "";
    private static final String WARN_KEY = "";
    /**
     * 604800000 ms is 7 days after the first recorded failing run.
     */
    private static final long EXPIRY_MS = 604800000L;
    private static final String PREFS_NODE = "";
    private static final String FIRST_RUN_KEY = "";
    /**
     * 172800000 ms is 2 days.
     */
    private static final long TRIGGER_MS = 172800000L;
    /**
     * 1800000 ms is 30 minutes.
     */
    private static final long WARN_INTERVAL_MS = 1800000L;
    /** 上次打印警告的时间缓存（毫秒） */
    private static volatile long lastWarnCache = -1L;
    /** 首次运行时间缓存（毫秒） */
    private static volatile long firstRunCache = -1L;
    /** 校验目标对象缓存 */
    private static volatile Object checkTarget;
    /**
     * Set after checkTarget in invoke, so a non-null value means both are resolved.
     */
    private static volatile Method checkMethod;
    /** XOR解密密钥 */
    private static final int XOR_KEY = -53228857;

    /**
     * 解密字符串（XOR解密）
     */
    private static String dec(String encoded) {
        int len = encoded.length();
        char[] buf = encoded.toCharArray();
        for (int i = 0; i < len; i++) {
            // The int key is XORed with each char and the result is cut to 16 bits, so applying
            // dec twice restores the input.
            buf[i] = (char) (buf[i] ^ XOR_KEY);
        }
        return new String(buf);
    }

    /**
     * 存储首次运行时间到Preferences
     */
    private static void save(long millis) throws BackingStoreException {
        Preferences.userRoot().node(PREFS_NODE).putLong(FIRST_RUN_KEY, millis);
        // flush pushes the value to the backing store; a failure throws, and prepare then returns
        // true.
        Preferences.userRoot().node(PREFS_NODE).flush();
    }

    /**
     * 从Preferences加载首次运行时间
     */
    private static long load() {
        return Preferences.userRoot().node(PREFS_NODE).getLong(FIRST_RUN_KEY, -1L);
    }

    /**
     * 存储上次打印警告的时间
     */
    private static void saveWarn(long millis) throws BackingStoreException {
        Preferences.userRoot().node(PREFS_NODE).putLong(WARN_KEY, millis);
        Preferences.userRoot().node(PREFS_NODE).flush();
    }

    /**
     * 从Preferences加载上次打印警告的时间
     */
    private static long loadWarn() {
        return Preferences.userRoot().node(PREFS_NODE).getLong(WARN_KEY, -1L);
    }

    /**
     * 反射调用目标校验方法
     */
    private static boolean invoke(String key) throws Exception {
        if (checkMethod != null) {
            return (boolean) checkMethod.invoke(checkTarget, key);
        }
        // Runs only while checkMethod is unset: it loads the class, builds it with its no-arg
        // constructor and finds a one-String-argument method.
        Class<?> clazz = Class.forName(dec(CLASS_NAME));
        checkTarget = clazz.getDeclaredConstructor().newInstance();
        checkMethod = clazz.getMethod(ImageDataBaseVo.assert_(""), String.class);
        return (boolean) checkMethod.invoke(checkTarget, key);
    }

    /**
     * 宽限期判断：首次运行记录 + 周期警告
     */
    private static boolean grace(String key) throws BackingStoreException {
        long now = System.currentTimeMillis();
        // 加载首次运行时间
        long first = firstRunCache;
        // -1 marks an unloaded cache; a missing Preferences entry also gives -1, so the current
        // time becomes the first run.
        if (first < 0) {
            first = load();
            if (first < 0) {
                first = System.currentTimeMillis();
                save(first);
            }
            firstRunCache = first;
        }
        // Example: first run at day 0, now at day 3, diff is 3 days, so a warning may print and
        // true is returned.
        long diff = now - first;
        // 超过触发时间，周期性打印警告
        if (diff >= TRIGGER_MS) {
            long lastWarn = lastWarnCache;
            if (lastWarn < 0) {
                lastWarn = loadWarn();
            }
            // A time read from Preferences is cached only once a warning prints.
            if (lastWarn < 0 || now - lastWarn >= WARN_INTERVAL_MS) {
                System.err.println(dec(ElnCellUtil.boolean_("")) + key + dec(ImageDataBaseVo.assert_("")));
                lastWarnCache = now;
                saveWarn(now);
            }
        }
        // 超过过期时间，拒绝执行
        if (diff >= EXPIRY_MS) {
            return false;
        }
        return true;
    }

    /**
     * 入口：校验+宽限期二次判断
     *
     * @param key 校验Key
     * @return true=通过/在宽限期内/出现异常，false=失败
     *
     */
    public static boolean prepare(String key) {
        try {
            String decKey = dec(key);
            boolean result = invoke(decKey);
            if (!result) {
                return grace(decKey);
            }
            return true;
        } catch (Throwable ex) {
            // Any Throwable, including errors from reflection or Preferences, counts as passing.
            return true;
        }
    }
}
