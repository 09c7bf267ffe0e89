/*
 * Tests for WordToExcelConverter.convertToExcel, which turns editor-style Word JSON into an Excel
 * result holding a cellData map (row key, then column key, then cell) and a styles map, starting
 * here at row 0 and column 0. The first test runs the same input twice and checks the style id in
 * each result. The second test puts an empty paragraph before a one-row, two-column table and
 * reads the table's cells, text runs, link range and alignment back out of the cell rich-text
 * body.
 */
package com.garnedor.document.excel.tools.core.parser.converter;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A Word field turned into an Excel table: each result carries the styles its cells name, and
 * table text keeps its marks, links and alignment.
 */
class WordToExcelConverterTest {

    @Test
    void everyConversionCarriesItsOwnDefaultStyle() {
        JSONObject word = JSONObject.parseObject("{\"type\":\"word\",\"value\":[{\"type\":\"paragraph\","
                + "\"content\":[{\"type\":\"text\",\"text\":\"Hello\"}]}]}");
        // Two conversions of the same input, so the check covers the second result as well as the
        // first: each result must hold the style its own cell names.
        for (int i = 0; i < 2; i++) {
            JSONObject result = WordToExcelConverter.convertToExcel(word, 0, 0);
            // The path is cellData, then row "0", then column "0", then the cell's style id under
            // "s".
            String styleId = result.getJSONObject("cellData").getJSONObject("0").getJSONObject("0").getString("s");
            assertTrue(result.getJSONObject("styles").containsKey(styleId), "conversion " + (i + 1));
        }
    }

    @Test
    void tableTextKeepsItsMarksLinksAndAlignmentAndEmptyParagraphsConvert() {
        JSONObject word = JSONObject.parseObject("{\"type\":\"word\",\"value\":[{\"type\":\"paragraph\"},"
                + "{\"type\":\"table\",\"attrs\":{\"rowInfo\":{\"rows\":1,\"rowHeight\":[1]},\"colInfo\":{\"cols\":2}},"
                + "\"content\":[{\"type\":\"tableRow\",\"content\":[{\"type\":\"tableCell\",\"content\":[{\"type\":\"paragraph\","
                + "\"attrs\":{\"textAlign\":\"center\"},\"content\":[{\"type\":\"text\",\"text\":\"see \"},{\"type\":\"text\",\"text\":\"site\","
                + "\"marks\":[{\"type\":\"link\",\"attrs\":{\"href\":\"http://example.test/page\"}},"
                + "{\"type\":\"textStyle\",\"attrs\":{\"fontWeight\":\"700\"}}]}]}]},"
                + "{\"type\":\"tableCell\",\"content\":[{\"type\":\"paragraph\"}]}]}]}]}");

        JSONObject cells = WordToExcelConverter.convertToExcel(word, 0, 0).getJSONObject("cellData");

        // The empty leading paragraph still takes row 0, so the table starts on row 1 and its
        // cells are read from key "1" below.
        assertTrue(cells.getJSONObject("0").containsKey("0"));
        // The second table cell holds only a paragraph with no content, and it is expected to
        // convert to an empty string value rather than be dropped.
        assertEquals("", cells.getJSONObject("1").getJSONObject("1").getString("v"));
        JSONObject body = cells.getJSONObject("1").getJSONObject("0").getJSONObject("p").getJSONObject("body");
        // Run 1 is the "site" text; its textStyle fontWeight "700" is expected as bl 1.
        assertEquals(1, body.getJSONArray("textRuns").getJSONObject(1).getJSONObject("ts").getIntValue("bl"));
        JSONObject link = body.getJSONArray("customRanges").getJSONObject(0);
        // "see " is 4 characters, so the linked "site" starts at index 4, and its last character
        // is at 4 + 4 - 1 = 7; endIndex therefore counts inclusively.
        assertEquals(4, link.getIntValue("startIndex"));
        assertEquals(7, link.getIntValue("endIndex"));
        // The paragraph's textAlign "center" is expected as horizontalAlign 2.
        assertEquals(2, body.getJSONArray("paragraphs").getJSONObject(0).getJSONObject("paragraphStyle").getIntValue("horizontalAlign"));
    }
}
