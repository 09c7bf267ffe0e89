/*
 * Stand-in for the host platform's single-table query generator (com.garnedor.hussar): called
 * members only. It builds a MyBatis-Plus QueryWrapper from the entity's set fields and the sort
 * rules of the request parameters ("orderRule", else "defaultOrderRule"; each "property,asc;" or
 * "property,desc;"), naming only columns of the entity's table.
 */
package com.garnedor.hussar.support.mp.base.query.generator;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.TableFieldInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;

import java.util.Map;

public class SingleTableQueryGenerator {

    public <T> QueryWrapper<T> initQueryWrapper(T entity, Map<String, String[]> parameterMap) {
        QueryWrapper<T> queryWrapper = new QueryWrapper<>(entity);
        TableInfo tableInfo = TableInfoHelper.getTableInfo(entity.getClass());
        if (!addOrders(queryWrapper, tableInfo, parameterMap.get("orderRule"))) {
            addOrders(queryWrapper, tableInfo, parameterMap.get("defaultOrderRule"));
        }
        return queryWrapper;
    }

    private static <T> boolean addOrders(QueryWrapper<T> queryWrapper, TableInfo tableInfo, String[] rules) {
        boolean added = false;
        if (rules == null || tableInfo == null) {
            return false;
        }
        for (String rule : rules) {
            if (rule == null) {
                continue;
            }
            for (String item : rule.split(";")) {
                String[] parts = item.split(",");
                String column = column(tableInfo, parts[0].trim());
                if (column == null) {
                    continue;
                }
                boolean asc = parts.length < 2 || !"desc".equalsIgnoreCase(parts[1].trim());
                queryWrapper.orderBy(true, asc, column);
                added = true;
            }
        }
        return added;
    }

    private static String column(TableInfo tableInfo, String name) {
        if (name.isEmpty()) {
            return null;
        }
        if (name.equalsIgnoreCase(tableInfo.getKeyProperty()) || name.equalsIgnoreCase(tableInfo.getKeyColumn())) {
            return tableInfo.getKeyColumn();
        }
        for (TableFieldInfo field : tableInfo.getFieldList()) {
            if (name.equals(field.getProperty()) || name.equalsIgnoreCase(field.getColumn())) {
                return field.getColumn();
            }
        }
        return null;
    }
}
