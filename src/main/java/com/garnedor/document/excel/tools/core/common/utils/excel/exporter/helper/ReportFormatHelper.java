package com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper;

import com.alibaba.fastjson.JSONObject;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.xssf.usermodel.XSSFDataFormat;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 报表格式化工具类
 */
public class ReportFormatHelper {
    /**
     * 获取数据格式化信息
     *
     * @param ct 单元格类型对象
     * @return 格式化后的格式字符串
     */
    public static String getFormat(JSONObject ct) {
        // 初始化格式字符串为空
        String fa = "";
        // 如果传入的对象为 null，直接返回空字符串
        if (ct == null) {
            return fa;
        }
        // 获取格式信息
        fa = ct.getString("fa");
        // 获取数据类型信息
        String t = ct.getString("t");

        // 如果是日期类型，替换年份、日期和小时的格式
        if (Objects.nonNull(fa)) {
            // 去掉引号
            fa = fa.replace("\"", "");
            // Only a null ct returns ""; a ct without "fa" returns null. For dates, tokens are
            // lowercased for SimpleDateFormat: "YYYY-MM-DD" becomes "yyyy-MM-dd".
            if ("d".equals(t) && fa.contains("YYYY")) {
                fa = fa.replaceAll("YYYY", "yyyy");
            }
            if ("d".equals(t) && fa.contains("DD")) {
                fa = fa.replaceAll("DD", "dd");
            }
            // This runs after the "DD" pass, so it only catches single "D" day tokens.
            if ("d".equals(t) && fa.contains("D")) {
                fa = fa.replaceAll("D", "d");
            }
            // AM/PM is replaced for every type, not only for dates.
            if (fa.contains("AM/PM")) {
                fa = fa.replaceAll("AM/PM", "a");
            }
            // 如果是数字类型，且格式以 "##" 开头，以 "0" 结尾，去掉 "##"
            if ("n".equals(t) && fa.startsWith("##") && fa.endsWith("0")) {
                // For example, "##0.00" becomes "0.00". "#,##0" does not start with "##" and is
                // kept unchanged.
                fa = fa.substring(2);
            }
        }
        return fa;
    }

    /**
     * 获取单元格的内容类型
     *
     * @param v 单元格的值
     * @param jsonObjectValue 单元格的JSON对象
     * @param fa 格式化后的格式字符串
     * @return 单元格的内容类型
     */
    public static int getContentType(String v, JSONObject jsonObjectValue, String fa) {
        int cellContentType = 0;
        JSONObject ct = jsonObjectValue.getJSONObject("ct");
        // 如果 ct 为 null，直接返回 0
        if (ct == null) {
            return cellContentType;
        }
        String t = ct.getString("t");
        // The codes are 1 for t "n", 2 for t "d", 4 for a "type" key, 3 for styled or html
        // content, and otherwise 0. A t of "n" or "d" overrides 4.
        if (jsonObjectValue.containsKey("type")) {
            cellContentType = 4;
        }
        // 判断数据类型
        if (Objects.nonNull(t)) {
            if ("n".equals(t)) {
                cellContentType = 1;
            }
            if ("d".equals(t)) {
                cellContentType = 2;
            }
        }

        // 判断是否为html
        boolean isCgidExist = jsonObjectValue.containsKey("cgid");
        // 如果没有 cgid 字段且 v 不为空，且 cellContentType 为 0，则直接返回 0
        if (!isCgidExist && StringUtils.isNotEmpty(v) && cellContentType == 0) {
            return cellContentType;
        }
        // 有样式会类型是3  根据s和fa判断类型
        if (ct.getJSONArray("s") != null || StringUtils.isNotBlank(fa) && fa.equals("html")) {
            cellContentType = 3;
        }
        return cellContentType;

    }

    /**
     * 设置单元格的数据格式
     *
     * @param wb 工作簿
     * @param ct 单元格类型对象
     * @param cellStyle 单元格样式
     * @param fa 格式化后的格式字符串
     */
    public static void setDataFormat(XSSFWorkbook wb, JSONObject ct, CellStyle cellStyle, String fa) {
        XSSFDataFormat df = wb.createDataFormat();
        // 如果 ct 不为空，且 fa 不为空，则设置数据格式
        if (ct != null && Objects.nonNull(fa)) {
            cellStyle.setDataFormat(df.getFormat(fa));
        }
    }
}
