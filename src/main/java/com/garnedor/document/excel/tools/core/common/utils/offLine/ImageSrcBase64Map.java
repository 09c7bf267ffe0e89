/*
 * Keeps one static map, shared by every caller in the JVM, from a prefixed base64 image string to
 * its source URL; entries stay until clearAll is called.
 */
package com.garnedor.document.excel.tools.core.common.utils.offLine;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @description 存储图片通用内存
 */
public class ImageSrcBase64Map {
    // 存储 base64 和 url 的映射（使用 LinkedHashMap 保证插入顺序）
    private static final Map<String, String> base64ToUrlMap = new LinkedHashMap<>();
    /**
     * 存储 base64 和 url 的映射
     * @param base64Src 注意base64格式是存在前缀的
     * @param src 图片地址
     */
    public static void setBase64ToUrlMap(String base64Src, String src) {
        // Putting an existing base64 key replaces its URL but keeps the entry's original insertion
        // position.
        base64ToUrlMap.put(base64Src, src);
    }

    public static String getBase64ToUrlMap(String base64Src) {
        // Returns null when the key was never stored or has been removed by clearAll.
        return base64ToUrlMap.get(base64Src);
    }

    /**
     * 清空所有映射关系
     */
    public static void clearAll() {
        base64ToUrlMap.clear();
    }
}
