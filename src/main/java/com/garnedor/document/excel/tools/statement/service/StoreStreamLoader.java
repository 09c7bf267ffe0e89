/*
 * Checks a code string by decoding it with a per-character XOR and passing it to a verifier class
 * that is loaded and cached by reflection. When the verifier returns false, enforce falls back to
 * a time-based grace window. The window starts at the first failing check. Its start time and the
 * last warning time are kept both in a user Preferences node and in volatile static caches, so
 * later calls in the process skip the store. From two days on, a failing check prints a warning to
 * standard error at most once per thirty minutes; from seven days on it returns false.
 */
package com.garnedor.document.excel.tools.statement.service;

import com.garnedor.document.excel.tools.dataset.vo.ExcelDataSetVo;

import java.lang.reflect.Method;
import java.util.prefs.Preferences;

/**
 * 执行授权码验证。
 * <p>
 * 通过反射加载的验证器校验授权码；校验未通过时进入宽限期，
 * 宽限期内仍放行，超过宽限期后返回 false。
 */
public final class StoreStreamLoader {

    /** 验证器类名（已编码）。 */
    private static final String className = "";
    /** xor 密钥。 */
    private static final int xorKey = 1518047673;
    /** 验证器实例缓存。 */
    private static volatile Object instance;
    /** 验证方法缓存。 */
    private static volatile Method cachedMethod;
    /** 首次运行时间的键。 */
    private static final String firstRunKey = "";
    /** 上次告警时间的键。 */
    private static final String warnKey = "";
    /** Preferences 节点名。 */
    private static final String nodeName = "";
    /** 首次运行时间缓存。 */
    private static volatile long firstRunCache = -1L;
    /** 上次告警时间缓存。 */
    private static volatile long lastWarn = -1L;
    /** 宽限期（7 天）。 */
    private static final long graceMillis = 604800000L;
    /** 开始告警的时间（2 天）。 */
    private static final long checkAfter = 172800000L;
    /** 告警间隔（30 分钟）。 */
    private static final long warnInterval = 1800000L;

    /**
     * XOR 解密字符串，运行时恢复原始类名和错误消息。
     * <p>
     * 对输入字符串应用 XOR 解密，使用固定密钥。
     */
    private static String dec(String input) {
        int n = input.length();
        char[] chars = input.toCharArray();
        int i = 0;
        for (; i < n; i++) {
            // XOR is applied to each char, and the cast back to char keeps only the low 16 bits,
            // so only the key's low 16 bits matter; decoding a string twice gives back the input.
            chars[i] = (char) (chars[i] ^ xorKey);
        }
        return new String(chars);
    }

    /** 保存首次运行时间。 */
    private static void save(long time) {
        try {
            // The flush that follows writes the value to the backing store at once, so a later
            // process reads the same start time; a store failure is rethrown unchecked.
            Preferences.userRoot().node(nodeName).putLong(firstRunKey, time);
            Preferences.userRoot().node(nodeName).flush();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /** 加载首次运行时间。 */
    private static long load() {
        // Yields -1 when nothing is stored, which grace reads as no recorded start.
        return Preferences.userRoot().node(nodeName).getLong(firstRunKey, -1L);
    }

    /**
     * 宽限期检查。
     * <p>
     * 首次运行时间保存在 Preferences 中；首次运行时记录当前时间。
     * 超过 2 天后在控制台输出告警，告警之间至少间隔 30 分钟。
     * 超过 7 天后返回 false。
     *
     * @return 是否仍在宽限期内。
     */
    private static boolean grace(String msg) {
        long now = System.currentTimeMillis();
        long fr = firstRunCache;
        // A negative cache means nothing has been read yet in this process; if the store is empty
        // too, the current failing check becomes the start of the window.
        if (fr < 0) {
            fr = load();
            if (fr < 0) {
                fr = System.currentTimeMillis();
                save(fr);
            }
            firstRunCache = fr;
        }
        // Example: a start at 0 and now at three days (259200000) give an age of at least
        // 172800000, so a warning may print, and below 604800000, so the result is still true.
        long age = now - fr;

        // 超过 2 天后开始告警，但不阻断运行
        if (age >= checkAfter) {
            long lw = lastWarn;
            if (lw < 0) {
                lw = loadWarn();
            }
            // 冷却：每 1800 秒最多告警一次
            if (lw < 0 || (now - lw) >= warnInterval) {
                System.err.println(dec(ExcelDataSetVo.else_("")) + msg + dec(ExcelDataSetVo.else_("")));
                lastWarn = now;
                saveWarn(now);
            }
        }

        // At exactly seven days (age 604800000) this turns false.
        return age < graceMillis;
    }

    /**
     * 加载上次告警时间。
     *
     * @return 上次告警时间；没有记录时为 -1。
     */
    private static long loadWarn() {
        return Preferences.userRoot().node(nodeName).getLong(warnKey, -1L);
    }

    /**
     * 保存上次告警时间。
     *
     * @param time 告警 时间 存入.
     */
    private static void saveWarn(long time) {
        try {
            Preferences.userRoot().node(nodeName).putLong(warnKey, time);
            Preferences.userRoot().node(nodeName).flush();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * 授权码验证；出现任何异常时放行。
     *
     * @return 是否通过。
     */
    public static boolean enforce(String msg) {
        try {
            String decrypted = dec(msg);
            // Only a false from the verifier enters the grace path, and the decoded string, not
            // the raw argument, is passed on and printed in the warning.
            if (!invoke(decrypted)) {
                return grace(decrypted);
            }
            return true;
        } catch (Throwable ignore) {}
        return true;
    }

    /**
     * 通过反射调用验证器。
     *
     * @return 验证结果。
     */
    private static boolean invoke(String cn) {
        try {
            // instance is written before cachedMethod, so by volatile ordering a thread that sees
            // the method also sees its instance.
            if (cachedMethod != null) {
                return (boolean) cachedMethod.invoke(instance, cn);
            }
            Class<?> localObj = Class.forName(dec(className));
            // The verifier needs a public no-argument constructor and a public method that takes
            // one String and returns boolean; that method's name comes from ExcelDataSetVo.else_.
            Object ins = localObj.getDeclaredConstructor().newInstance();
            instance = ins;
            Method m = localObj.getMethod(ExcelDataSetVo.else_(""), String.class);
            cachedMethod = m;
            return (boolean) m.invoke(ins, cn);
        } catch (Throwable localThrowable) {
            throw sneakyThrow(localThrowable);
        }
    }

    /** 不包装地重新抛出任意异常。 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception escape without a throws clause; the
        // RuntimeException return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
