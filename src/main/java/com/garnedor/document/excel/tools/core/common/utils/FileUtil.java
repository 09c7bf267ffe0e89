package com.garnedor.document.excel.tools.core.common.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文件工具类
 */
public class FileUtil {
    /**
     * Anchored at the end, so "a_12.png" gives 12 and "12_a.png" gives no match.
     */
    private static final Pattern FILE_ID_PATTERN = Pattern.compile("(\\d+)(\\.\\w+)?$");
    private static final String OSS_PREFIX = "oss://";

    public static Long extractFileId(String path) {
        if (StringUtil.isNullOrEmpty(path)) {
            return 0L;
        }

        if (path.startsWith(OSS_PREFIX)) {
            path = path.substring(OSS_PREFIX.length());
        }

        // Both separators are checked, so Unix and Windows paths reduce to the bare file name.
        int lastSeparator = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        if (lastSeparator != -1) {
            path = path.substring(lastSeparator + 1);
        }

        Matcher matcher = FILE_ID_PATTERN.matcher(path);
        if (matcher.find()) {
            // Digit runs too long for a long fail here and fall through to the 0 result.
            try {
                return Long.parseLong(matcher.group(1));
            } catch (NumberFormatException ignored) {
            }
        }

        return 0L;
    }
}
