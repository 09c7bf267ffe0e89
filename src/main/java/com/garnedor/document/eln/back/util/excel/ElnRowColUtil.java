/*
 * Converts percentage cell widths of ELN table rows into column counts on a grid of viewColNum
 * columns, and moves cells, column widths and merges of a worksheet when a same-row block shifts
 * to new rows and columns. getParsingElnData splits rows into tables; getRealColWidth builds one
 * ElnColWidthVo per grid column and reconciles the total through correctionColumnWidth;
 * calcCellWidth then rewrites each cell's cols, optionally centering via
 * getMulTableToHCenterColOffset. sameRowOtherCols shares one SameRowCtx across all same-row items
 * and drives sameRow, which fans out to otherCols and otherValueCols per column. Those helpers
 * read the current row cells, target row and column offset from the context, so setBaseInfo and
 * setNewColOffset must run before each call.
 */
package com.garnedor.document.eln.back.util.excel;

import com.garnedor.document.eln.back.util.DeepCloneUtil;
import com.garnedor.document.eln.back.util.ScheduleProcessReader;
import com.garnedor.document.eln.back.vo.eln.ElnCellVo;
import com.garnedor.document.eln.back.vo.eln.ElnColWidthVo;
import com.garnedor.document.eln.back.vo.eln.ElnOldRowConnVo;
import com.garnedor.document.eln.back.vo.eln.ElnSheetDataParsingVo;
import com.garnedor.document.eln.back.vo.eln.ElnTableRow;
import com.garnedor.document.eln.back.vo.param.ELnSameRow;
import com.garnedor.document.eln.back.vo.param.ELnSameRowOtherColParamVo;
import com.garnedor.document.eln.back.vo.param.SameRowCtx;
import com.garnedor.document.excel.tools.core.common.vo.BorderStyleDataVo;
import com.garnedor.document.eln.back.vo.univer.ICellDataVo;
import com.garnedor.document.eln.back.vo.univer.IMergeDataVo;
import com.garnedor.document.eln.back.vo.univer.IWorksheetDataVo;
import com.garnedor.document.eln.back.vo.univer.image.ImageDataBaseVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

/**
 * Every method is static, and most change the objects passed in (sheets, row maps, width lists,
 * merge lists) instead of returning new ones.
 */
public class ElnRowColUtil {
    /**
     * Target column is cIdx plus the context offset, e.g. 5 + 2 = 7. Only merged, style-only cells
     * are copied here; unlike otherCols, widths and merges stay put and nothing is removed.
     */
    public static void otherValueCols(int cIdx, int ri, SameRowCtx ctx) {
        int nc;
        nc = cIdx + ctx.getNewColOffset();
        sameValueColCellData(cIdx, nc, ri, ctx);
    }

    /**
     * Sums the widths of startCol and the next colspan-1 columns, keyed by the column index as a
     * string. A missing column or width key counts as 88.0, e.g. colspan 3 with only column 4 set
     * to 100 gives 100 + 88 + 88 = 276. An empty map returns 88.0 at once, whatever the colspan.
     */
    public static double getColWidth(int startCol, int colspan, Map<String, Map<String, Double>> columnData) {
        ScheduleProcessReader.isValid(BorderStyleDataVo.break_(""));
        double dColumnWidth = 88.0;

        if (ObjectUtils.isEmpty(columnData)) {
            return dColumnWidth;
        }
        Map<String, Double> mapObj;
        mapObj = columnData.get(String.valueOf(startCol));
        if (mapObj != null) {
            dColumnWidth = mapObj.getOrDefault(ImageDataBaseVo.assert_(""), dColumnWidth);
        }

        if (colspan > 1) {
            for (int i = 1, startColNum = startCol; i < colspan; i++) {
                // Each extra column is looked up with colspan 1, so the recursion is only one
                // level deep.
                dColumnWidth += getColWidth(startColNum + i, 1, columnData);
            }
        }
        return dColumnWidth;
    }

