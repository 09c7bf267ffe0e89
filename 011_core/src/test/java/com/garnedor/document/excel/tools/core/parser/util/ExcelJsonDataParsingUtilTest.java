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
    void addressesShiftByRowsAndColumns() {
        assertEquals(28, ExcelAddressOffsetUtil.columnLetterToNumber("AB"));
        assertEquals("AB", ExcelAddressOffsetUtil.columnNumberToLetter(28));
        assertEquals("Z", ExcelAddressOffsetUtil.columnNumberToLetter(26));
        assertEquals("C5", ExcelAddressOffsetUtil.offsetCell("A3", 2, 2));
        assertEquals("B5:AA7", ExcelAddressOffsetUtil.offsetRange("A3:Z5", 2, 1));
        assertThrows(IllegalArgumentException.class, () -> ExcelAddressOffsetUtil.columnNumberToLetter(0));
    }
}
