/*
 * Computes grid positions for cells of table nodes, where a table's content holds rows and each
 * row's content holds cells with rowspan and colspan in attrs. getCellCoordinate and
 * dealVisionCoordinate share one method: size the grid from the widest row or the declared
 * colInfo.cols, then walk cells in order, moving each right to the first free column and marking
 * its rowspan by colspan block as taken. calculateTableCoordinates does the same over a bare row
 * array with a growable map in place of a fixed matrix. The other helpers extend rowspans when a
 * repeated row is expanded, convert a maximum table width to pixels, and pick a column number for
 * a cell.
 */
package com.garnedor.document.word.utils.dealReport;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 表格 / 表格行 / 单元格坐标计算相关的工具方法。
 *
 * <p>输出语义（视觉格点）：每个单元格的 {@code (rowIndex, colIndex)} 是其所在表格中
 * 占用网格的位置。合并单元格按 rowspan/colspan 连续占位。</p>
 */
final class TableCoordinateUtils {

    private TableCoordinateUtils() {}

    private static final Logger LOGGER = LoggerFactory.getLogger(TableCoordinateUtils.class);

    // =====================================================================
    // 单元格视觉坐标计算
    // =====================================================================

    /** 获得单元格视觉坐标 */
    static JSONObject getCellCoordinate(JSONObject table, JSONObject cellItem) {
        // Finds the position of the cell whose attrs.id equals cellItem's attrs.id and returns it
        // as an ordered object with rowIndex and colIndex; both stay null when cellItem has no id
        // or no cell matches. The matrix is filled only up to the match, which is enough because a
        // cell's position depends only on the cells before it.
        Integer rowIndex = null;
        Integer colIndex = null;

        JSONArray rows = table.getJSONArray("content");
        int rowCount = rows == null ? 0 : rows.size();

        /* —— 1. 视觉列数 = Max(各行 colspan 之和) —— */
        int colCount = 0;
        // Grid width is the widest row's colspan sum, counting a missing or zero colspan as 1;
        // e.g. a row with colspans 2 and 1 gives 3, and a declared colInfo.cols of 4 then raises
        // it to 4.
        for (int i = 0; i < rowCount; i++) {
            JSONObject rowNode = rows.getJSONObject(i);
            JSONArray rowContent = rowNode == null ? null : rowNode.getJSONArray("content");
            int rowCols = 0;
            for (int j = 0; rowContent != null && j < rowContent.size(); j++) {
                JSONObject cellNode = rowContent.getJSONObject(j);
                Integer cs = ReportJsonUtils.attrsOf(cellNode).getInteger("colspan");
                rowCols += (cs == null || cs == 0) ? 1 : cs;
            }
            if (rowCols > colCount) colCount = rowCols;
        }
        JSONObject tableAttrs = table == null ? null : table.getJSONObject("attrs");
        JSONObject colInfo = tableAttrs == null ? null : tableAttrs.getJSONObject("colInfo");
        int declaredCols = colInfo != null ? colInfo.getIntValue("cols") : 0;
        if (declaredCols > colCount) colCount = declaredCols;
        if (colCount == 0) {
            colCount = rowCount > 0 && rows.getJSONObject(0).getJSONArray("content") != null
                    ? rows.getJSONObject(0).getJSONArray("content").size() : 0;
        }

        // Both dimensions are at least 1 so the matrix can be allocated for an empty table; spans
        // reaching past the last row or column are clipped by the marking loops.
        boolean[][] occupied = new boolean[Math.max(rowCount, 1)][Math.max(colCount, 1)];

        /* —— 2. 顺序遍历填充占用矩阵 —— */
        for (int i = 0; i < rowCount; i++) {
            JSONArray cells = rows.getJSONObject(i).getJSONArray("content");
            boolean findCell = false;
            int cellCount = cells == null ? 0 : cells.size();
            for (int j = 0; j < cellCount; j++) {
                JSONObject cell = cells.getJSONObject(j);
                // Probing starts at the cell's own index in its row, not at column 0, and steps
                // right past columns taken by rowspans from above; e.g. if the cell at (0,0) has
                // rowspan 2, the first cell of row 1 finds column 0 taken and lands at 1. The
                // probe stops at colCount, so a cell with no free slot gets colCount as its
                // column.
                int visualRow = i;
                int visualCol = j;
                while (visualCol < colCount && occupied[visualRow][visualCol]) {
                    visualCol++;
                }
                String targetId = ReportJsonUtils.attrsOf(cellItem) == null ? null
                        : ReportJsonUtils.attrsOf(cellItem).getString("id");
                String cellId = ReportJsonUtils.attrsOf(cell) == null ? null
                        : ReportJsonUtils.attrsOf(cell).getString("id");
                if (targetId != null && targetId.equals(cellId)) {
                    rowIndex = visualRow;
                    colIndex = visualCol;
                    findCell = true;
                    break;
                }
                JSONObject cellAttrs = ReportJsonUtils.attrsOf(cell);
                int rowspan = cellAttrs != null && cellAttrs.getIntValue("rowspan") != 0
                        ? cellAttrs.getIntValue("rowspan") : 1;
                int colspan = cellAttrs != null && cellAttrs.getIntValue("colspan") != 0
                        ? cellAttrs.getIntValue("colspan") : 1;
                for (int r = 0; r < rowspan && visualRow + r < rowCount; r++) {
                    for (int c = 0; c < colspan && visualCol + c < colCount; c++) {
                        occupied[visualRow + r][visualCol + c] = true;
                    }
                }
            }
            if (findCell) break;
        }

        JSONObject result = new JSONObject(true);
        result.put("rowIndex", rowIndex);
        result.put("colIndex", colIndex);
        return result;
    }

