/*
 * Stand-in for the host platform's zip utilities (com.garnedor.hussar): hutool's ZipUtil.
 */
package com.garnedor.hussar.platform.core.utils.file;

public final class ZipUtil {
    private ZipUtil() {
    }

    public static void unzip(String zipPath, String outDir) {
        cn.hutool.core.util.ZipUtil.unzip(zipPath, outDir);
    }
}
