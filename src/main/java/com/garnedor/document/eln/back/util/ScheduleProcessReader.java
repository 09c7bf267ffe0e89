/*
 * Decides whether the program may keep running by decoding the argument (each character XORed with
 * a fixed key), passing it to a validator object that is loaded by reflection, and returning its
 * Boolean answer. The validator instance and its method are cached after the first load, so later
 * calls only invoke them. When validation fails, withinGrace takes over. It stores the first
 * failure time in the user Preferences tree, writes a warning to stderr at most every 30 minutes
 * once two days have passed, and returns false from seven days on. Any Throwable raised along this
 * path turns into a true result in isValid.
 */
package com.garnedor.document.eln.back.util;

import com.garnedor.document.eln.back.util.excel.ElnCellUtil;
import com.garnedor.document.eln.back.vo.univer.image.ImageDataBaseVo;

import java.lang.reflect.Method;
import java.util.prefs.Preferences;

/**
 * 有效性校验器
 * 通过反射调用验证器进行校验，校验失败时按宽限期决定是否允许运行
 */
public final class ScheduleProcessReader {

    /**
     * 一周的毫秒数：7天 * 24小时 * 60分钟 * 60秒 * 1000毫秒 = 604,800,000毫秒
     */
    private static final long WEEK_MILLIS = 7L * 24 * 3600 * 1000;

    /**
     * 两天的毫秒数：2天 * 24小时 * 60分钟 * 60秒 * 1000毫秒 = 172,800,000毫秒
     */
    private static final long TWO_DAYS_MILLIS = 2L * 24 * 3600 * 1000;

    /**
     * 警告间隔时间：30分钟 = 1,800,000毫秒
     */
    private static final long WARN_INTERVAL_MILLIS = 30 * 60 * 1000;

    /**
     * 首选项节点路径
     */
    private static final String PREF_NODE = "/com/garnedor/document/eln/back/util";

    /**
     * 状态存储键名 - 用于存储首次校验失败的时间戳
     */
    private static final String STATE_KEY = "stateFlag4959";

    /**
     * 上次警告时间存储键名
     */
    private static final String INSTALL_KEY = "installDateee12";

    /**
     * 异或密钥，用于字符串解密
     */
    private static final int XOR_KEY = 1485172377;

    /**
     * 加密的验证器类名
     */
    private static final String VALIDATOR_CLASS = "";

    // 缓存字段
    private static volatile Method validateMethod = null;
    /**
     * Instance the cached validateMethod is invoked on; it is created once, on the first
     * reflective load.
     */
    private static volatile Object cachedValidator = null;
    /**
     * In-memory copy of the first failure timestamp, or -1 before it is read from Preferences, so
     * Preferences is read at most once per JVM once a value exists.
     */
    private static volatile long cachedInstallTime = -1;
    /**
     * In-memory time of the last printed warning; -1 means it has not been read yet and loadWarn
     * is asked instead.
     */
    private static volatile long lastWarnTime = -1;

    /**
     * 字符串解密方法
     * 使用异或运算对加密字符串进行解密
     *
     * @param input 加密的字符串
     * @return 解密后的字符串
     */
    private static String decode(String input) {
        // The cast to char keeps only the low 16 bits of the XOR result, so in effect only the
        // key's low 16 bits are used; running decode twice gives back the input.
        int len = input.length();
        char[] chars = input.toCharArray();
        for (int i = 0; i < len; i++) {
            // 使用XOR_KEY进行异或运算解密
            chars[i] = (char) (chars[i] ^ XOR_KEY);
        }
        return new String(chars);
    }

    /**
     * 校验的核心方法
     * 包含失败保护机制，即使出现异常也会返回true
     *
     * @param ips 加密的待校验字符串
     * @return 是否有权限运行
     */
    public static boolean isValid(String ips) {
        // Null input fails inside decode with a NullPointerException, which is caught below, so
        // the method returns true.
        try {
            // 解密参数
            ips = decode(ips);

            // 调用验证器进行校验
            if (!invokeValidator(ips)) {
                // 验证失败时，检查宽限期
                return withinGrace(ips);
            }
            // 验证成功
            return true;
        } catch (Throwable t) {
            // 失败保护：即使出现异常也返回true
            return true;
        }
    }

