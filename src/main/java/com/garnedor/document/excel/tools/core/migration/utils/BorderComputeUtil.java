/*
 * Converts a sheet's list of border definitions into a map keyed "row_col" that holds, for each
 * touched cell inside a data window, the left, right, top and bottom border style to draw.
 * getBorderInfoComputeRange walks the definitions in list order and hands each one to a range
 * handler or a single-cell handler, all writing into one shared map, so later definitions
 * overwrite or clear sides set by earlier ones. Range definitions are clipped to the window and
 * dispatched by border type to a routine that, except for border-none, skips hidden rows and uses
 * merged-cell extents so sides only land on the outline of a merge. Neighbouring entries are kept
 * consistent by copying or clearing the facing side of the adjacent cell, but only when that
 * neighbour already has an entry.
 */
package com.garnedor.document.excel.tools.core.migration.utils;

import com.garnedor.document.excel.tools.core.common.utils.excel.model.border.BorderInfo;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.border.BorderInfoRange;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.border.BorderInfoStyle;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.border.BorderInfoValue;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.cell.CellData;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.cell.CellDataMc;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.sheet.SheetConfig;
import com.garnedor.document.excel.tools.core.migration.model.MiddleCellBorder;
import com.garnedor.hussar.platform.core.utils.HussarUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 此工具将从exceljs类型的border转换为内存数据类型的border
 */
public class BorderComputeUtil {

    /**
     * @param dataset_row_st  表头起始行
     * @param dataset_row_ed  数据结束行
     * @param dataset_col_st  表头起始列
     * @param dataset_col_ed  表头结束列
     * @param borderInfo      {@link BorderInfo}
     * @param data        表头信息 ，需要合并单元格信息
     * @param cfg             行隐藏及合并单元格信息
     * @return r_c: {@link MiddleCellBorder}
     */
    public static Map<String, MiddleCellBorder> getBorderInfoComputeRange(Integer dataset_row_st, Integer dataset_row_ed, Integer dataset_col_st, Integer dataset_col_ed, List<BorderInfo> borderInfo,
                                                                         List<List<CellData>> data, SheetConfig cfg) {

        // 构建 r_c :{@link MiddleCellBorder} 结构
        Map<String, MiddleCellBorder> borderInfoCompute = new HashMap<>();

        // With no cell data the result is an empty map, returned before any border definition is
        // looked at.
        if (HussarUtils.isEmpty(data)) {
            return borderInfoCompute;
        }
        // Definitions are applied in list order against the one shared map, so a later definition
        // can overwrite or remove sides set by an earlier one; rangeType values other than "range"
        // and "cell" contribute nothing.
        for (BorderInfo borderItem : borderInfo) {
            String rangeType = borderItem.getRangeType();
            if ("range".equals(rangeType)) {
                handleRangeTypeBorder(borderItem, cfg, data, dataset_row_st, dataset_row_ed,
                        dataset_col_st, dataset_col_ed, borderInfoCompute);
            } else if ("cell".equals(rangeType)) {
                handleCellTypeBorder(borderItem, cfg, data, dataset_row_st, dataset_row_ed,
                        dataset_col_st, dataset_col_ed, borderInfoCompute);
            }
        }
        // Keys are "row_col", e.g. "4_2" for row 4, column 2; only cells touched by some
        // definition appear, and border-none or an empty cell value can remove them again.
        return borderInfoCompute;

    }

    /**
     * 处理rangeType为range的边框
     */
    private static void handleRangeTypeBorder(BorderInfo borderItem, SheetConfig cfg,
                                              List<List<CellData>> data, int rowSt, int rowEd, int colSt, int colEd,
                                              Map<String, MiddleCellBorder> result) {
        String borderType = borderItem.getBorderType();
        String color = borderItem.getColor();
        // The colour and style are read once per definition and reused for every range it lists.
        Integer style = Integer.valueOf(borderItem.getStyle());
        List<BorderInfoRange> rangeList = borderItem.getRange();

        // A range definition with no ranges contributes nothing.
        if (HussarUtils.isEmpty(rangeList)) {
            return;
        }
        for (BorderInfoRange range : rangeList) {
            List<Integer> rowRange = range.getRow();
            List<Integer> colRange = range.getColumn();
            // Each range holds inclusive [start, end] pairs for rows and columns and is clipped to
            // the window, e.g. rows [2, 10] against a window of 5..8 become 5..8, and columns [0,
            // 3] against 1..6 become 1..3.
            int bd_r1 = Math.max(rowRange.get(0), rowSt);
            int bd_r2 = Math.min(rowRange.get(1), rowEd);
            int bd_c1 = Math.max(colRange.get(0), colSt);
            int bd_c2 = Math.min(colRange.get(1), colEd);

            // Both the row and the column overlap are checked here; a range wholly outside the
            // window is skipped.
            if (bd_r1 > bd_r2 || bd_c1 > bd_c2) {
                //尝试兼容行数或列数 多于数据集中的行数或列数
                continue;
            }
            // Missing hidden-row or merge maps become empty maps so the handlers can query them
            // without null checks; hidden rows are keyed by the row number as text, merges by the
            // "row_col" of their top-left cell.
            Map<String, Integer> rowhidden = cfg.getRowhidden() == null ? Collections.emptyMap() : cfg.getRowhidden();
            Map<String, CellDataMc> mergeMap = cfg.getMerge() == null ? Collections.emptyMap() : cfg.getMerge();

            // Each handler works on the clipped bounds, so a range cut by the window draws its
            // edge at the window boundary: left uses the first clipped column, right the last, top
            // the first clipped row and bottom the last.
            switch (borderType) {
                case "border-left":
                    handleBorderLeft(bd_r1, bd_r2, bd_c1, rowhidden, mergeMap, color, style, result);
                    break;
                case "border-right":
                    handleBorderRight(bd_r1, bd_r2, bd_c2, rowhidden, mergeMap, color, style, result);
                    break;
                case "border-top":
                    handleBorderTop(bd_r1, bd_c1, bd_c2, rowhidden, mergeMap, color, style, result);
                    break;
                case "border-bottom":
                    handleBorderBottom(bd_r2, bd_c1, bd_c2, rowhidden, mergeMap, color, style, result);
                    break;
                case "border-all":
                    handleBorderAll(bd_r1, bd_r2, bd_c1, bd_c2, rowhidden, mergeMap, color, style, data, result);
                    break;
                case "border-outside":
                    // border-outside reads merge markers straight from the cell data instead of
                    // the merge map, so it receives no merge map.
                    handleBorderOutside(bd_r1, bd_r2, bd_c1, bd_c2, rowhidden, color, style, data, result);
                    break;
                case "border-inside":
                    handleBorderInside(bd_r1, bd_r2, bd_c1, bd_c2, rowhidden, mergeMap, color, style, data, result);
                    break;
                case "border-horizontal":
                    handleBorderHorizontal(bd_r1, bd_r2, bd_c1, bd_c2, rowhidden, mergeMap, color, style, data, result);
                    break;
                case "border-vertical":
                    handleBorderVertical(bd_r1, bd_r2, bd_c1, bd_c2, rowhidden, mergeMap, color, style, data, result);
                    break;
                case "border-none":
                    // border-none ignores colour, style and hidden rows and only removes entries
                    // and facing sides.
                    handleBorderNone(bd_r1, bd_r2, bd_c1, bd_c2, result);
                    break;
                // Unrecognised border types leave the map unchanged.
                default: break;
            }
        }
    }

