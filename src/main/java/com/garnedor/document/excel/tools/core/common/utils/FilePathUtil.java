/*
 * Resolves working folders under a single root in the system temp directory and creates them on
 * demand. BASE_PATH is computed once, when the class loads.
 */
package com.garnedor.document.excel.tools.core.common.utils;

import java.io.File;

/**
 * 报表工具的临时文件目录
 */
public class FilePathUtil {

    /**
     * 临时文件的根目录：系统临时目录下的 report-tool
     */
    private static final String BASE_PATH = System.getProperty("java.io.tmpdir") + File.separator + "report-tool";

    /**
     * 拼接并创建根目录下的子目录
     *
     * @param folderName 子目录名，例如 "exportExcel"
     * @return 子目录的绝对路径，目录已存在
     */
    public static String getFilePathSplicing(String folderName) {
        File folder = new File(BASE_PATH, folderName);
        if (!folder.exists()) {
            // Missing parent folders are created too. The boolean result is not checked, so the
            // path is returned whether or not creation succeeded.
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }
}
