/*
 * Turns an ELN table record (a "value" array of rows, each holding a "cells" array whose entries
 * carry rows/cols spans, widths, styles and text or inline runs) into an editor table node with
 * column widths, row heights and per-cell attributes. creatTableNode first validates the record
 * and works out the available width. It then derives one width per column from the first non-empty
 * row, resolving merged columns from later rows, and scales the widths to the available width.
 * Finally it walks every row to emit cells, checking vertical merges against 'empty' placeholder
 * cells and collecting problems into an error list that replaces the table at the end. The input
 * rows are changed in place: zero placeholders are spliced into their cells arrays during the
 * width pass, and the build pass reads those altered arrays.
 */
package com.garnedor.document.word.utils.dealReport.eln;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garnedor.document.word.utils.dealReport.PixelCalculator;
import com.garnedor.document.word.utils.dealReport.WordEditorSupport;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static members and keeps no state between calls; all working data lives in locals of
 * creatTableNode.
 */
final class ElnTableNodeBuilder {

    private static final Logger LOGGER = LoggerFactory.getLogger(ElnTableNodeBuilder.class);

    /**
     * Falls back to 5 when attrs is null or ElnNodeModels.isTruthy rejects the value, otherwise
     * parses it with parseFloatJs; used to take left and right padding off the parent cell width.
     */
    static double parsePadding(JSONObject attrs, String key) {
        Object value = attrs == null ? null : attrs.get(key);
        if (!ElnNodeModels.isTruthy(value)) return 5d;
        return ElnNodeModels.parseFloatJs(value);
    }

    /**
     * Builds n Integer zeros to splice into lower rows under a vertically merged cell; a negative
     * n gives an empty list because the capacity is clamped and the loop never runs.
     */
    static List<Object> zeroList(int n) {
        List<Object> zeros = new ArrayList<Object>(Math.max(n, 0));
        for (int i = 0; i < n; i++) {
            zeros.add(Integer.valueOf(0));
        }
        return zeros;
    }

    /**
     * Pads the list with zeros until index is valid before reading, so a column beyond the initial
     * size reads as 0 (nothing pending) instead of throwing; the read itself grows the list.
     */
    static int intGet(List<Integer> list, int index) {
        while (list.size() <= index) {
            list.add(Integer.valueOf(0));
        }
        return list.get(index);
    }

    /**
     * Same growth as intGet before writing, so the final pending-merge check also sees columns
     * that only rows wider than the computed column count reached.
     */
    static void intSet(List<Integer> list, int index, int value) {
        while (list.size() <= index) {
            list.add(Integer.valueOf(0));
        }
        list.set(index, value);
    }