    // =====================================================================
    // 表格视觉坐标计算 (dealVisionCoordinate)
    // =====================================================================

    /**
     * 计算表格中所有单元格的视觉坐标（{@code attrs.visionCoordinate}）。
     * <p>原理：维护一个二维占用标记表 {@code occupiedPositions[r][c]}，
     * 顺序遍历行和列，遇到未占用位置即确定为视觉坐标。合并单元格按 rowspan/colspan 标记占用区域。
     */
    static JSONObject dealVisionCoordinate(JSONObject table) {
        // Writes attrs.visionCoordinate on each cell that has attrs and returns the same table
        // object; a null table or one without content is returned untouched. Cells without attrs
        // get no coordinate but still take one grid slot.
        JSONArray rows = table == null ? null : table.getJSONArray("content");
        if (rows == null) {
            return table;
        }
        int rowCount = rows.size();
        int colCount = 0;

        // 1. 计算逻辑列数 = Max(各行 colspan 之和)
        for (int i = 0; i < rowCount; i++) {
            JSONObject rowNode = rows.getJSONObject(i);
            JSONArray rowContent = rowNode == null ? null : rowNode.getJSONArray("content");
            int rowCols = 0;
            for (int j = 0; rowContent != null && j < rowContent.size(); j++) {
                JSONObject cellNode = rowContent.getJSONObject(j);
                Integer cs = ReportJsonUtils.attrsOf(cellNode).getInteger("colspan");
                rowCols += (cs == null || cs == 0) ? 1 : cs;
            }
            if (rowCols > colCount) colCount = rowCols;
        }
        JSONObject tableAttrs = table == null ? null : table.getJSONObject("attrs");
        JSONObject colInfo = tableAttrs == null ? null : tableAttrs.getJSONObject("colInfo");
        int declaredCols = colInfo != null ? colInfo.getIntValue("cols") : 0;
        if (declaredCols > colCount) colCount = declaredCols;
        if (colCount == 0) {
            colCount = rowCount > 0 && rows.getJSONObject(0).getJSONArray("content") != null
                    ? rows.getJSONObject(0).getJSONArray("content").size() : 0;
        }

        boolean[][] occupiedPositions = new boolean[Math.max(rowCount, 1)][Math.max(colCount, 1)];

        // 2. 顺序遍历计算视觉坐标并标记占用
        for (int i = 0; i < rowCount; i++) {
            JSONObject rowNode = rows.getJSONObject(i);
            JSONArray cells = rowNode == null ? null : rowNode.getJSONArray("content");
            for (int j = 0; cells != null && j < cells.size(); j++) {
                JSONObject cell = cells.getJSONObject(j);

                int visualRowIndex = i;
                int visualColIndex = j;
                // 往前探测空位（跳过已被占用的格子）
                while (visualColIndex < colCount && occupiedPositions[visualRowIndex][visualColIndex]) {
                    visualColIndex++;
                }

                JSONObject attrs = ReportJsonUtils.attrsOf(cell);
                if (attrs != null) {
                    JSONObject coordinate = new JSONObject(true);
                    coordinate.put("rowIndex", visualRowIndex);
                    coordinate.put("colIndex", visualColIndex);
                    // A new coordinate object replaces any earlier visionCoordinate, so calling
                    // this again after rows change recomputes every position.
                    attrs.put("visionCoordinate", coordinate);
                }

                int rowspan = attrs != null && attrs.getIntValue("rowspan") != 0
                        ? attrs.getIntValue("rowspan") : 1;
                int colspan = attrs != null && attrs.getIntValue("colspan") != 0
                        ? attrs.getIntValue("colspan") : 1;

                // 标记占用区域
                for (int r = 0; r < rowspan && visualRowIndex + r < rowCount; r++) {
                    for (int c = 0; c < colspan && visualColIndex + c < colCount; c++) {
                        occupiedPositions[visualRowIndex + r][visualColIndex + c] = true;
                    }
                }
            }
        }
        return table;
    }

