/*
 * Stand-in for the host platform's theme utility of the Excel report application
 * (com.garnedor.hussar): hands the workbook's resources to the theme style of a generation, whose
 * range theme rules the report engine reads from them.
 */
package com.garnedor.hussar.application.Util;

import com.garnedor.hussar.application.excel.Dto.ThemeStyleDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ThemeUtil {
    private ThemeUtil() {
    }

    public static void setRangeThemeStyleRuleList(List<Map<String, Object>> resources, ThemeStyleDto themeStyleDto) {
        themeStyleDto.setRangeThemeStyleRuleList(resources == null ? new ArrayList<>() : new ArrayList<>(resources));
    }
}