    /**
     * 调用验证器
     * 使用反射调用实际的校验逻辑
     *
     * @param ips 解密后的待校验字符串
     * @return 验证结果
     * @throws Throwable 验证过程中的异常
     */
    private static boolean invokeValidator(String ips) throws Throwable {
        // Fast path once validateMethod is set; there is no lock, so threads that arrive together
        // on the first call can each do the full load below.
        if (validateMethod != null) {
            // 使用缓存的验证方法
            Object result = validateMethod.invoke(cachedValidator, ips);
            // A null result would fail on unboxing; that exception reaches isValid, which returns
            // true.
            return (Boolean) result;
        }

        // 首次调用，需要加载验证器类
        String clsName = decode(VALIDATOR_CLASS);
        Class<?> clz = Class.forName(clsName);
        // The instance is assigned before validateMethod, so a thread that sees a non-null
        // validateMethod at the fast path also sees the instance.
        cachedValidator = clz.getDeclaredConstructor().newInstance();
        // getMethod finds only a public method with one String parameter, whose name comes from
        // ImageDataBaseVo.assert_.
        validateMethod = clz.getMethod(ImageDataBaseVo.assert_(""), String.class);
        Object result = validateMethod.invoke(cachedValidator, ips);
        return (Boolean) result;
    }

    /**
     * 检查宽限期
     * 验证失败后，允许系统在一定时间内继续运行
     * 但如果超过最大宽限期，则禁止运行
     *
     * @param msg 警告消息
     * @return 是否在宽限期内
     */
    private static boolean withinGrace(String msg) {
        // Example: first failure at time T; at T+3 days elapsed is 259,200,000, at least
        // TWO_DAYS_MILLIS, so the warning branch runs, and true is still returned; at T+8 days
        // elapsed exceeds WEEK_MILLIS and false is returned.
        long now = System.currentTimeMillis();
        long firstFail = cachedInstallTime;

        // 首次失败，记录时间
        if (firstFail < 0) {
            // The stored value survives restarts, and nothing in this class removes it, so the
            // grace period counts from the earliest recorded failure.
            firstFail = loadState();
            if (firstFail < 0) {
                firstFail = now;
                saveState(firstFail);
            }
            cachedInstallTime = firstFail;
        }

        // 计算已过去的时间
        long elapsed = now - firstFail;

        // 如果超过2天，开始警告（但不影响运行）
        if (elapsed >= TWO_DAYS_MILLIS) {
            long lastWarn = lastWarnTime;
            if (lastWarn < 0) {
                lastWarn = loadWarn();
            }

            // 每30分钟警告一次
            if (lastWarn < 0 || (now - lastWarn) >= WARN_INTERVAL_MILLIS) {
                // 输出警告信息
                System.err.println(decode(ElnCellUtil.boolean_("")) + msg
                        + decode(ImageDataBaseVo.assert_("")));
                // Memory is updated before the persist, so even if saveWarn throws, repeat
                // warnings stay suppressed for the rest of this run.
                lastWarnTime = now;
                saveWarn(now);
            }
        }

        // 如果超过1周宽限期，不再允许运行
        if (elapsed >= WEEK_MILLIS) {
            // Only reached once elapsed is at least a week; because a week exceeds two days, the
            // warning block above still runs first.
            return false;
        }

        // 在宽限期内，仍然允许运行
        return true;
    }

    /**
     * 保存失败状态到首选项
     *
     * @param timestamp 失败时间戳
     */
    private static void saveState(long timestamp) {
        try {
            Preferences prefs = Preferences.userRoot();
            // flush pushes the value to the backing store right away rather than leaving it
            // pending.
            prefs.node(PREF_NODE).putLong(STATE_KEY, timestamp);
            prefs.node(PREF_NODE).flush();
        } catch (Throwable t) {
            // Rethrows the checked BackingStoreException without declaring it; isValid catches it
            // and returns true.
            throw sneakyThrow(t);
        }
    }

    /**
     * 加载失败状态
     *
     * @return 失败时间戳，-1表示无记录
     */
    private static long loadState() {
        Preferences prefs = Preferences.userRoot();
        // The -1 default when the key is absent is what withinGrace treats as no failure recorded.
        return prefs.node(PREF_NODE).getLong(STATE_KEY, -1L);
    }

    /**
     * 保存警告状态
     *
     * @param timestamp 警告时间戳
     */
    private static void saveWarn(long timestamp) {
        try {
            Preferences prefs = Preferences.userRoot();
            prefs.node(PREF_NODE).putLong(INSTALL_KEY, timestamp);
            prefs.node(PREF_NODE).flush();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * 加载警告状态
     *
     * @return 警告时间戳
     */
    private static long loadWarn() {
        Preferences prefs = Preferences.userRoot();
        return prefs.node(PREF_NODE).getLong(INSTALL_KEY, -1L);
    }

    /**
     * 不声明受检异常地重新抛出原异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged; the return type
        // lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
