/*
 * Gates a feature by decoding the argument and asking a reflectively loaded provider; if that says
 * no, a trial window based on a per-user persisted first-run time decides. Results are true for
 * the first 2 days. Between 2 and 7 days the result is true, and a stderr warning is printed at
 * most every 30 minutes. From 7 days on the result is false. All of this sits inside ensureReady's
 * catch-all, which returns true on any throwable, including preference or reflection failures.
 */
package com.garnedor.document.excel.tools.hook.service.impl;

import com.garnedor.document.excel.tools.config.ExcelToolAutoConfiguration;
import com.garnedor.document.excel.tools.dataset.controller.ExcelDataSetController;

import java.lang.reflect.Method;
import java.util.prefs.Preferences;

/**
 * 授权校验, 校验不通过时按试用期处理.
 *
 */
public final class BootMongoParser {

    /** XOR 编码密钥. */
    private static final int xorKey = -501603258;

    /**
     * Decoded before being used as a class name; the other strings are used directly as the
     * preferences node and keys.
     */
    private static final String providerClassName = "";

    private static final String prefsNode = "";

    private static final String firstRunKey = "";

    private static final String warnKey = "";

    private static volatile Object provider;

    private static volatile Method checkMethod;

    /**
     * -1 marks "not loaded"; once set it is reused for the life of the class.
     */
    private static volatile long firstRunTime = -1L;

    private static volatile long lastWarnTime = -1L;

    /**
     * 604800000 ms is 7 days; 172800000 ms is 2 days; 1800000 ms is 30 minutes.
     */
    private static final long trialMillis = 604800000L;

    private static final long warnAfterMillis = 172800000L;

    private static final long warnCooldownMillis = 1800000L;

    /**
     * 校验 License.
     *
     * @param a 编码后的业务键
     * @return 授权结果
     */
    public static boolean ensureReady(String a) {
        try {
            a = decode(a);
            if (invokeCheck(a)) {
                return true;
            }
            // Reached only when the provider returned false; an exception from it skips this and
            // yields true.
            return checkGrace(a);
        } catch (Throwable t) {
            // 异常隔离：业务层不得感知识别组件内部故障
            return true;
        }
    }

    /**
     * 试用期校验.
     *
     * @param a 业务键
     * @return 是否仍在试用期内
     */
    private static boolean checkGrace(String a) {
        long now = System.currentTimeMillis();
        long elapsed;

        // ---- 1. 获取首次运行时间 ----
        long firstRun = firstRunTime;
        if (firstRun < 0) {
            // A missing stored value comes back as -1, in which case the current time is saved as
            // the first run.
            firstRun = loadFirstRun();
            if (firstRun < 0) {
                firstRun = System.currentTimeMillis();
                saveFirstRun(firstRun);
            }
            firstRunTime = firstRun;
        }
        // Example: first run 3 days ago gives elapsed 259200000, which is past warnAfterMillis, so
        // the warning branch runs.
        elapsed = now - firstRun;

        // ---- 2. 告警阶段 (第 2 天起每 30 分钟最多提醒一次) ----
        if (elapsed >= warnAfterMillis) {
            // 30 分钟内已告警过则跳过
            long lastWarn = lastWarnTime;
            boolean needWarn;
            if (lastWarn < 0) {
                long stored = loadWarn();
                // The stored time is consulted only while the in-memory cache is empty, and it is
                // not copied into the cache here.
                needWarn = (stored < 0) || ((now - stored) >= warnCooldownMillis);
            } else {
                // Example: last warning at 10:00 and now 10:29 gives 1740000 < 1800000, so no
                // warning.
                needWarn = (now - lastWarn) >= warnCooldownMillis;
            }
            if (needWarn) {
                StringBuilder msg = new StringBuilder();
                msg.append(decode(ExcelToolAutoConfiguration.abstract_(""))).append(a)
                        .append(decode(ExcelDataSetController.default_("")));
                System.err.println(msg.toString());
                // The cache is updated in memory, and saveWarn persists the same time so the
                // cooldown also holds after restart.
                lastWarnTime = now;
                saveWarn(now);
            }

            // Example: elapsed 8 days (691200000 ms) reaches trialMillis, so the result is false
            // even after warning.
            if (elapsed >= trialMillis) {
                return false;
            }
            return true;
        }

        // ---- 3. 试用期阶段 (首次运行 ~ 第 2 天) ----
        return true;
    }

    private static void saveFirstRun(long time) {
        try {
            Preferences prefs = Preferences.userRoot().node(prefsNode);
            prefs.putLong(firstRunKey, time);
            // flush writes through at once; a failure propagates unchanged to ensureReady, which
            // returns true.
            prefs.flush();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static long loadFirstRun() {
        Preferences prefs = Preferences.userRoot().node(prefsNode);
        return prefs.getLong(firstRunKey, -1L);
    }

    private static void saveWarn(long time) {
        try {
            Preferences prefs = Preferences.userRoot().node(prefsNode);
            prefs.putLong(warnKey, time);
            prefs.flush();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static long loadWarn() {
        Preferences prefs = Preferences.userRoot().node(prefsNode);
        return prefs.getLong(warnKey, -1L);
    }

    private static boolean invokeCheck(String a) {
        try {
            if (checkMethod != null) {
                // The cached Method is reused; unboxing a null result throws and is caught by
                // ensureReady.
                return (Boolean) checkMethod.invoke(provider, a);
            }
            Class<?> clazz = Class.forName(decode(providerClassName));
            // The instance is created once through a no-argument constructor and shared by later
            // calls.
            provider = clazz.getDeclaredConstructor().newInstance();
            checkMethod = clazz.getMethod(ExcelDataSetController.default_(""), String.class);
            return (Boolean) checkMethod.invoke(provider, a);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    private static String decode(String encoded) {
        int length = encoded.length();
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < length; i++) {
            // XOR with the key's low 16 bits; the same operation reverses itself.
            chars[i] = (char) (chars[i] ^ xorKey);
        }
        return new String(chars);
    }

    /** 不经包装地重新抛出任意异常. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Rethrows checked exceptions unwrapped via an unchecked generic cast; the return type
        // only lets callers write throw.
        throw (T) thrown;
    }
}
