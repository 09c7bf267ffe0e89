/*
 * Decides whether a feature may run: the argument is XOR-decoded, then passed to a check method
 * loaded by reflection, and a false result falls back to a trial window measured from a first-run
 * time kept in java.util.prefs. The first-run and last-warning times are cached in volatile
 * statics and also persisted per user, so the window survives restarts. Once the run is past
 * warnAfterMillis, a message goes to stderr at most once per warnCooldownMillis. Any throwable
 * inside ensureReady makes it return true.
 */
package com.garnedor.document.excel.tools.common.controller;

import com.garnedor.document.excel.tools.config.ExcelToolAutoConfiguration;

import java.lang.reflect.Method;
import java.util.prefs.Preferences;

/**
 * 授权校验适配器, 校验不通过时按试用期处理.
 *
 */
public final class AuthProcessAdapter {

    /** XOR 编码密钥. */
    private static final int xorKey = 812172914;
    /**
     * providerClassName goes through decode before Class.forName; the node and key strings are
     * used as they stand.
     */
    private static final String providerClassName = "";
    private static final String prefsNode = "";
    private static final String firstRunKey = "";
    private static final String warnKey = "";
    /**
     * Filled on the first successful reflective lookup and reused afterwards, so the class is
     * loaded and instantiated once.
     */
    private static volatile Object provider;
    private static volatile Method checkMethod;
    /**
     * -1 means "not loaded yet" for the cache and "absent" for the stored preference.
     */
    private static volatile long firstRunTime = -1L;
    private static volatile long lastWarnTime = -1L;
    /**
     * 604800000 ms is 7 days, 172800000 ms is 2 days and 1800000 ms is 30 minutes.
     */
    private static final long trialMillis = 604800000L;
    private static final long warnAfterMillis = 172800000L;
    private static final long warnCooldownMillis = 1800000L;

    /**
     * 校验授权, 未通过时按试用期判断.
     *
     * @param a 编码后的业务键
     * @return 是否可用
     */
    public static boolean ensureReady(String a) {
        try {
            a = decode(a);
            // A true answer skips the trial logic entirely, so no first-run time is recorded.
            if (invokeCheck(a)) {
                return true;
            }
            return checkGrace(a);
        } catch (Throwable t) {
            // 异常隔离：业务层不得感知识别组件内部故障
            return true;
        }
    }

    /**
     * loadFirstRun.
     *
     * @return 当前值
     */
    private static long loadFirstRun() {
        // getLong yields -1 when the key is missing or unparsable, which checkGrace treats as a
        // first run.
        Preferences prefs = Preferences.userRoot().node(AuthProcessAdapter.prefsNode);
        return prefs.getLong(AuthProcessAdapter.firstRunKey, -1L);
    }

    /**
     * saveFirstRun.
     *
     * @param time 时间戳
     */
    private static void saveFirstRun(long time) {
        try {
            Preferences prefs = Preferences.userRoot().node(AuthProcessAdapter.prefsNode);
            prefs.putLong(AuthProcessAdapter.firstRunKey, time);
            // flush pushes the value to the backing store now; a failure is rethrown unchanged and
            // ends up in ensureReady's catch.
            prefs.flush();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * loadWarn.
     *
     * @return 当前值
     */
    private static long loadWarn() {
        Preferences prefs = Preferences.userRoot().node(AuthProcessAdapter.prefsNode);
        return prefs.getLong(AuthProcessAdapter.warnKey, -1L);
    }

    /**
     * saveWarn.
     *
     * @param time 时间戳
     */
    private static void saveWarn(long time) {
        try {
            Preferences prefs = Preferences.userRoot().node(AuthProcessAdapter.prefsNode);
            prefs.putLong(AuthProcessAdapter.warnKey, time);
            prefs.flush();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static boolean checkGrace(String a) {
        long now = System.currentTimeMillis();

        // The cached value avoids a preferences read on every call after the first.
        long firstRun = firstRunTime;
        if (firstRun < 0) {
            firstRun = loadFirstRun();
            if (firstRun < 0) {
                firstRun = System.currentTimeMillis();
                // The first run is persisted immediately, so later runs measure from this moment.
                saveFirstRun(firstRun);
            }
            firstRunTime = firstRun;
        }

        long elapsed = now - firstRun;
        // Example: with elapsed at one day (86400000 ms), both limits are above it and the result
        // is true with no warning.
        if (elapsed < AuthProcessAdapter.warnAfterMillis) {
            if (elapsed >= AuthProcessAdapter.trialMillis) {
                return false;
            }
            return true;
        }

        long lastWarn = lastWarnTime;
        if (lastWarn < 0) {
            lastWarn = loadWarn();
        }
        // Example: last warning 20 minutes ago gives 1200000 < 1800000, so nothing is printed; at
        // 31 minutes it prints again.
        if (lastWarn < 0 || (now - lastWarn) >= AuthProcessAdapter.warnCooldownMillis) {
            System.err.println(decode(ExcelCommonController.const_("")) + a + decode(
                    ExcelToolAutoConfiguration.abstract_("")));
            // Both the cache and the store are updated, so the cooldown also holds across
            // restarts.
            lastWarnTime = now;
            saveWarn(now);
        }

        // Example: at 8 days elapsed, 691200000 >= 604800000 and the result is false.
        if (elapsed >= AuthProcessAdapter.trialMillis) {
            return false;
        }

        return true;
    }

    private static boolean invokeCheck(String a) {
        try {
            if (checkMethod != null) {
                // The Boolean cast unboxes the result; a null or non-Boolean return throws, which
                // ensureReady turns into true.
                return (Boolean) checkMethod.invoke(provider, a);
            }
            // On the first call the class needs a public no-argument constructor.
            Class<?> clazz = Class.forName(decode(providerClassName));
            provider = clazz.getDeclaredConstructor().newInstance();
            checkMethod = clazz.getMethod(ExcelToolAutoConfiguration.abstract_(""), String.class);
            return (Boolean) checkMethod.invoke(provider, a);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static String decode(String encoded) {
        int length = encoded.length();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < length; i++) {
            // Each char is XORed with the key's low 16 bits, so applying decode twice gives back
            // the input.
            chars[i] = (char) (chars[i] ^ xorKey);
        }
        return new String(chars);
    }

    /** 不经包装地重新抛出任意异常. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets checked exceptions escape without wrapping; callers write "throw
        // rethrow(t)" only to satisfy flow analysis, since this never returns.
        throw (T) thrown;
    }
}