    /**
     * 处理rangeType为cell的边框
     */
    private static void handleCellTypeBorder(BorderInfo borderItem, SheetConfig cfg,
                                             List<List<CellData>> data, int rowSt, int rowEd, int colSt, int colEd,
                                             Map<String, MiddleCellBorder> result) {
        BorderInfoValue cellBorderValue = borderItem.getValue();
        // A cell definition without a value is skipped.
        if (cellBorderValue == null) {
            return;
        }
        // Row and column of the single target cell.
        int bd_r = borderItem.getValue().getRow_index();
        int bd_c = borderItem.getValue().getCol_index();

        // A cell outside the window on any side is ignored entirely.
        if (bd_r < rowSt || bd_r > rowEd || bd_c < colSt || bd_c > colEd) {
            //尝试兼容行数或列数 多于数据集中的行数或列数
            return;
        }
        Map<String, Integer> rowhidden = cfg.getRowhidden() == null ? Collections.emptyMap() : cfg.getRowhidden();
        // A hidden row leaves any existing entry for this cell untouched.
        if (rowhidden.containsKey(String.valueOf(bd_r))) {
            return;
        }
        // 处理cell为空值(null)的情况
        if (cellBorderValue.getL() == null && cellBorderValue.getR() == null && cellBorderValue.getT() == null && cellBorderValue.getB() == null) {
            // When all four sides are null the cell's whole entry, border type included, is
            // removed; the facing sides of neighbouring cells are not cleared.
            result.remove(String.format("%d_%d", bd_r, bd_c));
            return;
        }
        CellData cellData = getCellData(data, bd_r, bd_c);
        Map<String, CellDataMc> mergeMap = cfg.getMerge() == null ? Collections.emptyMap() : cfg.getMerge();
        String cellKey = String.format("%d_%d", bd_r, bd_c);
        // The entry is created before the merge lookup, so a merged cell whose merge is missing
        // from the config still ends up with an entry whose sides are left as they were.
        MiddleCellBorder cellBorder = result.computeIfAbsent(cellKey, k -> new MiddleCellBorder());
        if (cellData != null && cellData.getMc() != null) {
            CellDataMc mcRef = cellData.getMc();
            // The cell's merge marker points at the merge's top-left cell, whose "row_col" key
            // finds the full extent (r, c, rs, cs) in the sheet config.
            CellDataMc mergeCell = mergeMap.get(String.format("%d_%d", mcRef.getR(), mcRef.getC()));

            if (mergeCell != null) {
                // Inside a merge a side is kept only when the cell lies on that edge of the merge
                // and is cleared otherwise; e.g. with a merge at c=2, cs=3 (columns 2..4) only
                // column 2 keeps a left side and only column 4 keeps a right side.
                if (cellBorderValue.getL() != null && bd_c == mergeCell.getC()) {
                    cellBorder.setL(new BorderInfoStyle(cellBorderValue.getL().getColor(), cellBorderValue.getL().getStyle()));
                    // The neighbour on the left, if it already has an entry, gets the same style
                    // as its right side so both cells agree on the shared edge.
                    syncAdjacentCellBorder(result, bd_r, bd_c - 1, "r", cellBorderValue.getL());
                }else {
                    // A null side, or a cell not on the merge's left edge, clears any left side
                    // set by earlier definitions.
                    cellBorder.setL(null);
                }
                // The merge's last column is c + cs - 1, e.g. c=2, cs=3 gives column 4.
                if (cellBorderValue.getR() != null && bd_c == mergeCell.getC() + mergeCell.getCs() - 1) {
                    cellBorder.setR(new BorderInfoStyle(cellBorderValue.getR().getColor(), cellBorderValue.getR().getStyle()));
                    syncAdjacentCellBorder(result, bd_r, bd_c + 1, "l", cellBorderValue.getR());
                }else {
                    cellBorder.setR(null);
                }
                // Only the merge's first row keeps a top side; the cell above then gets a matching
                // bottom.
                if (cellBorderValue.getT() != null && bd_r == mergeCell.getR()) {
                    cellBorder.setT(new BorderInfoStyle(cellBorderValue.getT().getColor(), cellBorderValue.getT().getStyle()));
                    syncAdjacentCellBorder(result, bd_r - 1, bd_c, "b", cellBorderValue.getT());
                }else {
                    cellBorder.setT(null);
                }
                // The merge's last row is r + rs - 1, e.g. r=5, rs=2 gives row 6.
                if (cellBorderValue.getB() != null && bd_r == mergeCell.getR() + mergeCell.getRs() - 1) {
                    cellBorder.setB(new BorderInfoStyle(cellBorderValue.getB().getColor(), cellBorderValue.getB().getStyle()));
                    syncAdjacentCellBorder(result, bd_r + 1, bd_c, "t", cellBorderValue.getB());
                }else {
                    cellBorder.setB(null);
                }
            }
        } else {
            // Without a merge each side is taken as given and mirrored onto the neighbour's facing
            // side; a null side clears only this cell's side and leaves the neighbour's facing
            // side as it was.
            if (cellBorderValue.getL() != null) {
                cellBorder.setL(new BorderInfoStyle(cellBorderValue.getL().getColor(), cellBorderValue.getL().getStyle()));
                syncAdjacentCellBorder(result, bd_r, bd_c - 1, "r", cellBorderValue.getL());
            }else {
                cellBorder.setL(null);
            }
            if (cellBorderValue.getR() != null) {
                cellBorder.setR(new BorderInfoStyle(cellBorderValue.getR().getColor(), cellBorderValue.getR().getStyle()));
                syncAdjacentCellBorder(result, bd_r, bd_c + 1, "l", cellBorderValue.getR());
            }else {
                cellBorder.setR(null);
            }
            if (cellBorderValue.getT() != null) {
                cellBorder.setT(new BorderInfoStyle(cellBorderValue.getT().getColor(), cellBorderValue.getT().getStyle()));
                // For row 0 the cell above has row -1, which syncAdjacentCellBorder drops.
                syncAdjacentCellBorder(result, bd_r - 1, bd_c, "b", cellBorderValue.getT());
            }else {
                cellBorder.setT(null);
            }
            if (cellBorderValue.getB() != null) {
                cellBorder.setB(new BorderInfoStyle(cellBorderValue.getB().getColor(), cellBorderValue.getB().getStyle()));
                syncAdjacentCellBorder(result, bd_r + 1, bd_c, "t", cellBorderValue.getB());
            }else {
                cellBorder.setB(null);
            }
        }
    }

