/*
 * Tests merge handling in ElnMergeDataUtil and ElnAfterUtil on sheets built from lists of merges.
 * The expanded-row cases first add row entries to an ElnSheetDataParsingVo and call
 * ElnConnHandler.handleProcessDataInfo, which, as ElnRowColUtilTest shows, sets up the old-to-new
 * row mapping before the merge step runs. Merges are compared as sorted
 * "startRow-endRow/startColumn-endColumn" strings, so list order does not affect the result.
 */
package com.garnedor.document.eln.back.util.excel;

import com.garnedor.document.eln.back.vo.eln.ElnNewRowVo;
import com.garnedor.document.eln.back.vo.eln.ElnSheetDataParsingVo;
import com.garnedor.document.eln.back.vo.result.DealMergeDataResult;
import com.garnedor.document.eln.back.vo.univer.IMergeDataVo;
import com.garnedor.document.eln.back.vo.univer.IWorksheetDataVo;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Merges: the template cell's own merge gives the component its span, merges crossing the
 * component's rows are set aside, template merges are repeated for added rows and shifted below
 * them, and the spans of expanded cells become merges.
 */
class ElnMergeDataUtilTest {

    @Test
    void theCellsMergeGivesTheSpanAndMergesCrossingItsRowsAreSetAside() {
        // Both sheets start with the same three merges, because dealMergeData changes both of
        // them.
        IWorksheetDataVo oldSheet = sheet(merge(1, 2, 0, 1), merge(2, 3, 3, 4), merge(5, 6, 0, 1));
        IWorksheetDataVo newSheet = sheet(merge(1, 2, 0, 1), merge(2, 3, 3, 4), merge(5, 6, 0, 1));
        List<IMergeDataVo> setAside = new ArrayList<>();

        // The component's cell is row 1, column 0, which lies inside merge 1-2/0-1.
        DealMergeDataResult result = ElnMergeDataUtil.dealMergeData(oldSheet, newSheet, 1, 0, setAside);

        // The span is that merge's size: rows 1 to 2 and columns 0 to 1 give 2 by 2.
        assertEquals(2, result.getColSpan());
        assertEquals(2, result.getRowSpan());
        assertEquals("1-2/0-1", text(result.getElnCurrentMergeData()));
        // Merge 2-3/3-4 overlaps the component's rows 1 to 2 without being its own merge, so it is
        // moved into setAside.
        assertEquals(Arrays.asList("2-3/3-4"), texts(setAside));
        // The cell's own merge and the crossing merge leave both sheets, and 5-6/0-1, below the
        // component, stays.
        assertEquals(Arrays.asList("5-6/0-1"), texts(oldSheet.getMergeData()));
        assertEquals(Arrays.asList("5-6/0-1"), texts(newSheet.getMergeData()));
    }

    @Test
    void mergesOfAnExpandedRowAreRepeatedAndMergesBelowMoveDown() {
        // template row 1 is repeated twice below itself (rows 2 and 3), so rows from 2 on move down by 2
        ElnSheetDataParsingVo parsing = ElnInitDataUtil.initParsingVo();
        ElnNewRowVo added = new ElnNewRowVo();
        added.setSr(2);
        added.setBs(1);
        added.setCnt(2);
        added.setBc(2);
        parsing.getNewRows().add(added);
        // One merge lies on template row 1 (columns 2 to 3), and another on template row 3.
        IWorksheetDataVo newSheet = sheet(merge(1, 1, 2, 3), merge(3, 3, 0, 1));
        newSheet.setRowCount(5);
        // The template had 5 rows. Rows added by the entry above are placed into the row mapping
        // and the sheet's row count.
        ElnConnHandler.handleProcessDataInfo(parsing, 5, newSheet);

        ElnAfterUtil.processStyleMerge(newSheet, parsing);

        // 1-1/2-3 stays and is copied to the added rows 2 and 3. The merge on template row 3 moves
        // down by 2, to row 5.
        assertEquals(Arrays.asList("1-1/2-3", "2-2/2-3", "3-3/2-3", "5-5/0-1"), texts(newSheet.getMergeData()));
    }

