/*
 * Converts one sheet of the old editor's JSON into the new workbook data through
 * LuckySheetConvertUniverUtil, using the converters that an ExcelToolCoreConfig context registers.
 * The conversion writes into the IWorkbookDataVo held by the context object, which is serialized
 * with JsonUtil and read back as JSON to check the cell value, the cell's shared style, the merge,
 * a row height and an image's placement.
 */
package com.garnedor.document.excel.tools.core.migration.utils;

import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.eln.back.util.JsonUtil;
import com.garnedor.document.eln.back.vo.univer.IWorkbookDataVo;
import com.garnedor.document.excel.tools.core.config.ExcelToolCoreConfig;
import com.garnedor.document.excel.tools.core.migration.empty.LuckySheetConvertDataCtx;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A sheet of the old editor converted to the new workbook data by the converters that
 * ExcelToolCoreConfig registers: cells with their style and border, merges, row heights, images.
 */
class LuckySheetConvertUniverUtilTest {

    @Test
    void oldSheetBecomesWorkbookData() {
        // The conversion fills these collections, so each one is set to an empty ordered
        // collection first.
        IWorkbookDataVo workbook = new IWorkbookDataVo();
        workbook.setId("wb");
        workbook.setSheetOrder(new LinkedList<>());
        workbook.setSheets(new LinkedHashMap<>());
        workbook.setStyles(new LinkedHashMap<>());
        LuckySheetConvertDataCtx ctx = new LuckySheetConvertDataCtx();
        ctx.setWorkbookDataVo(workbook);
        String sheet = "{\"name\":\"Report\",\"index\":\"0\",\"status\":1,\"row\":5,\"column\":3,"
                + "\"celldata\":[{\"r\":0,\"c\":0,\"v\":{\"v\":\"Name\",\"bl\":1,\"ct\":{\"fa\":\"General\",\"t\":\"g\"}}},"
                + "{\"r\":2,\"c\":0,\"v\":{\"v\":\"Merged\",\"mc\":{\"r\":2,\"c\":0,\"rs\":1,\"cs\":2}}},{\"r\":2,\"c\":1,\"v\":{\"mc\":{\"r\":2,\"c\":0}}}],"
                + "\"config\":{\"merge\":{\"2_0\":{\"r\":2,\"c\":0,\"rs\":1,\"cs\":2}},\"rowlen\":{\"0\":30},"
                + "\"borderInfo\":[{\"rangeType\":\"cell\",\"value\":{\"row_index\":0,\"col_index\":0,\"b\":{\"style\":1,\"color\":\"#000000\"}}}]},"
                + "\"images\":{\"img1\":{\"src\":\"data:image/png;base64,AAAA\",\"fromRow\":1,\"fromCol\":1,\"toRow\":2,\"toCol\":2,"
                + "\"default\":{\"left\":10,\"top\":10,\"width\":20,\"height\":20}}}}";

        // The conversion is called while the context is open, since it uses the converters that
        // the configuration registers.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(ExcelToolCoreConfig.class)) {
            LuckySheetConvertUniverUtil.convertLuckySheetDataToUniverData(ctx, JSONObject.parseObject(sheet));
        }

        JSONObject result = JSONObject.parseObject(JsonUtil.asJSONString(workbook));
        // The sheet is stored under its index, 0.
        JSONObject univerSheet = result.getJSONObject("sheets").getJSONObject("0");
        JSONObject nameCell = univerSheet.getJSONObject("cellData").getJSONObject("0").getJSONObject("0");
        assertEquals("Name", nameCell.getString("v"));
        // A cell points to its style by the id in s, and the style itself sits in the workbook's
        // shared styles, with bold kept as bl 1.
        JSONObject style = result.getJSONObject("styles").getJSONObject(nameCell.getString("s"));
        assertEquals(1, style.getIntValue("bl"));
        // Border style 1 on the bottom edge becomes s 1 in the bd.b entry of the same style.
        assertEquals(1, style.getJSONObject("bd").getJSONObject("b").getIntValue("s"));
        JSONObject merge = univerSheet.getJSONArray("mergeData").getJSONObject(0);
        // The end of a merge is inclusive: start row 2 with one row gives end row 2, and start
        // column 0 with two columns gives end column 1.
        assertEquals("[2, 0, 2, 1]", "[" + merge.getIntValue("startRow") + ", " + merge.getIntValue("startColumn") + ", "
                + merge.getIntValue("endRow") + ", " + merge.getIntValue("endColumn") + "]");
        // rowlen 30 for row 0 becomes the height h of row 0.
        assertEquals(30.0, univerSheet.getJSONObject("rowData").getJSONObject("0").getDoubleValue("h"));
        // Drawings are kept as a JSON string in the first resource, keyed by sheet id, then data,
        // then image id, so the string is parsed again.
        JSONObject drawing = JSONObject.parseObject(result.getJSONArray("resources").getJSONObject(0).getString("data"))
                .getJSONObject("0").getJSONObject("data").getJSONObject("img1");
        // The image's fromRow 1 becomes the row of its sheet anchor, and the width 20 from default
        // is kept in its transform.
        assertEquals(1, drawing.getJSONObject("sheetTransform").getJSONObject("from").getIntValue("row"));
        assertEquals(20.0, drawing.getJSONObject("transform").getDoubleValue("width"));
    }
}
