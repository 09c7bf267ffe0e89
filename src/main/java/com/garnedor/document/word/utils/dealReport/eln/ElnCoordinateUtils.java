/*
 * Places the cells of a table node onto a visual grid, where merged cells given by attrs.rowspan
 * and attrs.colspan push later cells to the right. getCellCoordinate replays the layout row by row
 * until it reaches the cell whose attrs.id matches. It tracks taken positions in a list of boolean
 * arrays, one per row, which isOccupied reads and markOccupied grows. updateVisionCoordinate calls
 * getCellCoordinate for every cell and stores each result under attrs.visionCoordinate, rebuilding
 * the grid from scratch for each cell.
 */
package com.garnedor.document.word.utils.dealReport.eln;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * ELN 编辑态：按 rowspan/colspan 合并规则计算单元格矩阵坐标。
 */
final class ElnCoordinateUtils {

    private ElnCoordinateUtils() { }

    static boolean isOccupied(List<boolean[]> occupied, int row, int col) {
        // Rows outside the table and columns past the end of a row's array read as free.
        if (row < 0 || row >= occupied.size()) {
            return false;
        }
        boolean[] rowArr = occupied.get(row);
        return col < rowArr.length && rowArr[col];
    }

    static void markOccupied(List<boolean[]> occupied, int row, int col) {
        // Marks below the last row, such as those from a rowspan reaching past the table, are
        // dropped. A column past the end grows that row's array to col + 1, and the grown array
        // replaces the old one through set.
        if (row < 0 || row >= occupied.size()) {
            return;
        }
        boolean[] rowArr = occupied.get(row);
        if (col >= rowArr.length) {
            boolean[] grown = new boolean[col + 1];
            System.arraycopy(rowArr, 0, grown, 0, rowArr.length);
            occupied.set(row, grown);
            rowArr = grown;
        }
        rowArr[col] = true;
    }

    /**
     * 计算单个 cell 在表格视觉网格中的真实行列索引。
     */
    public static JSONObject getCellCoordinate(JSONObject table, JSONObject cellItem) {
        Integer rowIndex = null;
        Integer colIndex = null;

        JSONArray rows = table.getJSONArray("content");
        List<boolean[]> occupied = new ArrayList<>();
        int rowCount = rows.size();
        // Each row's array starts at the first row's cell count and grows later as needed.
        int initColCount = rows.isEmpty() ? 0 : rows.getJSONObject(0).getJSONArray("content").size();
        for (int i = 0; i < rowCount; i++) {
            occupied.add(new boolean[initColCount]);
        }

        String targetId = cellItem.getJSONObject("attrs") == null
                ? null : cellItem.getJSONObject("attrs").getString("id");

        for (int i = 0; i < rowCount; i++) {
            JSONArray cells = rows.getJSONObject(i) == null
                    ? null : rows.getJSONObject(i).getJSONArray("content");
            boolean findCell = false;
            if (cells == null) {
                cells = new JSONArray();
            }
            for (int j = 0; j < cells.size(); j++) {
                JSONObject cell = cells.getJSONObject(j);
                int visualRow = i;
                int visualCol = j;
                // Moves right past columns already taken by merged cells. For example, row 0 holds
                // A with rowspan 2 and then B, and row 1 holds C. A marks (0,0) and (1,0), and B
                // lands at (0,1). C, at index 0 in row 1, moves to column 1, so its result is
                // rowIndex 1, colIndex 1.
                while (isOccupied(occupied, visualRow, visualCol)) {
                    visualCol++;
                }
                String cellId = cell == null ? null
                        : (cell.getJSONObject("attrs") == null ? null
                                : cell.getJSONObject("attrs").getString("id"));
                // A target without an id never matches any cell, so both indexes stay null in the
                // result.
                if (targetId != null && targetId.equals(cellId)) {
                    rowIndex = visualRow;
                    colIndex = visualCol;
                    findCell = true;
                    break;
                }
                JSONObject cellAttrs = cell == null ? null : cell.getJSONObject("attrs");
                // Missing attrs or a missing span key counts as a span of 1.
                int rowspan = cellAttrs == null || cellAttrs.get("rowspan") == null
                        ? 1 : cellAttrs.getIntValue("rowspan");
                int colspan = cellAttrs == null || cellAttrs.get("colspan") == null
                        ? 1 : cellAttrs.getIntValue("colspan");
                for (int r = 0; r < rowspan; r++) {
                    for (int c = 0; c < colspan; c++) {
                        markOccupied(occupied, visualRow + r, visualCol + c);
                    }
                }
            }
            if (findCell) {
                break;
            }
        }

        // The ordered object puts rowIndex before colIndex, and both are null when the cell was
        // not found.
        JSONObject coordinate = new JSONObject(true);
        coordinate.put("rowIndex", rowIndex);
        coordinate.put("colIndex", colIndex);
        return coordinate;
    }

    /**
     * 遍历表格，为每个 cell 设置 attrs.visionCoordinate。
     */
    public static JSONObject updateVisionCoordinate(JSONObject table) {
        JSONArray content = table.getJSONArray("content");
        if (content == null) {
            return table;
        }
        for (int i = 0; i < content.size(); i++) {
            JSONObject rowItem = content.getJSONObject(i);
            JSONArray rowContent = rowItem == null ? null : rowItem.getJSONArray("content");
            if (rowContent == null) {
                continue;
            }
            for (int j = 0; j < rowContent.size(); j++) {
                JSONObject cellItem = rowContent.getJSONObject(j);
                if (cellItem == null) {
                    continue;
                }
                // Each call rescans the table from the first row, so the work grows with the
                // square of the cell count. The table is changed in place and then returned.
                JSONObject coordinate = getCellCoordinate(table, cellItem);
                cellItem.getJSONObject("attrs").put("visionCoordinate", coordinate);
            }
        }
        return table;
    }
}
