/*
 * Pins the row and column arithmetic of ElnRowColUtil and ElnTableUtil on hand-built rows, cells
 * and sheets. It covers how percent widths become whole view columns, the centring offset, and how
 * handleProcessDataInfo maps template rows to rows of the expanded sheet and changes the row
 * count. It also covers the row offsets recorded in parsing.getRcSpan() for picture and input
 * models. Those last two cases use twoRowTemplateSheet, a one-cell template whose merge ends at
 * row 1.
 */
package com.garnedor.document.eln.back.util.excel;

import com.garnedor.document.eln.back.vo.eln.ElnCellVo;
import com.garnedor.document.eln.back.vo.eln.ElnColWidthVo;
import com.garnedor.document.eln.back.vo.eln.ElnNewRowVo;
import com.garnedor.document.eln.back.vo.eln.ElnRCSpanVo;
import com.garnedor.document.eln.back.vo.eln.ElnSheetDataParsingVo;
import com.garnedor.document.eln.back.vo.eln.ElnTableRow;
import com.garnedor.document.eln.back.vo.univer.ICellDataVo;
import com.garnedor.document.eln.back.vo.univer.IMergeDataVo;
import com.garnedor.document.eln.back.vo.univer.IWorksheetDataVo;
import com.garnedor.document.eln.back.vo.univer.image.ImageDataBaseVo;
import com.garnedor.document.excel.tools.core.common.vo.BorderStyleDataVo;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Row and column arithmetic: table column widths spread over the template cell's columns, the
 * centring offset, the mapping of template rows to the rows of the expanded sheet, and the row
 * offsets of picture rows.
 */
class ElnRowColUtilTest {

    @Test
    void percentWidthsAreSpreadOverTheViewColumnsAndRoundingIsCorrected() {
        ElnTableRow exact = row(cell("50", 0), cell("30", 0), cell("20", 0));
        // 50, 30 and 20 percent of 10 columns divide exactly into 5, 3 and 2.
        assertEquals(Arrays.asList(5, 3, 2), colNums(ElnRowColUtil.getRealColWidth(Collections.singletonList(exact), 10, false)));

        ElnTableRow rounded = row(cell("33.3", 0), cell("33.3", 0), cell("33.3", 0));
        // 33.3 percent of 10 is 3.33. Three columns of 3 leave one over, and the test expects it
        // to go to the first column, giving 4, 3, 3.
        assertEquals(Arrays.asList(4, 3, 3), colNums(ElnRowColUtil.getRealColWidth(Collections.singletonList(rounded), 10, false)));
    }

    @Test
    void aSpanningCellWithoutWidthSharesTheColumnsLeftOver() {
        // The first cell has no width and spans 2 columns. The second cell takes 40 percent.
        ElnTableRow row = row(cell(null, 2), cell("40", 0));
        List<ElnTableRow> rows = Collections.singletonList(row);
        List<ElnColWidthVo> widths = ElnRowColUtil.getRealColWidth(rows, 10, false);
        // 40 percent of 10 is 4. The 6 columns left over are split 3 and 3 over the two columns of
        // the spanning cell.
        assertEquals(Arrays.asList(3, 3, 4), colNums(widths));

        // calcCellWidth writes each cell's column count: the spanning cell gets 3 + 3 = 6, and the
        // other cell gets 4.
        ElnRowColUtil.calcCellWidth(rows, widths, false, 10, 0, 10);
        assertEquals(6, row.getCells().get(0).getCols());
        assertEquals(4, row.getCells().get(1).getCols());
    }

    @Test
    void narrowTablesAreCentredAndWideTablesShiftLeft() {
        // The cases pin the offset for first arguments of 4, 10, 14 and 20 with the other three
        // fixed. Only the widest gives a negative offset, which moves the table left.
        assertEquals(3, ElnRowColUtil.getMulTableToHCenterColOffset(4, 10, 2, 20));
        assertEquals(0, ElnRowColUtil.getMulTableToHCenterColOffset(10, 10, 2, 20));
        assertEquals(1, ElnRowColUtil.getMulTableToHCenterColOffset(14, 10, 2, 20));
        assertEquals(-2, ElnRowColUtil.getMulTableToHCenterColOffset(20, 10, 2, 20));
    }

