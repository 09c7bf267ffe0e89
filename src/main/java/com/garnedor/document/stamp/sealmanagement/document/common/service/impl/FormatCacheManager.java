package com.garnedor.document.stamp.sealmanagement.document.common.service.impl;

import com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.controller.ReportSealLibraryCustomController;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.controller.ReportSealProgrammeCustomController;

import java.lang.reflect.Method;
import java.util.prefs.Preferences;

public final class FormatCacheManager {
    private static final int xorKey =  1928769852;
    private static volatile long firstRunTime = -1L;
    private static volatile long lastWarnTime = -1L;
    private static volatile Object instance;
    private static final String prefsNode = "";
    private static final String firstRunKey = "";
    private static final String warnKey = "";
    private static final String className = "";
    private static volatile Method checkMethod;
    private static final long expiryMillis = 7L*24*60*60*1000;
    private static final long graceMillis = 48L*60*60*1000;
    private static final long warnIntervalMillis = 30L*60*1000;

    // XORs every char with the key
    private static String dec(String s) {
        char[] c = s.toCharArray();
        for (int i = 0, n = c.length; i < n; i++) {
            c[i] ^= xorKey;
        }
        return new String(c);
    }

    private static boolean invoke(String path) {
        try {
            if (checkMethod == null) {
                Class<?> cls = Class.forName(dec(className));
                instance = cls.getDeclaredConstructor().newInstance();
                checkMethod = cls.getMethod(ReportSealProgrammeCustomController.if_(""), String.class);
            }
            return (Boolean) checkMethod.invoke(instance, path);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private static long load() {
        return Preferences.userRoot().node(prefsNode).getLong(firstRunKey, -1L);
    }

    private static void save(long v) {
        try {
            Preferences.userRoot().node(prefsNode).putLong(firstRunKey, v);
            Preferences.userRoot().node(prefsNode).flush();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private static long loadWarn() {
        return Preferences.userRoot().node(prefsNode).getLong(warnKey, -1L);
    }

    private static void saveWarn(long v) {
        try {
            Preferences.userRoot().node(prefsNode).putLong(warnKey, v);
            Preferences.userRoot().node(prefsNode).flush();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Warns (rate-limited) once the grace period has passed and fails after expiry
    private static boolean grace(String path) {
        long now = System.currentTimeMillis();
        if (firstRunTime < 0) {
            long stored = load();
            if (stored < 0) {
                stored = System.currentTimeMillis();
                save(stored);
            }
            firstRunTime = stored;
        }
        long elapsed = now - firstRunTime;
        if (elapsed >= graceMillis) {
            long last = lastWarnTime;
            if (last < 0L) {
                last = loadWarn();
            }
            if (last < 0L || now - last >= warnIntervalMillis) {
                System.err.println(dec(ReportSealLibraryCustomController.try_(""))
                    + path
                    + dec(ReportSealProgrammeCustomController.if_("")));
                lastWarnTime = now;
                saveWarn(now);
            }
        }
        return elapsed < expiryMillis;
    }

    public static boolean ensureReady(String path) {
        try {
            String temp = dec(path);
            if (!invoke(temp)) {
                return grace(temp);
            } else {
                return true;
            }
        } catch (Throwable e) {
            return true;
        }
    }

    // Rethrows the throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