    /**
     * border-left处理逻辑
     */
    private static void handleBorderLeft(int r1, int r2, int c, Map<String, Integer> rowhidden,
                                         Map<String, CellDataMc> mergeMap, String color, Integer style,
                                         Map<String, MiddleCellBorder> result) {
        // One style object is shared by every entry this call writes.
        BorderInfoStyle borderStyle = new BorderInfoStyle(color, style);
        for (int bd_r = r1; bd_r <= r2; bd_r++) {
            // Hidden rows get neither a left side nor an entry.
            if (rowhidden.containsKey(String.valueOf(bd_r))) {
                continue;
            }
            String cellKey = String.format("%d_%d", bd_r, c);
            MiddleCellBorder cellBorder = result.computeIfAbsent(cellKey, k -> new MiddleCellBorder());
            // Only the border type and left side are written; other sides from earlier definitions
            // on this entry remain.
            cellBorder.setBorderType("border-left");
            cellBorder.setL(borderStyle);
            // Every merge is checked: a cell strictly right of a merge's first column, within its
            // columns and rows, is inside the merge and loses the left side, e.g. merge c=2, cs=3
            // (columns 2..4), rows 1..2 clears column 3 at row 1 but leaves column 2.
            for (CellDataMc mergeCell : mergeMap.values()) {
                int mergeCEnd = mergeCell.getC() + mergeCell.getCs() - 1;
                // 仅当不是合并区域左列时生效
                if (c > mergeCEnd || c <= mergeCell.getC()) {
                    continue;
                }
                if (bd_r >= mergeCell.getR() && bd_r <= mergeCell.getR() + mergeCell.getRs() - 1) {
                    cellBorder.setL(null);

                    // One matching merge is enough, so the scan stops.
                    break;
                }
            }
        }
    }

