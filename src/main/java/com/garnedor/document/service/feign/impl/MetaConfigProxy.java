package com.garnedor.document.service.feign.impl;

import com.garnedor.document.config.RemoteDocumentFeignAutoConfiguration;

import java.lang.reflect.Method;
import java.util.prefs.Preferences;

/**
 * 通过反射 + XOR 编码调用校验器件，校验失败时进入试用期宽限逻辑。
 *
 * 试用策略：
 * - installTime 持久化，试用期 7 天
 * - 满 2 天后触发警告
 * - 警告 30 分钟重复
 * - 过期返回 false
 */
public final class MetaConfigProxy {

    /** 编码类全名 */
    private static final String encodedClassName = "";
    /** XOR 异或钥 */
    private static final int xorKey = -2021030463;

    /** Preferences 存储节点路径 */
    private static final String prefsPath = "/com/garnedor/document/service/feign/impl";
    /** Preferences：首发时间戳 key */
    private static final String installKey = "installDatea896";
    /** Preferences：警告时间戳 key */
    private static final String warnKey = "bootToken0599";

    /** 试用期（7 天） */
    private static final long trialMillis = 7L * 24 * 60 * 60 * 1000;
    /** 首次警告间隔（2 天后开始警告） */
    private static final long checkIntervalMillis = 2L * 24 * 60 * 60 * 1000;
    /** 重复警告间隔（30 分钟） */
    private static final long warnIntervalMillis = 30L * 60 * 1000;

    /** 单例缓存 */
    private static volatile Object instance;
    private static volatile Method method;

    /** 内存缓存的首发时间（避免频繁读 Preferences） */
    private static volatile long installTime = -1;
    /** 内存缓存的上次警告时间 */
    private static volatile long lastWarnTime = -1;

    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] ^= xorKey;
        }
        return new String(chars);
    }

    private static boolean invoke(String kv) {
        if (method != null) {
            try {
                return (boolean) method.invoke(instance, kv);
            } catch (Throwable t) {
                throw sneakyThrow(t);
            }
        }
        try {
            Class<?> clazz = Class.forName(decode(encodedClassName));
            instance = clazz.getDeclaredConstructor().newInstance();
            method = clazz.getMethod(RemoteDocumentFeignAutoConfiguration.native_(""), String.class);
            return (boolean) method.invoke(instance, kv);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static boolean review(String encoded) {
        try {
            String kv = decode(encoded);
            if (!invoke(kv)) {
                return grace(kv);
            }
            return true;
        } catch (Throwable t) {
            return true;
        }
    }

    private static boolean grace(String kv) {
        long now = System.currentTimeMillis();

        // ========== 加载首发时间 ==========
        long i = installTime;// 优先读内存缓存
        if (i < 0) {
            // 内存未命中，从 Preferences 加载
            i = load();// 从 Preferences 加载
            if (i < 0) {
                // 首次运行，记录当前时间
                i = System.currentTimeMillis();
                save(i);// 保存到 Preferences
            }
            installTime = i;// 缓存到内存
        }

        // ========== 计算已过毫秒数 ==========
        long days = now - i;// 已过毫秒数

        // ========== 检查警告时机 ==========
        if (days >= checkIntervalMillis) {
            // 检查上次警告时间
            long warnTime =
                lastWarnTime; // 内存缓存
            if (warnTime < 0) warnTime = loadWarn();// 从 Preferences 加载

            // 从未警告或警告间隔已到 → 输出警告
            if (warnTime < 0 || now - warnTime >= warnIntervalMillis) {
                // 构建警告消息
                String hint =
                    decode(RemoteDocumentFeignAutoConfiguration.native_("")) +
                    kv +
                    decode(RemoteDocumentFeignAutoConfiguration.native_(""));
                System.err.println(hint);

                // 记录警告时间
                lastWarnTime = now;
                saveWarn(now);// 保存到 Preferences
            }
        }

        // ========== 判定是否在试用期内 ==========
        return days >= trialMillis ? false : true;
    }

    // ========== Preferences 操作 ==========

    /** 加载首发时间戳（从 Preferences） */
    private static long load() {
        return Preferences.userRoot().node(prefsPath).getLong(installKey, -1);
    }

    /** 保存首发时间戳（到 Preferences） */
    private static void save(long time) {
        try {
            Preferences.userRoot().node(prefsPath).putLong(installKey, time);
            Preferences.userRoot().node(prefsPath).flush();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /** 加载上次警告时间戳（从 Preferences） */
    private static long loadWarn() {
        return Preferences.userRoot().node(prefsPath).getLong(warnKey, -1);
    }

    /** 保存警告时间戳（到 Preferences） */
    private static void saveWarn(long time) {
        try {
            Preferences.userRoot().node(prefsPath).putLong(warnKey, time);
            Preferences.userRoot().node(prefsPath).flush();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /** 不声明地重新抛出受检异常 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