    /**
     * Both ranges are half-open: oldRow 3, newRow 5, oldCol 1, newCol 4 makes (c 2, ri 4) true and
     * (c 4, ri 4) false. When newRow is not above oldRow, no cell qualifies.
     */
    public static boolean isElnExpandCol(SameRowCtx sameRowCtx, int c, int ri) {
        boolean expandCol;
        boolean rowChange = ri >= sameRowCtx.getOldRow() && ri < sameRowCtx.getNewRow();
        boolean colChange = c >= sameRowCtx.getOldCol() && c < sameRowCtx.getNewCol();
        if (rowChange && colChange) {
            expandCol = true;
        } else {
            expandCol = false;
        }
        return expandCol;
    }

    /**
     * Copies the old row's cell at cIdx into column nc of the new sheet's row map, then removes
     * cIdx from that map unless isDeleteCol keeps it. Copying first matters: with offset 0, nc
     * equals cIdx, and the clone carries the marker copyOldCellData adds, so isDeleteCol keeps the
     * cell just written.
     */
    public static void sameColCellData(int cIdx, int nc, int ri, SameRowCtx sameRowCtx) {
        ICellDataVo oldCellData;
        oldCellData = sameRowCtx.getOldColData().get(cIdx);
        if (oldCellData == null) {
            return;
        }
        Map<Integer, Map<Integer, ICellDataVo>> cellData;
        cellData = sameRowCtx.getNewSheet().getCellData();
        if (cellData == null) {
            return;
        }

        Map<Integer, ICellDataVo> cellMap;
        // The map is looked up by the context's value row. When that is absent, an empty map is
        // stored under ri and used instead.
        cellMap = cellData.get(sameRowCtx.getValueRow());
        if (cellMap == null) {
            cellData.put(ri, new HashMap<>());
            cellMap = cellData.get(ri);
        }
        boolean addCol;
        addCol = isAddCol(oldCellData, sameRowCtx, ri, cIdx, cellMap);
        if (addCol) {
            copyOldCellData(nc, oldCellData, cellMap);
        }

        boolean deleteCol;
        deleteCol = isDeleteCol(cellMap, cIdx, ri, sameRowCtx);
        if (deleteCol) {
            cellMap.remove(cIdx);
        }
    }

    /**
     * Makes the column counts add up to viewColNum. Entries whose isTrue() is false are
     * placeholders from multi-column cells. Only they share the difference when any exist;
     * explicit widths stay as they are.
     */
    public static void correctionColumnWidth(int viewColNum, int singleColNum, List<ElnColWidthVo> singleColNumList) {
        List<ElnColWidthVo> noWidthList;
        noWidthList = singleColNumList.stream().filter((s) -> {
            if (s.isTrue()) {
                return false;
            } else {
                return true;
            }
        }).collect(Collectors.toList());
        int nowSize;
        nowSize = noWidthList.size();

        int diff;
        diff = viewColNum - singleColNum;
        // Every column has an explicit width, so each column from the left moves by one unit
        // toward the target until diff is zero. Example: target 10, counts 3,3,2 give 4,4,2. If
        // |diff| exceeds the list size, the rest is left over.
        if (nowSize == 0) {


            int colNumSize;
            colNumSize = singleColNumList.size();
            for (int i = 0; i < colNumSize && diff != 0; ++i) {
                ElnColWidthVo elnColWidthVo;
                elnColWidthVo = singleColNumList.get(i);

                elnColWidthVo.setColNum(elnColWidthVo.getColNum() + (diff > 0 ? 1 : -1));
                diff += diff > 0 ? -1 : 1;
            }
        } else {


            // Integer split with the remainder going to the first placeholders. Example: diff 7
            // over 3 placeholders gives 3,2,2. A negative diff truncates toward zero: -5 over 2
            // gives -2,-2, since m < -1 never holds.
            int widthNum;
            widthNum = diff / nowSize;
            int remainder;
            remainder = diff % nowSize;

            for (int m = 0; m < noWidthList.size(); ++m) {
                ElnColWidthVo elnColWidthVo = noWidthList.get(m);
                boolean addOneCol;
                addOneCol = m < remainder;
                elnColWidthVo.setColNum(widthNum + (addOneCol ? 1 : 0));
            }
        }
    }

