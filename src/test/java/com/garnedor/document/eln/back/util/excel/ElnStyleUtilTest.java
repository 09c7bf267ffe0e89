/*
 * Exercises the sheet style helpers on plain value objects, with no Spring context. The tests
 * build their inputs through the private helpers at the bottom. style makes a font size plus a top
 * border, and textBreak and fontSize run one conversion into a fresh IStyleDataVo and return that
 * one field. mergedRegionStyle lays out a one-row, two-column sheet with a merge over both cells.
 * The style map passed to getCellS and getInitStyle is shared state that the tests read
 * afterwards, to check that styles already registered are left unchanged.
 */
package com.garnedor.document.eln.back.util.excel;

import com.garnedor.document.eln.back.util.StyleEqualsUtil;
import com.garnedor.document.eln.back.vo.eln.ElnStyleVo;
import com.garnedor.document.eln.back.vo.univer.ICellDataVo;
import com.garnedor.document.eln.back.vo.univer.IMergeDataVo;
import com.garnedor.document.eln.back.vo.univer.IStyleDataVo;
import com.garnedor.document.eln.back.vo.univer.IWorksheetDataVo;
import com.garnedor.document.excel.tools.core.common.vo.BorderDataVo;
import com.garnedor.document.excel.tools.core.common.vo.BorderStyleDataVo;
import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Style comparison and reuse of style keys, merging of row and cell styles, and the ELN style
 * values turned into sheet style values.
 */
class ElnStyleUtilTest {

    @Test
    void stylesWithEqualBordersAreEqualAndShareOneKey() {
        // first and same are separate objects with equal content, while otherBorder differs only
        // in its top border colour, so the inequality asserted below comes from the border alone.
        IStyleDataVo first = style(12, "#000000");
        IStyleDataVo same = style(12, "#000000");
        IStyleDataVo otherBorder = style(12, "#ff0000");
        assertTrue(StyleEqualsUtil.isStyleEqual(first, same));
        // Equal styles must give equal hash codes, because reusing a key depends on finding a
        // style by its content.
        assertEquals(StyleEqualsUtil.calculateStyleHashCode(first), StyleEqualsUtil.calculateStyleHashCode(same));
        assertFalse(StyleEqualsUtil.isStyleEqual(first, otherBorder));

        Map<String, IStyleDataVo> styles = new HashMap<>();
        styles.put("k1", first);
        // An equal style already in the map gives back its existing key "k1", so no second entry
        // is added.
        assertEquals("k1", ElnStyleUtil.getCellS(styles, same));
        // A style with no match is stored under a newly made key, and the test fixes only that
        // key's length, eight characters.
        String newKey = ElnStyleUtil.getCellS(styles, otherBorder);
        assertNotEquals("k1", newKey);
        assertEquals(8, newKey.length());
        // Changing otherBorder after it was registered leaves the stored entry at font size 12, so
        // the map does not hold the caller's object.
        otherBorder.setFs(30);
        assertEquals(12, styles.get(newKey).getFs());
    }

    @Test
    void cellStyleWinsOverRowStyleAndMissingValuesAreFilledIn() {
        // The row sets a font size, bold and a null font family, and the cell overrides the font
        // size and holds a null italic.
        Map<String, Object> row = new HashMap<>();
        row.put("fs", "10");
        row.put("bl", 1);
        row.put("ff", null);
        Map<String, Object> cell = new HashMap<>();
        cell.put("fs", "14");
        cell.put("it", null);

        Map<String, Object> merged = ElnStyleUtil.mergeStyle(row, cell);

        // A key present in both maps takes the cell's value, and a key present only in the row is
        // carried over.
        assertEquals("14", merged.get("fs"));
        assertEquals(1, merged.get("bl"));
        // A null value in the row is dropped, while the cell's own null entry keeps its key.
        assertFalse(merged.containsKey("ff"));
        assertTrue(merged.containsKey("it"));
    }

    @Test
    void textBreakFontSizeAndBoldBecomeSheetStyleValues() {
        // Text break 0 and null both map to 2, 2 maps to 3, and 1 stays 1.
        assertEquals(2, textBreak(0));
        assertEquals(3, textBreak(2));
        assertEquals(1, textBreak(1));
        assertEquals(2, textBreak(null));

        // A numeric string is parsed, a non-numeric or null size falls back to 11, and "0" leaves
        // fs unset.
        assertEquals(14, fontSize("14"));
        assertEquals(11, fontSize("large"));
        assertEquals(11, fontSize(null));
        assertNull(fontSize("0"));

        ElnStyleVo bold = new ElnStyleVo();
        bold.setBold(1);
        IStyleDataVo style = new IStyleDataVo();
        // processBold writes 1 when bold is 1, and on the second call it writes 0 over it on the
        // same style when bold is unset.
        ElnStyleUtil.processBold(bold, style, new IStyleDataVo(), new HashMap<>());
        assertEquals(1, style.getBl());
        ElnStyleUtil.processBold(new ElnStyleVo(), style, new IStyleDataVo(), new HashMap<>());
        assertEquals(0, style.getBl());
    }

