/*
 * Decides whether a caller may proceed by decoding a token, passing it to a check method found and
 * called by reflection, and, when that check reports false, falling back to a time-based grace
 * window. The first failed check stamps a start time in the user Preferences tree and caches it in
 * a static field, so the window survives restarts. After two days of failures a warning goes to
 * standard error at most once per half hour, and after seven days the grace path returns false.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.model.image;

import com.garnedor.document.excel.tools.core.common.utils.excel.importer.helper.SheetBaseHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.sheet.ConditionFormatStyle;

import java.lang.reflect.Method;
import java.util.prefs.Preferences;

/**
 * 授权校验
 * 校验未通过时根据首次使用时间判断是否继续
 */
public final class BackupDataNotifier {

    // 授权校验类名（已混淆）
    private static final String className = "";
    /**
     * Reflective check target and method, created together on first use and then reused; only
     * checkMethod is tested, so target is assigned before it.
     */
    private static volatile Object target;
    private static volatile Method checkMethod;
    // 偏好设置节点名
    private static final String prefsNode = "";
    // 首次使用时间的存储标识
    private static final String startKey = "";
    // 警告时间的存储标识
    private static final String warnKey = "";
    // 混淆key值
    private static final int decKey = -1628249008;
    /**
     * Cached copies of the persisted timestamps; -1 means not yet read, matching the default
     * passed to getLong.
     */
    private static volatile long startTime = -1L;
    private static volatile long lastWarnTime = -1L;
    // 一周
    private static final long maxAge = 7L * 24 * 3600 * 1000;
    // 两天
    private static final long graceThreshold = 2L * 24 * 3600 * 1000;
    // 半个小时
    private static final long warnInterval = 30 * 60 * 1000L;

    /**
     * 密钥校验入口
     */
    public static boolean accept(String token) {
        // The check method and grace both receive the decoded form of the token, not the raw
        // argument.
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


    // 调用鉴权方法
    private static boolean invoke(String className) {
        try {
            if (checkMethod != null) {
                return (Boolean) checkMethod.invoke(target, className);
            }
            // First call only: the class is loaded by its decoded name, instantiated through its
            // no-argument constructor, and searched for a public method taking one String; with no
            // locking, concurrent first calls may each run this setup.
            Class<?> g = Class.forName(dec(BackupDataNotifier.className));
            target = g.getDeclaredConstructor().newInstance();
            checkMethod = g.getMethod(SheetBaseHelper.if_(""), String.class);
            return (Boolean) checkMethod.invoke(target, className);
        } catch (Throwable t) {
            // rethrow passes the original throwable up unchanged, where accept catches it.
            throw rethrow(t);
        }
    }

    private static boolean grace(String token) {
        // Example: a first failure at time T stores T; a failure at T plus three days warns and
        // returns true, and one at T plus eight days returns false.
        long now = System.currentTimeMillis();
        long t0 = startTime;
        // The start time comes from the cache, then Preferences, then the current time, and a new
        // value is written back at once so later runs measure from the same moment.
        if (t0 < 0) {
            t0 = load();
            if (t0 < 0) {
                t0 = System.currentTimeMillis();
                save(t0);
            }
            startTime = t0;
        }
        long elapsed = now - t0;

        if (elapsed >= graceThreshold) {
            long lw = lastWarnTime;
            // 警告信息每半小时最多打印一次
            if (lw < 0) {
                lw = loadWarn();
            }
            // A missing stored warning time counts as never warned; after a warning at 10:00, a
            // failure at 10:20 stays silent and one at 10:30 prints.
            if (lw < 0 || now - lw >= warnInterval) {
                System.err.println(dec(ConditionFormatStyle.static_("")) + token + dec(SheetBaseHelper.if_("")));
                lastWarnTime = now;
                saveWarn(now);
            }
        }
        if (elapsed >= maxAge) {
            return false;
        }
        return true;
    }

    /**
     * flush pushes the value to the backing store so it outlives the process; failures are
     * rethrown unchanged.
     */
    private static void save(long v) {
        try {
            Preferences.userRoot().node(prefsNode).putLong(startKey, v);
            Preferences.userRoot().node(prefsNode).flush();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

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

    // 加解密方法
    private static String dec(String sEnc) {
        // Each char is XORed with the low 16 bits of decKey, so applying dec twice returns the
        // input; an empty string yields an empty string.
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
        // The unchecked cast lets a checked exception leave without a throws clause; the return
        // type only lets callers write throw rethrow(t).
        throw (T) t;
    }
}