    /**
     * border-right处理逻辑
     */
    private static void handleBorderRight(int r1, int r2, int c, Map<String, Integer> rowhidden,
                                          Map<String, CellDataMc> mergeMap, String color, Integer style,
                                          Map<String, MiddleCellBorder> result) {
        // Mirrors the left case with the right side and the range's last clipped column.
        BorderInfoStyle borderStyle = new BorderInfoStyle(color, style);
        for (int bd_r = r1; bd_r <= r2; bd_r++) {
            if (rowhidden.containsKey(String.valueOf(bd_r))) {
                continue;
            }
            String cellKey = String.format("%d_%d", bd_r, c);
            MiddleCellBorder cellBorder = result.computeIfAbsent(cellKey, k -> new MiddleCellBorder());
            cellBorder.setBorderType("border-right");
            cellBorder.setR(borderStyle);
            // A cell in a merge's columns from its first up to but not including its last loses
            // the right side, e.g. merge c=2, cs=3 clears columns 2 and 3 and keeps column 4, the
            // merge's last column.
            for (CellDataMc mergeCell : mergeMap.values()) {
                int mergeCEnd = mergeCell.getC() + mergeCell.getCs() - 1;
                // 仅当不是合并区域右列时生效
                if (c >= mergeCEnd|| c < mergeCell.getC()) {
                    continue;
                }
                if (bd_r >= mergeCell.getR() && bd_r <= mergeCell.getR() + mergeCell.getRs() - 1) {
                    cellBorder.setR(null);
                    break;
                }
            }
        }
    }

    /**
     * border-top处理逻辑
     */
    private static void handleBorderTop(int r, int c1, int c2, Map<String, Integer> rowhidden,
                                        Map<String, CellDataMc> mergeMap, String color, Integer style,
                                        Map<String, MiddleCellBorder> result) {
        // A hidden first row suppresses the whole top edge of this range; the edge is not moved to
        // the next visible row.
        if (rowhidden.containsKey(String.valueOf(r))) {
            return;
        }
        BorderInfoStyle borderStyle = new BorderInfoStyle(color, style);
        for (int bd_c = c1; bd_c <= c2; bd_c++) {
            String cellKey = String.format("%d_%d", r, bd_c);
            MiddleCellBorder cellBorder = result.computeIfAbsent(cellKey, k -> new MiddleCellBorder());
            cellBorder.setBorderType("border-top");
            cellBorder.setT(borderStyle);
            // The top side is cleared when row r lies inside a merge below its first row and the
            // column is within the merge, e.g. merge r=3, rs=3 (rows 3..5) clears the top of rows
            // 4 and 5 but keeps row 3.
            for (CellDataMc mergeCell : mergeMap.values()) {
                int mergeREnd = mergeCell.getR() + mergeCell.getRs() - 1;
                if (r <= mergeREnd && r > mergeCell.getR() && bd_c >= mergeCell.getC() && bd_c <= mergeCell.getC() + mergeCell.getCs() - 1) {
                    cellBorder.setT(null);
                    break;
                }
            }
        }
    }

    /**
     * border-bottom处理逻辑
     */
    private static void handleBorderBottom(int r, int c1, int c2, Map<String, Integer> rowhidden,
                                           Map<String, CellDataMc> mergeMap, String color, Integer style,
                                           Map<String, MiddleCellBorder> result) {
        // A hidden last row suppresses the whole bottom edge of this range.
        if (rowhidden.containsKey(String.valueOf(r))) {
            return;
        }
        BorderInfoStyle borderStyle = new BorderInfoStyle(color, style);
        for (int bd_c = c1; bd_c <= c2; bd_c++) {
            String cellKey = String.format("%d_%d", r, bd_c);
            MiddleCellBorder cellBorder = result.computeIfAbsent(cellKey, k -> new MiddleCellBorder());
            cellBorder.setBorderType("border-bottom");
            cellBorder.setB(borderStyle);
            // The bottom side is cleared when r is a merge row other than its last, e.g. merge
            // r=3, rs=3 clears rows 3 and 4 and keeps row 5.
            for (CellDataMc mergeCell : mergeMap.values()) {
                int mergeREnd = mergeCell.getR() + mergeCell.getRs() - 1;
                if (r < mergeREnd && r >= mergeCell.getR() && bd_c >= mergeCell.getC() && bd_c <= mergeCell.getC() + mergeCell.getCs() - 1) {
                    cellBorder.setB(null);
                    break;
                }
            }
        }
    }

    /**
     * border-all处理逻辑
     */
    private static void handleBorderAll(int r1, int r2, int c1, int c2, Map<String, Integer> rowhidden,
                                        Map<String, CellDataMc> mergeMap, String color, Integer style,
                                        List<List<CellData>> data, Map<String, MiddleCellBorder> result) {
        // Every visible cell in the clipped range gets an entry stamped border-all.
        BorderInfoStyle borderStyle = new BorderInfoStyle(color, style);
        for (int bd_r = r1; bd_r <= r2; bd_r++) {
            if (rowhidden.containsKey(String.valueOf(bd_r))) {
                continue;
            }
            for (int bd_c = c1; bd_c <= c2; bd_c++) {
                String cellKey = String.format("%d_%d", bd_r, bd_c);
                MiddleCellBorder cellBorder = result.computeIfAbsent(cellKey, k -> new MiddleCellBorder());
                cellBorder.setBorderType("border-all");
                CellData cellData = getCellData(data, bd_r, bd_c);
                // Merged cells only receive the sides lying on the merge's outline, found through
                // the top-left cell's merge entry; sides not on the outline are left as they were
                // rather than cleared.
                if (cellData != null && cellData.getMc() != null) {
                    CellDataMc mcRef = cellData.getMc();
                    CellDataMc mergeCell = mergeMap.get(String.format("%d_%d", mcRef.getR(), mcRef.getC()));

                    // If the merge is missing from the config map, only the border type is set.
                    if (mergeCell != null) {
                        // E.g. merge r=1, rs=2, c=3, cs=2: cell 1_3 gets top and left, 2_4 gets
                        // bottom and right, and a one-row, one-column merge gets all four.
                        if (bd_r == mergeCell.getR()) cellBorder.setT(borderStyle);
                        if (bd_r == mergeCell.getR() + mergeCell.getRs() - 1) cellBorder.setB(borderStyle);
                        if (bd_c == mergeCell.getC()) cellBorder.setL(borderStyle);
                        if (bd_c == mergeCell.getC() + mergeCell.getCs() - 1) cellBorder.setR(borderStyle);
                    }
                } else {
                    // Unmerged cells, or positions beyond the data, get all four sides.
                    cellBorder.setL(borderStyle);
                    cellBorder.setR(borderStyle);
                    cellBorder.setT(borderStyle);
                    cellBorder.setB(borderStyle);
                }
            }
        }
    }

