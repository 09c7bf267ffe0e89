/*
 * Checks an encoded string through a reflectively loaded boolean method, and falls back to a time
 * limit when that method says no. The first-run time and the last warning time live in a user
 * preferences node and are mirrored in volatile static fields. After two days a warning is written
 * to standard error, at most once per thirty minutes. After seven days the fallback refuses.
 * Exceptions from any step make validate return true.
 */
package com.garnedor.document.word.util;

import com.garnedor.document.word.vo.WordContentDataMigrationStatsVo;

import java.lang.reflect.Method;
import java.util.prefs.Preferences;

public final class SrvService {

    private static final int key = 2008558747;
    /**
     * 172,800,000 ms; once this much time has passed since the first run, each eligible call may
     * print a warning.
     */
    private static final long warnDelay = 2L * 24 * 60 * 60 * 1000;
    /**
     * -1 until this process prints a warning; after that it holds the print time and spares a
     * preferences read.
     */
    private static volatile long lastWarnCache = -1;

    private static final String prefNode = "";

    /**
     * 1,800,000 ms minimum gap between two printed warnings.
     */
    private static final long warnCooldown = 30L * 60 * 1000;

    private static final String className = "";
    private static final String warnKey = "";

    private static final String firstRunKey = "";

    /**
     * -1 means not yet loaded; grace fills it from preferences, or with the current time if
     * nothing is stored.
     */
    private static volatile long firstRunCache = -1;

    /**
     * 604,800,000 ms; an age at or beyond this makes grace return false.
     */
    private static final long maxAge = 7L * 24 * 60 * 60 * 1000;

    private static volatile Object instance;
    private static volatile Method method;

    private static long load() {
        // A missing entry yields the default -1, which marks the first run as unrecorded.
        return Preferences.userRoot().node(prefNode).getLong(firstRunKey, -1);
    }

    private static void save(long v) {
        try {
            Preferences.userRoot().node(prefNode).putLong(firstRunKey, v);
            // flush makes the write durable at once, so a restart sees the same first-run time.
            Preferences.userRoot().node(prefNode).flush();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static long loadWarn() {
        return Preferences.userRoot().node(prefNode).getLong(warnKey, -1);
    }

    private static void saveWarn(long v) {
        try {
            Preferences.userRoot().node(prefNode).putLong(warnKey, v);
            Preferences.userRoot().node(prefNode).flush();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // XOR-decodes each character with the key
    private static String dec(String enc) {
        int n = enc.length();
        char[] a = enc.toCharArray();
        for (int i = 0; i < n; i++) {
            a[i] = (char) (a[i] ^ key);
        }
        return new String(a);
    }

    private static boolean invoke(String a) {
        try {
            Method m = method;
            if (m != null) {
                return (Boolean) m.invoke(instance, a);
            }
            Class<?> c = Class.forName(dec(className));
            Object o = c.getDeclaredConstructor().newInstance();
            Method mm = c.getMethod(
                    WordContentDataMigrationStatsVo.static_(""),
                    String.class);
            // Stored only after a successful lookup, so later calls take the fast path above and
            // failures are retried.
            instance = o;
            method = mm;
            return (Boolean) mm.invoke(o, a);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    // Allows a grace period counted from the first recorded run, warning at most once per cooldown
    private static boolean grace(String a) {
        long now = System.currentTimeMillis();

        long fr = firstRunCache;
        if (fr < 0) {
            // If the preference already holds a time from an earlier process, the grace clock
            // keeps counting from it rather than restarting.
            fr = load();
            if (fr < 0) {
                fr = System.currentTimeMillis();
                save(fr);
            }
            firstRunCache = fr;
        }

        long age = now - fr;

        if (age >= warnDelay) {
            long last = lastWarnCache;
            // If the last warning was 20 minutes ago, 1,200,000 is below warnCooldown and nothing
            // prints; at 31 minutes a warning prints and the time is saved.
            if (last < 0) last = loadWarn();
            if (last < 0 || now - last >= warnCooldown) {
                System.err.println(dec(
                        WordContentDataMigrationStatsVo.static_(""))
                    + a
                    + dec(
                        WordContentDataMigrationStatsVo.static_("")));
                lastWarnCache = now;
                saveWarn(now);
            }
        }

        if (age >= maxAge) {
            return false;
        }
        return true;
    }

    public static boolean validate(String encoded) {
        try {
            String a = dec(encoded);
            // grace runs only when the loaded method returns false.
            if (invoke(a)) {
                return true;
            }
            return grace(a);
        } catch (Throwable t) {
            // Any exception here, from decoding, reflection or preferences, results in true.
            return true;
        }
    }
}