    @Test
    void templateRowsBelowAnExpandedRowMoveDownByTheAddedRows() {
        // template row 1 grew into four rows: three rows are added after it
        ElnSheetDataParsingVo parsing = ElnInitDataUtil.initParsingVo();
        ElnNewRowVo added = new ElnNewRowVo();
        added.setSr(2);
        added.setBs(1);
        added.setCnt(3);
        added.setBc(3);
        parsing.getNewRows().add(added);
        IWorksheetDataVo sheet = new IWorksheetDataVo();
        sheet.setRowCount(5);

        // 5 is the template's row count. The added entry is folded into the sheet and into the row
        // mapping.
        ElnConnHandler.handleProcessDataInfo(parsing, 5, sheet);

        // 5 template rows plus 3 added rows give 8.
        assertEquals(8, sheet.getRowCount());
        // getNrn maps template rows 0 and 1 unchanged, and template rows 2 to 4 move down by 3, to
        // 5 to 7.
        assertEquals(Arrays.asList(0, 1, 5, 6, 7),
                Arrays.asList(0, 1, 2, 3, 4).stream().map(r -> ElnRowColUtil.getNrn(parsing, r)).collect(Collectors.toList()));
        // a row past the template, such as a merge's end, follows the last row
        assertEquals(8, ElnRowColUtil.getNrn(parsing, 5));
        // New rows 2 to 4 are copies of template row 1 and are marked as new.
        for (int newRow = 2; newRow <= 4; newRow++) {
            assertEquals(1, parsing.getOldOrNewRIdx().getNewIdx().get(newRow).getOldRowIndex());
            assertTrue(parsing.getOldOrNewRIdx().getNewIdx().get(newRow).isNewRow());
        }
        // The mapping also runs backwards: new row 7 comes from template row 4.
        assertEquals(4, parsing.getOldOrNewRIdx().getNewIdx().get(7).getOldRowIndex());
    }

    @Test
    void withoutAddedRowsEveryRowKeepsItsIndex() {
        ElnSheetDataParsingVo parsing = ElnInitDataUtil.initParsingVo();
        IWorksheetDataVo sheet = new IWorksheetDataVo();
        sheet.setRowCount(3);

        ElnConnHandler.handleProcessDataInfo(parsing, 3, sheet);

        assertEquals(3, sheet.getRowCount());
        // With no entries, getNrn is the identity, and each new row points back to the same
        // template row.
        assertEquals(2, ElnRowColUtil.getNrn(parsing, 2));
        assertEquals(2, parsing.getOldOrNewRIdx().getNewIdx().get(2).getOldRowIndex());
    }

    @Test
    void descriptionRowsTakeOneRowAndPictureRowsTheCellsRowSpan() {
        List<Boolean> descriptionRow = Arrays.asList(true, false, true, false);
        // Offsets add up the heights of the rows before: a description row counts 1, and a picture
        // row counts the span of 3. For row 3 that is 1 + 3 + 1 = 5.
        assertEquals(0, ElnTableUtil.calculateRowOffset(0, descriptionRow, 3));
        assertEquals(1, ElnTableUtil.calculateRowOffset(1, descriptionRow, 3));
        assertEquals(5, ElnTableUtil.calculateRowOffset(3, descriptionRow, 3));
    }

    @Test
    void aSpanningCellsWidthAndHeightAddUpItsColumnsAndRows() {
        Map<String, Map<String, Double>> columns = new HashMap<>();
        // Column sizes are keyed by the column index as a string, each with its value under
        // ImageDataBaseVo.assert_("").
        columns.put("0", size(ImageDataBaseVo.assert_(""), 100.0));
        columns.put("1", size(ImageDataBaseVo.assert_(""), 50.0));
        // column 2 has no width of its own and counts with the default 88
        assertEquals(238.0, ElnRowColUtil.getColWidth(0, 3, columns));

        Map<String, Map<String, Double>> rows = new HashMap<>();
        // Row heights use the same shape, with their value under BorderStyleDataVo.break_("").
        rows.put("0", size(BorderStyleDataVo.break_(""), 30.0));
        rows.put("1", size(BorderStyleDataVo.break_(""), 40.0));
        // Two rows from 0: 30 + 40 = 70.
        assertEquals(70.0, ElnRowColUtil.getRowHeight(0, 2, rows));
    }

    private static Map<String, Double> size(String key, double value) {
        Map<String, Double> size = new HashMap<>();
        size.put(key, value);
        return size;
    }

