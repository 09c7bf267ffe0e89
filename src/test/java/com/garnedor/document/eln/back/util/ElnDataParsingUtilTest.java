/*
 * Runs ElnDataParsingUtil.ElnSheetParsing on a template sheet and a splice sheet built the same
 * way, with empty maps and an empty list as the other inputs. It checks the sheet it returns. With
 * no components, the result is expected to repeat the template's rows and cells, keep its single
 * merge and hold new cell objects. The template's own merge list must be left as it was.
 */
package com.garnedor.document.eln.back.util;

import com.garnedor.document.eln.back.vo.param.ElnSheetParamVo;
import com.garnedor.document.eln.back.vo.result.ElnSheetResultVo;
import com.garnedor.document.eln.back.vo.univer.ICellDataVo;
import com.garnedor.document.eln.back.vo.univer.IMergeDataVo;
import com.garnedor.document.eln.back.vo.univer.IWorksheetDataVo;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

/**
 * A sheet without ELN components comes out of the sheet parsing as a copy of the template sheet.
 */
class ElnDataParsingUtilTest {

    @Test
    void aSheetWithoutComponentsIsCopiedRowByRowWithItsMerges() {
        IWorksheetDataVo template = sheet();
        IWorksheetDataVo splice = sheet();

        // The parameter object carries the two sheets plus empty maps and an empty list, and the
        // flag is passed as true.
        ElnSheetResultVo result = ElnDataParsingUtil.ElnSheetParsing(
                new ElnSheetParamVo(new HashMap<>(), template, splice, new HashMap<>(), new ArrayList<>()), true);

        IWorksheetDataVo parsed = result.getNewSheet();
        assertEquals(3, parsed.getRowCount());
        assertEquals("a", parsed.getCellData().get(0).get(0).getV());
        assertEquals("c", parsed.getCellData().get(1).get(1).getV());
        assertEquals("d", parsed.getCellData().get(2).get(1).getV());
        // The parsed cell must be a different object from the template's, so later edits to the
        // result cannot reach the template.
        assertNotSame(template.getCellData().get(1).get(1), parsed.getCellData().get(1).get(1));
        assertEquals(1, parsed.getMergeData().size());
        assertEquals(1, parsed.getMergeData().get(0).getEndColumn());
        // The template still holds exactly one merge, so parsing neither moved its merge out nor
        // added to its list.
        assertEquals(1, template.getMergeData().size());
    }

    /**
     * Builds a 3-row, 2-column sheet. Row 0 holds "a" in column 0, row 1 holds "b" and "c" in
     * columns 0 and 1, and row 2 holds "d" in column 1. One merge spans row 0 across columns 0 to
     * 1.
     */
    private static IWorksheetDataVo sheet() {
        IWorksheetDataVo sheet = new IWorksheetDataVo();
        sheet.setRowCount(3);
        sheet.setColumnCount(2);
        Map<Integer, Map<Integer, ICellDataVo>> cells = new HashMap<>();
        cells.put(0, row(0, "a"));
        cells.put(1, row(0, "b"));
        // putAll adds column 1 into the map already made for row 1 instead of replacing it, so row
        // 1 keeps "b".
        cells.get(1).putAll(row(1, "c"));
        cells.put(2, row(1, "d"));
        sheet.setCellData(cells);
        IMergeDataVo merge = new IMergeDataVo();
        merge.setStartRow(0);
        merge.setEndRow(0);
        merge.setStartColumn(0);
        merge.setEndColumn(1);
        // The list is copied into an ArrayList so code under test can add or remove merges; the
        // singleton list alone would throw on those calls.
        List<IMergeDataVo> merges = new ArrayList<>(Collections.singletonList(merge));
        sheet.setMergeData(merges);
        return sheet;
    }

    /**
     * Returns a new row map holding one cell with the given value at the given column.
     */
    private static Map<Integer, ICellDataVo> row(int col, String value) {
        ICellDataVo cell = new ICellDataVo();
        cell.setV(value);
        Map<Integer, ICellDataVo> row = new HashMap<>();
        row.put(col, cell);
        return row;
    }
}