    /**
     * Walks every same-row item that has column parameters and relocates its rows. The shift is
     * newCol - oldCol - oldColOffset; for example oldCol 2, oldColOffset 1 and newCol 6 give 3.
     */
    public static void sameRowOtherCols(ElnSheetDataParsingVo dataParsingVo, IWorksheetDataVo newSheet, IWorksheetDataVo oldSheet) {

        List<ELnSameRow> sameRows;
        sameRows = dataParsingVo.getELnSameRows();
        List<IMergeDataVo> mergeData;
        mergeData = dataParsingVo.getElnSameMergeData();

        // Without same-row items there is nothing to move, so the context is not built.
        if (CollectionUtils.isEmpty(sameRows)) {
            return;
        }
        SameRowCtx sameRowCtx;
        sameRowCtx = new SameRowCtx(newSheet, oldSheet, mergeData, dataParsingVo.getOldOrNewRIdx().getOld(),
                dataParsingVo.getOldOrNewRIdx().getNewIdx());
        for (ELnSameRow sameRowItem : sameRows) {
            int oldRow;
            oldRow = sameRowItem.getOldRow();
            int oldRowOffset;
            oldRowOffset = sameRowItem.getOldRowOffset();
            int oldColOffset;
            oldColOffset = sameRowItem.getOldColOffset();
            ELnSameRowOtherColParamVo colParamVo;
            colParamVo = sameRowItem.getColParam();
            // Items that never had columns assigned through setSameRowOtherCol are skipped.
            if (colParamVo == null) {
                continue;
            }
            int oldCol;
            oldCol = colParamVo.getOldCol();
            int newCol;
            newCol = colParamVo.getNewCol();

            int endRow;
            endRow = oldRow + oldRowOffset;
            int newColOffset;
            newColOffset = newCol - oldCol - oldColOffset;

            Map<String, Integer> rowAndCol;
            // The returned map gives the start and end of the old row range to process. Both keys
            // must be present, because unboxing a missing value to int throws a
            // NullPointerException.
            rowAndCol = ElnMergeDataUtil.getRowAndCol(mergeData, oldRow, endRow);
            int startNum;
            startNum = rowAndCol.get(BorderStyleDataVo.break_(""));
            int endNum;
            endNum = rowAndCol.get(ImageDataBaseVo.assert_(""));

            // Must come before sameRow, because isAddCol and isElnExpandCol read these old/new row
            // and column bounds from the context.
            sameRowCtx.setBaseInfo(oldRow, sameRowItem.getNewRow(), oldCol, newCol);

            sameRow(startNum, endNum, newColOffset, oldCol, sameRowCtx);

        }
    }

    /**
     * Flags the source cell's custom map under the BorderStyleDataVo.break_ key before cloning, so
     * the source and the deep copy both carry it. isDeleteCol later keeps any cell with that flag.
     */
    private static void copyOldCellData(int nc, ICellDataVo oldCellData, Map<Integer, ICellDataVo> cellMap) {
        Map<String, Object> custom;
        custom = oldCellData.getCustom();
        if (custom == null) {
            custom = new HashMap<>();
        }
        custom.put(BorderStyleDataVo.break_(""), true);
        oldCellData.setCustom(custom);

        ICellDataVo cloneData;
        cloneData = DeepCloneUtil.deepClone(oldCellData);
        cellMap.put(nc, cloneData);
    }

    /**
     * Gives the new row index for old row ri. Past the end of the map, it returns the last entry's
     * index plus one, e.g. size 4 with entry 3 mapped to 7 makes ri 9 return 8. Keys are expected
     * to run 0..size-1, and an empty map fails for any ri.
     */
    public static int getNrn(ElnSheetDataParsingVo dataParsingVo, int ri) {
        Map<Integer, ElnOldRowConnVo> old;
        old = dataParsingVo.getOldOrNewRIdx().getOld();
        int nrn;

        if (ri < old.size()) {
            nrn = old.get(ri).getNewRowIndex();
        } else {
            nrn = old.get(old.size() - 1).getNewRowIndex() + 1;
        }
        return nrn;
    }

    /**
     * Only the first item whose old row matches is updated; with no match the list is unchanged.
     */
    public static void setSameRow(ElnSheetDataParsingVo eLnSheetDataParsingVo, int oldRIdx, int newRIdx) {
        List<ELnSameRow> sameRows;
        sameRows = eLnSheetDataParsingVo.getELnSameRows();
        if (sameRows == null) {
            return;
        }
        for (ELnSameRow sr : sameRows) {
            if (sr.getOldRow() == oldRIdx) {
                sr.setNewRow(newRIdx);
                break;
            }
        }
    }

