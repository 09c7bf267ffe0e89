/*
 * Computes a lowercase hex SHA-256 over one or more strings. Each part is hashed as an 8-byte
 * big-endian length followed by its UTF-8 bytes, in argument order, so where one part ends and the
 * next begins changes the result. A null or empty array, or any null element, is rejected.
 */
package com.garnedor.document.word.utils;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 分页快照内容的稳定 SHA-256。
 */
public final class PageDocumentContentHash {

    private PageDocumentContentHash() {
    }

    public static String sha256(String... contents) {
        if (contents == null || contents.length == 0) {
            throw new IllegalArgumentException("参与哈希计算的分页快照内容不能为空");
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (String content : contents) {
                if (content == null) {
                    throw new IllegalArgumentException("参与哈希计算的分页快照内容不能为空");
                }
                updateDigest(digest, content.getBytes(StandardCharsets.UTF_8));
            }
            return toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("当前运行环境不支持SHA-256", e);
        }
    }

    private static void updateDigest(MessageDigest digest, byte[] content) {
        // The length prefix keeps ("ab","c") and ("a","bc") from hashing alike even though their
        // joined bytes match.
        digest.update(ByteBuffer.allocate(Long.BYTES).putLong(content.length).array());
        digest.update(content);
    }

    private static String toHex(byte[] hash) {
        final char[] digits = "0123456789abcdef".toCharArray();
        char[] result = new char[hash.length * 2];
        for (int i = 0; i < hash.length; i++) {
            // Masking turns a negative byte such as -1 into 255, which becomes "ff" instead of a
            // negative array index.
            int value = hash[i] & 0xFF;
            result[i * 2] = digits[value >>> 4];
            result[i * 2 + 1] = digits[value & 0x0F];
        }
        return new String(result);
    }
}