    @Test
    void eachPictureModelsSpansStartBelowTheRowsOfTheModelsBeforeIt() {
        // the template cell spans two rows; each model adds a picture row (two rows high), a
        // description row and a blank row: the first model's pictures come first, the second's
        // description, so the second model's picture row starts at offset 5
        IWorksheetDataVo newSheet = new IWorksheetDataVo();
        newSheet.setCellData(new HashMap<>());
        newSheet.setMergeData(new ArrayList<>());
        ElnSheetDataParsingVo parsing = ElnInitDataUtil.initParsingVo();
        // The first model's descRowPosition is ImageDataBaseVo.assert_(""), and the second model's
        // is null.
        List<Object> models = Arrays.asList(pictureModel(ImageDataBaseVo.assert_("")), pictureModel(null));

        ElnTableUtil.handleMultiPicture(models, twoRowTemplateSheet(), 0, 0, 0, 0, newSheet, parsing, new HashMap<>(), false);

        // One span is recorded per model, at the offsets worked out in the comment above.
        assertEquals(Arrays.asList(0, 5), parsing.getRcSpan().stream().map(ElnRCSpanVo::getRowOffset).collect(Collectors.toList()));
    }

    @Test
    void anInputSpanFollowsTheRowsActuallyAddedWhenAnEarlierValueIsEmpty() {
        // the template cell spans two rows; the first value is empty and adds no row, so the
        // second value's row, and its span, start at offset 0
        IWorksheetDataVo newSheet = new IWorksheetDataVo();
        newSheet.setCellData(new HashMap<>());
        newSheet.setMergeData(new ArrayList<>());
        ElnSheetDataParsingVo parsing = ElnInitDataUtil.initParsingVo();
        List<Object> models = Arrays.asList(inputModel(""), inputModel("x"));

        ElnTableUtil.handleInput(models, twoRowTemplateSheet(), 0, 0, 0, 0, newSheet, parsing, new HashMap<>());

        // The empty value adds no span, and the only span belongs to the second value.
        assertEquals(Collections.singletonList(0), parsing.getRcSpan().stream().map(ElnRCSpanVo::getRowOffset).collect(Collectors.toList()));
        // The non-empty value lands in the first row at column 0.
        assertEquals("x", newSheet.getCellData().get(0).get(0).getV());
    }

    /**
     * An input model holding its value under the key ElnCellUtil.boolean_("").
     */
    private static Map<String, Object> inputModel(String text) {
        Map<String, Object> model = new HashMap<>();
        model.put(ElnCellUtil.boolean_(""), text);
        return model;
    }

    /**
     * One template cell at row 0, column 0. The merge has only its end row set to 1, and the tests
     * treat it as making that cell two rows high.
     */
    private static IWorksheetDataVo twoRowTemplateSheet() {
        Map<Integer, ICellDataVo> templateRow = new HashMap<>();
        templateRow.put(0, new ICellDataVo());
        Map<Integer, Map<Integer, ICellDataVo>> cells = new HashMap<>();
        cells.put(0, templateRow);
        IWorksheetDataVo sheet = new IWorksheetDataVo();
        sheet.setCellData(cells);
        sheet.setRowCount(2);
        sheet.setColumnCount(1);
        IMergeDataVo merge = new IMergeDataVo();
        merge.setEndRow(1);
        sheet.setMergeData(new ArrayList<>(Collections.singletonList(merge)));
        return sheet;
    }

    /**
     * Pictures are nested twice, as a list of lists, under the key ElnCellUtil.boolean_(""). Each
     * picture has a source and a descRowPosition, which may be null.
     */
    private static Map<String, Object> pictureModel(String descRowPosition) {
        Map<String, Object> picture = new HashMap<>();
        picture.put("imageSrc", "/a.png");
        picture.put("descRowPosition", descRowPosition);
        Map<String, Object> model = new HashMap<>();
        model.put(ElnCellUtil.boolean_(""), Collections.singletonList(Collections.singletonList(picture)));
        return model;
    }

    private static ElnCellVo cell(String width, int cols) {
        ElnCellVo cell = new ElnCellVo();
        cell.setWidth(width);
        cell.setCols(cols);
        return cell;
    }

    /**
     * Adds the cells to the list the row already holds.
     */
    private static ElnTableRow row(ElnCellVo... cells) {
        ElnTableRow row = new ElnTableRow();
        row.getCells().addAll(Arrays.asList(cells));
        return row;
    }

    /**
     * Reduces each width entry to its column count for comparison.
     */
    private static List<Integer> colNums(List<ElnColWidthVo> widths) {
        return widths.stream().map(ElnColWidthVo::getColNum).collect(Collectors.toList());
    }
}
