/*
 * Jackson deserializer that turns a font field, given as a number, a string of digits or a font
 * name, into the integer font code, or null when the name is unknown.
 */
package com.garnedor.document.excel.tools.core.common.utils.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.garnedor.document.excel.tools.core.common.utils.excel.constant.ExcelImportConstant;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

/**
 * 字体 ff 的反序列化：数字或数字串为字体编号，字体名称按 {@link ExcelImportConstant#FONT_NAME} 转为编号，
 * 未知名称为 null。
 */
public class FontDeserializer extends JsonDeserializer<Integer> {

    @Override
    public Integer deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        JsonToken token = p.currentToken();
        // A floating-point value is truncated, so 3.9 becomes 3.
        if (token == JsonToken.VALUE_NUMBER_INT || token == JsonToken.VALUE_NUMBER_FLOAT) {
            return p.getNumberValue().intValue();
        }
        String text = p.getValueAsString();
        if (StringUtils.isBlank(text)) {
            return null;
        }
        text = text.trim();
        // isNumeric accepts digits only, so "-1" or "1.5" go on to the name lookup and return
        // null. A digit string beyond int range makes Integer.valueOf throw.
        if (StringUtils.isNumeric(text)) {
            return Integer.valueOf(text);
        }
        // The name match is exact and case-sensitive: "Arial" gives 1 and "arial" gives null.
        return ExcelImportConstant.FONT_NAME.get(text);
    }
}
