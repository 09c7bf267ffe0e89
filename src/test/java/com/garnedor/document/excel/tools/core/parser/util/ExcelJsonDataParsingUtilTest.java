package com.garnedor.document.excel.tools.core.parser.util;

import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.excel.tools.core.parser.vo.DataParsingParamVo;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Filling a placeholder with a data set: the rows below it, the formulas pointing at them and the
 * loop areas move down by the rows the data set adds; and the A1 address arithmetic behind it.
 */
class ExcelJsonDataParsingUtilTest {

    @Test
    void placeholderRowsPushCellsFormulasAndLoopAreasDown() {
        String template = "{\"workBook\":{\"id\":\"wb\",\"resources\":[],\"sheetOrder\":[\"s1\"],\"styles\":{},"
                + "\"sheets\":{\"s1\":{\"id\":\"s1\",\"name\":\"Sheet1\",\"rowCount\":20,\"columnCount\":5,"
                + "\"cellData\":{\"0\":{\"0\":{\"v\":\"Title\"}},"
                + "\"1\":{\"0\":{\"v\":\"#{ds.list}\",\"custom\":{\"template\":\"#{ds.list}\"}}},"
                + "\"2\":{\"0\":{\"v\":\"Footer\"},\"1\":{\"f\":\"=A3\"}}}}}},"
                + "\"loopArea\":[{\"id\":\"l1\",\"sheetId\":\"s1\",\"activeRangeA1Notation\":\"A3:B3\",\"loopNum\":\"1\"}]}";
        String dataSet = "{\"s1\":{\"ds\":{\"list\":{\"type\":\"excel\",\"value\":[{\"rowCount\":3,\"columnCount\":1,"
                + "\"cellData\":{\"0\":{\"0\":{\"v\":\"a\"}},\"1\":{\"0\":{\"v\":\"b\"}},\"2\":{\"0\":{\"v\":\"c\"}}}}]}}}}";
        DataParsingParamVo param = new DataParsingParamVo();
        param.setTemplateJson(template);
        param.setDataSetJson(dataSet);

        JSONObject result = JSONObject.parseObject(ExcelJsonDataParsingUtil.ExcelJsonDataParsing(param));

        JSONObject cells = result.getJSONObject("workBook").getJSONObject("sheets").getJSONObject("s1").getJSONObject("cellData");
        assertEquals("Title", cells.getJSONObject("0").getJSONObject("0").getString("v"));
        assertEquals("a", cells.getJSONObject("1").getJSONObject("0").getString("v"));
        assertEquals("b", cells.getJSONObject("2").getJSONObject("0").getString("v"));
        assertEquals("c", cells.getJSONObject("3").getJSONObject("0").getString("v"));
        assertEquals("Footer", cells.getJSONObject("4").getJSONObject("0").getString("v"));
        assertEquals("=A5", cells.getJSONObject("4").getJSONObject("1").getString("f"));
        assertEquals("A5:B5", result.getJSONArray("loopArea").getJSONObject(0).getString("activeRangeA1Notation"));
    }

    @Test
    void mergeOnPlaceholderRowMovesWithItsCells() {
        JSONObject sheet = parse("\"cellData\":{\"0\":{\"0\":{\"v\":\"#{ds.list}\",\"custom\":{\"template\":\"#{ds.list}\"}}},"
                + "\"1\":{\"0\":{\"v\":\"#{ds.one}\",\"custom\":{\"template\":\"#{ds.one}\"}},\"1\":{\"v\":\"M\"}}},"
                + "\"mergeData\":[{\"startRow\":1,\"endRow\":1,\"startColumn\":1,\"endColumn\":2}]",
                "\"list\":" + rows("a", "b") + ",\"one\":" + rows("x"));

        assertEquals("M", sheet.getJSONObject("cellData").getJSONObject("2").getJSONObject("1").getString("v"));
        JSONObject merge = sheet.getJSONArray("mergeData").getJSONObject(0);
        assertEquals(2, merge.getIntValue("startRow"));
        assertEquals(2, merge.getIntValue("endRow"));
    }

    @Test
    void formulaReferencesSharingAPrefixMoveSeparately() {
        JSONObject sheet = parse("\"cellData\":{\"0\":{\"0\":{\"v\":\"#{ds.list}\",\"custom\":{\"template\":\"#{ds.list}\"}}},"
                + "\"1\":{\"0\":{\"f\":\"=A3+A30\"}}}",
                "\"list\":" + rows("a", "b", "c"));

        assertEquals("=A5+A32", sheet.getJSONObject("cellData").getJSONObject("3").getJSONObject("0").getString("f"));
    }

    private static JSONObject parse(String sheetBody, String dataSets) {
        DataParsingParamVo param = new DataParsingParamVo();
        param.setTemplateJson("{\"workBook\":{\"id\":\"wb\",\"resources\":[],\"sheetOrder\":[\"s1\"],\"styles\":{},"
                + "\"sheets\":{\"s1\":{\"id\":\"s1\",\"name\":\"Sheet1\",\"rowCount\":40,\"columnCount\":5," + sheetBody + "}}}}");
        param.setDataSetJson("{\"s1\":{\"ds\":{" + dataSets + "}}}");
        return JSONObject.parseObject(ExcelJsonDataParsingUtil.ExcelJsonDataParsing(param))
                .getJSONObject("workBook").getJSONObject("sheets").getJSONObject("s1");
    }

    private static String rows(String... values) {
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            cells.append(i == 0 ? "" : ",").append("\"").append(i).append("\":{\"0\":{\"v\":\"").append(values[i]).append("\"}}");
        }
        return "{\"type\":\"excel\",\"value\":[{\"rowCount\":" + values.length + ",\"columnCount\":1,\"cellData\":{" + cells + "}}]}";
    }

    @Test
    void addressesShiftByRowsAndColumns() {
        assertEquals(28, ExcelAddressOffsetUtil.columnLetterToNumber("AB"));
        assertEquals("AB", ExcelAddressOffsetUtil.columnNumberToLetter(28));
        assertEquals("Z", ExcelAddressOffsetUtil.columnNumberToLetter(26));
        assertEquals("C5", ExcelAddressOffsetUtil.offsetCell("A3", 2, 2));
        assertEquals("B5:AA7", ExcelAddressOffsetUtil.offsetRange("A3:Z5", 2, 1));
        assertThrows(IllegalArgumentException.class, () -> ExcelAddressOffsetUtil.columnNumberToLetter(0));
    }
}