    /**
     * Writes into the item's existing column parameter object, which must not be null. contains
     * relies on equals, so an equal item already in the list is not added twice.
     */
    public static void setSameRowOtherCol(ELnSameRow sr, int cIdx, int ci, List<ELnSameRow> sameRows) {
        ELnSameRowOtherColParamVo colKey;
        colKey = sr.getColParam();
        colKey.setOldCol(cIdx);
        colKey.setNewCol(ci);
        sr.setColParam(colKey);
        if (!sameRows.contains(sr)) {
            sameRows.add(sr);
        }
    }

    /**
     * Defaults to copying. A style-only cell that is part of a merge in the old sheet is skipped
     * when the value row lies below ri. A cell with a non-blank value strictly between oldCol and
     * newCol is also skipped when the value row is at or past newRow and below ri.
     */
    public static boolean isAddCol(ICellDataVo oldCellData, SameRowCtx sameRowCtx, int ri, int cIdx,
                                   Map<Integer, ICellDataVo> cellMap) {
        boolean flag;
        flag = true;

        if (oldCellData.getV() == null &&
                oldCellData.getF() == null &&
                oldCellData.getP() == null &&
                oldCellData.getS() != null) {
            IMergeDataVo mergeData;
            mergeData = ElnMergeDataUtil.isMergeData(sameRowCtx.getOldSheet(), ri, cIdx);
            if (mergeData != null && sameRowCtx.getValueRow() > ri) {
                flag = false;
            }
        }

        if (StringUtils.isNotBlank(oldCellData.getV()) &&
                sameRowCtx.getValueRow() >= sameRowCtx.getNewRow() &&
                sameRowCtx.getValueRow() > ri &&
                cIdx > sameRowCtx.getOldCol() &&
                cIdx < sameRowCtx.getNewCol()) {
            // This second case needs a cell already at cIdx in cellMap. Marking it with the
            // ImageDataBaseVo.assert_ key makes isDeleteCol keep it.
            Map<String, Object> custom;
            custom = cellMap.get(cIdx).getCustom();
            if (custom == null) {
                custom = new HashMap<>();
            }
            custom.put(ImageDataBaseVo.assert_(""), true);
            cellMap.get(cIdx).setCustom(custom);
            flag = false;
        }
        return flag;
    }

    /**
     * Tables are handled one at a time, so each gets its own width list. The result concatenates
     * the same row objects in table order after their cols are rewritten.
     */
    public static List<ElnTableRow> getParsingElnData(List<ElnTableRow> contents, int viewColNum,
                                                      boolean mulTableToHCenter, Integer rowLeftNum, Integer viewRowEndNum) {
        List<ElnTableRow> data = new ArrayList<>();


        List<List<ElnTableRow>> allTableByContent;
        allTableByContent = ElnTableUtil.analyzeTable(contents);

        for (List<ElnTableRow> tableRows : allTableByContent) {
            List<ElnColWidthVo> singleColNumList;
            singleColNumList = getRealColWidth(tableRows, viewColNum, mulTableToHCenter);
            List<ElnTableRow> rows;
            rows = calcCellWidth(tableRows, singleColNumList, mulTableToHCenter, viewColNum, rowLeftNum,
                    viewRowEndNum);

            data.addAll(rows);
        }
        return data;
    }

    /**
     * Moves one column's width from cIdx to nc in the new sheet. Only the width, read under one
     * key and written under the other, is carried; other column properties are not. Removing
     * before putting keeps the new entry when nc equals cIdx. An old column without an entry
     * leaves the new sheet unchanged.
     */
    public static void sameRowColumnData(int cIdx, int nc, SameRowCtx sameRowCtx) {
        Map<String, Map<String, Double>> columnData;
        columnData = sameRowCtx.getOldSheet().getColumnData();
        Map<String, Double> columnInfo;
        columnInfo = columnData.get(String.valueOf(cIdx));
        if (columnInfo == null) {
            return;
        }

        double width;
        // Unboxing throws if the old column entry lacks this key.
        width = columnInfo.get(BorderStyleDataVo.break_(""));
        Map<String, Map<String, Double>> newColumnData;
        newColumnData = sameRowCtx.getNewSheet().getColumnData();
        newColumnData.remove(String.valueOf(cIdx));
        columnInfo = new HashMap<>();
        columnInfo.put(ImageDataBaseVo.assert_(""), width);
        newColumnData.put(String.valueOf(nc), columnInfo);
        sameRowCtx.getNewSheet().setColumnData(newColumnData);
    }

