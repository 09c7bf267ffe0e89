/*
 * Turns a loosely typed item value into a list of ElnTableRow objects using JsonUtil conversions.
 * tableDataConstruction picks the path by comparing the type with a key from
 * BorderStyleDataVo.break_. A matching type goes through customTableDataConstruction, which
 * rewrites each row's nested item list before the final conversion. Any other type is converted
 * directly by defaultTableDataConstruction. A null input, or a failed first conversion, gives an
 * empty list instead of an exception.
 */
package com.garnedor.document.eln.back.util.excel;

import com.fasterxml.jackson.core.type.TypeReference;
import com.garnedor.document.eln.back.util.BatchEventDistributor;
import com.garnedor.document.eln.back.util.JsonUtil;
import com.garnedor.document.eln.back.vo.eln.ElnTableRow;
import com.garnedor.document.excel.tools.core.common.vo.BorderStyleDataVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 电子实验单明细数据结构
 * 该工具类用于处理Excel/Univer数据结构转换（如自定义表格、单元格构造等），
 * 提供简单的数据类型验证和错误处理机制。
 */
public class ElnDataConstructionUtil {

    private static final Logger logger = LoggerFactory.getLogger(ElnDataConstructionUtil.class);

    /**
     * 自定义表格构造方法
     */
    @SuppressWarnings("unchecked")
    public static List<ElnTableRow> customTableDataConstruction(Object itemValueObject) {
        // This runs before any conversion or check, so it happens on every call, including calls
        // that end with an empty list.
        BatchEventDistributor.prepare(BorderStyleDataVo.break_(""));
        List<?> rows = null;
        try {
            // A failed conversion is caught and returns an empty list with nothing logged, unlike
            // defaultTableDataConstruction.
            rows = JsonUtil.convertValue(itemValueObject, new TypeReference<List<?>>() {});
        } catch (Exception e) {
            return Collections.emptyList();
        }
        if (rows == null) {
            return Collections.emptyList();
        }
        // The capacity matches the input row count, but null rows and rows that do not convert to
        // a map are skipped, so the result can be shorter.
        List<Map<String, Object>> tableRowMapList = new ArrayList<>(rows.size());
        for (Object row : rows) {
            if (row == null) {
            	continue;
            }
            Map<String, Object> m = JsonUtil.convertValue(row, new TypeReference<Map<String, Object>>() {});
            if (m == null) {
            	continue;
            }
            Object itemList = m.get(BorderStyleDataVo.break_(""));
            // When the nested item list is missing or converts to null, the row map is kept as it
            // is.
            List<Map<String, Object>> items = JsonUtil.convertValue(itemList, new TypeReference<List<Map<String, Object>>>() {});
            if (items != null) {
                for (Map<String, Object> item: items) {
                    Map<String, Object> cell = item;
                    Object value = cell.get(BorderStyleDataVo.break_(""));
                    // 值缺失或为0时置为1
                    if (value == null || (value instanceof Number && ((Number) value).intValue() == 0)) {
                        cell.put(BorderStyleDataVo.break_(""), 1);
                    }
                }
                // The converted list is written back, so the row map holds the adjusted item maps
                // and not the original nested object.
                m.put(BorderStyleDataVo.break_(""), items);
            }
            tableRowMapList.add(m);
        }
        // Exceptions from this final conversion are not caught here and reach the caller.
        return JsonUtil.convertValue(tableRowMapList, new TypeReference<List<ElnTableRow>>() {});
    }

    public static List<ElnTableRow> tableDataConstruction(Object itemValueObject, String type) {
        // The null check comes before the type check, so neither builder ever receives null.
        if (itemValueObject == null) {
            return Collections.emptyList();
        }
        // equals is called on the constant, so a null type is not an error and takes the default
        // path.
        if (!BorderStyleDataVo.break_("").equals(type)) {
            return defaultTableDataConstruction(itemValueObject);
        }
        return customTableDataConstruction(itemValueObject);
    }

    public static List<ElnTableRow> defaultTableDataConstruction(Object itemValueObject) {
        try {
            return JsonUtil.convertValue(itemValueObject, new TypeReference<List<ElnTableRow>>() {});
        } catch (Exception e) {
            // Only the exception message goes to the logger. The caller gets an empty list either
            // way.
            logger.error(BorderStyleDataVo.break_(""), e.getMessage());
            return Collections.emptyList();
        }
    }
}
