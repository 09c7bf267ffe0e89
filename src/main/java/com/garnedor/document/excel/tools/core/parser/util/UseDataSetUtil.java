/*
 * Finds cells whose custom "template" holds a "#{...}" expression and resolves that expression
 * against the data model through DataSetJsonUtil. Only results that are "excel" components are
 * kept. Each match becomes a map with "row", "column", "dataSet", "template" and "value" keys, the
 * shape that ExcelJsonRowColUtil's methods read. When nothing matches, the result is null rather
 * than an empty list.
 */
package com.garnedor.document.excel.tools.core.parser.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.type.TypeReference;
import com.garnedor.document.eln.back.util.JsonUtil;
import com.garnedor.document.eln.back.vo.univer.ICellDataVo;
import com.garnedor.document.excel.tools.core.parser.vo.CellDataSetTypeVo;
import com.garnedor.document.excel.tools.core.parser.vo.CellDataSetVo;
import com.garnedor.document.excel.tools.core.parser.vo.CellModeVo;
import com.garnedor.document.eln.back.vo.univer.DataSetVo;
import com.garnedor.hussar.platform.core.utils.HussarUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * 模板中的变量用到的数据集工具
 * </p>
 *
 */
public class UseDataSetUtil {

    /** 格式化类型 */
    private static final List<String> TYPE = Collections.singletonList("excel");

    /**
     * 统计使用到的相关模型
     *
     * @param cellData    单元格数据
     * @param dataSetMap  模型数据
     * @return 使用到的相关模型集合（含单元格行列位置）
     */
    public static List<Map<String, Object>> buildUseDataSetListMap(Map<Integer, Map<Integer, ICellDataVo>> cellData, Map<String, Object> dataSetMap) {
        return handleGenerate(cellData, dataSetMap);
    }

    /**
     * 将数据转为数据集的拼装
     *
     * @param cellData 单元格数据
     * @param dataSetMap 模型数据
     * @return 使用到的相关模型集合
     */
    public static List<Map<String, Object>> handleGenerate(Map<Integer, Map<Integer, ICellDataVo>> cellData, Map<String, Object> dataSetMap) {
        // Empty cell data yields null, not an empty list, so callers must check for null.
        if (HussarUtils.isEmpty(cellData)) {
            return null;
        }

        // 外层参数
        List<Map<String, Object>> useDataSetListMap = new ArrayList<>();
        // 遍历行
        for (Map.Entry<Integer, Map<Integer, ICellDataVo>> rowEntry : cellData.entrySet()) {
            Integer rowNum = rowEntry.getKey();
            Map<Integer, ICellDataVo> columnMap = rowEntry.getValue();
            for (Map.Entry<Integer, ICellDataVo> colEntry : columnMap.entrySet()) {
                Integer colNum = colEntry.getKey();
                ICellDataVo cell = colEntry.getValue();
                if (cell == null) {
                    continue;
                }

                // The raw template only decides whether to go on. The value actually used is read
                // again by getValidTemplate, which trims it and drops any containing "eln_".
                Optional.ofNullable(cell.getCustom())
                        // Map对象中获取key为"template"的值（即模板内容）
                        .map(custom -> custom.get("template"))
                        .filter(HussarUtils::isNotEmpty) // 过滤掉值为null或空集合的情况（视为“空值”）
                        .ifPresent(template -> {
                            // 获取有效模板
                            template = getValidTemplate(cell);
                            if (Objects.nonNull(template)) {
                                // For example, "#{sales.items}" becomes "sales.items", which is
                                // then looked up in the model.
                                String templateStr = subStrExp(template.toString());
                                // 通过模板字符串（如"中文.文件列表"）从模型数据中获取对应数据（如列表数据）
                                Object cellModel = DataSetJsonUtil.getDataModelByExp(dataSetMap, templateStr);
                                // 匹配目标组件类型（excel），并整理组件数据
                                CellDataSetTypeVo matchType = matchTargetComponentType(cellModel);
                                // The type stays unset when no excel component matched; calling
                                // equals on the literal handles that null.
                                if ("excel".equals(matchType.getType())) {
                                    // 构建包含行列、数据集、模板和模型数据的Map对象
                                    Map<String, Object> cellMap = getCellMap(templateStr, rowNum, colNum, matchType.getDataSetVos());
                                    useDataSetListMap.add(cellMap);
                                }
                            }
                        });
            }
        }
        return useDataSetListMap.isEmpty() ? null : useDataSetListMap;
    }

    /**
     * 获取对应的cellMap
     *
     * @param template 模板
     * @param rowNum 行号
     * @param colNum 列号
     * @param cellModel 模型
     * @return cellMap
     */
    public static Map<String, Object> getCellMap(String template, Integer rowNum, Integer colNum, Object cellModel) {
        // The first dot-separated segment becomes the id, and the last becomes both name and field
        // name. For example, "sales.items.list" gives id "sales" and name "list"; a single segment
        // fills both.
        List<String> templateList = Arrays.asList(template.split("\\."));
        Map<String, Object> cellMap = new HashMap<>();
        cellMap.put("row", rowNum);
        cellMap.put("column", colNum);
        DataSetVo dataSetVo = new DataSetVo();
        dataSetVo.setId(templateList.get(0));
        dataSetVo.setName(templateList.get(templateList.size() - 1));
        dataSetVo.setFieldName(templateList.get(templateList.size() - 1));
        cellMap.put("dataSet", dataSetVo);
        cellMap.put("template", template);
        cellMap.put("value", cellModel);
        return cellMap;
    }