    /**
     * Rewrites each cell's cols from the per-column counts. When centering, the counts are
     * totalled with non-positive values counted as 1, and the resulting offset is set on every row
     * of the table.
     */
    public static List<ElnTableRow> calcCellWidth(List<ElnTableRow> rowsData, List<ElnColWidthVo> singleColNumList,
                                                  boolean mulTableToHCenter, int viewColNum, Integer rowLeftNum,
                                                  Integer viewRowEndNum) {
        int detaelnRc;
        detaelnRc = 0;
        List<ElnCellVo> cells;
        if (mulTableToHCenter) {
            int colNum;
            colNum = 0;
            for (ElnColWidthVo colWidth : singleColNumList) {
                colNum += colWidth.getColNum() <= 0 ? 1 : colWidth.getColNum();
            }
            detaelnRc = getMulTableToHCenterColOffset(colNum, viewColNum, rowLeftNum, viewRowEndNum);
        }
        for (ElnTableRow row : rowsData) {
            if (mulTableToHCenter) {
                row.setColOffset(detaelnRc);
            }
            cells = row.getCells();
            int realCNum;
            realCNum = 0;
            for (int i = 0, len = cells.size(); i < len; i++) {
                ElnCellVo cellVo;
                cellVo = cells.get(i);
                int colspan;
                // A cols value of 0 means a single column.
                colspan = cellVo.getCols() == 0 ? 1 : cellVo.getCols();

                if (i > 0) {
                    realCNum++;
                }

                // A cell keeps its original cols unless its first column has a positive count. A
                // multi-column cell sums its spanned counts, treating non-positive ones as 1 and
                // ignoring columns past the list; counts 3,0 give 4.
                if (singleColNumList.size() > realCNum && singleColNumList.get(realCNum).getColNum() > 0) {
                    if (colspan == 1) {
                        cellVo.setCols(singleColNumList.get(realCNum).getColNum());
                    } else {
                        int cNumTmp;
                        cNumTmp = 0;
                        for (int j = 0; j < colspan; j++) {
                            if (j > 0) {
                                realCNum++;
                            }
                            if (singleColNumList.size() > realCNum) {
                                cNumTmp += singleColNumList.get(realCNum).getColNum() <= 0 ? 1 :
                                        singleColNumList.get(realCNum).getColNum();
                            }
                        }
                        cellVo.setCols(cNumTmp);
                    }
                }
            }
        }
        return rowsData;
    }

    /**
     * Works like sameColCellData, but only merged, style-only cells pass isAddValueCol, and
     * nothing is ever removed from the row map.
     */
    public static void sameValueColCellData(int cIdx, int nc, int ri, SameRowCtx sameRowCtx) {
        ICellDataVo oldCellData;
        oldCellData = sameRowCtx.getOldColData().get(cIdx);
        if (oldCellData == null) {
            return;
        }
        Map<Integer, Map<Integer, ICellDataVo>> cellData;
        cellData = sameRowCtx.getNewSheet().getCellData();
        if (cellData == null) {
            return;
        }

        Map<Integer, ICellDataVo> cellMap;
        cellMap = cellData.get(sameRowCtx.getValueRow());
        if (cellMap == null) {
            cellData.put(ri, new HashMap<>());
            cellMap = cellData.get(ri);
        }
        boolean addCol;
        addCol = isAddValueCol(oldCellData, sameRowCtx, ri, cIdx);
        if (addCol) {
            copyOldCellData(nc, oldCellData, cellMap);
        }
    }