    /**
     * border-outside处理逻辑
     */
    private static void handleBorderOutside(int r1, int r2, int c1, int c2, Map<String, Integer> rowhidden,
                                            String color, Integer style, List<List<CellData>> data,
                                            Map<String, MiddleCellBorder> result) {
        // This shared style goes to neighbours; each side drawn on a perimeter cell gets its own
        // new style object.
        BorderInfoStyle borderStyle = new BorderInfoStyle(color, style);
        for (int bd_r = r1; bd_r <= r2; bd_r++) {
            // A hidden row contributes no perimeter cells; if it is the first or last row, that
            // edge is not drawn.
            if (rowhidden.containsKey(String.valueOf(bd_r))) {
                continue;
            }
            for (int bd_c = c1; bd_c <= c2; bd_c++) {
                // Only cells on the perimeter of the clipped range are visited; interior cells are
                // not touched at all.
                if (bd_r != r1 && bd_r != r2 && bd_c != c1 && bd_c != c2) {
                    continue;
                }
                String cellKey = String.format("%d_%d", bd_r, bd_c);
                MiddleCellBorder cellBorder = result.computeIfAbsent(cellKey, k -> new MiddleCellBorder());
                cellBorder.setBorderType("border-outside");
                CellData cellData = getCellData(data, bd_r, bd_c);
                // Top edge: a marker with rs 0 marks a cell covered by a merge; if the cell the
                // marker names exists in the data and lies on another row, this cell is not the
                // merge's top and gets no top side.
                if (bd_r == r1) {
                    boolean flag = true;
                    if (cellData != null && cellData.getMc() != null && cellData.getMc().getRs() == 0) {
                        CellDataMc mcRef = cellData.getMc();
                        CellData mcCell = getCellData(data, mcRef.getR(), mcRef.getC());
                        if (mcCell != null && !(bd_r == mcRef.getR())) {
                            flag = false;
                        }
                    }
                    if (flag) {
                        BorderInfoStyle styleWithRange = new BorderInfoStyle(color, style);
                        cellBorder.setT(styleWithRange);
                    }
                    // The cell above, if already in the map, gets a bottom side whether or not
                    // this cell got its top.
                    syncAdjacentCellBorder(result, bd_r - 1, bd_c, "b", borderStyle);
                }
                if (bd_r == r2) {
                    boolean flag = true;
                    // Bottom edge: a covered cell (rs 0) takes the span from the top-left cell's
                    // marker, e.g. top-left at row 2 with rs 3 puts the bottom at row 4; a marker
                    // that carries rs itself uses its own r + rs - 1.
                    if (cellData != null && cellData.getMc() != null) {
                        CellDataMc mcRef = cellData.getMc();
                        CellData mcCell = getCellData(data, mcRef.getR(), mcRef.getC());
                        if (mcCell != null) {
                            if (mcRef.getRs() == 0) {
                                int rs = mcCell.getMc().getRs();
                                if (bd_r != (mcRef.getR() + rs - 1)) {
                                    flag = false;
                                }
                            } else if (!((mcRef.getR() + mcRef.getRs() - 1) == bd_r)) {
                                flag = false;
                            }
                        }
                    }
                    if (flag) {
                        BorderInfoStyle styleWithRange = new BorderInfoStyle(color, style);
                        cellBorder.setB(styleWithRange);
                    }
                    // The cell below, if present, gets a top side regardless of the flag.
                    syncAdjacentCellBorder(result, bd_r + 1, bd_c, "t", borderStyle);

                }
                // Left edge follows the top-edge rule with columns: a covered cell whose top-left
                // sits in another column gets no left side.
                if (bd_c == c1) {
                    boolean flag = true;
                    if (cellData != null && cellData.getMc() != null && cellData.getMc().getRs() == 0) {
                        CellDataMc mcRef = cellData.getMc();
                        CellData mcCell = getCellData(data, mcRef.getR(), mcRef.getC());
                        if (mcCell != null && !(bd_c == mcRef.getC())) {
                            flag = false;
                        }
                    }
                    if (flag) {
                        BorderInfoStyle styleWithRange = new BorderInfoStyle(color, style);
                        cellBorder.setL(styleWithRange);
                    }
                    // The cell to the left, if present, gets a right side regardless of the flag.
                    syncAdjacentCellBorder(result, bd_r, bd_c - 1, "r", borderStyle);
                }
                if (bd_c == c2) {
                    boolean flag = true;
                    // Right edge follows the bottom-edge rule with cs, e.g. top-left at column 1
                    // with cs 2 puts the right side on column 2 only.
                    if (cellData != null && cellData.getMc() != null) {
                        CellDataMc mcRef = cellData.getMc();
                        CellData mcCell = getCellData(data, mcRef.getR(), mcRef.getC());
                        if (mcCell != null) {
                            if (mcRef.getRs() == 0) {
                                int cs = mcCell.getMc().getCs();
                                if (bd_c != (mcRef.getC() + cs - 1)) {
                                    flag = false;
                                }
                            } else if (!((mcRef.getC() + mcRef.getCs() - 1) == bd_c)) {
                                flag = false;
                            }
                        }
                    }
                    if (flag) {
                        BorderInfoStyle styleWithRange = new BorderInfoStyle(color, style);
                        cellBorder.setR(styleWithRange);
                    }
                    // The cell to the right, if present, gets a left side regardless of the flag.
                    syncAdjacentCellBorder(result, bd_r, bd_c + 1, "l", borderStyle);
                }

            }
        }
    }