    // =====================================================================
    // dealCellRowspan
    // =====================================================================
    /**
     * 处理重复区域，出现rowspan步长大于重复步长
     */
    static void dealCellRowspan(JSONObject curRow, JSONObject resTable, JSONArray newRows, int dataLength) {
        // 当前行列数少于表格总列数时，向上查找 rowspan > 1 的单元格并按数据条数扩展其 rowspan
        JSONArray curContent = curRow.getJSONArray("content");
        // Compares curRow's column total, counting zero colspan as 1, with resTable's
        // colInfo.cols; the shortfall is the width covered in that row by rowspan cells from
        // earlier rows. Walking upward, each cell with rowspan above 1 grows by dataLength - 1 so
        // it spans all copies of the repeated row; e.g. 5 table columns and a row total of 3 give
        // a shortfall of 2, and a cell above with rowspan 3, colspan 2 and dataLength 4 becomes
        // rowspan 6, bringing the shortfall to 0.
        int colCount = 0;
        if (curContent != null) {
            for (int i = 0; i < curContent.size(); i++) {
                JSONObject c = curContent.getJSONObject(i);
                colCount += ReportJsonUtils.attrsOf(c).getIntValue("colspan") == 0
                        ? 1 : ReportJsonUtils.attrsOf(c).getIntValue("colspan");
            }
        }
        JSONObject resAttrs = ReportJsonUtils.attrsOf(resTable);
        int tableCols = resAttrs != null && resAttrs.getJSONObject("colInfo") != null
                ? resAttrs.getJSONObject("colInfo").getIntValue("cols") : 0;
        if (colCount < tableCols) {
            int mergeCellNum = tableCols - colCount;
            JSONArray resContent = resTable.getJSONArray("content");
            int curRowInd = -1;
            // curRow's position is found by attrs.id; when no row matches, curRowInd stays -1 and
            // the upward walk does not run.
            for (int i = 0; i < resContent.size(); i++) {
                JSONObject row = resContent.getJSONObject(i);
                String rowId = ReportJsonUtils.attrsOf(row) == null ? null
                        : ReportJsonUtils.attrsOf(row).getString("id");
                String curId = ReportJsonUtils.attrsOf(curRow) == null ? null
                        : ReportJsonUtils.attrsOf(curRow).getString("id");
                if (rowId != null && rowId.equals(curId)) {
                    curRowInd = i;
                    break;
                }
            }
            // Rows already generated in newRows are read first, from the last one backward, one
            // per step; once newRows is used up, later steps read resTable's own row at rowInd.
            // Either way the walk takes at most curRowInd steps.
            int newRowsLength = newRows == null ? 0 : newRows.size();
            for (int rowInd = curRowInd - 1; rowInd >= 0; rowInd--) {
                JSONObject row = newRowsLength == 0
                        ? resContent.getJSONObject(rowInd)
                        : newRows.getJSONObject(--newRowsLength);
                JSONArray rowContent = row.getJSONArray("content");
                if (rowContent != null) {
                    for (int c = 0; c < rowContent.size(); c++) {
                        JSONObject cellItem = rowContent.getJSONObject(c);
                        JSONObject cellAttrs = ReportJsonUtils.attrsOf(cellItem);
                        // Every qualifying cell in a row is extended while the shortfall is still
                        // positive; the check after the row ends the walk once it is covered.
                        if (mergeCellNum > 0 && cellAttrs.getIntValue("rowspan") > 1) {
                            cellAttrs.put("rowspan", cellAttrs.getIntValue("rowspan") + dataLength - 1);
                            mergeCellNum -= cellAttrs.getIntValue("colspan") == 0 ? 1 : cellAttrs.getIntValue("colspan");
                        }
                    }
                }
                if (mergeCellNum <= 0) {
                    return;
                }
            }
        }
    }

