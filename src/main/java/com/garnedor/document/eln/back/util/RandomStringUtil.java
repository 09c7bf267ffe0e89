/*
 * Builds random strings by drawing each character independently from a given character set. The
 * two shorter entry points delegate to the three-argument generate with one shared static
 * SecureRandom. Callers may instead pass their own Random, for example a seeded one for repeatable
 * output.
 */
package com.garnedor.document.eln.back.util;

import com.garnedor.document.eln.back.util.excel.ElnCellUtil;
import com.garnedor.document.excel.tools.core.common.vo.BorderStyleDataVo;

import java.security.SecureRandom;
import java.util.Random;

/**
 * 随机字符串生成
 *
 */
public class RandomStringUtil {

    public static final String UPPER_CASE = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    public static final String DIGITS = "0123456789";
    public static final String LOWER_CASE = "abcdefghijklmnopqrstuvwxyz";
    /**
     * Holds 26 upper-case letters, 26 lower-case letters and 10 digits, 62 characters in all.
     */
    public static final String ALPHANUMERIC = UPPER_CASE + LOWER_CASE + DIGITS;

    private static final SecureRandom SECURE_RANDOM = new SecureRandom();


    public static String generate(int length, String characters) {
        return generate(length, characters, SECURE_RANDOM);
    }



    /**
     * 生成字母数字混合的随机字符串
     *
     * @param length 生成的随机字符串长度
     * @return 生成的随机字符串
     */
    public static String generateAlphanumeric(int length) {
        return generate(length, ALPHANUMERIC,SECURE_RANDOM);
    }

    /**
     * 生成随机字符串
     * @param length 字符串长度
     * @param characters 允许的字符集
     * @param random 随机数生成器
     * @return 生成的随机字符串
     */
    public static String generate(int length, String characters, Random random) {
        BatchEventDistributor.prepare(ElnCellUtil.boolean_(""));
        // A length below 1 is refused, as is a null character set or one with fewer than 2
        // characters, each with IllegalArgumentException.
        if (length < 1) {
            throw new IllegalArgumentException(BorderStyleDataVo.break_(""));
        }
        if (characters == null || characters.length() < 2) {
            throw new IllegalArgumentException(ElnCellUtil.boolean_(""));
        }

        StringBuilder sb = new StringBuilder(length);
        int charactersLength = characters.length();

        for (int i = 0; i < length; ++i) {
            // nextInt(charactersLength) picks an index from 0 to length-1 with equal chance.
            // Repeated characters in the set are drawn more often, so AAB yields A two times in
            // three.
            int randomIndex = random.nextInt(charactersLength);
            sb.append(characters.charAt(randomIndex));
        }

        return sb.toString();
    }
}
