package com.garnedor.document.excel.tools.core.parser.converter;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A Word field turned into an Excel table: each result carries the styles its cells name.
 */
class WordToExcelConverterTest {

    @Test
    void everyConversionCarriesItsOwnDefaultStyle() {
        JSONObject word = JSONObject.parseObject("{\"type\":\"word\",\"value\":[{\"type\":\"paragraph\","
                + "\"content\":[{\"type\":\"text\",\"text\":\"Hello\"}]}]}");
        for (int i = 0; i < 2; i++) {
            JSONObject result = WordToExcelConverter.convertToExcel(word, 0, 0);
            String styleId = result.getJSONObject("cellData").getJSONObject("0").getJSONObject("0").getString("s");
            assertTrue(result.getJSONObject("styles").containsKey(styleId), "conversion " + (i + 1));
        }
    }
}
