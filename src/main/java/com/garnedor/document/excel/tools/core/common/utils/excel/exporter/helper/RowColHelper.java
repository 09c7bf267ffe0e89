/*
 * Converts a picture's pixel box into the two cells and inner offsets an Excel anchor needs. Rows
 * and columns use the same scan over cumulative edge arrays, where entry i is the pixel position
 * of the far edge of row or column i. The result map holds the offsets in EMUs under dx1, dy1, dx2
 * and dy2, and the cell indexes under col1, row1, col2 and row2.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 行列信息辅助类
 */
public class RowColHelper {

    /**
     * 获取图片的行列信息
     *
     * @param imageDefault 图片的默认信息
     * @param visibledatarow 行高数据
     * @param visibledatacolumn 列宽数据
     * @return 图片的行列信息
     */
    public static Map<String, Integer> getColRowMap(JSONObject imageDefault, JSONArray visibledatarow,
                                                    JSONArray visibledatacolumn) {
        /**
         * 计算图片的位置和大小
         * 坐标 => 单元格
         * cols：{ '0': { width: 220 }, '1', { width: 220 }, '2', { width: 220 }, '3': { width: 220 } }
         * rows：{ '1': { height: 100 }, '2': { height: 100 }, '3': { height: 100 } }
         * dx1: (30 * 9525)
         * dy1: (30 * 9525)
         * dx2: (80 * 9525)
         * dy2: (80 * 9525)
         * row1: 1 (imageDefault.top)
         * row2: 1 (imageDefault.top + imageDefault.height)
         * col1: 1 (imageDefault.left)
         * col2: 2 (imageDefault.left + imageDefault.width)
         */
        int left = (int) Math.round(imageDefault.getDoubleValue("left"));
        // Missing keys read as 0, and fractional pixel values are rounded to the nearest whole
        // number.
        int top = (int) Math.round(imageDefault.getDoubleValue("top"));
        int width = (int) Math.round(imageDefault.getDoubleValue("width"));
        // 图片的原始样式的高度
        int height = (int) Math.round(imageDefault.getDoubleValue("height"));
        // 图片的行列信息
        int dx1 = 0;
        int dx2 = 0;
        int dy1 = 0;
        int dy2 = 0;
        int row1 = 0;
        int row2 = 0;
        int col1 = 0;
        int col2 = 0;
        boolean row1Flag = false;
        boolean col1Flag = false;
        // 循环：设置Row行信息
        for (int i = 0; i < visibledatarow.size(); i++) {
            // row1 is the first row whose bottom edge is at or beyond top, and dy1 is top's offset
            // into that row; once set, the flag keeps it fixed.
            if ((top > visibledatarow.getIntValue(i)) || row1Flag){

            } else {
                row1 = i;
                row1Flag = true;
                if (i == 0) {
                    dy1 = top;
                } else {
                    // 图片的上边距处于单元格的位置 (dy1 取值和边框有重合效果)
                    dy1 = top - visibledatarow.getIntValue(i - 1);
                }
            }
            // 根据图片的高度获取结束单元格 row2
            if (!(top + height > visibledatarow.getIntValue(i))) {
                // row2 is the first row whose bottom edge reaches the picture's bottom; e.g. edges
                // [25, 50, 75] with top 30 and height 30 give row1 1, dy1 5, row2 2 and dy2 60 -
                // 50 = 10.
                row2 = i;
                // 图片的下边距处于单元格的位置
                dy2 = (top + height) - (i == 0 ? 0 : visibledatarow.getIntValue(i - 1));
                // When start and end share a row, both offsets are measured from that row's top
                // edge, so dy2 is dy1 + height.
                if (row2 == row1) {
                    dy2 = dy1 + height;
                }
                // If the picture's bottom lies past the last edge, the loop never breaks here and
                // row2 and dy2 stay 0.
                break;
            }
        }

        // 循环：设置Col列信息
        for (int i = 0; i < visibledatacolumn.size(); i++) {
            // Columns repeat the row scan with left and width in place of top and height.
            if ((left > visibledatacolumn.getIntValue(i)) || col1Flag){

            } else {
                col1 = i;
                col1Flag = true;
                if (i == 0) {
                    dx1 = left;
                } else {
                    // 图片的左边距处于单元格的位置 (dx1 取值和边框有重合效果)
                    dx1 = left - visibledatacolumn.getIntValue(i - 1);
                }

            }
            // 根据图片的宽度获取结束单元格 col2
            if (!(left + width > visibledatacolumn.getIntValue(i))) {
                col2 = i;
                // 图片的右边距处于单元格的位置
                dx2 = (left + width) - (i == 0 ? 0 : visibledatacolumn.getIntValue(i - 1));
                // 如果x轴的起始和结束单元格相同,x2取值为x1+width
                if (col2 == col1) {
                    dx2 = dx1 + width;
                }
                break;
            }
        }
        Map<String, Integer> map = new HashMap<>();
        // Anchor offsets are in EMUs, and 9525 is the number of EMUs in one pixel at 96 DPI, so 5
        // px becomes 47625.
        map.put("dx1", dx1 * 9525);
        map.put("dy1", dy1 * 9525);
        map.put("dx2", dx2 * 9525);
        map.put("dy2", dy2 * 9525);
        map.put("col1", col1);
        map.put("row1", row1);
        map.put("col2", col2);
        map.put("row2", row2);
        return map;
    }

}