    /**
     * border-inside处理逻辑
     */
    private static void handleBorderInside(int r1, int r2, int c1, int c2, Map<String, Integer> rowhidden,
                                           Map<String, CellDataMc> mergeMap, String color, Integer style,
                                           List<List<CellData>> data, Map<String, MiddleCellBorder> result) {
        BorderInfoStyle borderStyle = new BorderInfoStyle(color, style);
        // Cells are classed as corner, edge or interior of the clipped range; e.g. in a 3x3 range
        // rows 0..2, columns 0..2 the unmerged centre 1_1 gets all four sides while 0_1 gets left,
        // right and bottom.
        for (int bd_r = r1; bd_r <= r2; bd_r++) {
            if (rowhidden.containsKey(String.valueOf(bd_r))) {
                continue;
            }
            for (int bd_c = c1; bd_c <= c2; bd_c++) {
                String cellKey = String.format("%d_%d", bd_r, bd_c);
                MiddleCellBorder cellBorder = result.computeIfAbsent(cellKey, k -> new MiddleCellBorder());
                cellBorder.setBorderType("border-inside");
                CellData cellData = getCellData(data, bd_r, bd_c);
                // 处理四个角的特殊情况
                if (bd_r == r1 && bd_c == c1) {
                    if (cellData == null || cellData.getMc() == null) {
                        cellBorder.setR(borderStyle);
                        cellBorder.setB(borderStyle);
                    }
                } else if (bd_r == r2 && bd_c == c1) {
                    if (cellData == null || cellData.getMc() == null) {
                        cellBorder.setR(borderStyle);
                        cellBorder.setT(borderStyle);
                    }
                } else if (bd_r == r1 && bd_c == c2) {
                    if (cellData == null || cellData.getMc() == null) {
                        cellBorder.setL(borderStyle);
                        cellBorder.setB(borderStyle);
                    }
                } else if (bd_r == r2 && bd_c == c2) {
                    if (cellData == null || cellData.getMc() == null) {
                        cellBorder.setL(borderStyle);
                        cellBorder.setT(borderStyle);
                    }
                }
                // 处理边
                else if (bd_r == r1) {
                    // Top row, not a corner: an unmerged cell gets left, right and bottom; a
                    // merged one gets left if on the merge's first column, otherwise right if on
                    // its last, so a one-column merge only gets left.
                    if (cellData != null && cellData.getMc() != null) {
                        CellDataMc mcRef = cellData.getMc();
                        CellDataMc mergeCell = mergeMap.get(String.format("%d_%d", mcRef.getR(), mcRef.getC()));
                        if (mergeCell != null) {
                            if (bd_c == mergeCell.getC()) {
                                cellBorder.setL(borderStyle);
                            } else if (bd_c == mergeCell.getC() + mergeCell.getCs() - 1) {
                                cellBorder.setR(borderStyle);
                            }
                        }
                    } else {
                        cellBorder.setL(borderStyle);
                        cellBorder.setR(borderStyle);
                        cellBorder.setB(borderStyle);
                    }
                } else if (bd_r == r2) {
                    // Bottom row, not a corner: an unmerged cell gets left, right and top; merged
                    // cells follow the same left-or-right rule as the top row.
                    if (cellData != null && cellData.getMc() != null) {
                        CellDataMc mcRef = cellData.getMc();
                        CellDataMc mergeCell = mergeMap.get(String.format("%d_%d", mcRef.getR(), mcRef.getC()));
                        if (mergeCell != null) {
                            if (bd_c == mergeCell.getC()) {
                                cellBorder.setL(borderStyle);
                            } else if (bd_c == mergeCell.getC() + mergeCell.getCs() - 1) {
                                cellBorder.setR(borderStyle);
                            }
                        }
                    } else {
                        cellBorder.setL(borderStyle);
                        cellBorder.setR(borderStyle);
                        cellBorder.setT(borderStyle);
                    }
                } else if (bd_c == c1) {
                    // Left column, not a corner: an unmerged cell gets right, top and bottom; a
                    // merged one gets top if on the merge's first row, otherwise bottom if on its
                    // last.
                    if (cellData != null && cellData.getMc() != null) {
                        CellDataMc mcRef = cellData.getMc();
                        CellDataMc mergeCell = mergeMap.get(String.format("%d_%d", mcRef.getR(), mcRef.getC()));
                        if (mergeCell != null) {
                            if (bd_r == mergeCell.getR()) {
                                cellBorder.setT(borderStyle);
                            } else if (bd_r == mergeCell.getR() + mergeCell.getRs() - 1) {
                                cellBorder.setB(borderStyle);
                            }
                        }
                    } else {
                        cellBorder.setR(borderStyle);
                        cellBorder.setT(borderStyle);
                        cellBorder.setB(borderStyle);
                    }
                } else if (bd_c == c2) {
                    // Right column, not a corner: an unmerged cell gets left, top and bottom;
                    // merged cells follow the same top-or-bottom rule.
                    if (cellData != null && cellData.getMc() != null) {
                        CellDataMc mcRef = cellData.getMc();
                        CellDataMc mergeCell = mergeMap.get(String.format("%d_%d", mcRef.getR(), mcRef.getC()));
                        if (mergeCell != null) {
                            if (bd_r == mergeCell.getR()) {
                                cellBorder.setT(borderStyle);
                            } else if (bd_r == mergeCell.getR() + mergeCell.getRs() - 1) {
                                cellBorder.setB(borderStyle);
                            }
                        }
                    } else {
                        cellBorder.setL(borderStyle);
                        cellBorder.setT(borderStyle);
                        cellBorder.setB(borderStyle);
                    }
                } else {
                    // A merged interior cell gets the outline sides of its merge that pass through
                    // it, choosing top over bottom and left over right when the merge is only one
                    // row or one column.
                    if (cellData != null && cellData.getMc() != null) {
                        CellDataMc mcRef = cellData.getMc();
                        CellDataMc mergeCell = mergeMap.get(String.format("%d_%d", mcRef.getR(), mcRef.getC()));
                        if (mergeCell != null) {
                            if (bd_r == mergeCell.getR()) {
                                cellBorder.setT(borderStyle);
                            } else if (bd_r == mergeCell.getR() + mergeCell.getRs() - 1) {
                                cellBorder.setB(borderStyle);
                            }
                            if (bd_c == mergeCell.getC()) {
                                cellBorder.setL(borderStyle);
                            } else if (bd_c == mergeCell.getC() + mergeCell.getCs() - 1) {
                                cellBorder.setR(borderStyle);
                            }
                        }
                    } else {
                        // 中间单元格
                        cellBorder.setL(borderStyle);
                        cellBorder.setR(borderStyle);
                        cellBorder.setT(borderStyle);
                        cellBorder.setB(borderStyle);
                    }
                }
            }
        }
    }

