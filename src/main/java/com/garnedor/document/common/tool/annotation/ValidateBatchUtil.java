/*
 * Decides whether a named function may run: the XOR-decoded name goes to a check method on a
 * reflectively loaded class, and a false result falls back to a seven-day grace window counted
 * from a first-run time kept in user preferences. Once two days have passed, a warning is printed
 * to standard error at most every 30 minutes.
 */
package com.garnedor.document.common.tool.annotation;

import com.garnedor.document.common.config.HussarDocumentCommonAutoConfiguration;
import com.garnedor.document.common.model.CombineDocGenerateReportParam;

import java.lang.reflect.Method;
import java.util.prefs.Preferences;

public final class ValidateBatchUtil {

    /**
     * The char cast in dec keeps only the low 16 bits of each XOR, so only 0x456A changes the
     * output.
     */
    private static final int xorKey = 0x52ED456A;

    private static volatile Object target;

    private static volatile Method method;

    private static final String className = "";

    private static final long EXPIRY_MS = 1000L * 60 * 60 * 24 * 7;

    // 授权时间存储路径
    private static final String prefsNodeName = "";

    private static final String firstRunKey = "";
    /**
     * -1 means not yet read in this process; grace replaces it with the stored or current time.
     */
    private static volatile long firstRunTime = -1L;

    /**
     * Any Throwable from decoding, reflection or preferences lands in the catch and yields true,
     * so false comes only from grace after the window.
     */
    public static boolean review(String encoded) {
        try {
            String funcName = dec(encoded);

            if (!invoke(funcName)) {
                return grace(funcName);
            }

            return true;

        } catch (Throwable t) {

            return true;
        }
    }

    // 反射调用校验类的校验方法，实例与方法在首次调用后缓存
    private static boolean invoke(String funcName)  {
        try {
            if (method != null) {
                return (Boolean) method.invoke(target, funcName);
            }

            // Requires a no-argument constructor and a public method taking one String that
            // returns a Boolean.
            Class<?> clz = Class.forName(dec(className));
            target = clz.getDeclaredConstructor()
                        .newInstance();
            method = clz.getMethod(HussarDocumentCommonAutoConfiguration.class_(""), String.class);

            return (Boolean) method.invoke(target, funcName);
        }catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private static long load()  {
        return Preferences.userRoot()
                .node(prefsNodeName)
                .getLong(firstRunKey, -1L);
    }

    private static void save(long time) {
        try {
            Preferences.userRoot()
                    .node(prefsNodeName)
                    .putLong(firstRunKey, time);
            // Flushing writes the time to the backing store at once, so a restart reads it back
            // instead of starting over.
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
            first = load();
            if (first < 0) {
                first = System.currentTimeMillis();
                save(first);
            }
            firstRunTime = first;
        }

        long passed = now - first;

        // 超过 2 天后开始告警
        final long WARN_DELAY_MS = 1000L * 60 * 60 * 48;

        // 每 30 分钟最多打印一次
        final long WARN_INTERVAL_MS = 1000L * 60 * 30;

        // Example: first run at T, call at T+3 days gives passed 259,200,000 ≥ 172,800,000, so a
        // warning may print, yet the result stays true since it is below 604,800,000; at T+8 days
        // it is false.
        if (passed >= WARN_DELAY_MS) {
            long last = lastWarnTime;
            if (last < 0) {
                last = loadWarn();
            }

            // Negative last means no warning was ever recorded; otherwise 1,800,000 ms must
            // separate warnings.
            if (last < 0 || (now - last) >= WARN_INTERVAL_MS) {
                System.err.println(
                        dec(CombineDocGenerateReportParam.import_(""))
                                + funcName
                                + dec(HussarDocumentCommonAutoConfiguration.class_(""))
                );
                lastWarnTime = now;
                // Persisted so the 30-minute spacing also holds across restarts.
                saveWarn(now);
            }
        }

        // 有效期：7 天
        return passed < EXPIRY_MS;
    }

    // 逐字符异或还原字符串
    private static String dec(String s) {
        int len = s.length();
        char[] r = new char[len];
        for (int i = 0, l = len; i < l; i++) {
            // XOR is its own inverse, so the same routine both encodes and decodes.
            r[i] = (char) (s.charAt(i) ^ xorKey);
        }
        return new String(r);
    }

    private static final String warnKey = "";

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
        // Erasure lets any Throwable be thrown without a throws clause; the RuntimeException
        // return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

}
