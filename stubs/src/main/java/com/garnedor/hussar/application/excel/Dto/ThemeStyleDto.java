/*
 * Stand-in for the host platform's theme style of a report generation (com.garnedor.hussar): the
 * range theme rules of the workbook.
 */
package com.garnedor.hussar.application.excel.Dto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ThemeStyleDto {
    private List<Map<String, Object>> rangeThemeStyleRuleList = new ArrayList<>();

    public void setRangeThemeStyleRuleList(List<Map<String, Object>> rangeThemeStyleRuleList) {
        this.rangeThemeStyleRuleList = rangeThemeStyleRuleList;
    }
}
