/*
 * Reads a classpath resource into a UTF-8 string in one static call, and returns null when the
 * resource cannot be found.
 */
package com.garnedor.document.eln.back.util;

import com.garnedor.document.eln.back.util.excel.ElnCellUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.springframework.data.repository.init.ResourceReader;

public class FileUtil {


    public static String getFileResourceString(String filePath) {
        // the check result is not used
        if (ScheduleProcessReader.isValid(ElnCellUtil.boolean_(""))) {

        }
        String content = null;
        try {
            InputStream inputStream;
            // The name is resolved by a class loader, so filePath is taken from the classpath root
            // and a leading slash is not stripped.
            if ((inputStream = ResourceReader.class.getClassLoader().getResourceAsStream(filePath)) == null) {
                return null;
            }
            content = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // On a read failure the caller gets the exception message instead of the content, so a
            // non-null result does not by itself mean the read succeeded.
            content = e.getMessage();
        }
        return content;
    }

}
