/*
 * Stand-in for the host platform's file utilities (com.garnedor.hussar).
 */
package com.garnedor.hussar.platform.core.utils;


public final class FileUtil {
    private FileUtil() {
    }

    public static String getFileExtension(String fileName) {
        return cn.hutool.core.io.FileUtil.extName(fileName);
    }
}
