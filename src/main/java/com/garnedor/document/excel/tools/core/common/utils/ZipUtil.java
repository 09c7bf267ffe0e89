/*
 * Packs a report's JSON text into a single-entry zip encoded as Base64, and reverses that to give
 * raw text or a fastjson object. zipReport is the write side. unZipReportToStr undoes it and also
 * passes through text that already looks like JSON, and unZipReport parses that result. The read
 * methods log and return null on input they cannot decode instead of throwing.
 */
package com.garnedor.document.excel.tools.core.common.utils;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 报表数据的压缩与解压
 * <p>
 * 压缩后的报表数据是一个 zip 包的 Base64 文本，包内一个文件，内容为表格的 json。导出 excel 时该文本被解码、
 * 解压到目录后逐个文件读取，故两者一致。解压时未压缩的 json 文本（以 "[" 或 "{" 开头）按原样解析。
 */
public class ZipUtil {

    private static final Logger logger = LoggerFactory.getLogger(ZipUtil.class);

    /**
     * zip 包内文件名
     */
    private static final String ENTRY_NAME = "report.json";

    /**
     * 压缩报表 json
     *
     * @param json 表格 json
     * @return zip 包的 Base64 文本；json 为 null 时为 null
     */
    public static String zipReport(String json) {
        if (json == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // The JSON is stored as UTF-8 under one fixed entry name, and readers take only the
            // first entry, so the archive never holds anything else.
            zip.putNextEntry(new ZipEntry(ENTRY_NAME));
            zip.write(json.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            // IOException is rethrown unchecked so that callers need not declare it.
            throw new IllegalStateException(e);
        }
        // The bytes are encoded only after try-with-resources has closed the zip stream, which
        // writes the archive's central directory; encoding inside the block would give an
        // incomplete archive.
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    /**
     * 解压报表数据为 json 文本
     *
     * @param zipStr zipReport 的结果，或未压缩的 json
     * @return json 文本；为空或无法解压时为 null
     */
    public static String unZipReportToStr(String zipStr) {
        if (StringUtils.isBlank(zipStr)) {
            return null;
        }
        String text = zipStr.trim();
        // Text that starts with [ or { is returned trimmed as plain JSON, without decoding; any
        // other text is treated as Base64.
        if (text.startsWith("[") || text.startsWith("{")) {
            return text;
        }
        // The MIME decoder skips line breaks and other characters outside the Base64 alphabet, so
        // wrapped text still decodes. Malformed Base64 throws IllegalArgumentException, which is
        // caught below.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(text)))) {
            // Decoded bytes that are not a zip, or a zip with no entries, give no entry and
            // therefore null.
            if (zip.getNextEntry() == null) {
                return null;
            }
            // Only the first entry's content is read, decoded as UTF-8.
            return IOUtils.toString(zip, StandardCharsets.UTF_8);
        } catch (IOException | IllegalArgumentException e) {
            logger.error("报表数据解压失败: {}", e.getMessage());
            return null;
        }
    }

    /**
     * 解压并解析报表数据
     *
     * @param zipStr zipReport 的结果，或未压缩的 json
     * @return 多个 sheet 为 JSONArray，单个为 JSONObject；为空或无法解压、解析时为 null
     */
    public static Object unZipReport(String zipStr) {
        String json = unZipReportToStr(zipStr);
        if (json == null) {
            return null;
        }
        try {
            // A syntax error is caught and logged, so callers only ever get a parsed value or
            // null.
            return JSON.parse(json);
        } catch (RuntimeException e) {
            logger.error("报表数据解析失败: {}", e.getMessage());
            return null;
        }
    }
}
