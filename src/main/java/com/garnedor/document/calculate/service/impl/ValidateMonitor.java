/*
 * Decides whether a module feature may run. assertValid XOR-decodes the message and asks a
 * validator class loaded by reflection. When that answers false, it falls back to a grace window
 * measured from a first-run time kept in the user's java.util.prefs Preferences. From 48 hours
 * after that time it prints a warning to standard error at most once per 30 minutes, and from 7
 * days it returns false. The validator lookup, first-run time and last warning time are cached in
 * volatile static fields, with Preferences as the lasting copy.
 */
package com.garnedor.document.calculate.service.impl;

import com.garnedor.document.calculate.config.HussarDocumentCalculateAutoConfig;
import com.garnedor.document.calculate.controller.DocumentGenerateController;

import java.lang.reflect.Method;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * 模块级别的轻量授权校验工具类，授权校验不通过时，自首次运行起48小时后开始告警，7天后功能不可用
 */
public final class ValidateMonitor {

    /** 授权校验反射：目标全限定类名（XOR 加密） */
    private static final String encodedClassName = "";
    /** Preferences 节点名 */
    private static final String prefsNode = "";
    /** 首次运行时间键名 */
    private static final String firstSeenKey = "";

    /** 最后警告时间键名 */
    private static final String warnKey = "";
    /** 授权宽限期限毫秒（7天） */
    private static final long expiryPeriod = 7 * 24 * 3600_000L;

    /** 进入警告窗口前的等待毫秒（48小时） */
    private static final long warnAfter = 48 * 3600_000L;

    /** 两次警告之间的最小间隔毫秒（30分钟） */
    private static final long warnInterval = 30 * 60_000L;

    /**
     * Target of cachedMethod; invokeValidator sets it together with the method.
     */
    private static volatile Object validatorInstance;
    private static volatile Method cachedMethod;
    /** 最后警告时间，防止短时间内过度告警 */
    private static volatile long lastWarnTime = -1;

    // XOR 解码密钥
    private static final int xorKey = -1313764142;

    // 首次运行时间，仅初始化一次
    private static volatile long firstSeen = -1;


    /**
     * Returns true until expiryPeriod has passed since first run, and warns once warnAfter has
     * passed. For example, at 50 hours with the last warning 40 minutes ago it prints and returns
     * true; at 170 hours it returns false.
     */
    private static boolean isWithinGrace(String decodedMsg) throws BackingStoreException {
        long now = System.currentTimeMillis();
        long start = firstSeen;
        // -1 marks an unloaded cache; Preferences also yields -1 for an absent key, which means a
        // first run.
        if (start < 0) {
            // 从Preferences加载并缓存
            start = load();
            if (start < 0) {
                // 第一次运行，保存当前时间
                start = System.currentTimeMillis();
                saveFirstSeen(start);
            }

            firstSeen = start;
        }
        long elapsed = now - start;

        if (elapsed >= warnAfter) {
            // 读取上次警告时间（缓存或Preferences）
            long last = lastWarnTime;
            // The loaded value is not written back to lastWarnTime, so Preferences is read on each
            // call until a warning prints.
            if (last < 0) {
                last = loadWarn();
            }
            // 如果从未警告或超过警告间隔，输出警告并记录
            if (last < 0 || (now - last) >= warnInterval) {
                System.err.println(decode(DocumentGenerateController.extends_("")) + decodedMsg
                        + decode(HussarDocumentCalculateAutoConfig.null_("")));
                lastWarnTime = now;
                saveWarn(now);
            }
        }

        if (elapsed >= expiryPeriod) {
            return false;
        }
        return true;
    }

    /**
     * XOR 解码：XOR-解密，并转换为可读字符串
     */
    private static String decode(String s) {
        // XOR is its own inverse, so this routine both encodes and decodes; the cast to char keeps
        // only the low 16 bits of each XOR.
        int len = s.length();
        char[] buf = s.toCharArray();
        for (int i = 0; i < len; i++) {
            buf[i] = (char) (buf[i] ^ xorKey);
        }
        return new String(buf);
    }

    /** 验证入口 */
    public static boolean assertValid(String msg) {
        // Any Throwable, such as a missing validator class or a Preferences failure, makes the
        // check pass.
        try {
            String decodedMsg = decode(msg);
            if (invokeValidator(decodedMsg)) {
                return true;
            }
            return isWithinGrace(decodedMsg);
        } catch (Throwable e) {
            return true;
        }
    }
    /** 反射、缓存并调用授权校验方法 */
    private static boolean invokeValidator(String decodedMsg) throws Throwable {
        if (cachedMethod != null) {
            return (boolean) cachedMethod.invoke(validatorInstance, decodedMsg);
        }
        Class<?> clazz = Class.forName(decode(encodedClassName));
        validatorInstance = clazz.getDeclaredConstructor().newInstance();
        Method m = clazz.getMethod(HussarDocumentCalculateAutoConfig.null_(""), String.class);

        // Written after validatorInstance, so a thread that sees a non-null cachedMethod also sees
        // the instance.
        cachedMethod = m;
        return (boolean) m.invoke(validatorInstance, decodedMsg);
    }

    private static void saveFirstSeen(long time) throws BackingStoreException {
        Preferences.userRoot().node(prefsNode).putLong(firstSeenKey, time);
        // flush writes to the backing store so the first-run time survives restarts.
        Preferences.userRoot().node(prefsNode).flush();
    }

    // 从 Preferences 读取最后警告时间（毫秒）
    private static long loadWarn() {
        return Preferences.userRoot().node(prefsNode).getLong(warnKey, -1);
    }

    // 将最后警告时间写入 Preferences 并持久化
    private static void saveWarn(long time) throws BackingStoreException {
        Preferences.userRoot().node(prefsNode).putLong(warnKey, time);
        Preferences.userRoot().node(prefsNode).flush();
    }

    private static long load() {
        return Preferences.userRoot().node(prefsNode).getLong(firstSeenKey, -1);
    }
}
