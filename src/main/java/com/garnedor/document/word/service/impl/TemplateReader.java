/*
 * Applies a check-then-trial rule. assertValid decodes its input and passes it to a checker built
 * reflectively on first use. Only when that checker returns false does it ask grace whether the
 * seven-day trial, counted from a first-use time in the user Preferences node, is still running.
 * After two days, grace prints a warning to standard error no more than once per thirty minutes
 * and records when it did. The checker, its method and both timestamps live in volatile static
 * fields shared across threads.
 */
package com.garnedor.document.word.service.impl;

import com.garnedor.document.word.controller.WordEditHistoryController;
import com.garnedor.document.word.utils.dealReport.FormulaUtils;
import lombok.SneakyThrows;

import java.lang.reflect.Method;
import java.util.prefs.Preferences;

public final class TemplateReader {
    private static final String className =
            "";
    /**
     * Only the low 16 bits of this value matter, because decrypt XORs it into char values.
     */
    private static final int xorKey = -358221287;
    private static volatile Object delegate;
    private static volatile Method checkMethod;
    private static final long trialDuration = 7L * 24 * 60 * 60 * 1000;
    private static final long graceDuration = 2L * 24 * 60 * 60 * 1000;
    private static final long warnInterval = 30L * 60 * 1000;
    private static volatile long firstUseCache = -1;
    private static volatile long lastWarnCache = -1;

    private static final String prefsNode =
            "";
    private static final String firstUseKey =
            "";
    private static final String lastWarnKey =
            "";

    public static boolean assertValid(String input) {
        // An exception from any step, including a Preferences flush or a non-Boolean result from
        // the checker, returns true.
        try {
            String decoded = decrypt(input);
            if (!invokeDelegate(decoded)) {
                return grace(decoded);
            }
            return true;
        } catch (Throwable e) {
            return true;
        }
    }

    @SneakyThrows
    private static boolean invokeDelegate(String decoded) {
        if (checkMethod != null) {
            return (Boolean) checkMethod.invoke(delegate, decoded);
        }
        Class<?> clazz = Class.forName(decrypt(className));
        delegate = clazz.getDeclaredConstructor().newInstance();
        // The method name comes from WordEditHistoryController.this_, and the method must accept a
        // single String.
        checkMethod = clazz.getMethod(WordEditHistoryController.this_(""), String.class);
        return (Boolean) checkMethod.invoke(delegate, decoded);
    }

    private static boolean grace(String decoded) {
        long now = System.currentTimeMillis();
        long firstUse = firstUseCache;
        if (firstUse < 0) {
            firstUse = load();
            if (firstUse < 0) {
                // The first call with no stored time starts the trial now and persists it, so
                // restarts keep the same start time.
                firstUse = System.currentTimeMillis();
                save(firstUse);
            }
            firstUseCache = firstUse;
        }

        long elapsed = now - firstUse;
        if (elapsed >= graceDuration) {
            long lastWarn = lastWarnCache;
            if (lastWarn < 0) {
                lastWarn = loadWarn();
            }
            // Example: a last warning 20 minutes ago gives 1,200,000 ms, under the 1,800,000 ms
            // interval, so nothing prints.
            if (lastWarn < 0 || (now - lastWarn) >= warnInterval) {
                System.err.println(decrypt(FormulaUtils.char_("")) + decoded + decrypt(WordEditHistoryController.this_("")));
                lastWarnCache = now;
                saveWarn(now);
            }
        }

        // At exactly 604,800,000 ms elapsed the check fails, because the comparison is inclusive.
        if (elapsed >= trialDuration) {
            return false;
        }
        return true;
    }

    private static String decrypt(String encrypted) {
        int len = encrypted.length();
        char[] arr = encrypted.toCharArray();
        for (int i = 0; i < len;) {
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
        // Flushing makes the start time available to later JVM runs, and a failure surfaces as an
        // unchecked exception.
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