    @Test
    void aMergedRegionWithoutTextWrapTakesItsNeighboursWrapOrTheDefault() {
        // base and plain carry no text wrap, and wrapped carries tb 2.
        Map<String, IStyleDataVo> styles = new HashMap<>();
        styles.put("base", new IStyleDataVo());
        styles.put("plain", new IStyleDataVo());
        IStyleDataVo wrapped = new IStyleDataVo();
        wrapped.setTb(2);
        styles.put("wrapped", wrapped);

        // The neighbour has no wrap, so the merged region gets the default 3.
        assertEquals(3, mergedRegionStyle(styles, "plain").getTb());
        // the base style is shared with other cells and stays as it was
        assertNull(styles.get("base").getTb());
        // A single cell with no merge and an empty sheet also gets 3, again without changing the
        // shared base entry.
        ICellDataVo single = new ICellDataVo();
        single.setS("base");
        assertEquals(3, ElnStyleUtil.getInitStyle(new IWorksheetDataVo(), single, styles, null).getTb());
        assertNull(styles.get("base").getTb());
        // Here the neighbour's wrap of 2 is taken over by the region.
        assertEquals(2, mergedRegionStyle(styles, "wrapped").getTb());
    }

    /**
     * Returns the initial style of the base cell at row 0, column 0, whose right-hand neighbour
     * uses neighbourStyle; the merge sets only its end column, 1.
     */
    private static IStyleDataVo mergedRegionStyle(Map<String, IStyleDataVo> styles, String neighbourStyle) {
        // a two-column merge over the base cell and the cell to its right
        ICellDataVo base = new ICellDataVo();
        base.setS("base");
        ICellDataVo neighbour = new ICellDataVo();
        neighbour.setS(neighbourStyle);
        Map<Integer, ICellDataVo> row = new HashMap<>();
        row.put(0, base);
        row.put(1, neighbour);
        Map<Integer, Map<Integer, ICellDataVo>> cells = new HashMap<>();
        cells.put(0, row);
        IWorksheetDataVo sheet = new IWorksheetDataVo();
        sheet.setCellData(cells);
        // The row and column counts are set to cover exactly the two cells placed above.
        sheet.setRowCount(1);
        sheet.setColumnCount(2);
        IMergeDataVo merge = new IMergeDataVo();
        merge.setEndColumn(1);
        return ElnStyleUtil.getInitStyle(sheet, base, styles, merge);
    }

    /**
     * Runs processTextBreak on an ElnStyleVo with only textBreak set and returns the tb written,
     * or null if none was written.
     */
    private static Integer textBreak(Integer value) {
        ElnStyleVo eln = new ElnStyleVo();
        eln.setTextBreak(value);
        IStyleDataVo style = new IStyleDataVo();
        ElnStyleUtil.processTextBreak(eln, style, new IStyleDataVo());
        return style.getTb();
    }

    /**
     * Runs processFontSize on an ElnStyleVo with only fontSize set, passing the other arguments
     * fresh and empty, and returns the fs written.
     */
    private static Integer fontSize(String value) {
        ElnStyleVo eln = new ElnStyleVo();
        eln.setFontSize(value);
        IStyleDataVo style = new IStyleDataVo();
        ElnStyleUtil.processFontSize(eln, style, new IStyleDataVo(), new HashMap<>());
        return style.getFs();
    }

    /**
     * Builds a style with the given font size and one top border of style 1, whose colour map
     * holds the colour under "rgb".
     */
    private static IStyleDataVo style(int fontSize, String borderColor) {
        Map<String, String> color = new HashMap<>();
        color.put("rgb", borderColor);
        BorderDataVo top = new BorderDataVo();
        top.setS(1);
        top.setCl(color);
        BorderStyleDataVo border = new BorderStyleDataVo();
        border.setT(top);
        IStyleDataVo style = new IStyleDataVo();
        style.setFs(fontSize);
        style.setBd(border);
        return style;
    }
}
