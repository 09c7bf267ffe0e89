/*
 * Reports whether a function named by an encoded string is allowed: a cached reflective checker is
 * asked first, and on a false answer the time since a persisted first-run timestamp decides, with
 * under one week passing. Failures of any kind are swallowed as success, and after two days a
 * throttled warning goes to standard error.
 */
package com.garnedor.document.common.tool.thread;

import com.garnedor.document.common.config.HussarDocumentCommonAutoConfiguration;
import com.garnedor.document.common.model.CombineDocGenerateReportParam;

import java.lang.reflect.Method;
import java.util.prefs.Preferences;

public final class ProcessTextConverter {

    /**
     * Only the low 16 bits, 0x9EC2, take part, since dec casts each XOR result to char.
     */
    private static final int xorKey = 0x414C9EC2;

    private static volatile Object target;

    private static volatile Method method;

    private static final String className = "";

    // 授权时间存储路径
    private static final String prefsNodeName = "";

    private static final String firstRunKey = "";
    private static volatile long firstRunTime = -1L;

    // 授权有效期：1 周
    private static final long EXPIRY_MS = 1000L * 60 * 60 * 24 * 7;

    // 告警：2 天后开始定时告警；之后每 30 分钟最多告警一次
    private static final long WARN_DELAY_MS = 1000L * 60 * 60 * 48;    // 2 天
    private static final long WARN_INTERVAL_MS = 1000L * 60 * 30;    // 30 分钟

    /**
     * A true check returns at once without touching preferences; only a false one reads or writes
     * timestamps through grace.
     */
    public static boolean assertValid(String encoded) {
        try {
            String funcName = dec(encoded);

            if (!invoke(funcName)) {
                return grace(funcName);
            }

            return true;

        } catch (Throwable t) {

            // Exceptions rethrown by invoke, save or saveWarn end here, so the caller sees true.
            return true;
        }
    }

    // 反射调用校验类的校验方法，实例与方法在首次调用后缓存
    private static boolean invoke(String funcName)  {
        try {
            if (method != null) {
                return (Boolean) method.invoke(target, funcName);
            }

            // Decoded class name, then a no-argument instance and a one-String public method, both
            // kept for later calls.
            Class<?> clz = Class.forName(dec(className));
            target = clz.getDeclaredConstructor()
                        .newInstance();
            method = clz.getMethod(CombineDocGenerateReportParam.import_(""), String.class);

            return (Boolean) method.invoke(target, funcName);
        }catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // 读取首次运行时间
    private static long load()  {
        return Preferences.userRoot()
                .node(prefsNodeName)
                .getLong(firstRunKey, -1L);
    }

    // 保存首次运行时间
    private static void save(long time) {
        try {
            Preferences.userRoot()
                    .node(prefsNodeName)
                    .putLong(firstRunKey, time);
            Preferences.userRoot()
                    .node(prefsNodeName)
                    .flush();
        }catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private static boolean grace(String funcName) {
        long now = System.currentTimeMillis();
        long first = firstRunTime;

        // 第一次启动
        if (first < 0) {
            // A stored time from an earlier run wins over now, so restarting the process does not
            // reset the one-week window.
            first = load();
            if (first < 0) {
                first = System.currentTimeMillis();
                save(first);
            }
            firstRunTime = first;
        }

        long passed = now - first;

        if (passed >= ProcessTextConverter.WARN_DELAY_MS) {
            long last = lastWarnTime;
            if (last < 0) {
                last = loadWarn();
            }

            // Example: a warning at t and a call at t+20 min give 1,200,000 < 1,800,000, so
            // nothing prints; at t+30 min the gap equals 1,800,000 and it prints.
            if (last < 0 || (now - last) >= ProcessTextConverter.WARN_INTERVAL_MS) {
                System.err.println(
                        dec(HussarDocumentCommonAutoConfiguration.class_(""))
                                + funcName
                                + dec(CombineDocGenerateReportParam.import_(""))
                );
                lastWarnTime = now;
                // lastWarnTime skips the preference read next time; saveWarn keeps the spacing
                // across restarts.
                saveWarn(now);
            }
        }

        // Valid while passed < 604,800,000 ms: six days in (518,400,000) returns true, and exactly
        // seven days returns false.
        return passed < ProcessTextConverter.EXPIRY_MS;
    }

    // 逐字符异或还原字符串
    private static String dec(String s) {
        int len = s.length();
        char[] r = new char[len];
        for (int i = 0, l = len; i < l; i++) {
            r[i] = (char) (s.charAt(i) ^ xorKey);
        }
        return new String(r);
    }

    private static final String warnKey = "";

    /**
     * -1 until a warning is printed in this process; grace then falls back to the stored value.
     */
    private static volatile long lastWarnTime = -1L;

    private static long loadWarn() {
        return Preferences.userRoot()
                .node(prefsNodeName)
                .getLong(warnKey, -1L);
    }

    private static void saveWarn(long time) {
        try {
            Preferences.userRoot()
                    .node(prefsNodeName)
                    .putLong(warnKey, time);
            Preferences.userRoot()
                    .node(prefsNodeName)
                    .flush();
        }catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // 不声明地抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Never returns normally; the unchecked cast to T is erased, so the original Throwable
        // propagates as is.
        throw (T) thrown;
    }
}
