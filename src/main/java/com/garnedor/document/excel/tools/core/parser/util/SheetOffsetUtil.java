/*
 * Adds row and column offsets to cell coordinates stored in a workbook, using a per-sheet offset
 * map keyed by sheet id. processResourceOffset walks the workbook resources and passes
 * data-validation, filter and conditional-formatting payloads to private handlers. Each handler
 * parses the JSON string, moves every range and writes the string back into the same resource map.
 * processCrossSheetFormula walks every cell and rewrites Sheet!A1 references in formulas that
 * contain '!'. It keeps the cell sheet's USE_SHEET_FORMULA entry and the referenced sheets'
 * BE_USE_SHEET_FORMULA entries in step with the new text. Each offset entry supplies an offsetDown
 * map for rows and a horizonalGroupMap of per-row column maps, both read at a range's start cell.
 */
package com.garnedor.document.excel.tools.core.parser.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garnedor.document.eln.back.vo.univer.IWorkbookDataVo;
import com.garnedor.document.eln.back.vo.univer.IWorksheetDataVo;
import com.garnedor.document.excel.tools.core.parser.dto.CrossSheetFormulaDTO;
import com.garnedor.document.excel.tools.core.parser.enums.ExcelCustomEnum;
import com.garnedor.document.excel.tools.core.parser.model.report.datavalidation.DataValidation;
import com.garnedor.document.excel.tools.core.parser.model.report.datavalidation.DataValidationRule;
import com.garnedor.document.excel.tools.core.parser.model.report.datavalidation.RuleRange;
import com.garnedor.hussar.platform.core.utils.HussarUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static helpers. Its own state is the two constant fields below, so calls share
 * nothing but the caller's maps and the sheet-name table read in parseCrossSheetFormula.
 */
public class SheetOffsetUtil {

    /**
     * One Jackson mapper shared by every call. processDataValidation uses it to read the
     * validation payload into typed objects and to write the rules back.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Used only when shifting data validation fails.
     */
    private static final Logger logger = LoggerFactory.getLogger(SheetOffsetUtil.class);
    /**
     * 插件元数据偏移量处理
     *
     * @param workbookData      工作簿数据
     * @param allSheetOffsetMap 偏移量映射表，键为工作表ID
     */
    public static void processResourceOffset(IWorkbookDataVo workbookData, Map<String, Object> allSheetOffsetMap) {
        // 获取工作簿中的所有资源列表
        List<Map<String, String>> resources = workbookData.getResources();

        // 遍历资源列表，处理每个资源
        for (Map<String, String> resource : resources) {
            // 处理数据验证插件
            if (ExcelCustomEnum.SHEET_DATA_VALIDATION_PLUGIN.getType().equals(resource.get("name")) && HussarUtils.isNotEmpty(resource.get("data"))) {
                // Each handler replaces the resource's data string in place, so the passed
                // workbook itself is changed. A resource whose name matches none of the three
                // types, or whose data is empty, is left as it is. getResources must not return
                // null, as it is iterated directly.
                processDataValidation(resource, allSheetOffsetMap);
            }
            // 处理筛选插件
            if (ExcelCustomEnum.SHEET_FILTER_PLUGIN.getType().equals(resource.get("name")) && HussarUtils.isNotEmpty(resource.get("data"))) {
                // An exception from any handler leaves this loop, so resources after it keep their
                // old coordinates while earlier ones are already rewritten.
                processSheetFilter(resource, allSheetOffsetMap);
            }
            // 处理条件格式插件
            if (ExcelCustomEnum.SHEET_CONDITIONAL_FORMATTING_PLUGIN.getType().equals(resource.get("name")) && HussarUtils.isNotEmpty(resource.get("data"))) {
                // Conditional formatting is shifted like the other two. The row offset comes from
                // offsetDown at the range's start row, and the column offset from that start row's
                // entry in horizonalGroupMap.
                processSheetConditionalFormatting(resource, allSheetOffsetMap);
            }
        }
    }

