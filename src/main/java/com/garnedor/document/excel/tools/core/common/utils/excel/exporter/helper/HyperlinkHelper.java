/*
 * Attaches hyperlinks to cells that already exist in the sheet. Each key of the map is a
 * zero-based "row_col" position. A linkType of "external" creates a URL link, "internal" creates
 * an in-document link, and any other type is ignored.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper;

import com.alibaba.fastjson.JSONObject;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.xssf.usermodel.XSSFHyperlink;
import org.apache.poi.xssf.usermodel.XSSFSheet;

/**
 * 添加超链接
 */
public class HyperlinkHelper {
    public static void setHyperlink(XSSFSheet sheet, JSONObject hyperlink) {
        if (hyperlink != null) {
            try {
                for (String key : hyperlink.keySet()) {
                    JSONObject link = hyperlink.getJSONObject(key);
                    if (link != null) {
                        String linkValue = key;
                        // Key "4_1" gives row 4 and column 1, the cell B5; a key without an
                        // underscore or with non-numeric parts throws.
                        String[] parts = linkValue.split("_");
                        int row = Integer.parseInt(parts[0]);
                        int col = Integer.parseInt(parts[1]);

                        if ("external".equals(link.get("linkType"))) {
                            XSSFHyperlink xssfHyperlink = sheet.getWorkbook().getCreationHelper().createHyperlink(HyperlinkType.URL);
                            xssfHyperlink.setAddress(link.getString("linkAddress"));
                            // The row and the cell must already exist, because getRow and getCell
                            // are used without any creation.
                            sheet.getRow(row).getCell(col).setHyperlink(xssfHyperlink);
                        } else if ("internal".equals(link.get("linkType"))) {
                            XSSFHyperlink xssfHyperlink = sheet.getWorkbook().getCreationHelper().createHyperlink(HyperlinkType.DOCUMENT);
                            xssfHyperlink.setAddress(link.getString("linkAddress"));
                            sheet.getRow(row).getCell(col).setHyperlink(xssfHyperlink);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure stops the remaining links and is rethrown as a RuntimeException that
                // carries the original cause.
                e.printStackTrace();
                throw new RuntimeException("设置超链接时发生错误: " + e.getMessage(), e);
            }
        }
    }
}