    /**
     * Uses the BorderStyleDataVo.break_ value first, then the ImageDataBaseVo.assert_ value, then
     * 25. Example: row 0 at 30 with rowSpan 2 and row 1 missing gives 30 + 25 = 55.
     */
    public static double getRowHeight(int startRow, int rowSpan, Map<String, Map<String, Double>> rowData) {
        double trHeight = 25;

        if (ObjectUtils.isEmpty(rowData)) {
            return trHeight;
        }
        Map<String, Double> mapObj;
        mapObj = rowData.get(String.valueOf(startRow));
        if (mapObj != null) {
            trHeight = mapObj.getOrDefault(BorderStyleDataVo.break_(""), mapObj.getOrDefault(ImageDataBaseVo.assert_(""), trHeight));
        }

        if (rowSpan > 1) {
            for (int i = 1, startRowNum = startRow; i < rowSpan; i++) {
                trHeight += getRowHeight(startRowNum + i, 1, rowData);
            }
        }
        return trHeight;
    }

    /**
     * The first pass walks old rows startRow..endRow-1 into their mapped new rows through
     * otherCols. The second walks the inclusive range of new indexes of the first and last old
     * rows, reading old-sheet cells at those same indexes, through otherValueCols. Both startRow
     * and endRow-1 must be keys in the old-to-new map.
     */
    public static void sameRow(int startRow, int endRow, int newColOffset, int oldCol, SameRowCtx sameRowCtx) {
        int nameRowIdxBegin;
        nameRowIdxBegin = sameRowCtx.getOld().get(startRow).getNewRowIndex();
        int nameRowIdxEnd;
        nameRowIdxEnd = sameRowCtx.getOld().get(endRow - 1).getNewRowIndex();

        for (int ri = startRow; ri < endRow; ri++) {
            int proRow;
            proRow = sameRowCtx.getOld().get(ri).getNewRowIndex();
            Map<Integer, ICellDataVo> cellData;
            cellData = sameRowCtx.getOldSheet().getCellData().get(ri);

            if (cellData == null) {
                continue;
            }
            sameRowCtx.setBaseInfo(cellData, proRow);
            int start;
            // Right-hand columns start just after the anchor when there is no shift, otherwise at
            // the shifted position: oldCol 2 gives 3 for offset 0 and 5 for offset 3.
            start = newColOffset == 0 ? oldCol + 1 : oldCol + newColOffset;
            for (int i = start; i < sameRowCtx.getOldSheet().getColumnCount(); i++) {
                // otherCols reads the offset from the context. The left-hand loop resets it to 0,
                // so columns before oldCol keep their index.
                sameRowCtx.setNewColOffset(newColOffset);
                otherCols(i, ri, sameRowCtx);
            }
            for (int i = 0; i < oldCol; i++) {
                sameRowCtx.setNewColOffset(0);
                otherCols(i, ri, sameRowCtx);
            }
        }

        for (int ri = nameRowIdxBegin; ri <= nameRowIdxEnd; ri++) {
            Map<Integer, ICellDataVo> cellData;
            cellData = sameRowCtx.getOldSheet().getCellData().get(ri);

            if (cellData == null) {
                continue;
            }
            sameRowCtx.setBaseInfo(cellData, ri);
            int start;
            start = newColOffset == 0 ? oldCol + 1 : oldCol + newColOffset;
            for (int i = start; i < sameRowCtx.getOldSheet().getColumnCount(); i++) {
                sameRowCtx.setNewColOffset(newColOffset);
                otherValueCols(i, ri, sameRowCtx);
            }
            for (int i = 0; i < oldCol; i++) {
                sameRowCtx.setNewColOffset(0);
                otherValueCols(i, ri, sameRowCtx);
            }
        }
    }

