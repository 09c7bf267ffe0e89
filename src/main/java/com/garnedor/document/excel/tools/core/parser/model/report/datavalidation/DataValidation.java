/*
 * Holds data-validation rules grouped under sheet names, one list of rules per key.
 */
package com.garnedor.document.excel.tools.core.parser.model.report.datavalidation;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.List;
import java.util.Map;

/**
 * Jackson builds instances only through DataValidationDeserializer, which reads each top-level
 * field as a sheet name instead of expecting a dataValidationRules property.
 */
@JsonDeserialize(using = DataValidationDeserializer.class) // 使用自定义反序列化器
public class  DataValidation {

    // 存储所有 sheet 的名称和对应的验证规则
    private Map<String, List<DataValidationRule>> dataValidationRules;

    // Getter and Setter
    public Map<String, List<DataValidationRule>> getDataValidationRules() {
        return dataValidationRules;
    }

    public void setDataValidationRules(Map<String, List<DataValidationRule>> dataValidationRules) {
        this.dataValidationRules = dataValidationRules;
    }
}