    // =====================================================================
    // dealRepeatTableVisionCoordinate
    // =====================================================================
    static void dealRepeatTableVisionCoordinate(JSONObject repeatAreaNode) {
        // Recomputes visionCoordinate only for direct children of repeatAreaNode whose type is
        // table; tables deeper in the tree are not visited.
        JSONArray content = repeatAreaNode == null ? null : repeatAreaNode.getJSONArray("content");
        if (content == null) {
            return;
        }
        for (int i = 0; i < content.size(); i++) {
            JSONObject node = content.getJSONObject(i);
            if (node != null && "table".equals(node.getString("type"))) {
                dealVisionCoordinate(node);
            }
        }
    }

    /**
     * 处理表格最大宽度
     */
    static double handleTableMaxWidth2px(JSONObject tableMaxWidth, double containerWidth) {
        // Turns a width setting of value plus unitLabel into pixels. With no value the full
        // container width is used, with containerWidth read as centimetres through cm2px, and a
        // percentage label scales it, e.g. value 50 gives half of cm2px(containerWidth).
        // Centimetre labels convert the value with cm2px, the 磅 or lb labels use pt2px, and any
        // other label yields 0.
        boolean noValue = tableMaxWidth == null || tableMaxWidth.get("value") == null;
        String unitLabel = tableMaxWidth == null ? null : tableMaxWidth.getString("unitLabel");
        if (noValue
                || "百分比".equals(unitLabel)
                || "%".equals(unitLabel)) {
            double pageWidth = PixelCalculator.cm2px(containerWidth);
            return !noValue
                    ? pageWidth * tableMaxWidth.getDoubleValue("value") / 100
                    : pageWidth;
        }
        if ("厘米".equals(unitLabel) || "cm".equals(unitLabel)) {
            return PixelCalculator.cm2px(tableMaxWidth.getDoubleValue("value"));
        }
        if ("磅".equals(unitLabel) || "lb".equals(unitLabel)) {
            return PixelCalculator.pt2px(tableMaxWidth.getDoubleValue("value"));
        }
        return 0;
    }

