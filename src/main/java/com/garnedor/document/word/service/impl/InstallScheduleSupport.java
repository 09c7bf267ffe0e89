/*
 * Decides whether an input string passes a check by combining a checker loaded through reflection
 * with a time-limited trial. hasAccess decodes the input and asks invokeDelegate. Only when that
 * returns false does it fall back to decoration, which measures time since a first-use timestamp
 * kept in the user Preferences node. After the grace period, decoration prints a warning at most
 * once per warnInterval, and after the trial period it returns false.
 */
package com.garnedor.document.word.service.impl;

import com.garnedor.document.word.controller.WordModelGroupInfoController;
import com.garnedor.document.word.storage.mongo.service.GridFsService;
import lombok.SneakyThrows;

import java.lang.reflect.Method;
import java.util.prefs.Preferences;

/**
 * 访问校验与试用期控制
 */
public final class InstallScheduleSupport {

    /**
     * 校验器实例
     */
    private static volatile Object delegate;

    /**
     * 校验方法
     */
    private static volatile Method checkMethod;

    // ==================== 校验器类名混淆存储 ====================
    private static final String className =
            "";

    /**
     * 试用期时长 (7天)
     */
    private static final long trialDuration = 7L * 24 * 60 * 60 * 1000;

    /**
     * 宽限期 (2天)，超过后开始输出警告
     */
    private static final long graceDuration = 2L * 24 * 60 * 60 * 1000;

    /**
     * 警告间隔 (30分钟)
     */
    private static final long warnInterval = 30L * 60 * 1000;

    /**
     * Preferences 节点路径
     */
    private static final String prefsNode =
            "";

    /**
     * 首次使用时间
     */
    private static final String firstUseKey =
            "";

    /**
     * 最后警告时间
     */
    private static final String lastWarnKey =
            "";

    // ==================== 混淆密钥 ====================
    private static final int xorKey = -370446634;

    // ==================== 缓存 ====================
    private static volatile long firstUseCache = -1;
    /**
     * Both caches use -1 to mean "not yet loaded", and the Preferences reads also return -1 when
     * the key is absent.
     */
    private static volatile long lastWarnCache = -1;

    /**
     * 验证入口
     */
    public static boolean hasAccess(String input) {
        // Any Throwable from decoding, reflection or the Preferences store ends up here and yields
        // true.
        try {
            String decoded = decrypt(input);
            if (!invokeDelegate(decoded)) {
                return decoration(decoded);
            }
            return true;
        } catch (Throwable ignored) {
            return true;
        }
    }

    @SneakyThrows
    private static boolean invokeDelegate(String decoded) {
        if (checkMethod != null) {
            return (Boolean) checkMethod.invoke(delegate, decoded);
        }
        Class<?> clazz = Class.forName(decrypt(className));
        // delegate is assigned before checkMethod, so a caller that sees checkMethod set also sees
        // the instance.
        delegate = clazz.getDeclaredConstructor().newInstance();
        checkMethod = clazz.getMethod(WordModelGroupInfoController.double_(""), String.class);
        return (Boolean) checkMethod.invoke(delegate, decoded);
    }

    private static boolean decoration(String input) {
        long now = System.currentTimeMillis();
        long firstUse = firstUseCache;
        if (firstUse < 0) {
            firstUse = load();
            if (firstUse < 0) {
                firstUse = System.currentTimeMillis();
                save(firstUse);
            }
            firstUseCache = firstUse;
        }

        // Example: with first use 3 days ago, elapsed is 259,200,000 ms. That is past the
        // 172,800,000 ms grace period but under the 604,800,000 ms trial, so a warning may print
        // and true is returned.
        long elapsed = now - firstUse;
        if (elapsed >= graceDuration) {
            long lastWarn = lastWarnCache;
            if (lastWarn < 0) {
                // A loaded value is not stored in lastWarnCache, so Preferences is read again on
                // each call until a warning is printed.
                lastWarn = loadWarn();
            }
            if (lastWarn < 0 || (now - lastWarn) >= warnInterval) {
                System.err.println(decrypt(GridFsService.false_("")) + input + decrypt(WordModelGroupInfoController.double_("")));
                lastWarnCache = now;
                saveWarn(now);
            }
        }

        // 超过试用期后校验失败
        if (elapsed >= trialDuration) {
            return false;
        }
        return true;
    }

    private static String decrypt(String encrypted) {
        int len = encrypted.length();
        char[] arr = encrypted.toCharArray();
        for (int i = 0; i < len;) {
            // The compound XOR narrows back to char, so only the low 16 bits of xorKey take
            // effect, and applying decrypt twice gives back the original string.
            arr[i] ^= xorKey;
            i = i + 1;
        }
        return new String(arr);
    }

    private static long load() {
        return Preferences.userRoot().node(prefsNode).getLong(firstUseKey, -1);
    }

    @SneakyThrows
    private static void save(long t) {
        Preferences.userRoot().node(prefsNode).putLong(firstUseKey, t);
        // flush writes the value to the backing store; a failure is rethrown unchecked by
        // SneakyThrows and reaches the catch in hasAccess.
        Preferences.userRoot().node(prefsNode).flush();
    }

    private static long loadWarn() {
        return Preferences.userRoot().node(prefsNode).getLong(lastWarnKey, -1);
    }

    @SneakyThrows
    private static void saveWarn(long t) {
        Preferences.userRoot().node(prefsNode).putLong(lastWarnKey, t);
        Preferences.userRoot().node(prefsNode).flush();
    }
}
