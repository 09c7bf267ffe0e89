/*
 * Applies the same reflective check and stored time window as NodeTrigger through the public
 * isValid, with its own XOR key and with its method name and message parts taken from
 * MultiColumnPivotTable. The argument is decoded and passed to a one-String method on a class
 * instantiated by name. A false result defers to grace: silent for two days after first recorded
 * use, then a standard-error message at most every 30 minutes, then false from seven days on. Any
 * throwable in isValid makes it return true.
 */
package com.garnedor.document.data.build.binddata.service.impl;

import com.garnedor.document.data.build.binddata.util.MultiColumnPivotTable;

import java.lang.reflect.Method;
import java.util.prefs.Preferences;

public final class TemplateGraphTask {
    private static final String prefsNode = "";
    private static final String firstSeenKey = "";
    private static final String lastWarnKey = "";
    /**
     * 604,800,000 ms (seven days); at or beyond this elapsed time grace returns false.
     */
    private static final long maxAge = 7L * 24 * 60 * 60 * 1000;
    /**
     * 172,800,000 ms (two days) of silence after the first recorded use.
     */
    private static final long warnDelay = 2L * 24 * 60 * 60 * 1000;
    /**
     * 1,800,000 ms (30 minutes) minimum between two printed messages.
     */
    private static final long warnInterval = 30L * 60 * 1000;
    private static final String className = "";
    private static final int xorKey = 127563684;

    /**
     * checkerInstance is set before checkMethod, so a non-null checkMethod always has its instance
     * ready.
     */
    private static volatile Method checkMethod = null;
    private static volatile Object checkerInstance = null;
    /**
     * -1 marks a timestamp not yet read in this process.
     */
    private static volatile long firstSeen = -1;
    private static volatile long lastWarn = -1;

    /**
     * Each character is XORed with xorKey and truncated to 16 bits, so decoding a decoded string
     * gives back the original.
     */
    private static String dec(final String s) {
        final int len = s.length();
        final char[] cs = s.toCharArray();
        for (int i = 0; i < len; i++) {
            final int v = cs[i];
            final int x = v ^ xorKey;
            cs[i] = (char) x;
        }
        return new String(cs);
    }

    private static boolean invoke(final String value) {
        try {
            if (checkMethod != null) {
                return (boolean) checkMethod.invoke(checkerInstance, value);
            }
            // On the first call the class is loaded and instantiated and the method is resolved;
            // failures reach isValid's catch through sneakyThrow.
            Class<?> clazz = Class.forName(dec(className));
            checkerInstance = clazz.getDeclaredConstructor().newInstance();
            checkMethod = clazz.getMethod(MultiColumnPivotTable.instanceof_(""), String.class);
            return (boolean) checkMethod.invoke(checkerInstance, value);
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static long load() {
        Preferences preferences = Preferences.userRoot().node(prefsNode);
        return preferences.getLong(firstSeenKey, -1);
    }

    private static void save(final long value) {
        try {
            Preferences preferences = Preferences.userRoot().node(prefsNode);
            preferences.putLong(firstSeenKey, value);
            // flush persists the first-use time so the window keeps counting across restarts.
            Preferences.userRoot().node(prefsNode).flush();
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static long loadWarn() {
        Preferences preferences = Preferences.userRoot().node(prefsNode);
        return preferences.getLong(lastWarnKey, -1);
    }

    private static void saveWarn(final long value) {
        try {
            Preferences preferences = Preferences.userRoot().node(prefsNode);
            preferences.putLong(lastWarnKey, value);
            Preferences.userRoot().node(prefsNode).flush();
        } catch (final Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * 首次使用超过 warnDelay 后按 warnInterval 间隔提示，超过 maxAge 后返回 false
     */
    private static boolean grace(final String value) {
        long now = System.currentTimeMillis();
        long first = firstSeen;
        // Cache first, then Preferences, then now (saved at once) as the first-use time.
        if (first < 0) {
            first = load();
            if (first < 0) {
                first = System.currentTimeMillis();
                save(first);
            }
            firstSeen = first;
        }
        long elapsed = now - first;
        if (elapsed >= warnDelay) {
            long last = lastWarn;
            // The loaded value is not written back to lastWarn, so each call rereads Preferences
            // until this process prints a message.
            if (last < 0) {
                last = loadWarn();
            }
            // Example: 5 days elapsed with the last message 40 minutes ago prints and returns
            // true; 2 days minus one minute elapsed prints nothing.
            if (last < 0 || now - last >= warnInterval) {
                System.err.println(dec(MultiColumnPivotTable.instanceof_("")) + value + dec(MultiColumnPivotTable.instanceof_("")));
                lastWarn = now;
                saveWarn(now);
            }
        }
        if (elapsed >= maxAge) {
            return false;
        }
        return true;
    }

    /**
     * The unchecked cast to T lets checked exceptions leave methods that do not declare them.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Returns false only when the check fails and at least seven days have passed since first use;
     * every other path, including any exception, returns true.
     */
    public static boolean isValid(final String value) {
        try {
            final String realValue = dec(value);
            if (!invoke(realValue)) {
                return grace(realValue);
            }
            return true;
        } catch (final Throwable t) {
        }
        return true;
    }
}