    // =====================================================================
    // 单元格列索引回退解析
    // =====================================================================
    /**
     * 读取单元格稳定列号：优先 attrs.col，其次 visionCoordinate.colIndex，最后回退为 cellIndex
     */
    static int getStableColIndex(JSONObject cell, int cellIndex) {
        // Preference is attrs.col, then visionCoordinate.colIndex, then the cell's index in its
        // row; a stored coordinate without colIndex reads as 0 through getIntValue.
        JSONObject attrs = ReportJsonUtils.attrsOf(cell);
        Integer col = attrs == null ? null : attrs.getInteger("col");
        if (col != null) {
            return col;
        }
        if (cellIndex == 0 && (attrs == null || attrs.getJSONObject("visionCoordinate") == null)) {
            return 0;
        }
        JSONObject visionCoordinate = attrs == null ? null : attrs.getJSONObject("visionCoordinate");
        return visionCoordinate == null ? cellIndex : visionCoordinate.getIntValue("colIndex");
    }

    // =====================================================================
    // calculateTableCoordinates（视觉坐标占用矩阵计算）
    // =====================================================================

    /**
     * 计算表格单元格的视觉坐标（视觉占用矩阵算法）
     * @param data tableRow JSON 节点数组，计算完后原地增加 attrs.visionCoordinate
     * @return 同一入参数组
     */
    static JSONArray calculateTableCoordinates(JSONArray data) {
        // grid maps a row number to the set of columns already taken in it; as a map it needs no
        // bounds for rowspans reaching past the last row. Rows whose type is not tableRow are
        // skipped but keep their index, so rowIndex always equals the position in data.
        Map<Integer, Set<Integer>> grid = new HashMap<>();
        for (int rowIndex = 0; rowIndex < data.size(); rowIndex++) {
            JSONObject row = data.getJSONObject(rowIndex);
            if (row == null || !"tableRow".equals(row.getString("type"))) continue;
            int colPointer = 0;
            JSONArray cells = row.getJSONArray("content") == null
                    ? new JSONArray() : row.getJSONArray("content");
            for (int ci = 0; ci < cells.size(); ci++) {
                JSONObject cell = cells.getJSONObject(ci);
                // Only a present value is read; a colspan present as 0 makes the availability
                // check inspect no columns and mark none, and a rowspan of 0 marks no row.
                int rs = ReportJsonUtils.attrsOf(cell).get("rowspan") != null
                        ? ReportJsonUtils.attrsOf(cell).getIntValue("rowspan") : 1;
                int cs = ReportJsonUtils.attrsOf(cell).get("colspan") != null
                        ? ReportJsonUtils.attrsOf(cell).getIntValue("colspan") : 1;
                // 跳过当前行已被占用的列
                int j = colPointer;
                // The search moves right one column at a time until all cs columns from j are
                // free; it starts at colPointer, just right of the previous cell. E.g. with column
                // 0 of row 1 taken by a rowspan from row 0, a colspan-2 cell starting at 0 is
                // placed at 1, covering 1 and 2.
                while (true) {
                    boolean available = true;
                    for (int k = 0; k < cs; k++) {
                        Set<Integer> currentRow = grid.get(rowIndex);
                        if (currentRow != null && currentRow.contains(j + k)) {
                            available = false;
                            break;
                        }
                    }
                    if (available) break;
                    j++;
                }
                JSONObject visionCoordinate = new JSONObject(true);
                visionCoordinate.put("rowIndex", rowIndex);
                visionCoordinate.put("colIndex", j);
                ReportJsonUtils.attrsOf(cell).put("visionCoordinate", visionCoordinate);

                // 标记占用矩阵中 rowspan × colspan 区域
                for (int rr = rowIndex; rr < rowIndex + rs; rr++) {
                    Set<Integer> gridRow = grid.get(rr);
                    if (gridRow == null) {
                        gridRow = new HashSet<>();
                        grid.put(rr, gridRow);
                    }
                    for (int cc = j; cc < j + cs; cc++) {
                        gridRow.add(cc);
                    }
                }
                colPointer = j + cs;
            }
        }
        return data;
    }
}