    /**
     * The payload is a JSON object from sheet id to an array of rules. Each rule has a ranges
     * array of objects with startRow, startColumn, endRow and endColumn, and a missing one of
     * these fails when unboxed into int.
     */
    private static void processSheetConditionalFormatting(Map<String, String> resource, Map<String, Object> allSheetOffsetMap) {
        // 解析出每个sheet的条件格式插件数据
        JSONObject sheetConditionalFormattings = JSON.parseObject(resource.get("data"));
        // Each entry is one sheet. Sheets with an empty offset entry keep their rules but are
        // still written out again at the end.
        for (Map.Entry<String, Object> sheetConditionalFormatting : sheetConditionalFormattings.entrySet()) {
            String sheetId = sheetConditionalFormatting.getKey();
            Map<String, Object> sheetOffset = (Map<String, Object>) allSheetOffsetMap.get(sheetId);
            if (HussarUtils.isEmpty(sheetOffset)) {
                continue;
            }
            // Both maps are taken by unchecked cast. horizonalGroupMap must be non-null because
            // getOrDefault is called on it. Its keys must be Integer, because the lookup boxes the
            // int start row, and keys of another type would never match and would fall back to an
            // empty map.
            Map<Integer, Integer> offsetDown = (Map<Integer, Integer>) sheetOffset.get("offsetDown");
            Map<Integer, Map<Integer, Integer>> horizonalGroupMap = (Map<Integer, Map<Integer, Integer>>) sheetOffset.get("horizonalGroupMap");
            // value不是JSONArray时按字符串重新解析为列表
            JSONArray conditionalFormattings;
            // fastjson may already hold the value as a JSONArray. Otherwise its string form is
            // parsed into a new array, which has to be put back into the object below for the
            // changes to be written.
            if (sheetConditionalFormatting.getValue() instanceof JSONArray) {
                conditionalFormattings = (JSONArray) sheetConditionalFormatting.getValue();
            } else {
                conditionalFormattings = JSON.parseArray(sheetConditionalFormatting.getValue().toString());
            }
            for (int i = 0; i < conditionalFormattings.size(); i++) {
                JSONObject conditionalFormatting = conditionalFormattings.getJSONObject(i);
                JSONArray ranges = conditionalFormatting.getJSONArray("ranges");
                for (int j = 0; j < ranges.size(); j++) {
                    JSONObject range = ranges.getJSONObject(j);
                    int startRow = range.getInteger("startRow");
                    int startColumn = range.getInteger("startColumn");
                    int endRow = range.getInteger("endRow");
                    int endColumn = range.getInteger("endColumn");
                    // 计算行偏移量
                    int rowOffset = ExcelJsonRowColUtil.getSumOfValuesLessThanNum(offsetDown, startRow);
                    // 计算列偏移量
                    int colOffset = ExcelJsonRowColUtil.getSumOfValuesLessThanNum(horizonalGroupMap.getOrDefault(startRow, new HashMap<>()), startColumn);
                    // Both ends move by the offsets found for the start cell, so the range keeps
                    // its size. For example, startRow 4 and endRow 6 with a row offset of 3 become
                    // 7 and 9.
                    range.put("startRow", startRow + rowOffset);
                    range.put("startColumn", startColumn + colOffset);
                    range.put("endRow", endRow + rowOffset);
                    range.put("endColumn", endColumn + colOffset);
                }
            }
            // This put matters only for the reparsed case. Replacing the value of an existing key
            // does not disturb the running entry iteration.
            sheetConditionalFormattings.put(sheetId, conditionalFormattings);
        }
        // The whole object, skipped sheets included, is serialised back into the resource's data
        // string.
        resource.put("data", sheetConditionalFormattings.toString());
    }