    /**
     * Builds one width entry per grid column. For single-column cells, the percentage times
     * viewColNum is floored when centering and rounded otherwise: 33 of 20 gives 6 or 7. The first
     * explicit width seen for a column wins. Spanned columns get placeholders with count 0, which
     * a later single-column cell can replace.
     */
    public static List<ElnColWidthVo> getRealColWidth(List<ElnTableRow> rowData, int viewColNum,
                                                      boolean mulTableToHCenter) {
        List<ElnColWidthVo> singleColNumList = new ArrayList<>();


        int singleColNum = 0;


        int kColNum = 0;


        for (int i = 0, rowLen = rowData.size(); i < rowLen; i++) {
            List<ElnCellVo> cells;
            cells = rowData.get(i).getCells();
            int realCNum;
            realCNum = 0;
            for (int j = 0, cellLen = cells.size(); j < cellLen; j++) {
                ElnCellVo cellVo;
                if (j > 0) {
                    realCNum++;
                }
                cellVo = cells.get(j);
                int colspan;
                colspan = cellVo.getCols() == 0 ? 1 : cellVo.getCols();

                // Only the first row's spans feed the expected column total checked below.
                if (i == 0) {
                    kColNum += colspan;
                }

                if (colspan == 1) {
                    while (singleColNumList.size() <= realCNum) {
                        singleColNumList.add(null);
                    }
                    if (singleColNumList.get(realCNum) != null && singleColNumList.get(realCNum).isTrue()) {
                        continue;
                    }
                    // an unparsable width falls back to 0
                    double widthNumber;
                    widthNumber = 0.0;
                    try {
                        String width;
                        width = cellVo.getWidth();
                        if (StringUtils.isNotBlank(width)) {
                            width = width.replace(ImageDataBaseVo.assert_(""), "")
                                    .replace(BorderStyleDataVo.break_(""), "");
                        }
                        widthNumber = Double.parseDouble((width == null) ? ImageDataBaseVo.assert_("") : width);
                    } catch (NumberFormatException e) {
                        // The message goes to standard error, and the column still gets an
                        // explicit entry, with count 0.
                        System.err.println((new StringBuilder()).insert(0,
                                BorderStyleDataVo.break_("")).append(cellVo.getWidth()).toString());
                    }
                    int cWidth;
                    if (mulTableToHCenter) {
                        cWidth = (int) Math.floor(viewColNum * (widthNumber / 100));
                    } else {
                        cWidth = Math.round((float) (viewColNum * (widthNumber / 100)));
                    }
                    ElnColWidthVo elnColWidthVo;
                    elnColWidthVo = new ElnColWidthVo(cWidth, true, realCNum);
                    singleColNumList.set(realCNum, elnColWidthVo);
                    singleColNum += cWidth;
                } else if (colspan > 1) {
                    for (int j1 = 0; j1 < colspan; j1++) {
                        if (j1 > 0) {
                            realCNum += 1;
                        }
                        while (singleColNumList.size() <= realCNum) {
                            singleColNumList.add(null);
                        }
                        if (singleColNumList.get(realCNum) != null && singleColNumList.get(realCNum).isTrue()) {
                            continue;
                        }
                        ElnColWidthVo elnColWidthVo;
                        elnColWidthVo = new ElnColWidthVo(0, false, realCNum);
                        singleColNumList.set(realCNum, elnColWidthVo);
                    }

                }
            }

        }

        // A mismatch between the first row's span total and the list size is only printed;
        // processing continues.
        if (kColNum != singleColNumList.size()) {
            System.out.println(ImageDataBaseVo.assert_(""));
        }

        // Centering skips correction; the leftover grid space becomes the offset computed in
        // calcCellWidth.
        if (mulTableToHCenter) {
            return singleColNumList;
        }

        if (singleColNum != viewColNum) {
            correctionColumnWidth(viewColNum, singleColNum, singleColNumList);
        }
        return singleColNumList;
    }

    /**
     * A narrower table gets half the spare columns, truncated: 15 of 20 gives 2. A wider one gets
     * (viewRowEndNum - colNum) / 2 - rowLeftNum, or -rowLeftNum once colNum reaches viewRowEndNum.
     * Example: 25 columns, end 31, left 4 gives -1. Equal widths give 0. The Integer arguments are
     * unboxed only in the wider case.
     */
    public static int getMulTableToHCenterColOffset(int colNum, int viewColNum, Integer rowLeftNum,
                                                    Integer viewRowEndNum) {
        int detaelnRc;
        detaelnRc = 0;

        if (colNum < viewColNum) {
            detaelnRc = (viewColNum - colNum) / 2;

            return detaelnRc;
        }

        if (colNum > viewColNum) {

            if (colNum >= viewRowEndNum) {
                detaelnRc = -rowLeftNum;
                return detaelnRc;
            }
            detaelnRc = (viewRowEndNum - colNum) / 2 - rowLeftNum;
        }

        return detaelnRc;
    }