    @Test
    void anExpandedCellsSpanBecomesAMergeOverTheMergedColumnsItCovers() {
        ElnSheetDataParsingVo parsing = ElnInitDataUtil.initParsingVo();
        // Row 1 already has a merge over columns 2 to 3.
        IWorksheetDataVo newSheet = sheet(merge(1, 1, 2, 3));
        newSheet.setRowCount(3);
        ElnConnHandler.handleProcessDataInfo(parsing, 3, newSheet);
        // The span starts at column 2 and covers three columns, the first of which is the existing
        // merge.
        parsing.getRcSpan().add(ElnMergeDataUtil.getElnRCSpan(1, 2, 0, 0, 1, 3));

        ElnAfterUtil.addMergeInfo(newSheet, parsing, new HashMap<>());

        // the first of the three columns is the existing two-column merge: the new merge is 4 wide
        assertTrue(texts(newSheet.getMergeData()).contains("1-1/2-5"));
        // and it replaces the merge it covers
        assertEquals(Arrays.asList("1-1/2-5"), texts(newSheet.getMergeData()));
    }

    @Test
    void mergesOfALaterRepeatedBlockLandOnItsCopiesAfterEarlierAddedRows() {
        // row 1 is repeated twice, then row 4 (new row 6) once: its copy is new row 7
        ElnSheetDataParsingVo parsing = ElnInitDataUtil.initParsingVo();
        parsing.getNewRows().add(added(2, 2));
        parsing.getNewRows().add(added(5, 1));
        IWorksheetDataVo newSheet = sheet(merge(4, 4, 0, 1));
        newSheet.setRowCount(8);
        ElnConnHandler.handleProcessDataInfo(parsing, 8, newSheet);

        ElnAfterUtil.processStyleMerge(newSheet, parsing);

        // Template row 4 becomes new row 6 (4 plus the 2 rows added above it), and its merge is
        // copied to the added row 7. No merge stays on row 4.
        assertEquals(Arrays.asList("6-6/0-1", "7-7/0-1"), texts(newSheet.getMergeData()));
    }

    /**
     * Builds an added-row entry with the same fields as the explicit one in the second test, with
     * both counts set to cnt.
     */
    private static ElnNewRowVo added(int sr, int cnt) {
        ElnNewRowVo added = new ElnNewRowVo();
        added.setSr(sr);
        added.setBs(1);
        added.setCnt(cnt);
        added.setBc(cnt);
        return added;
    }

    /**
     * Uses a mutable list, because the code under test removes and adds merges.
     */
    private static IWorksheetDataVo sheet(IMergeDataVo... merges) {
        IWorksheetDataVo sheet = new IWorksheetDataVo();
        sheet.setMergeData(new ArrayList<>(Arrays.asList(merges)));
        return sheet;
    }

    /**
     * Bounds are inclusive, as in 1-1, which is a merge within one row.
     */
    private static IMergeDataVo merge(int startRow, int endRow, int startColumn, int endColumn) {
        IMergeDataVo merge = new IMergeDataVo();
        merge.setStartRow(startRow);
        merge.setEndRow(endRow);
        merge.setStartColumn(startColumn);
        merge.setEndColumn(endColumn);
        return merge;
    }

    private static String text(IMergeDataVo m) {
        return m.getStartRow() + "-" + m.getEndRow() + "/" + m.getStartColumn() + "-" + m.getEndColumn();
    }

    private static List<String> texts(List<IMergeDataVo> merges) {
        // Sorting makes the comparison independent of the order in which merges were added or
        // removed.
        return merges.stream().map(ElnMergeDataUtilTest::text).sorted().collect(Collectors.toList());
    }
}