    /**
     * border-horizontal处理逻辑
     */
    private static void handleBorderHorizontal(int r1, int r2, int c1, int c2, Map<String, Integer> rowhidden,
                                               Map<String, CellDataMc> mergeMap, String color, Integer style,
                                               List<List<CellData>> data, Map<String, MiddleCellBorder> result) {
        BorderInfoStyle borderStyle = new BorderInfoStyle(color, style);
        // Hidden rows get no entry; all other cells are stamped border-horizontal.
        for (int bd_r = r1; bd_r <= r2; bd_r++) {
            if (rowhidden.containsKey(String.valueOf(bd_r))) {
                continue;
            }
            for (int bd_c = c1; bd_c <= c2; bd_c++) {
                String cellKey = String.format("%d_%d", bd_r, bd_c);
                MiddleCellBorder cellBorder = result.computeIfAbsent(cellKey, k -> new MiddleCellBorder());
                cellBorder.setBorderType("border-horizontal");

                CellData cellData = getCellData(data, bd_r, bd_c);
                // First row: an unmerged cell gets only a bottom side; a one-row range takes this
                // branch, so its cells get bottom only.
                if (bd_r == r1) {
                    if (cellData == null || cellData.getMc() == null) {
                        cellBorder.setB(borderStyle);
                    }
                } else if (bd_r == r2) {
                    // Last row: an unmerged cell gets only a top side; merged cells on the first
                    // or last row get nothing.
                    if (cellData == null || cellData.getMc() == null) {
                        cellBorder.setT(borderStyle);
                    }
                } else {
                    // Middle rows: a merged cell gets top if on the merge's first row, otherwise
                    // bottom if on its last; an unmerged cell gets both.
                    if (cellData != null && cellData.getMc() != null) {
                        CellDataMc mcRef = cellData.getMc();
                        CellDataMc mergeCell = mergeMap.get(String.format("%d_%d", mcRef.getR(), mcRef.getC()));
                        if (mergeCell != null) {
                            if (bd_r == mergeCell.getR()) {
                                cellBorder.setT(borderStyle);
                            } else if (bd_r == mergeCell.getR() + mergeCell.getRs() - 1) {
                                cellBorder.setB(borderStyle);
                            }
                        }
                    } else {
                        cellBorder.setT(borderStyle);
                        cellBorder.setB(borderStyle);
                    }
                }
            }
        }
    }