    /**
     * 获取指定字符串内的值
     *
     * @param exp 字符串
     * @return 获取指定字符串内的值
     */
    public static String subStrExp(String exp) {
        String phStart = "#{";
        String phEnd = "}";
        // Two characters are dropped from the front and one from the end without checking, so the
        // input must be at least three characters long.
        return exp.substring(phStart.length(), exp.length() - phEnd.length());
    }

    /**
     * 获取单元格中的有效模板字符串
     * @param cell 单元格数据对象
     * @return 有效模板字符串(无效返回null)
     */
    public static String getValidTemplate(ICellDataVo cell) {
        if (cell == null) {
            return null;
        }
        Object custom = cell.getCustom();
        if (ObjectUtils.isEmpty(custom)) {
            return null;
        }
        // 兼容JSON反序列化的Map（如LinkedHashMap），统一转为可操作的Map
        Map<String, Object> customMap;
        // Any custom value that cannot become a string-keyed map makes the cell invalid instead of
        // throwing.
        try {
            customMap = JsonUtil.convertValue(custom, new TypeReference<Map<String, Object>>() {});
        } catch (Exception e) {
            return null;
        }
        // 获取template字段
        Object templateObj = customMap.get("template");
        if (templateObj == null) {
            return null;
        }
        String template = templateObj.toString();

        // 验证模板有效性
        if (StringUtils.isNotBlank(template)) {
            // 过滤包含eln_的模板
            if (template.contains("eln_")) {
                return null;
            }
            // 去除首尾空格后返回有效模板
            return template.trim();
        }
        return null;
    }

    /**
     * 匹配目标组件类型
     *
     * @param cellModel 用到模型
     * @return 使用到的相关模型集合
     */
    public static CellDataSetTypeVo matchTargetComponentType(Object cellModel) {
        // The type is set only when at least one excel component is found; otherwise it stays
        // unset.
        CellDataSetTypeVo cellDataSetTypeVo = new CellDataSetTypeVo();
        List<CellDataSetVo> cellDataSetVoList = new LinkedList<>();
        // Each list element is written to JSON and parsed again with fastjson to read its "type";
        // null elements and elements that are not objects are skipped.
        if(cellModel instanceof List<?>) {
            List<?> modelList = (List<?>) cellModel;
            if (!modelList.isEmpty()) {
                // 处理所有元素
                for (Object model : modelList) {
                    if (model == null) {
                        continue;
                    }
                    // JSON字符串转换 JSONObject 类型
                    String jsonStr = JsonUtil.asJSONString(model);
                    Object parsed = JSON.parse(jsonStr);
                    if (!(parsed instanceof JSONObject)) {
                        continue;
                    }
                    JSONObject component = (JSONObject) parsed;
                    // 获取组件类型
                    String type = component.getString("type");
                    // Each matching element adds its own CellDataSetVo, so one cell can yield
                    // several data sets.
                    if (TYPE.contains(type)) {
                        setCellDataSetType(cellDataSetTypeVo, type, component, cellDataSetVoList);
                    }
                }
            }
        } else if(cellModel instanceof JSONObject){
            // The JSONObject check comes before the general Map check because a fastjson
            // JSONObject is itself a Map.
            JSONObject firstComponent = (JSONObject) cellModel;
            String type = firstComponent.getString("type");
            if (TYPE.contains(type)) {
                setCellDataSetType(cellDataSetTypeVo, type, firstComponent, cellDataSetVoList);
            }
        } else if(cellModel instanceof Map<?,?>){
            // JSON字符串转换 JSONObject 类型
            String jsonStr = JsonUtil.asJSONString(cellModel);
            // Any other Map goes through the same JSON round trip so that "type" can be read.
            JSONObject component = JSON.parseObject(jsonStr);
            // 获取组件类型
            String type = component.getString("type");
            if (TYPE.contains(type)) {
                setCellDataSetType(cellDataSetTypeVo, type, component, cellDataSetVoList);
            }
        }
        // The list is always set, and is empty when nothing matched.
        cellDataSetTypeVo.setDataSetVos(cellDataSetVoList);
        return cellDataSetTypeVo;
    }

    /**
     * 匹配具体类型的数据
     *
     * @param cellDataSetTypeVo 组件类型信息
     * @param type String
     * @param component JSONObject
     * @param cellDataSetVoList 表格信息
     */
    private static void setCellDataSetType(CellDataSetTypeVo cellDataSetTypeVo, String type, JSONObject component, List<CellDataSetVo> cellDataSetVoList) {
        CellDataSetVo cellDataSetVo = new CellDataSetVo();
        cellDataSetVo.setType(type);
        // The component's "value" becomes the modes whose row and column counts the offset
        // calculations add up later.
        List<CellModeVo> cellModeList = JsonUtil.convertValue(component.get("value"), new TypeReference<List<CellModeVo>>() {});
        cellDataSetVo.setValue(cellModeList);
        cellDataSetVoList.add(cellDataSetVo);
        cellDataSetTypeVo.setType(type);
    }

}
