/*
 * Reads a JSON object whose field names are sheet names and whose values are rule arrays into a
 * DataValidation map. Input that does not start with an object yields an empty map.
 */
package com.garnedor.document.excel.tools.core.parser.model.report.datavalidation;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 自定义反序列化器
class DataValidationDeserializer extends JsonDeserializer<DataValidation> {
    @Override
    public DataValidation deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        DataValidation result = new DataValidation();
        Map<String, List<DataValidationRule>> rulesMap = new HashMap<>();

        // 逐个解析对象中的字段
        if (p.currentToken() == JsonToken.START_OBJECT) {
            p.nextToken(); // 跳过 '{'
            while (p.currentToken() != JsonToken.END_OBJECT) {
                String fieldName = p.getCurrentName();
                p.nextToken(); // 进入字段值
                // The parser now sits on the value; readValueAs consumes the whole array and ends
                // on its last token, so the next nextToken reaches the following name or the
                // closing brace.
                List<DataValidationRule> rules = p.readValueAs(new TypeReference<List<DataValidationRule>>() {});
                // A repeated sheet name replaces the earlier list, and HashMap keeps no sheet
                // order.
                rulesMap.put(fieldName, rules); // 将字段名和验证规则存入 Map
                p.nextToken(); // 跳过字段值
            }
        }

        // 设置解析后的数据
        result.setDataValidationRules(rulesMap);
        return result;
    }
}
