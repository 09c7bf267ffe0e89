/*
 * Places chart snapshots into a sheet as PNG pictures. For each chartsData entry that has a
 * "chart_id", the matching data URL is looked up in chartImgsUrl, decoded from Base64 and added to
 * the workbook. RowColHelper.getColRowMap then turns the chart's position, together with the
 * visible row and column arrays, into the anchor cells and offsets used to draw it.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Base64;
import java.util.Map;

import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 插入图表（excel内嵌图片）
 */
public class CreateChartHelper {

    /**
     * 插入图表（excel内嵌图片）
     */
    public static void createChart(XSSFWorkbook wb, XSSFSheet sheet,JSONArray chartsData,JSONArray visibledatarow,JSONArray visibledatacolumn,JSONObject chartImgsUrl){
        // A null or empty chartsData list does nothing, and entries without a chart_id are skipped
        // silently.
        if (chartsData != null && !chartsData.isEmpty()) {
            // 遍历并处理 chartsData 数据结构中的每个图表对象
            for (int i = 0; i < chartsData.size(); i++) {
                JSONObject chartData = chartsData.getJSONObject(i);

                // 获取 chartId
                String chartId = chartData.getString("chart_id");
                if (chartId != null) {
                    // chartImgsUrl must be non-null whenever any chart has an id.
                    String chartImgData = chartImgsUrl.getString(chartId);

                    if (chartImgData != null) {
                        // 移除 Base64 字符串中的前缀
                        String base64String = chartImgData.replace("data:image/png;base64,", "");
                        byte[] imageData = Base64.getDecoder().decode(base64String);
                        int pictureIdx = wb.addPicture(imageData, Workbook.PICTURE_TYPE_PNG);

                        Map<String, Integer> position = RowColHelper.getColRowMap(chartData, visibledatarow, visibledatacolumn);
                        Drawing<?> drawing = sheet.createDrawingPatriarch();
                        // The map values are passed in the order ClientAnchor expects: four
                        // offsets first (dx1, dy1, dx2, dy2), then the cells col1, row1, col2,
                        // row2.
                        ClientAnchor anchor = drawing.createAnchor(
                                position.get("dx1"),
                                position.get("dy1"),
                                position.get("dx2"),
                                position.get("dy2"),
                                position.get("col1"),
                                position.get("row1"),
                                position.get("col2"),
                                position.get("row2")
                        );

                        drawing.createPicture(anchor, pictureIdx);
                    } else {
                        // A chart with no image is reported on standard output, and the loop goes
                        // on to the next chart.
                        System.out.println("No data found for Chart ID: " + chartId);
                    }
                }
            }
        }

    }
}