    /**
     * Copies the cell first, then moves the column width, then the merge covering cIdx, all from
     * the offset currently held in the context.
     */
    public static void otherCols(int cIdx, int ri, SameRowCtx sameRowCtx) {
        int colOffset;
        colOffset = sameRowCtx.getNewColOffset();
        int nc;
        nc = cIdx + colOffset;
        sameColCellData(cIdx, nc, ri, sameRowCtx);
        sameRowColumnData(cIdx, nc, sameRowCtx);
        sameRowMergeData(nc, cIdx, sameRowCtx);
    }

    /**
     * Moves the first pending same-row merge covering cIdx so it starts at nc and keeps its width:
     * columns 3..5 with nc 7 become 7..9. A covering merge that isExist reports as present stays
     * shifted in the pending list.
     */
    public static void sameRowMergeData(int nc, int cIdx, SameRowCtx sameRowCtx) {
        List<IMergeDataVo> mergeData;
        mergeData = sameRowCtx.getNewSheet().getMergeData();
        if (CollectionUtils.isEmpty(sameRowCtx.getSameRowMergeData())) {
            return;
        }
        int mSize;
        mSize = sameRowCtx.getSameRowMergeData().size();
        for (int i = 0; i < mSize; i++) {

            IMergeDataVo mergeDataItem;
            mergeDataItem = sameRowCtx.getSameRowMergeData().get(i);

            if (mergeDataItem.getStartColumn() <= cIdx && mergeDataItem.getEndColumn() >= cIdx) {
                int colSize;
                colSize = mergeDataItem.getEndColumn() - mergeDataItem.getStartColumn();
                mergeDataItem.setStartColumn(nc);
                mergeDataItem.setEndColumn(nc + colSize);
                if (!ElnMergeDataUtil.isExist(mergeDataItem.getStartRow(), mergeDataItem.getEndRow(), nc,
                        nc + colSize, sameRowCtx.getSameRowMergeData())) {
                    mergeData.add(DeepCloneUtil.deepClone(mergeDataItem));
                    sameRowCtx.getSameRowMergeData().remove(mergeDataItem);

                    // The break is required because remove shifts later indexes and mSize no
                    // longer matches the list.
                    break;
                }
            }
        }
    }

    /**
     * Only cells with a style but no value, formula or p content that isMergeData finds in the old
     * sheet are copied by the value pass.
     */
    public static boolean isAddValueCol(ICellDataVo oldCellData, SameRowCtx sameRowCtx, int ri, int cIdx) {
        boolean flag;
        flag = false;

        if (oldCellData.getV() == null &&
                oldCellData.getF() == null &&
                oldCellData.getP() == null &&
                oldCellData.getS() != null) {

            IMergeDataVo mergeData;
            mergeData = ElnMergeDataUtil.isMergeData(sameRowCtx.getOldSheet(), ri, cIdx);
            if (mergeData != null) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Keeps a cell that carries either marker, the one from copyOldCellData or the one from
     * isAddCol, or that lies in the expansion rectangle. With no cell at cIdx, it returns true and
     * the remove that follows does nothing.
     */
    public static boolean isDeleteCol(Map<Integer, ICellDataVo> cellMap, int cIdx, int ri, SameRowCtx sameRowCtx) {
        boolean flag;
        flag = true;


        if (cellMap.get(cIdx) != null &&
                cellMap.get(cIdx).getCustom() != null &&
                cellMap.get(cIdx).getCustom().containsKey(BorderStyleDataVo.break_(""))) {

            flag = false;
            return flag;
        }

        if (isElnExpandCol(sameRowCtx, cIdx, ri)) {
            flag = false;
            return flag;
        }

        if (cellMap.get(cIdx) != null &&
                cellMap.get(cIdx).getCustom() != null &&
                cellMap.get(cIdx).getCustom().containsKey(ImageDataBaseVo.assert_(""))) {

            flag = false;
            return flag;
        }
        return flag;
    }

    /**
     * The span arguments go into the offset fields; sameRowOtherCols adds the row offset to oldRow
     * to get the end of the row range. setSameRow and setSameRowOtherCol set the new row and
     * columns later.
     */
    public static ELnSameRow getSameRow(int rIdx, int rowspan, int colspan) {
        ELnSameRow sameRowItem;
        sameRowItem = ElnInitDataUtil.initSameRow();
        sameRowItem.setOldRow(rIdx);
        sameRowItem.setOldRowOffset(rowspan);
        sameRowItem.setOldColOffset(colspan);
        return sameRowItem;
    }
}