    /**
     * Returns the finished table node on success; an empty string when the value is empty, not an
     * array, or has no row with cells; null for an unknown type or when errors are found outside
     * dev mode; a JSONArray of error paragraphs when errors are found in dev mode. cell is read
     * only when type is not "sectionWidth".
     */
    public static Object creatTableNode(JSONObject data, JSONObject cell, String fieldName, JSONArray dataSetPath, String type, double width) {
        // Joins the path segments with no separator; the result is used only as a label in log
        // messages.
        String path = dataSetPath == null ? "" : String.join("", dataSetPath.toJavaList(String.class));
        Object value = data.get("value");
        // Length is the array size for a JSONArray, the character count for a String and 0 for
        // anything else, so a missing or numeric value counts as empty.
        int valueLen = value instanceof JSONArray ? ((JSONArray) value).size() : (value instanceof String ? ((String) value).length() : 0);
        if (!ElnNodeModels.isTruthy(data.get("type")) || valueLen == 0) {
            LOGGER.warn("[handleFirstReport] 数据名称路径：{} \n表格数据type不存在或value为空 {}", path, data);
            return "";
        }
        // A non-empty string passes the emptiness check above, so it is rejected here.
        if (!(value instanceof JSONArray)) {
            LOGGER.error("[handleFirstReport] 数据名称路径：{} \n表格数据value必须为数组 {}", path, data);
            return "";
        }
        // Only a value that getBoolean reads as false turns crossPageBreak off; a missing key
        // leaves it on for every row.
        boolean crossPageBreak = !Boolean.FALSE.equals(data.getBoolean("crossPageBreakAllRow"));
        String dataType = data.getString("type");
        // Only these four ELN table types are accepted; unlike the checks above, an unknown type
        // returns null rather than an empty string.
        if (!("richTxtStepper".equals(dataType) || "editGrid".equals(dataType) || "sheet".equals(dataType) || "report".equals(dataType))) {
            LOGGER.error("[handleFirstReport] 数据名称路径：{} \n未定义的eln表格类型type:{} {}", new Object[]{path, dataType, data});
            return null;
        }
        JSONArray elnValue = (JSONArray) value;
        JSONObject newTable = ElnNodeModels.newTableNodeModel();
        int rowsNum = elnValue.size();
        // One fixed height per input row, the 24px default converted to cm, including rows that
        // turn out to have no cells; rowInfo reports the same count.
        JSONArray rowheight = new JSONArray();
        for (int i = 0; i < rowsNum; i++) {
            // ELN 表格行高默认 24px
            rowheight.add(PixelCalculator.px2cm(24));
        }

        double parCellWidth;
        // With "sectionWidth" the given width is used as is; otherwise the parent cell's colwidth
        // entries are summed and both paddings removed, e.g. colwidth [200, 300] with no padding
        // attributes gives 500 - 5 - 5 = 490, and a null cell gives 0 - 5 - 5 = -10.
        if ("sectionWidth".equals(type)) {
            parCellWidth = width;
        } else {
            JSONObject cellAttrs = cell == null ? null : cell.getJSONObject("attrs");
            JSONArray colwidth = cellAttrs == null ? null : cellAttrs.getJSONArray("colwidth");
            double sum = 0d;
            if (colwidth != null) {
                for (int i = 0; i < colwidth.size(); i++) {
                    sum += colwidth.getDoubleValue(i);
                }
            }
            parCellWidth = sum - parsePadding(cellAttrs, "paddingLeft") - parsePadding(cellAttrs, "paddingRight");
        }

        //计算列宽
        JSONArray colsWidth = new JSONArray();

        // 找到第一个有效数据行（跳过空行）
        int firstRowIndex = -1;
        // Rows whose cells array is null or empty are skipped; the first row with cells sets the
        // initial column layout.
        for (int i = 0; i < elnValue.size(); i++) {
            JSONObject row = elnValue.getJSONObject(i);
            JSONArray rowCells = row == null ? null : row.getJSONArray("cells");
            if (rowCells != null && !rowCells.isEmpty()) {
                firstRowIndex = i;
                break;
            }
        }
        if (firstRowIndex == -1) {
            LOGGER.warn("[handleFirstReport] 数据名称路径：{} \n表格数据value内容为空或结构不对 {}", path, data);
            return "";
        }

        int colspanNum = 0;
        double totalWidth = 0d;
        // Each single-column cell of this row adds a final Number ratio (width / 100); each
        // multi-column cell adds cols String entries, the String type marking a provisional share
        // of the merged width that a later row may replace.
        JSONArray firstCells = elnValue.getJSONObject(firstRowIndex).getJSONArray("cells");
        //遍历第一个有效行的单元格
        for (int cellIdx = 0; cellIdx < firstCells.size(); cellIdx++) {
            JSONObject elnCell = firstCells.getJSONObject(cellIdx);
            int rows = elnCell == null ? 0 : elnCell.getIntValue("rows");
            int cols = elnCell == null ? 0 : elnCell.getIntValue("cols");
            //给下面的行加列占位数据
            if (rows > 1) {
                // For a cell spanning rows, cols zeros are inserted into each lower row at the
                // column reached so far (colsWidth.size()), so cell positions in those rows line
                // up with columns; rows past the end or without cells are skipped.
                for (int i = 1; i < rows; i++) {
                    JSONObject nextRow = firstRowIndex + i < elnValue.size() ? elnValue.getJSONObject(firstRowIndex + i) : null;
                    JSONArray nextCells = nextRow == null ? null : nextRow.getJSONArray("cells");
                    if (nextCells == null || nextCells.isEmpty()) continue;
                    ElnNodeModels.splice(nextCells, colsWidth.size(), 0, zeroList(cols));
                }
            }
            if (cols > 1) {
                colspanNum += cols;
                for (int i = 0; i < cols; i++) {
                    // Splits the merged width evenly: a cell with cols 2 whose width parses to 80
                    // adds "0.4" twice and raises colspanNum by 2, one per provisional column.
                    double cellwidth = ElnNodeModels.parseFloatJs(ElnNodeModels.stripPercent(elnCell.get("width"))) / cols / 100;
                    colsWidth.add(String.valueOf(cellwidth));
                }
            } else {
                // Also taken when cols is 0; the ratio is final, so it is added to totalWidth at
                // once.
                double curWidth = ElnNodeModels.parseFloatJs(ElnNodeModels.stripPercent(elnCell.get("width"))) / 100d;
                totalWidth = totalWidth + curWidth;
                colsWidth.add(curWidth);
            }
        }
        // colspanNum counts provisional String columns still waiting for a width from a
        // single-column cell lower down; the scan ends as soon as it reaches 0.
        if (colspanNum > 0) {
            // 有合并的列，逐行遍历后续行，用未合并的单元格补齐列宽
            for (int rowInd = firstRowIndex + 1; rowInd < elnValue.size(); rowInd++) {
                JSONObject row = elnValue.getJSONObject(rowInd);
                JSONArray rowCells = row == null ? null : row.getJSONArray("cells");
                if (rowCells == null || rowCells.isEmpty()) continue;

                int curCol = 0;
                for (int cellInd = 0; cellInd < rowCells.size(); cellInd++) {
                    Object cellObj = rowCells.get(cellInd);
                    // An entry isTruthy rejects still takes up one column position.
                    if (!ElnNodeModels.isTruthy(cellObj)) {
                        curCol++;
                        continue;
                    }

                    JSONObject elnCell = (JSONObject) cellObj;
                    int cols = elnCell.getIntValue("cols");
                    int rows = elnCell.getIntValue("rows");
                    // 'empty' cells are skipped without moving curCol, so later cells in the row
                    // are positioned as if the empty cell were absent.
                    if ("empty".equals(elnCell.getString("type"))) continue;
                    // Only columns still holding a provisional String can be refined; columns
                    // already fixed as a Number are left alone.
                    if (curCol < colsWidth.size() && (colsWidth.get(curCol) instanceof String)) {
                        // 当前列是 string，可以用单元格补齐
                        if (cols == 1) {
                            // E.g. a first row [cols 1 width 20, cols 2 width 80] gives [0.2,
                            // "0.4", "0.4"]; a next row of single cells with widths 20, 30, 50
                            // leaves column 0, sets columns 1 and 2 to 0.3 and 0.5, totalWidth
                            // becomes 1.0 and colspanNum drops to 0, ending the scan.
                            double curWidth = ElnNodeModels.parseFloatJs(ElnNodeModels.stripPercent(elnCell.get("width"))) / 100d;
                            totalWidth = totalWidth + curWidth;
                            colsWidth.set(curCol, curWidth);

                            colspanNum--;
                            if (colspanNum == 0) {
                                break;
                            }
                        } else if (cols > 1) {
                            // 检查合并列的后面的列是否是 string，如果是 string，则当前单元格的宽度可以按比例填进去
                            boolean allColWidthNotSet = true;
                            // A narrower merged cell may re-split only when every column it covers
                            // is still provisional; if any covered column is already a Number, the
                            // cell changes nothing.
                            for (int i = 1; i < cols; i++) {
                                if (curCol + i >= colsWidth.size() || !(colsWidth.get(curCol + i) instanceof String)) {
                                    allColWidthNotSet = false;
                                    break;
                                }
                            }
                            if (allColWidthNotSet) {
                                JSONArray cellwidth = new JSONArray();
                                for (int i = 0; i < cols; i++) {
                                    double w = ElnNodeModels.parseFloatJs(ElnNodeModels.stripPercent(elnCell.get("width"))) / cols / 100d;
                                    cellwidth.add(String.valueOf(w));
                                }
                                // The new even split is stored as Strings again, so colspanNum is
                                // unchanged and a later single-column cell can still fix these
                                // columns.
                                ElnNodeModels.splice(colsWidth, curCol, cols, cellwidth);
                            }
                        }
                    }

                    //给下面的行加列占位数据
                    if (rows > 1) {
                        for (int i = 1; i < rows; i++) {
                            JSONObject nextRow = rowInd + i < elnValue.size() ? elnValue.getJSONObject(rowInd + i) : null;
                            JSONArray nextCells = nextRow == null ? null : nextRow.getJSONArray("cells");
                            if (nextCells == null || nextCells.isEmpty()) continue;
                            // Lower rows get placeholders at curCol, the position counted within
                            // this row, as in the first-row pass.
                            ElnNodeModels.splice(nextCells, curCol, 0, zeroList(cols));
                        }
                    }
                    // cols is added as read, so a cell with cols 0 does not move curCol.
                    curCol += cols;
                }

                // Checked again per row because the inner break only leaves the cell loop.
                if (colspanNum == 0) {
                    break;
                }
            }
        }
        // colsWidth 数组项去除比例（把 string 改成 number）
        double tableWidth = 0d;
        // Any String still left keeps its share of the merged width and only now joins totalWidth;
        // Number entries were counted when set, and anything else becomes 0.
        for (int i = 0; i < colsWidth.size(); i++) {
            Object colwidth = colsWidth.get(i);
            double curColWidth;
            if (colwidth instanceof String) {
                curColWidth = ElnNodeModels.parseFloatJs(colwidth);
                totalWidth = totalWidth + curColWidth;
            } else {
                curColWidth = colwidth instanceof Number ? ((Number) colwidth).doubleValue() : 0;
            }
            colsWidth.set(i, curColWidth);
        }
        //按总宽计算每列宽
        for (int i = 0; i < colsWidth.size(); i++) {
            double colwidth = colsWidth.getDoubleValue(i);
            double curColWidth;
            // totalWidth == totalWidth is false only for NaN. With a usable total each column gets
            // its share of parCellWidth, at least 10: for 500 available, ratios 0.01 and 0.99 give
            // 5, raised to 10, and 495, so tableWidth is 505. Otherwise columns split parCellWidth
            // evenly and tableWidth stays 0.
            if (totalWidth == totalWidth && totalWidth != 0) {
                curColWidth = Math.max(colwidth / totalWidth * parCellWidth, 10);
                tableWidth = tableWidth + curColWidth;
            } else {
                // totalWidth 是 NaN 或 0，平均分配
                curColWidth = Math.max(parCellWidth / colsWidth.size(), 10);
            }
            colsWidth.set(i, curColWidth);
        }
        // The minimum of 10 can push the sum past parCellWidth; rescaling shrinks columns
        // proportionally, e.g. 10 and 495 over 505 become max(9.9, 10) = 10 and about 490.1, so
        // the total can still slightly exceed the available width.
        if (tableWidth > parCellWidth) {
            for (int i = 0; i < colsWidth.size(); i++) {
                colsWidth.set(i, Math.max(parCellWidth * colsWidth.getDoubleValue(i) / tableWidth, 10));
            }
        }

        //构建表格内容
        JSONArray tableColNumList = new JSONArray();
        // Per column: how many more 'empty' cells a vertical merge still expects, and the 1-based
        // row where that merge started, used in error text; both grow on demand through intGet and
        // intSet.
        List<Integer> rowspanNumList = new ArrayList<Integer>();
        List<Integer> rowspanRowIndex = new ArrayList<Integer>();
        for (int i = 0; i < colsWidth.size(); i++) {
            rowspanNumList.add(0);
            rowspanRowIndex.add(0);
        }
        JSONArray errorList = new JSONArray();
        for (int elnRowIdx = 0; elnRowIdx < elnValue.size(); elnRowIdx++) {
            JSONObject elnRow = elnValue.getJSONObject(elnRowIdx);
            JSONObject newTableRow = ElnNodeModels.newTableRowNodeModel();
            newTableRow.getJSONObject("attrs").put("crossPageBreak", crossPageBreak);
            JSONArray elnRowCells = elnRow == null ? null : elnRow.getJSONArray("cells");
            // A row without cells still yields an empty row node but adds nothing to
            // tableColNumList, so the column-count check ignores it.
            if (elnRowCells == null || elnRowCells.isEmpty()) {
                newTable.getJSONArray("content").add(newTableRow);
                // 如果当前行没内容也要添加
                continue;
            }

            JSONArray cellWidth = new JSONArray();
            int currColsNum = 0;
            int rowCellCount = 0;
            for (int elnCellIdx = 0; elnCellIdx < elnRowCells.size(); elnCellIdx++) {
                Object elnCellObj = elnRowCells.get(elnCellIdx);
                // Rejected entries are dropped without moving currColsNum, whereas the width pass
                // counted each one as a column.
                if (!ElnNodeModels.isTruthy(elnCellObj)) continue;

                JSONObject elnCell = (JSONObject) elnCellObj;
                int cols = elnCell.getIntValue("cols");
                int rows = elnCell.getIntValue("rows");
                // rowCellCount sums declared cols, 'empty' cells included, so a row's total
                // includes columns covered from above.
                if (cols != 0) {
                    rowCellCount = rowCellCount + cols;
                }
                // Each column the cell covers, at least one, is checked against the merge state of
                // that column.
                for (int i = 0; i < (cols > 0 ? cols : 1); i++) {
                    int colsNum = currColsNum + i;
                    // isRowSpan is true when the pending count for this column is 0.
                    boolean isRowSpan = intGet(rowspanNumList, colsNum) == 0;
                    if (!isRowSpan) {
                        if ("empty".equals(elnCell.getString("type"))) {
                            // Inside a pending merge an 'empty' cell uses up one expected
                            // placeholder.
                            intSet(rowspanNumList, colsNum, intGet(rowspanNumList, colsNum) - 1);
                        } else {
                            // 合并区域内缺少 empty 占位单元格
                            JSONObject error = new JSONObject(true);
                            // A real cell inside a pending merge is reported with the merge's
                            // start row and remaining count, then restarts that column's merge
                            // state from its own rows value.
                            error.put("errorText", "第" + intGet(rowspanRowIndex, colsNum) + "行第" + (colsNum + 1) + "列缺少" + intGet(rowspanNumList, colsNum) + "个被合并的单元格(type: 'empty')");
                            errorList.add(error);
                            intSet(rowspanNumList, colsNum, rows - 1);
                            intSet(rowspanRowIndex, colsNum, rows > 1 ? elnRowIdx + 1 : 0);
                            // continue only moves on to the next covered column; the cell itself
                            // is still handled after this loop.
                            continue;
                        }
                    } else {
                        // A cell spanning rows opens a merge expecting rows - 1 'empty' cells
                        // below; e.g. rows 3 at elnRowIdx 1 stores 2 pending and start row 2.
                        if (rows > 1) {
                            // 是上下合并的开始
                            intSet(rowspanNumList, colsNum, rows - 1);
                            intSet(rowspanRowIndex, colsNum, elnRowIdx + 1);
                        } else if ("empty".equals(elnCell.getString("type"))) {
                            JSONObject error = new JSONObject(true);
                            error.put("errorText", "第" + (elnRowIdx + 1) + "行第" + (colsNum + 1) + "列为被合并的单元格(type: 'empty')，但是上方没有合并单元格");
                            errorList.add(error);
                            continue;
                        }
                    }
                }
                cellWidth.add(elnCell.get("width"));
                JSONObject elnCellStyle = elnCell.getJSONObject("style");
                // 'empty' cells and cells with a 0 span produce no cell node; only 'empty' moves
                // currColsNum, by cols or 1, so the next real cell picks up the right column
                // widths.
                if ("empty".equals(elnCell.getString("type")) || rows == 0 || cols == 0) {
                    // 记录列号，用于最后判断是否所有行列数一致，合并到上面的单元格了，本行只需列号加上跨行列数（若存在）即可
                    if ("empty".equals(elnCell.getString("type"))) {
                        currColsNum = currColsNum + (cols > 0 ? cols : 1);
                    }
                    continue;
                }

                JSONObject newTableCell = ElnNodeModels.newTableCellNodeModel();
                JSONArray colwidth = new JSONArray();
                // Takes the computed widths of the cols columns starting at currColsNum, null past
                // the last known column, and moves currColsNum past them.
                for (int i = 0; i < cols; i++) {
                    colwidth.add(currColsNum < colsWidth.size() ? colsWidth.get(currColsNum) : null);
                    // 合并单元格计算列宽并赋值
                    currColsNum++;
                }
                JSONObject cellAttrs = newTableCell.getJSONObject("attrs");
                cellAttrs.put("rowspan", rows);
                cellAttrs.put("colspan", cols);
                cellAttrs.put("colwidth", colwidth);
                cellAttrs.put("verticalAlign", (elnCellStyle != null && ElnNodeModels.isTruthy(elnCellStyle.get("verticalAlign"))) ? elnCellStyle.get("verticalAlign") : "middle");
                Object bgColor = elnCellStyle == null ? null : elnCellStyle.get("backgroundColor");
                cellAttrs.put("backgroundColor", ElnNodeModels.isTruthy(bgColor) ? bgColor : "transparent");
                JSONArray borderColor = new JSONArray();
                // Border colors are stored in top, right, bottom, left order, with "" for a
                // missing side.
                borderColor.add((elnCellStyle == null || elnCellStyle.get("borderTopColor") == null) ? "" : elnCellStyle.get("borderTopColor"));
                borderColor.add((elnCellStyle == null || elnCellStyle.get("borderRightColor") == null) ? "" : elnCellStyle.get("borderRightColor"));
                borderColor.add((elnCellStyle == null || elnCellStyle.get("borderBottomColor") == null) ? "" : elnCellStyle.get("borderBottomColor"));
                borderColor.add((elnCellStyle == null || elnCellStyle.get("borderLeftColor") == null) ? "" : elnCellStyle.get("borderLeftColor"));
                cellAttrs.put("borderColor", borderColor);
                JSONObject visionCoordinate = new JSONObject(true);
                visionCoordinate.put("rowIndex", elnRowIdx);
                // colIndex is the index within the row's cells array, which includes entries
                // spliced in during the width pass, not the column number.
                visionCoordinate.put("colIndex", elnCellIdx);
                cellAttrs.put("visionCoordinate", visionCoordinate);

                JSONObject newParagraph = ElnNodeModels.newParagraphNodeModel();
                newParagraph.getJSONObject("attrs").put("textAlign", (elnCellStyle != null && ElnNodeModels.isTruthy(elnCellStyle.get("textAlign"))) ? elnCellStyle.get("textAlign") : "left");
                // With inline runs the cell may become several paragraphs, each starting from a
                // copy of the base paragraph attrs; without them the cell's plain text fills a
                // single paragraph.
                if (elnCell.getJSONArray("inlineStr") != null && !elnCell.getJSONArray("inlineStr").isEmpty()) {
                    JSONArray inlineStr = elnCell.getJSONArray("inlineStr");
                    JSONArray paragraphs = new JSONArray();
                    JSONObject currentParagraph = ElnNodeModels.newParagraphNodeModel();
                    currentParagraph.put("attrs", ElnNodeModels.copyAttrs(newParagraph.getJSONObject("attrs")));
                    for (int textIdx = 0; textIdx < inlineStr.size(); textIdx++) {
                        JSONObject textItem = inlineStr.getJSONObject(textIdx);
                        Object styleObj = textItem.get("style");
                        JSONObject style;
                        // A string style is parsed as JSON keeping key order, an object is used
                        // directly, and anything else gives an empty style.
                        if (styleObj instanceof String) {
                            style = JSON.parseObject((String) styleObj, Feature.OrderedField);
                        } else if (styleObj instanceof JSONObject) {
                            style = (JSONObject) styleObj;
                        } else {
                            style = new JSONObject(true);
                        }
                        // Image size and paddings come only from an object style, so a style given
                        // as a string affects text formatting but not images.
                        JSONObject rawStyle = styleObj instanceof JSONObject ? (JSONObject) styleObj : null;
                        // A run whose text is exactly "\r\n" closes the current paragraph and
                        // opens a new one without adding text.
                        if ("\r\n".equals(textItem.getString("text"))) {
                            paragraphs.add(currentParagraph);
                            currentParagraph = ElnNodeModels.newParagraphNodeModel();
                            currentParagraph.put("attrs", ElnNodeModels.copyAttrs(newParagraph.getJSONObject("attrs")));
                            continue;
                        }

                        // A run with a non-empty image becomes an inline image node instead of
                        // text, and any text it carries is not used.
                        if (textItem.containsKey("image") && !"".equals(textItem.getString("image"))) {
                            JSONObject imageNode = new JSONObject(true);
                            imageNode.put("type", "image");
                            JSONObject imageAttrs = new JSONObject(true);
                            imageAttrs.put("active", false);
                            imageAttrs.put("draggable", false);
                            imageAttrs.put("id", WordEditorSupport.getUUid());
                            imageAttrs.put("isLoaded", false);
                            imageAttrs.put("latex", "");
                            imageAttrs.put("left", -1);
                            imageAttrs.put("oldId", null);
                            imageAttrs.put("pageBreakHeight", 0);
                            imageAttrs.put("pngBaeStr", "");
                            // The image path comes from ElnImageHandler with the flag true;
                            // transform is stored as a JSON string, not a nested object.
                            imageAttrs.put("src", ElnImageHandler.getElnImagePath(textItem.getString("image"), true));
                            imageAttrs.put("textAlign", "center");
                            imageAttrs.put("top", -1);
                            JSONObject transform = new JSONObject(true);
                            transform.put("x", 0);
                            transform.put("y", 0);
                            // ELN 图片样式为 px，转换为 cm
                            transform.put("width", ElnNodeModels.pxToCm(rawStyle == null ? null : rawStyle.get("width")));
                            transform.put("height", ElnNodeModels.pxToCm(rawStyle == null ? null : rawStyle.get("height")));
                            transform.put("rotation", 0);
                            transform.put("isRealSize", true);
                            imageAttrs.put("transform", JSON.toJSONString(transform, SerializerFeature.DisableCircularReferenceDetect));
                            // 图片对应属性
                            imageAttrs.put("type", "image");
                            imageNode.put("attrs", imageAttrs);

                            if (rawStyle != null && ElnNodeModels.isTruthy(rawStyle.get("top"))) {
                                // The image's style offsets become paddings of the whole cell via
                                // pt2px, so with several images the last one setting a side wins.
                                cellAttrs.put("paddingTop", PixelCalculator.pt2px(PixelCalculator.toNumber(rawStyle.get("top"))));
                            }
                            if (rawStyle != null && ElnNodeModels.isTruthy(rawStyle.get("bottom"))) {
                                cellAttrs.put("paddingBottom", PixelCalculator.pt2px(PixelCalculator.toNumber(rawStyle.get("bottom"))));
                            }
                            if (rawStyle != null && ElnNodeModels.isTruthy(rawStyle.get("right"))) {
                                cellAttrs.put("paddingRight", PixelCalculator.pt2px(PixelCalculator.toNumber(rawStyle.get("right"))));
                            }
                            if (rawStyle != null && ElnNodeModels.isTruthy(rawStyle.get("left"))) {
                                cellAttrs.put("paddingLeft", PixelCalculator.pt2px(PixelCalculator.toNumber(rawStyle.get("left"))));
                            }
                            currentParagraph.getJSONArray("content").add(imageNode);
                            continue;
                        }

                        JSONObject textAttrs = new JSONObject(true);
                        // The run's color overrides the cell's; bold and italic apply when either
                        // the run or the cell sets them.
                        textAttrs.put("fontColor", ElnNodeModels.isTruthy(style.get("fontColor")) ? style.get("fontColor") : (elnCellStyle == null ? null : elnCellStyle.get("fontColor")));
                        boolean bold = ElnNodeModels.isTruthy(style.get("bold")) || (elnCellStyle != null && ElnNodeModels.isTruthy(elnCellStyle.get("bold")));
                        textAttrs.put("fontWeight", bold ? 700 : 400);
                        boolean italic = ElnNodeModels.isTruthy(style.get("italic")) || (elnCellStyle != null && ElnNodeModels.isTruthy(elnCellStyle.get("italic")));
                        textAttrs.put("fontStyle", italic ? "italic" : null);
                        // When both sup and sub are set, sup wins.
                        textAttrs.put("script", ElnNodeModels.isTruthy(style.get("sup")) ? "super" : (ElnNodeModels.isTruthy(style.get("sub")) ? "sub" : null));
                        Object textContent = ElnNodeModels.textOrSpace(textItem.get("text"));
                        JSONObject newText = ElnNodeModels.creatTextNode(textContent, textAttrs);
                        currentParagraph.getJSONArray("content").add(newText);
                    }
                    // The last open paragraph is always added, so a cell with runs yields at least
                    // one paragraph, possibly empty after a trailing "\r\n".
                    paragraphs.add(currentParagraph);
                    for (int pIdx = 0; pIdx < paragraphs.size(); pIdx++) {
                        newTableCell.getJSONArray("content").add(paragraphs.get(pIdx));
                    }
                } else {
                    // Plain-text cells take color, bold and italic from the cell style only, and
                    // no script is set.
                    Object textContent = ElnNodeModels.textOrSpace(elnCell.get("text"));
                    JSONObject textAttrs = new JSONObject(true);
                    textAttrs.put("fontColor", elnCellStyle == null ? null : elnCellStyle.get("fontColor"));
                    textAttrs.put("fontWeight", (elnCellStyle != null && ElnNodeModels.isTruthy(elnCellStyle.get("bold"))) ? 700 : 400);
                    textAttrs.put("fontStyle", (elnCellStyle != null && ElnNodeModels.isTruthy(elnCellStyle.get("italic"))) ? "italic" : null);
                    JSONObject newText = ElnNodeModels.creatTextNode(textContent, textAttrs);
                    newParagraph.getJSONArray("content").add(newText);
                    newTableCell.getJSONArray("content").add(newParagraph);
                }
                newTableRow.getJSONArray("content").add(newTableCell);
            }
            tableColNumList.add(rowCellCount);
            newTable.getJSONArray("content").add(newTableRow);
        }
        // 检查是否所有行的列数都是一样的
        boolean allSame = true;
        // Every row is compared with the first recorded count; an empty list counts as consistent.
        int firstColNum = tableColNumList.isEmpty() ? 0 : tableColNumList.getIntValue(0);
        for (int i = 0; i < tableColNumList.size(); i++) {
            if (tableColNumList.getIntValue(i) != firstColNum) {
                allSame = false;
                break;
            }
        }
        // The mismatch error carries each row's count as errorData.
        if (!allSame) {
            JSONObject error = new JSONObject(true);
            error.put("errorText", "各行的列数不一致，每行的列数：");
            error.put("errorData", tableColNumList);
            errorList.add(error);
        }

        // A count still above 0 after the last row means a merge ran past the 'empty' cells
        // supplied, reported with its start row.
        for (int index = 0; index < rowspanNumList.size(); index++) {
            int item = rowspanNumList.get(index);
            if (item > 0) {
                // 合并区域未被 empty 占位单元格补齐
                JSONObject error = new JSONObject(true);
                error.put("errorText", "第" + rowspanRowIndex.get(index) + "行第" + (index + 1) + "列缺少" + item + "个被合并的单元格(type: 'empty')");
                errorList.add(error);
            }
        }

        JSONObject colInfo = new JSONObject(true);
        // colInfo covers the computed columns only, even if some rows address more.
        colInfo.put("cols", colsWidth.size());
        JSONArray colWidth = new JSONArray();
        for (int i = 0; i < colsWidth.size(); i++) {
            // colsWidth 为 px，colInfo.colWidth 为 cm
            colWidth.add(PixelCalculator.px2cm(colsWidth.getDoubleValue(i)));
        }
        colInfo.put("colWidth", colWidth);
        newTable.getJSONObject("attrs").put("colInfo", colInfo);
        JSONObject rowInfo = new JSONObject(true);
        // rows counts every input row, including rows without cells.
        rowInfo.put("rows", rowsNum);
        rowInfo.put("rowHeight", rowheight);
        newTable.getJSONObject("attrs").put("rowInfo", rowInfo);

        if (!errorList.isEmpty()) {
            LOGGER.error("[handleFirstReport] 数据名称路径：{}，表格数据错误（{}条）", path, errorList.size());
            for (int idx = 0; idx < errorList.size(); idx++) {
                JSONObject err = errorList.getJSONObject(idx);
                Object errorData = err.get("errorData");
                LOGGER.error("{}. {} {}", idx + 1, err.getString("errorText"), errorData == null ? "" : errorData);
            }
            LOGGER.error("原始数据 {}", data);
            // In dev mode the error paragraphs take the table's place so the problems show in the
            // document; otherwise the caller gets null and the details are only in the log.
            if (ElnNodeModels.isDevMode) {
                JSONArray errorParagraphList = new JSONArray();
                errorParagraphList.add(ElnTransform.createErrorParagraph("[handleFirstReport] 数据名称路径：" + path + "，表格数据错误（" + errorList.size() + "条）"));
                for (int idx = 0; idx < errorList.size(); idx++) {
                    JSONObject err = errorList.getJSONObject(idx);
                    Object errorData = err.get("errorData");
                    String errorDataStr = errorData == null ? "" : JSON.toJSONString(errorData, SerializerFeature.DisableCircularReferenceDetect);
                    errorParagraphList.add(ElnTransform.createErrorParagraph(err.getString("errorText") + errorDataStr));
                }
                return errorParagraphList;
            }
            return null;
        }
        // On success the table goes through ElnCoordinateUtils.updateVisionCoordinate and that
        // result is returned.
        return ElnCoordinateUtils.updateVisionCoordinate(newTable);
    }
}
