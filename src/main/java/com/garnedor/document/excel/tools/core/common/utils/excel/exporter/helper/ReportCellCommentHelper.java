/*
 * Adds a cell comment when the cell's JSON value holds a "ps" object. RowColHelper.getColRowMap
 * works out the comment box position from "ps" and the visible row and column arrays. The text
 * comes from "value", and "isshow" decides whether the comment is shown.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFComment;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFSheet;

/**
 * 处理报表导出单元格批注
 */
public class ReportCellCommentHelper {

    //处理报表导出单元格批注
    public static void setCellComment(JSONObject jsonObjectValue,XSSFSheet sheet,JSONArray visibledatarow,JSONArray visibledatacolumn,XSSFCell cell) {
        // Without "ps", no drawing is created and the cell gets no comment.
        if (jsonObjectValue.get("ps") == null) {
            return;
        }
        XSSFDrawing p = sheet.createDrawingPatriarch();
        JSONObject ps = (JSONObject) jsonObjectValue.get("ps");

        // 计算批注单元格的位置
        Map<String, Integer> colrowMapPS = RowColHelper.getColRowMap(ps, visibledatarow, visibledatacolumn);

        // 创建批注锚点
        XSSFClientAnchor anchor = new XSSFClientAnchor(
                colrowMapPS.get("dx1"),
                colrowMapPS.get("dy1"),
                colrowMapPS.get("dx2"),
                colrowMapPS.get("dy2"),
                colrowMapPS.get("col1"),
                colrowMapPS.get("row1"),
                colrowMapPS.get("col2"),
                colrowMapPS.get("row2")
        );

        // 创建批注
        XSSFComment comment = p.createCellComment(anchor);
        comment.setString(new XSSFRichTextString(ps.getString("value")));
        // Only the text "true" makes the comment always visible; any other value or a missing key
        // leaves it hidden until hover.
        comment.setVisible("true".equals(ps.getString("isshow"))); // isshow 为 true 时才显示批注
        // The comment is attached to the given cell, while its box is placed from the position in
        // "ps".
        cell.setCellComment(comment);
    }
}
