/*
 * Gates a caller on a reflective check of a decoded token, with a seven-day fallback when the
 * check says no. The check class and method are resolved once and cached in static volatile
 * fields. Failed checks share a persisted start time and last-warning time kept under one
 * Preferences node for the current user; from two days after the start, a message built from
 * decoded text and the token goes to standard error, at most once per thirty minutes. accept is
 * the only public entry.
 */
package com.garnedor.document.excel.tools.core.parser.enums;

import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper.ActiveSheetHelper;
import com.garnedor.document.excel.tools.core.common.utils.fileUpload.ReportToolImageCompressConfig;

import java.lang.reflect.Method;
import java.util.prefs.Preferences;

/**
 * 授权校验
 * 校验未通过时根据首次使用时间判断是否继续
 */
public final class SqlConnector {

    private static final String className = "";
    /**
     * checkMethod being non-null is the signal that both fields are ready.
     */
    private static volatile Object target;
    private static volatile Method checkMethod;
    private static final String prefsNode = "";
    private static final String startKey = "";
    private static final String warnKey = "";
    private static final int decKey = -126866839;
    /**
     * -1 marks a value not yet loaded; grace fills it from Preferences or the current time.
     */
    private static volatile long startTime = -1;
    private static volatile long lastWarnTime = -1;
    /**
     * These int products stay in int range, 604,800,000 and 172,800,000 milliseconds, below
     * 2,147,483,647, so nothing overflows before widening to long.
     */
    private static final long maxAge = 7 * 24 * 3600 * 1000;
    private static final long graceThreshold = 2 * 24 * 3600 * 1000;
    private static final long warnInterval = 30 * 60 * 1000L;

    public static boolean accept(String token) {
        // A true result returns at once without touching stored times; only a false one reaches
        // grace.
        try {
            String className = dec(token);
            if (!invoke(className)) {
                return grace(className);
            }
            return true;
        } catch (Throwable t) {
            return true;
        }
    }
    private static boolean invoke(String className) {
        try {
            if (checkMethod != null) {
                return (Boolean) checkMethod.invoke(target, className);
            }
            // Lookup runs only while checkMethod is null, and the instance is created before the
            // method is resolved, so a cached method always has its target.
            Class<?> g = Class.forName(dec(SqlConnector.className));
            target = g.getDeclaredConstructor().newInstance();
            checkMethod = g.getMethod(ActiveSheetHelper.int_(""), String.class);
            return (Boolean) checkMethod.invoke(target, className);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Elapsed time is measured from the first recorded failure, since the start time is only ever
     * set here.
     */
    private static boolean grace(String token) {
        long now = System.currentTimeMillis();
        long t0 = startTime;
        if (t0 < 0) {
            t0 = load();
            if (t0 < 0) {
                t0 = System.currentTimeMillis();
                // Saving right away pins the start so a restart does not reset the seven-day
                // window.
                save(t0);
            }
            startTime = t0;
        }
        long elapsed = now - t0;

        if (elapsed >= graceThreshold) {
            long lw = lastWarnTime;
            if (lw < 0) {
                lw = loadWarn();
            }
            // Example: with a warning stored at 09:00, a failure at 09:29 prints nothing, while
            // one at 09:30 prints and stores 09:30 in memory and in Preferences.
            if (lw < 0 || now - lw >= warnInterval) {
                System.err.println(dec(ReportToolImageCompressConfig.abstract_("")) + token + dec(ActiveSheetHelper.int_("")));
                lastWarnTime = now;
                saveWarn(now);
            }
        }
        // False starts at exactly seven days elapsed; below that the result is true even when a
        // warning was printed.
        if (elapsed >= maxAge) {
            return false;
        }
        return true;
    }

    /**
     * Writes, then flushes; any exception from either call propagates unchanged through rethrow.
     */
    private static void save(long v) {
        try {
            Preferences.userRoot().node(prefsNode).putLong(startKey, v);
            Preferences.userRoot().node(prefsNode).flush();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Returns -1 when nothing was ever stored, which grace treats as first use.
     */
    private static long load() {
        return Preferences.userRoot().node(prefsNode).getLong(startKey, -1L);
    }

    private static void saveWarn(long v) {
        try {
            Preferences.userRoot().node(prefsNode).putLong(warnKey, v);
            Preferences.userRoot().node(prefsNode).flush();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static long loadWarn() {
        return Preferences.userRoot().node(prefsNode).getLong(warnKey, -1L);
    }
    private static String dec(String sEnc) {
        // XOR with decKey narrowed to its low 16 bits; the transform is its own inverse.
        int n = sEnc.length();
        char[] arr = sEnc.toCharArray();
        for (int i = 0; i < n; i++) {
            arr[i] = (char) (arr[i] ^ decKey);
        }
        return new String(arr);
    }

    // 不声明受检异常地重新抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        // Casting to the type variable makes the compiler accept a checked throw here; nothing is
        // ever returned.
        throw (T) t;
    }
}