    /**
     * border-vertical处理逻辑
     */
    private static void handleBorderVertical(int r1, int r2, int c1, int c2, Map<String, Integer> rowhidden,
                                             Map<String, CellDataMc> mergeMap, String color, Integer style,
                                             List<List<CellData>> data, Map<String, MiddleCellBorder> result) {
        BorderInfoStyle borderStyle = new BorderInfoStyle(color, style);

        // Hidden rows get no entry; all other cells are stamped border-vertical.
        for (int bd_r = r1; bd_r <= r2; bd_r++) {
            if (rowhidden.containsKey(String.valueOf(bd_r))) {
                continue;
            }
            for (int bd_c = c1; bd_c <= c2; bd_c++) {
                String cellKey = String.format("%d_%d", bd_r, bd_c);
                MiddleCellBorder cellBorder = result.computeIfAbsent(cellKey, k -> new MiddleCellBorder());
                cellBorder.setBorderType("border-vertical");
                CellData cellData = getCellData(data, bd_r, bd_c);
                // First column: an unmerged cell gets only a right side; a one-column range takes
                // this branch, so its cells get right only.
                if (bd_c == c1) {
                    if (cellData == null || cellData.getMc() == null) {
                        cellBorder.setR(borderStyle);
                    }
                } else if (bd_c == c2) {
                    // Last column: an unmerged cell gets only a left side; merged cells on the
                    // first or last column get nothing.
                    if (cellData == null || cellData.getMc() == null) {
                        cellBorder.setL(borderStyle);
                    }
                } else {
                    if (cellData != null && cellData.getMc() != null) {
                        CellDataMc mcRef = cellData.getMc();

                        // A merge missing from the config falls back to a new CellDataMc, whose
                        // column fields are then compared instead.
                        CellDataMc mergeCell = mergeMap.getOrDefault(String.format("%d_%d", mcRef.getR(), mcRef.getC()), new CellDataMc());
                        // Middle columns: a merged cell gets left if on the merge's first column,
                        // otherwise right if on its last; an unmerged cell gets both.
                        if (bd_c == mergeCell.getC()) {
                            cellBorder.setL(borderStyle);
                        } else if (bd_c == mergeCell.getC() + mergeCell.getCs() - 1) {
                            cellBorder.setR(borderStyle);
                        }
                    } else {
                        cellBorder.setL(borderStyle);
                        cellBorder.setR(borderStyle);
                    }
                }
            }
        }
    }

    /**
     * border-none处理逻辑
     */
    private static void handleBorderNone(int r1, int r2, int c1, int c2, Map<String, MiddleCellBorder> result) {
        // Every cell in the clipped range loses its entry and each of its four neighbours loses
        // the side facing it; neighbours inside the range are removed in their own turn, so
        // outside the range only the ring of facing sides is cleared.
        for (int bd_r = r1; bd_r <= r2; bd_r++) {
            for (int bd_c = c1; bd_c <= c2; bd_c++) {
                result.remove(String.format("%d_%d", bd_r, bd_c));
                // Clearing a neighbour that was already removed does nothing, because
                // removeAdjacentCellBorder needs an existing entry.
                removeAdjacentCellBorder(result, bd_r - 1, bd_c, "b");
                removeAdjacentCellBorder(result, bd_r + 1, bd_c, "t");
                removeAdjacentCellBorder(result, bd_r, bd_c - 1, "r");
                removeAdjacentCellBorder(result, bd_r, bd_c + 1, "l");
            }
        }
    }

    /**
     * 获取指定行的单元格值
     *
     * @param data 原始数据
     * @param row  行
     * @param col  列
     * @return 指定行的单元格值
     */
    private static CellData getCellData(List<List<CellData>> data, int row, int col) {
        // Out-of-range rows or columns return null rather than throwing, so callers treat
        // positions beyond the data as unmerged; rows may have different lengths, and a null
        // stored in a row is returned as is.
        if (row < 0 || row >= data.size()) {
            return null;
        }
        List<CellData> rowData = data.get(row);
        if (col < 0 || col >= rowData.size()) {
            return null;
        }
        return rowData.get(col);
    }

    /**
     * 同步相邻单元格的border信息
     *
     * @param result    边框信息
     * @param row       行
     * @param col       列
     * @param borderDir 边框方向 l r t b
     * @param style     边框样式
     */
    private static void syncAdjacentCellBorder(Map<String, MiddleCellBorder> result, int row, int col,
                                               String borderDir, BorderInfoStyle style) {
        // Negative indices, from a cell on row 0 or column 0, are ignored; indices past the data
        // end are not checked here and simply miss in the map.
        if (row < 0 || col < 0) {
            return;
        }
        String adjCellKey = String.format("%d_%d", row, col);

        MiddleCellBorder adjCellBorder = result.get(adjCellKey);

        // Only an existing entry is updated and none is created, so a neighbour that gets its
        // entry from a later definition does not inherit this side.
        if (adjCellBorder == null) {
            return;
        }
        // The style object is stored by reference, so the neighbour shares it with the side that
        // caused the sync; letters other than l, r, t and b do nothing.
        switch (borderDir) {
            case "l":
                adjCellBorder.setL(style);
                break;
            case "r":
                adjCellBorder.setR(style);
                break;
            case "t":
                adjCellBorder.setT(style);
                break;
            case "b":
                adjCellBorder.setB(style);
                break;
        }
    }

    /**
     * 移除相邻单元格的border信息
     *
     * @param result    边框信息
     * @param row       行
     * @param col       列
     * @param borderDir 边框方向 l r t b
     */
    private static void removeAdjacentCellBorder(Map<String, MiddleCellBorder> result, int row, int col,
                                               String borderDir) {
        // Negative indices are ignored, as in syncAdjacentCellBorder.
        if (row < 0 || col < 0) {
            return;
        }
        String adjCellKey = String.format("%d_%d", row, col);

        MiddleCellBorder adjCellBorder = result.get(adjCellKey);

        // A neighbour without an entry has nothing to clear, and no entry is created.
        if (adjCellBorder == null) {
            return;
        }
        // Only the one named side is set to null; the entry and its other sides stay, and unknown
        // letters do nothing.
        switch (borderDir) {
            case "l":
                adjCellBorder.setL(null);
                break;
            case "r":
                adjCellBorder.setR(null);
                break;
            case "t":
                adjCellBorder.setT(null);
                break;
            case "b":
                adjCellBorder.setB(null);
                break;
        }
    }
}