    /**
     * 处理数据验证
     *
     * @param dataValidations   数据验证
     * @param allSheetOffsetMap 偏移量映射表，键为工作表ID
     */
    private static void processDataValidation(Map<String, String> dataValidations, Map<String, Object> allSheetOffsetMap) {
        // 获取数据验证规则
        if (HussarUtils.isNotEmpty(dataValidations.get("data"))) {
            // Jackson maps the payload onto DataValidation, whose getDataValidationRules is a map
            // from sheet id to rule lists. Each RuleRange is then changed in place through its
            // setters.
            try {
                // 将数据验证规则转换为dataValidation对象
                DataValidation dataValidation = objectMapper.readValue(dataValidations.get("data"), new TypeReference<DataValidation>() {
                });

                // 遍历数据验证规则
                for (Map.Entry<String, List<DataValidationRule>> dataValidationPerSheet : dataValidation.getDataValidationRules().entrySet()) {
                    // 对每个工作表的数据验证规则进行偏移量计算
                    Map<String, Object> sheetOffset = (Map<String, Object>) allSheetOffsetMap.get(dataValidationPerSheet.getKey());
                    // Sheets with an empty offset entry keep their ranges unchanged.
                    if (HussarUtils.isNotEmpty(sheetOffset)) {
                        // As in the conditional-formatting handler, horizonalGroupMap must be
                        // non-null and keyed by Integer rows.
                        Map<Integer, Integer> offsetDown = (Map<Integer, Integer>) sheetOffset.get("offsetDown");
                        Map<Integer, Map<Integer, Integer>> horizonalGroupMap = (Map<Integer, Map<Integer, Integer>>) sheetOffset.get("horizonalGroupMap");
                        // 遍历每个数据验证规则
                        for (DataValidationRule dataValidationRule : dataValidationPerSheet.getValue()) {
                            // 遍历每个数据验证规则的范围
                            for (RuleRange range : dataValidationRule.getRanges()) {
                                // 获取范围的起始行、起始列、结束行、结束列
                                int rowStart = range.getStartRow();
                                int colStart = range.getStartColumn();
                                int rowEnd = range.getEndRow();
                                int colEnd = range.getEndColumn();

                                // 计算行偏移量
                                int rowOffset = ExcelJsonRowColUtil.getSumOfValuesLessThanNum(offsetDown, rowStart);
                                // 计算列偏移量
                                int colOffset = ExcelJsonRowColUtil.getSumOfValuesLessThanNum(horizonalGroupMap.getOrDefault(rowStart, new HashMap<>()), colStart);
                                // 计算新的起始行、起始列、结束行、结束列
                                int newRowStart = rowStart + rowOffset;
                                // Example: a range over rows 2 to 5 and columns 0 to 3, with a row
                                // offset of 4 and a column offset of 1, becomes rows 6 to 9 and
                                // columns 1 to 4.
                                int newColStart = colStart + colOffset;
                                int newRowEnd = rowEnd + rowOffset;
                                int newColEnd = colEnd + colOffset;
                                // 更新范围
                                range.setStartRow(newRowStart);
                                range.setStartColumn(newColStart);
                                range.setEndRow(newRowEnd);
                                range.setEndColumn(newColEnd);
                            }
                        }
                    }
                }
                // Only the rule map is written back, not the DataValidation object read above. The
                // stored data therefore takes the shape Jackson gives that map.
                dataValidations.put("data", objectMapper.writeValueAsString(dataValidation.getDataValidationRules()));
            } catch (Exception e) {
                // Only the message is logged. The whole exception goes out in the RuntimeException
                // thrown next, which stops processResourceOffset at this resource.
                logger.error("数据校验偏移量处理失败{}", e.getMessage());
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * @param sheetFilter       筛选列表
     * @param allSheetOffsetMap 偏移量映射表
     */
    private static void processSheetFilter(Map<String, String> sheetFilter, Map<String, Object> allSheetOffsetMap) {
        // 解析出每个sheet的筛选
        Map<String, Object> sheetFilterAllSheet = JSON.parseObject(sheetFilter.get("data"));
        // 遍历每个sheet的筛选
        for (Map.Entry<String, Object> entry : sheetFilterAllSheet.entrySet()) {
            // sheetId
            String sheetId = entry.getKey();
            // Each value is cast to a Map, which fastjson objects satisfy. Each value must carry a
            // ref object.
            Map<String, Object> sheetFilterMap = (Map<String, Object>) entry.getValue();
            // 解析出筛选范围
            Map<String, Object> ref = (Map<String, Object>) sheetFilterMap.get("ref");
            // The casts to int need Integer values. The four coordinates are read before the
            // offset check, so even a sheet without offsets needs a complete ref.
            int startRow = (int) ref.get("startRow");
            int startColumn = (int) ref.get("startColumn");
            int endRow = (int) ref.get("endRow");
            int endColumn = (int) ref.get("endColumn");
            Map<String, Object> sheetOffset = (Map<String, Object>) allSheetOffsetMap.get(sheetId);
            if (HussarUtils.isEmpty(sheetOffset)) {
                continue;
            }
            Map<Integer, Integer> offsetDown = (Map<Integer, Integer>) sheetOffset.get("offsetDown");
            Map<Integer, Map<Integer, Integer>> horizonalGroupMap = (Map<Integer, Map<Integer, Integer>>) sheetOffset.get("horizonalGroupMap");
            // 计算行偏移量
            int rowOffset = ExcelJsonRowColUtil.getSumOfValuesLessThanNum(offsetDown, startRow);
            // 计算列偏移量
            int colOffset = ExcelJsonRowColUtil.getSumOfValuesLessThanNum(horizonalGroupMap.getOrDefault(startRow, new HashMap<>()), startColumn);
            // 计算新的筛选范围
            ref.put("startRow", startRow + rowOffset);
            // All four corners move by the start cell's offsets, as in the other handlers.
            ref.put("startColumn", startColumn + colOffset);
            ref.put("endRow", endRow + rowOffset);
            ref.put("endColumn", endColumn + colOffset);
            // ref was changed in place, so this stores the same map again.
            sheetFilterAllSheet.put(sheetId, sheetFilterMap);
        }
        // The whole filter object is serialised back as the resource's new data.
        sheetFilter.put("data", sheetFilterAllSheet.toString());
    }

    /**
     * 处理跨表公式中的单元格坐标偏移
     *
     * @param newWorkbookData 工作簿数据对象
     * @param allSheetOffsetMap 包含每个工作表行偏移信息的映射
     */
    public static void processCrossSheetFormula(IWorkbookDataVo newWorkbookData, Map<String, Object> allSheetOffsetMap) {
        // Entries are tracked by identity, so two list entries with equal content stay distinct.
        // Entries stay findable after later changes to row, column or formula, which would alter
        // an equality-based hash. The set spans all sheets, so each USE and BE_USE entry is taken
        // at most once in the whole pass.
        Set<Map<String, Object>> handledFormulas = Collections.newSetFromMap(new IdentityHashMap<>());
        // 遍历工作簿中的每个工作表
        newWorkbookData.getSheets().forEach((sheetId, sheet) ->
                // 遍历工作表中的每个单元格
                sheet.getCellData().forEach((row, cells) ->
                        cells.forEach((col, cell) -> {
                            // 获取单元格的公式
                            String formula = cell.getF();

                            // 处理跨表公式
                            if (HussarUtils.isNotEmpty(formula) && formula.contains("!")) {
                                // 获取自定义数据
                                Map<String, Object> sheetCustom = sheet.getCustom();
                                // 获取使用的工作表公式
                                List<Map<String, Object>> useSheetFormulas = (List<Map<String, Object>>) sheetCustom.get(ExcelCustomEnum.USE_SHEET_FORMULA.getType());
                                // 找到匹配的公式
                                Map<String, Object> useSheetFormula = useSheetFormulas.stream().filter(formulaMap -> !handledFormulas.contains(formulaMap) && formulaMap.containsKey("formula") && formulaMap.get("formula").equals(formula)
                                ).findFirst().orElse(null);
                                // The entry is marked before it is changed, so the next cell with
                                // the same formula text picks the next unhandled entry.
                                handledFormulas.add(useSheetFormula);

                                // 获取公式的行和列
                                int useSheetFormulaRow = (int) useSheetFormula.get("row");
                                // The lookup above returns null when no USE_SHEET_FORMULA entry of
                                // this sheet holds exactly this formula text and is not yet
                                // handled. The list, the entry
                                // and its Integer row and column must all exist.
                                int useSheetFormulaCol = (int) useSheetFormula.get("column");
                                // Both offsets stay zero when this sheet's offset entry is empty,
                                // which leaves the entry's position as it was.
                                int rowOffset = 0;
                                int colOffset = 0;
                                // The formula cell's own position is shifted with its own sheet's
                                // offsets. The references below use the referenced sheet's offsets
                                // instead.
                                Map<String, Object> sheetOffset = (Map<String, Object>) allSheetOffsetMap.get(sheetId);
                                if (HussarUtils.isNotEmpty(sheetOffset)) {
                                    Map<Integer, Integer> offsetDown = (Map<Integer, Integer>) sheetOffset.get("offsetDown");
                                    Map<Integer, Map<Integer, Integer>> horizonalGroupMap = (Map<Integer, Map<Integer, Integer>>) sheetOffset.get("horizonalGroupMap");
                                    // 计算行偏移量
                                    rowOffset = ExcelJsonRowColUtil.getSumOfValuesLessThanNum(offsetDown, useSheetFormulaRow);
                                    // 计算列偏移量
                                    colOffset = ExcelJsonRowColUtil.getSumOfValuesLessThanNum(horizonalGroupMap.getOrDefault(useSheetFormulaRow, new HashMap<>()), useSheetFormulaCol);
                                }
                                // 设置新的行和列
                                useSheetFormula.put("row", useSheetFormulaRow + rowOffset);
                                useSheetFormula.put("column", useSheetFormulaCol + colOffset);


                                // 处理跨表公式中的单元格坐标
                                List<CrossSheetFormulaDTO> crossSheetFormulaDTOList = parseCrossSheetFormula(formula);
                                // Each parsed reference is turned into a zero-based row and
                                // column, shifted by its own sheet's offsets and turned back into
                                // text. sheetOffset is reused here only after rowOffset and
                                // colOffset are fixed.
                                for (CrossSheetFormulaDTO crossSheetFormulaDTO : crossSheetFormulaDTOList) {
                                    // 将单元格地址转换为行列坐标
                                    int[] coordinate = cellToRowCol(crossSheetFormulaDTO.getOriginalCell());
                                    // 获取跨sheet的偏移量
                                    sheetOffset = (Map<String, Object>) allSheetOffsetMap.get(crossSheetFormulaDTO.getSheetId());
                                    // References to a sheet with an empty offset entry keep their
                                    // address, apart from upper-casing by rowColToCell.
                                    int otherRowOffset = 0;
                                    int otherColOffset = 0;
                                    if (HussarUtils.isNotEmpty(sheetOffset)) {
                                        Map<Integer, Integer> sheetOffsetMap = (Map<Integer, Integer>) sheetOffset.get("offsetDown");
                                        Map<Integer, Map<Integer, Integer>> sheetHorizonalGroupMap = (Map<Integer, Map<Integer, Integer>>) sheetOffset.get("horizonalGroupMap");
                                        // 计算偏移量
                                        otherRowOffset = ExcelJsonRowColUtil.getSumOfValuesLessThanNum(sheetOffsetMap, coordinate[0]);
                                        otherColOffset = ExcelJsonRowColUtil.getSumOfValuesLessThanNum(sheetHorizonalGroupMap.getOrDefault(coordinate[0], new HashMap<>()), coordinate[1]);
                                    }

                                    // 更新公式中的单元格坐标
                                    coordinate[0] += otherRowOffset;
                                    coordinate[1] += otherColOffset;
                                    // Example: Data!B3 gives {2, 1}. A row offset of 4 and a
                                    // column offset of 0 give {6, 1}, so newCell is B7 and
                                    // newFullMatch is Data!B7.
                                    crossSheetFormulaDTO.setNewCell(rowColToCell(coordinate[0], coordinate[1]));
                                    // The sheet name is kept exactly as matched, so only the
                                    // address part of the reference changes.
                                    crossSheetFormulaDTO.setNewFullMatch(crossSheetFormulaDTO.getSheetName() + "!" + crossSheetFormulaDTO.getNewCell());
                                }

                                // 将更新后的公式保存到对象中
                                useSheetFormula.put("formula", replaceFormulaWithDTO(formula, crossSheetFormulaDTOList));
                                // 处理引用的单元格坐标
                                Map<String, Object> range = (Map<String, Object>) useSheetFormula.get("range");
                                // The range map goes from a referenced sheet id to its cell
                                // addresses. An address equal to a parsed reference's original
                                // cell on that sheet takes the new cell, and any other address
                                // stays. Every parsed reference needs a non-null sheet id, since
                                // equals is called on it.
                                for (String key : range.keySet()) {
                                    List<String> otherCells = (List<String>) range.get(key);
                                    for (int i = 0; i < otherCells.size(); i++) {
                                        String sheetCell = otherCells.get(i);
                                        for (CrossSheetFormulaDTO crossSheetFormulaDTO : crossSheetFormulaDTOList) {
                                            // When several references share sheet and cell, the
                                            // first in formula order decides. They all carry the
                                            // same new cell anyway.
                                            if (crossSheetFormulaDTO.getSheetId().equals(key) && crossSheetFormulaDTO.getOriginalCell().equals(sheetCell)) {
                                                sheetCell = crossSheetFormulaDTO.getNewCell();
                                                break;
                                            }
                                        }
                                        // The lists are changed in place, so they must be mutable.
                                        otherCells.set(i, sheetCell);
                                    }
                                }
                                // 处理被引用的sheet
                                List<String> sheetIds = (List<String>) useSheetFormula.get("sheetIds");
                                // Each referenced sheet's BE_USE_SHEET_FORMULA entry is found by
                                // the original formula text and then overwritten with the
                                // rewritten text. Several cells with the same formula therefore
                                // match distinct entries in list order, as with USE_SHEET_FORMULA
                                // above, also when the rewritten text equals the original. The
                                // entry must exist, and it gets this
                                // sheet's row and column, not the referenced sheet's.
                                for (String otherSheetId : sheetIds) {
                                    // Every id in sheetIds must name a sheet of this workbook
                                    // whose custom data holds a BE_USE_SHEET_FORMULA list.
                                    IWorksheetDataVo otherSheetData = newWorkbookData.getSheets().get(otherSheetId);
                                    // 找到对应的自定义数据，将被使用的公式更新
                                    List<Map<String, Object>> beUseSheetFormulas = (List<Map<String, Object>>) otherSheetData.getCustom().get(ExcelCustomEnum.BE_USE_SHEET_FORMULA.getType());
                                    // 找到对应的公式，将公式中的单元格坐标更新
                                    Map<String, Object> beUseSheetFormula = beUseSheetFormulas.stream().filter(formulaMap -> !handledFormulas.contains(formulaMap) && formulaMap.containsKey("formula") && formulaMap.get("formula").equals(formula)).findFirst().orElse(null);
                                    handledFormulas.add(beUseSheetFormula);
                                    beUseSheetFormula.put("row", useSheetFormulaRow + rowOffset);
                                    beUseSheetFormula.put("column", useSheetFormulaCol + colOffset);
                                    // 处理引用的单元格坐标
                                    Map<String, Object> beUseSheetFormulaRange = (Map<String, Object>) beUseSheetFormula.get("range");
                                    // This is the same address rewrite as for the USE entry above,
                                    // applied to the referenced sheet's copy of the range map.
                                    for (String key : beUseSheetFormulaRange.keySet()) {
                                        List<String> otherCells = (List<String>) beUseSheetFormulaRange.get(key);
                                        for (int i = 0; i < otherCells.size(); i++) {
                                            String sheetCell = otherCells.get(i);
                                            for (CrossSheetFormulaDTO crossSheetFormulaDTO : crossSheetFormulaDTOList) {
                                                if (crossSheetFormulaDTO.getSheetId().equals(key) && crossSheetFormulaDTO.getOriginalCell().equals(sheetCell)) {
                                                    sheetCell = crossSheetFormulaDTO.getNewCell();
                                                    break;
                                                }
                                            }
                                            otherCells.set(i, sheetCell);
                                        }
                                    }
                                    // 将公式中的单元格坐标更新
                                    beUseSheetFormula.put("formula", replaceFormulaWithDTO(formula, crossSheetFormulaDTOList));
                                }
                                // 将公式中的单元格坐标更新
                                cell.setF(replaceFormulaWithDTO(formula, crossSheetFormulaDTOList));

                            }
                        })
                )
        );
    }

    /**
     * 根据解析结果替换公式中的部分（保持原始部分不变，只替换中间部分）
     */
    private static String replaceFormulaWithDTO(String originalFormula, List<CrossSheetFormulaDTO> dtoList) {
        // Only text starting with '=' is edited, as in parseCrossSheetFormula, which finds no
        // references in other text.
        if (originalFormula == null || !originalFormula.startsWith("=")) {
            return originalFormula;
        }

        if (dtoList == null || dtoList.isEmpty()) {
            return originalFormula;
        }

        // 按照结束位置排序（从后往前处理，避免影响前面的位置）
        List<CrossSheetFormulaDTO> sortedList = new ArrayList<>(dtoList);
        // Replacing from the end keeps earlier indexes valid when a new address differs in length.
        // In =Data!B3+Data!C4 the references span 1-8 and 9-16, and rewriting 9-16 first leaves
        // 1-8 where it was. Matches never overlap, so descending end also means descending start.
        sortedList.sort((a, b) -> Integer.compare(b.getEndIndex(), a.getEndIndex()));

        StringBuilder result = new StringBuilder(originalFormula);

        for (CrossSheetFormulaDTO dto : sortedList) {
            // 只替换跨表引用部分，保持其他部分不变
            if (!dto.getNewFullMatch().equals(dto.getOriginalFullMatch())) {
                result.replace(dto.getStartIndex(), dto.getEndIndex(), dto.getNewFullMatch());
            }
        }

        return result.toString();
    }


    /**
     * 函数：解析跨工作表公式，提取每个单元格引用的工作表名和单元格地址
     *
     * @param formula 公式内容（如：=亿元模块和新增!A11,=亿元模块和新增!A11=亿元模块和新增!AF11,序号!G4）
     * @return List<CrossSheetFormulaDTO> 每个引用的工作表和单元格信息
     */
    private static List<CrossSheetFormulaDTO> parseCrossSheetFormula(String formula) {
        // Null or non-'=' text gives an empty, modifiable list, so callers loop over nothing.
        List<CrossSheetFormulaDTO> result = new ArrayList<>();
        if (formula == null || !formula.startsWith("=")) {
            return result;
        }

        // 匹配模式：=工作表名!单元格引用
        // 多个引用用逗号或空格分隔
        String regex = "([^!=,\\s()+\\-*/^&<>]+)!([A-Za-z]+\\d+)";
        // The sheet name is a run of characters other than '!', '=', ',', whitespace,
        // parentheses and the operators + - * / ^ & < >. The cell must be letters then digits
        // directly after '!'.
        // "=SUM(Data!B3,Other!AA10)" yields (Data, B3, 5-12) and (Other, AA10, 13-23). In
        // "Data!A1:B2" only A1 is matched, and "Data!$A$1" is not matched.
        Pattern pattern = Pattern.compile(regex);
        // Matches are found left to right and never overlap.
        Matcher matcher = pattern.matcher(formula);
        while (matcher.find()) {
            String sheetName = matcher.group(1);
            String cell = matcher.group(2);
            // start is inclusive and end exclusive. Both are indexes into the formula that
            // replaceFormulaWithDTO uses for replacement.
            String fullMatch = matcher.group(); // 完整匹配的字符串
            int startIndex = matcher.start();   // 起始位置
            int endIndex = matcher.end();       // 结束位置
            // 获取 sheetId
            String sheetId = ExcelJsonDataParsingUtil.sheetNameToIdMap.get(sheetName);
            // The sheet id comes from the shared sheetNameToIdMap, which must already hold this
            // name, since processCrossSheetFormula calls equals on the id.
            CrossSheetFormulaDTO dto = new CrossSheetFormulaDTO(sheetName, cell, sheetId, fullMatch, startIndex, endIndex);
            result.add(dto);
        }

        return result;
    }


    /**
     * 将 Excel 单元格引用（如 A1, AB23）转换为 int[] { row, col }
     *
     * @param cell 单元格引用
     * @return { row, col }，从 0 开始
     */
    private static int[] cellToRowCol(String cell) {
        // The address must be letters followed by digits, as the regex in parseCrossSheetFormula
        // guarantees.
        if (cell == null || cell.isEmpty()) {
            throw new IllegalArgumentException("单元格不能为空");
        }

        // Example: B3 gives colPart B and rowPart 3, hence row 2 and column 1. Text such as 12
        // leaves colPart empty and is rejected below.
        String colPart = cell.replaceAll("\\d+$", "");   // 提取字母部分：如 A, AB
        String rowPart = cell.replaceAll("^[A-Za-z]+", ""); // 提取数字部分：如 1, 23

        if (colPart.isEmpty() || rowPart.isEmpty()) {
            throw new IllegalArgumentException("无效的单元格格式: " + cell);
        }

        // A row number too large for int makes parseInt throw, and A0 gives row -1.
        int row = Integer.parseInt(rowPart) - 1; // 转为数组索引（从0开始）

        int col = toColumnIndex(colPart); // A=0, Z=25, AA=26

        return new int[]{row, col};
    }

    /**
     * 将列标（如 A, Z, AA）转换为列索引（从 0 开始）
     */
    private static int toColumnIndex(String col) {
        // Letters are read as a base-26 number with digits 1 to 26, upper-cased first. AA gives
        // 1*26+1 = 27, and the final minus one makes it 26.
        int index = 0;
        for (int i = 0; i < col.length(); i++) {
            char c = Character.toUpperCase(col.charAt(i));
            index = index * 26 + (c - 'A' + 1);
        }
        return index - 1;
    }

    /**
     * 将 row+1 和 col 转换为 Excel 单元格地址（如 A2, AA11）
     *
     * @param row 从 0 开始的行号（实际显示为 row+1）
     * @param col 从 0 开始的列号
     * @return Excel 风格的单元格地址，如 "A2", "AA11"
     */
    private static String rowColToCell(int row, int col) {
        // Example: row 6 and column 1 give B7. This inverts cellToRowCol for upper-case addresses.
        String colLetter = excelColumnToLetter(col);
        int excelRow = row + 1; // 转为 Excel 风格的行号（从1开始）
        return colLetter + excelRow;
    }

    /**
     * 将列索引（0 开始）转为 Excel 风格列字母（A, B, ..., Z, AA, AB, ...）
     */
    private static String excelColumnToLetter(int columnIndex) {
        StringBuilder result = new StringBuilder();
        // Decrementing before each remainder makes Z and AA come out right. Index 26 gives col 27,
        // then 26 yields A with col 1, then 0 yields A, so AA. Index 25 yields Z alone. A negative
        // index skips the loop and returns an empty string.
        int col = columnIndex + 1; // 转为从1开始的列号
        while (col > 0) {
            col--;
            result.insert(0, (char) ('A' + (col % 26)));
            col /= 26;
        }
        return result.toString();
    }

}
