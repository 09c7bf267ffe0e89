/*
 * Fills a workbook template, given as JSON, with per-sheet data sets and returns the filled
 * workbook as JSON. Placeholder cells are expanded into blocks of data cells, and the other cells,
 * merges, rows and columns move to make room. ExcelJsonDataParsing works in two passes over the
 * sheets: the first converts each sheet's data and records its vertical and horizontal offsets in
 * the shared static maps, and the second calls SheetParsing for each sheet. SheetParsing copies
 * ordinary cells to their shifted positions and hands each placeholder to
 * renderDynamicDataToNewCell, whose helpers write the cells, merges, row data and column data.
 */
package com.garnedor.document.excel.tools.core.parser.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.garnedor.document.eln.back.util.JsonUtil;
import com.garnedor.document.eln.back.vo.univer.ICellDataVo;
import com.garnedor.document.eln.back.vo.univer.IMergeDataVo;
import com.garnedor.document.eln.back.vo.univer.IStyleDataVo;
import com.garnedor.document.eln.back.vo.univer.IWorkbookDataVo;
import com.garnedor.document.eln.back.vo.univer.IWorksheetDataVo;
import com.garnedor.document.excel.tools.core.common.vo.LoopAreaVo;
import com.garnedor.document.excel.tools.core.parser.converter.WordToExcelConverter;
import com.garnedor.document.excel.tools.core.parser.vo.CellDataSetVo;
import com.garnedor.document.excel.tools.core.parser.vo.CellModeVo;
import com.garnedor.document.excel.tools.core.parser.vo.DataParsingParamVo;
import com.garnedor.document.excel.tools.core.parser.vo.ElnSheetResultVo;
import com.garnedor.document.excel.tools.core.parser.vo.SheetParamVo;
import com.garnedor.hussar.platform.core.utils.HussarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExcelJsonDataParsingUtil {

    private static final Logger logger = LoggerFactory.getLogger(ExcelJsonDataParsingUtil.class);
	/**
     * 全局存储键偏移量（方便公式解析）
     */
    public static Map<String, Object> allSheetOffsetMap;

    /**
     * 全局存储sheet名-sheet_id映射
     */
    public static Map<String, String> sheetNameToIdMap;


	/**
     * 根据模板和数据填充模板中占位符，返回最终的工作簿数据json字符串
     */
    public static synchronized String ExcelJsonDataParsing(DataParsingParamVo paramVo) {
        // The data set is keyed by sheet key, and each value holds that sheet's data; both passes
        // below look it up with the same key.
        Map<String, Object> dataSetMap = JsonUtil.convertValue(paramVo.getDataSetJson(), new TypeReference<Map<String, Object>>(){});
        String templateJson = paramVo.getTemplateJson();
        boolean incrementalGeneration = paramVo.isIncrementalGeneration();

        // 数据解析增量生成
        if (incrementalGeneration) {
            // The incremental branch returns before allSheetOffsetMap and sheetNameToIdMap are
            // reset, so those static maps keep whatever an earlier call left in them.
            return ExcelJsonDataParsingIncrementalGeneration(dataSetMap, templateJson);
        }
        Map<String, Object> designMap = JsonUtil.convertValue(templateJson, new TypeReference<Map<String, Object>>(){});
        IWorkbookDataVo oldWorkbookData = JsonUtil.convertValue(designMap.get("workBook"), new TypeReference<IWorkbookDataVo>(){});
        // The same template node is converted twice, giving two object trees. The template sheets
        // read below are therefore distinct objects from the sheets that are replaced in
        // newWorkbookData.
        IWorkbookDataVo newWorkbookData = JsonUtil.convertValue(designMap.get("workBook"), new TypeReference<IWorkbookDataVo>(){});
        Map<String, IWorksheetDataVo> oldSheets = oldWorkbookData.getSheets();
        // This styles map is shared state: SheetParsing adds the styles of the dynamic data into
        // it, and the second pass then stores it on the new workbook.
        Map<String, IStyleDataVo> styles = oldWorkbookData.getStyles();
        List<LoopAreaVo> loopArea = JsonUtil.convertValue(designMap.get("loopArea"), new TypeReference<List<LoopAreaVo>>(){});
        // 用于存储所有循环区域
        List<LoopAreaVo> newLoopArea = new ArrayList<>();
        // Both static maps are rebuilt on every non-incremental call. The method is synchronized,
        // so two calls through it cannot interleave while these maps are being filled and read.
        allSheetOffsetMap = new HashMap<>();
        sheetNameToIdMap = new HashMap<>();
        // 第一步：预处理解析每个sheet的偏移量
        for (String sheetKey : oldSheets.keySet()) {
            IWorksheetDataVo oldSheet = oldSheets.get(sheetKey);
            Map<Integer, Map<Integer, ICellDataVo>> oldCellData = oldSheet.getCellData();
            Map<String, Object> sheetDataSetMap = JsonUtil.convertValue(dataSetMap.get(sheetKey), new TypeReference<Map<String, Object>>(){});
            // word转换为excel
            try {
                // Conversion failures are only logged, so one sheet whose data can't be converted
                // does not stop the others from being processed.
                WordToExcelConverter.convertWordToExcel(sheetDataSetMap,oldCellData);
            } catch (ClassCastException e) {
                logger.info("WordToExcelConverter中数据转换错误",e);
            } catch (Exception e) {
                logger.info("WordToExcelConverter error",e);
            }
            // The converted sheet data is written back as a JSON string, and the second pass reads
            // it from there, so it sees the converted values rather than the raw input.
            dataSetMap.put(sheetKey,JsonUtil.asJSONString(sheetDataSetMap));
            // 构建当前sheet的useDataSetListMap
            List<Map<String, Object>> useDataSetListMap = UseDataSetUtil.buildUseDataSetListMap(oldCellData, sheetDataSetMap);
            // 只有当useDataSetListMap不为空的情况下，才需要处理偏移量
            if (HussarUtils.isNotEmpty(useDataSetListMap)) {
                // 计算新增行偏移量
                Map<Integer, Integer> offsetDown = ExcelJsonRowColUtil.calculateVerticalOffset(useDataSetListMap);
                // 初始化旧表合并数据并计算新增列偏移量
                List<IMergeDataVo> oldMergeData = oldSheet.getMergeData() == null ? new ArrayList<>() : oldSheet.getMergeData();
                // Horizontal offsets are grouped by original row, because inserted columns can
                // differ from one row to the next. Template merges are passed in so that merged
                // ranges are taken into account.
                Map<Integer, Map<Integer, Integer>> horizonalGroupMap = ExcelJsonRowColUtil.calculateHorizontalOffset(useDataSetListMap, oldMergeData);
                // 存储当前sheet偏移量映射表
                Map<String, Object> sheetOffset = new HashMap<>();
                sheetOffset.put("offsetDown", offsetDown);
                sheetOffset.put("horizonalGroupMap", horizonalGroupMap);
                // Only sheets that contain placeholders get an entry here; sheets without
                // placeholders have no offsets recorded.
                allSheetOffsetMap.put(sheetKey, sheetOffset);
            }
            // The name-to-id entry is recorded for every sheet, whether or not it contains
            // placeholders.
            sheetNameToIdMap.put(oldSheet.getName(), oldSheet.getId());
        }
        // 统一处理资源偏移量
        SheetOffsetUtil.processResourceOffset(oldWorkbookData, allSheetOffsetMap);
        // 全局资源复用
        newWorkbookData.setResources(oldWorkbookData.getResources());
        // 第二步：实际解析处理数据
        for (String sheetKey : oldSheets.keySet()) {
            IWorksheetDataVo oldSheet = oldSheets.get(sheetKey);
            // The template sheet is only read from; the result for this sheet replaces the same
            // key in newWorkbookData.
            IWorksheetDataVo newSheet = newWorkbookData.getSheets().get(sheetKey);
            // 当前sheet的循环区域
            final List<LoopAreaVo> sheetLoopArea = (loopArea == null) ? new ArrayList<>() : loopArea.stream()
                .filter(loopAreaVo -> loopAreaVo.getSheetId().equals(sheetKey))
                .collect(Collectors.toList());
            // A blank loopNum defaults to "1". These LoopAreaVo objects belong to the parsed
            // loopArea list, so the default is set on them directly.
            sheetLoopArea.forEach(loopAreaVo -> loopAreaVo.setLoopNum(StringUtils.isBlank(loopAreaVo.getLoopNum()) ? "1" : loopAreaVo.getLoopNum()));
            // The data is read again from dataSetMap, so this is the converted version stored in
            // the first pass.
            Map<String, Object> sheetDataSetMap = JsonUtil.convertValue(dataSetMap.get(sheetKey), new TypeReference<Map<String, Object>>(){});
            // 解析模板sheet和数据，得到最终的sheet对象
            SheetParamVo sheetParamVo = new SheetParamVo(sheetDataSetMap, oldSheet, newSheet, styles, sheetLoopArea, false,oldWorkbookData);
            // The incremental flag is passed as false, so rowCountMap stays empty inside
            // SheetParsing.
            ElnSheetResultVo elnSheetResultVo = SheetParsing(sheetParamVo);
            // 直接更新newWorkbookData中的sheet
            newWorkbookData.getSheets().put(sheetKey, elnSheetResultVo.getNewSheet());
            // 写入最终样式内容
            newWorkbookData.setStyles(styles);
            // Loop areas from all sheets are collected here and replace the template's "loopArea"
            // entry in the output.
            newLoopArea.addAll(elnSheetResultVo.getSheetLoopArea());
        }
        // 遍历所有sheet, 以实现跨sheet公式中单元格引用，要进行的偏移操作
        SheetOffsetUtil.processCrossSheetFormula(newWorkbookData, allSheetOffsetMap);
        // loopArea数据解析
        designMap.put("workBook", newWorkbookData);
        designMap.put("loopArea", newLoopArea);
        // The output keeps every other key of the template and replaces only "workBook" and
        // "loopArea".
        return JsonUtil.asJSONString(designMap);
    }

    /**
     * 增量生成：将模板解析为工作簿数据后返回json字符串
     * @param dataSetMap 数据集
     * @param templateJson 工作簿模板json
     */
    private static String ExcelJsonDataParsingIncrementalGeneration(Map<String, Object> dataSetMap, String templateJson) {
        IWorkbookDataVo oldWorkbookData = JsonUtil.convertValue(templateJson, new TypeReference<IWorkbookDataVo>(){});
        IWorkbookDataVo newWorkbookData = JsonUtil.convertValue(templateJson, new TypeReference<IWorkbookDataVo>(){});
        // In this path the template is parsed into an IWorkbookDataVo and serialized back, so the
        // output takes the shape of that type.
        return JsonUtil.asJSONString(newWorkbookData);
    }

    /**
     * 根据数据填充单个sheet页中所有占位符，返回更新后的sheet对象
     */
    public static ElnSheetResultVo SheetParsing(SheetParamVo paramVo) {
        // The old sheet is read as the template; newSheet receives the rebuilt cells, merges, rows
        // and columns.
        ElnSheetResultVo resultVo = new ElnSheetResultVo();
        IWorksheetDataVo oldSheet = paramVo.getOldSheet();
        IWorksheetDataVo newSheet = paramVo.getNewSheet();
        Map<String, Object> dataSetMap = paramVo.getDataSetMap();
        Map<String, IStyleDataVo> oldStyles = paramVo.getOldStyles();
        List<LoopAreaVo> sheetLoopArea = paramVo.getSheetLoopArea();
        boolean incrementalGeneration = paramVo.isIncrementalGeneration();

        Map<Integer, Map<Integer, ICellDataVo>> oldCellData = oldSheet.getCellData();
        if (ObjectUtils.isEmpty(oldCellData)) {
            // A sheet with no cells is returned as it is, together with its loop areas.
            return new ElnSheetResultVo(newSheet, sheetLoopArea);
        }
        
        // 初始化旧表合并数据
        List<IMergeDataVo> oldMergeData = oldSheet.getMergeData() == null ? new ArrayList<>() : oldSheet.getMergeData();

        // 用于新增的单元格
        Map<Integer, Map<Integer, ICellDataVo>> newCellData = new HashMap<>();
        // 用于新增的合并单元格信息
        List<IMergeDataVo> newMergeData = new ArrayList<>();
        // 用于新增的行数据
        Map<String, Map<String, Double>> newRowData = new HashMap<>();
        // 用于新增的列数据
        Map<String, Map<String, Double>> newColumnData = new HashMap<>();

        // 构建当前sheet的useDataSetListMap，此数据集是占位符坐标、关联的数据元等信息合集
        List<Map<String, Object>> useDataSetListMap = UseDataSetUtil.buildUseDataSetListMap(oldCellData, dataSetMap);
        // 如果usedataset为空，直接处理无需后续运算
        if (HussarUtils.isEmpty(useDataSetListMap)) { 
            // With no placeholders, nothing moves: the cells are copied, each copied cell goes
            // through offsetHyperLink, and merges, row data and column data are carried over
            // unchanged.
            ExcelJsonCellUtil.copyOldCellToNew(oldCellData, newCellData);
            // 调整参考单元格的位置
            for (Map.Entry<Integer, Map<Integer, ICellDataVo>> row : newCellData.entrySet()) {
                for (Map.Entry<Integer, ICellDataVo> col : row.getValue().entrySet()) {
                    ExcelJsonCellUtil.offsetHyperLink(col.getValue());
                }
            }
            // 最终更新到新的sheet中
            newSheet.setCellData(newCellData);
            // 保持原有的合并单元格信息
            newMergeData.addAll(oldSheet.getMergeData() == null ? new ArrayList<>() : oldSheet.getMergeData());
            // 保持原有的行数据
            newRowData.putAll(oldSheet.getRowData() == null ? new HashMap<>() : oldSheet.getRowData());
            // 保持原有的列数据
            newColumnData.putAll(oldSheet.getColumnData() == null ? new HashMap<>() : oldSheet.getColumnData());
            // 最终赋值
            newSheet.setMergeData(newMergeData);
            newSheet.setRowData(newRowData);
            newSheet.setColumnData(newColumnData);
            resultVo.setNewSheet(newSheet);
            resultVo.setSheetLoopArea(sheetLoopArea);
            return resultVo;
        } 
        // 当前在excel中存在的增量生成占位符位置及数量map,key为行号，value为增量生成占位符数量
        Map<Integer,Integer> rowCountMap = new HashMap<>();
        // rowCountMap is filled only in incremental mode; otherwise it stays empty, and the
        // incremental row adjustment below is skipped.
        if (incrementalGeneration) {
            // 计算每行增量生成占位符数量
            rowCountMap = ExcelJsonRowColUtil.countExcelCellRowsByPlaceholder(oldCellData, useDataSetListMap);
        }
        // 计算新增行偏移量
        Map<Integer, Integer> offsetDown = ExcelJsonRowColUtil.calculateVerticalOffset(useDataSetListMap);
        // 计算新增列偏移量
        Map<Integer, Map<Integer, Integer>> horizonalGroupMap = ExcelJsonRowColUtil.calculateHorizontalOffset(useDataSetListMap, oldMergeData);
        // 初始化旧表合并行列数据
        ExcelJsonOldDataUtil.initOldMergeData(oldSheet, offsetDown, horizonalGroupMap, newMergeData, useDataSetListMap);
        // Row data is shifted using the vertical offsets, and column data using the per-row
        // horizontal offsets, before any cell is written.
        ExcelJsonOldDataUtil.initOldRowData(oldSheet, offsetDown, newRowData);
        ExcelJsonOldDataUtil.initOldColumnData(oldSheet, horizonalGroupMap, newColumnData);
        // 开始遍历原始单元格数据
        for (Map.Entry<Integer, Map<Integer, ICellDataVo>> rowEntry : oldCellData.entrySet()) {
            int originalRow = rowEntry.getKey();
            Map<Integer, ICellDataVo> colCells = rowEntry.getValue();
            // 计算总的行偏移量
            int finalRow = originalRow + ExcelJsonRowColUtil.getSumOfValuesLessThanNum(offsetDown, originalRow);
            // excelCol counts the cells in this row that isExcelCell flags. Those cells are not
            // written, and each later non-placeholder cell in the row moves left by the count:
            // with two such cells before it, a cell whose finalCol is 5 is written to column 3.
            int excelCol = 0;
            for (Map.Entry<Integer, ICellDataVo> colEntry : colCells.entrySet()) {
                int originalCol = colEntry.getKey();
                ICellDataVo originalCell = colEntry.getValue();
                // 处理动态数据单元格
                boolean isPlaceholder = ExcelJsonCellUtil.isPlaceholderCell(originalCell, useDataSetListMap);
                if (isPlaceholder) {
                    // 计算总的行偏移量和列偏移量
                    // 增量数据生成时：需要被动态生成单元格位置重新赋值
                    int incrementalRow = finalRow;
                    if (incrementalGeneration) {
                        // In incremental mode the placeholder's row is moved up by the value
                        // computed from rowCountMap for this row.
                        incrementalRow = finalRow - ExcelJsonRowColUtil.getSumOfValuesLessThanNum(rowCountMap, originalRow);
                    }
                    // The column shift uses this row's horizontal group; a row with no group is
                    // looked up in an empty map. Unlike ordinary cells, placeholders are not
                    // shifted left by excelCol.
                    int placeholderFinalCol = originalCol + ExcelJsonRowColUtil.getSumOfValuesLessThanNum(
                        horizonalGroupMap.getOrDefault(originalRow, new HashMap<>()), originalCol);
                    // The placeholder cell itself is not copied; its data block is written
                    // starting at the shifted position, and the cell is passed along as the
                    // template for the block.
                    renderDynamicDataToNewCell(useDataSetListMap, originalRow, originalCol, incrementalRow,
                            placeholderFinalCol, newCellData, oldStyles, newMergeData,
                            newRowData, newColumnData, originalCell);
                    continue;
                }
                // excel单元格不写入，记录本行已跳过的数量，后续单元格据此左移
                int incrementalRow = finalRow;
                // A flagged Excel cell is counted and skipped before any row adjustment or offset
                // work is done.
                if (ExcelJsonCellUtil.isExcelCell(originalCell)) {
                    excelCol++;
                    continue;
                }
                // 增量生成时位移处理逻辑
                if (incrementalGeneration) {
                    incrementalRow = finalRow - ExcelJsonRowColUtil.getSumOfValuesLessThanNum(rowCountMap, originalRow);
                }
                // 计算总的列偏移量
                Map<Integer, Integer> colOffsetMap = horizonalGroupMap.getOrDefault(originalRow, new HashMap<>());
                // The target column is the shifted column minus the Excel cells skipped earlier in
                // this row.
                int finalCol = originalCol + ExcelJsonRowColUtil.getSumOfValuesLessThanNum(colOffsetMap, originalCol);
                // 处理偏移量
                ExcelJsonCellUtil.processOffset(incrementalRow, finalCol - excelCol, originalCell, originalRow, originalCol, offsetDown, horizonalGroupMap, oldSheet, paramVo.getWorkbookData());
                // 写入非动态数据单元格到新数据
                ExcelJsonCellUtil.writeCellToNewData(newCellData, incrementalRow, finalCol - excelCol, originalCell);
            }
            // The counter is reset once each row is finished.
            excelCol = 0;
        }
        // 最终的新sheet对象
        newSheet.setCellData(newCellData);
        // 最终的合并单元格信息
        newSheet.setMergeData(newMergeData);
        // 最终的行数据
        newSheet.setRowData(newRowData);
        // 最终的列数据
        newSheet.setColumnData(newColumnData);
        // 最终更新到resultVo
        resultVo.setNewSheet(newSheet);
        // 更新自定义扩展属性中的useDataSetList坐标
        CustomUseDataSetOffsetUtil.updateUseDataSetListIndex(newSheet.getCustom(), offsetDown, horizonalGroupMap, useDataSetListMap);
        // 处理sheet内部的循环区域
        SheetLoopAreaUtil.processSheetLoopArea(sheetLoopArea, newSheet, offsetDown, horizonalGroupMap);
        // 最终更新到resultVo
        resultVo.setSheetLoopArea(sheetLoopArea);
        // The result carries the rebuilt sheet, with its custom useDataSetList coordinates
        // updated, and the loop areas processed against this sheet's offsets.
        return resultVo;
    }

    /**
     * 将占位符对应的动态数据单元格写入newCellData
     */
    private static void renderDynamicDataToNewCell(List<Map<String, Object>> useDataSetListMap, int originalRow, int originalCol,
                                      int finalRow, int finalCol,
                                      Map<Integer, Map<Integer, ICellDataVo>> newCellData,
                                      Map<String, IStyleDataVo> oldStyles, List<IMergeDataVo> newMergeData,
                                      Map<String, Map<String, Double>> newRowData, Map<String, Map<String, Double>> newColumnData,
                                      ICellDataVo originalCell) {
        // Entries are scanned in order. An entry that matches the cell's position but has an empty
        // value list is passed over; the first matching entry with data is rendered, and the break
        // then ends the scan.
        for (Map<String, Object> dataSet : useDataSetListMap) {
            // The coordinates are cast to Integer, so a value of any other type stored under these
            // keys throws a ClassCastException.
            Integer dataSetRow = (Integer) dataSet.get("row");
            Integer dataSetCol = (Integer) dataSet.get("column");
            // 仅处理与占位符单元格位置相同的数据集
            if (dataSetRow == null || dataSetCol == null || originalRow != dataSetRow || originalCol != dataSetCol) {
                continue;
            }
            // The value is converted to JSON and back to obtain typed CellDataSetVo objects from
            // the untyped map.
            List<CellDataSetVo> cellDataSetVoList = JsonUtil.convertValue(JsonUtil.asJSONString(dataSet.get("value")), new TypeReference<List<CellDataSetVo>>(){});
            if (CollectionUtils.isEmpty(cellDataSetVoList)) { // 可能为空DataSetList
                continue;
            }
            // Blocks are stacked downward from the placeholder position in one fixed column.
            // currentRow carries over across all data-set entries: blocks with 3 and 2 rows
            // starting at row 10 take rows 10–12 and 13–14.
            int currentRow = finalRow;
            int currentCol = finalCol;  
            for (CellDataSetVo cellDataSetVo : cellDataSetVoList) {
                List<CellModeVo> cellModeList = cellDataSetVo.getValue();
                // 可能为空DataSetList
                if (CollectionUtils.isEmpty(cellModeList)) { 
                    continue;
                }
                for (CellModeVo cellModeVo : cellModeList) {
                    int rowCount = cellModeVo.getRowCount();
                    int colCount = cellModeVo.getColumnCount();
                    // 处理实际数据
                    Map<Integer, Map<Integer, ICellDataVo>> realData = ObjectUtils.isEmpty(cellModeVo.getCellData()) ? new HashMap<>() : cellModeVo.getCellData();
                    // 写入实际数据
                    writeRealDynamicDataWithCustom(
                        newCellData, 
                        currentRow, 
                        currentCol, 
                        realData, 
                        rowCount, 
                        colCount, 
                        originalCell,
                        finalRow,
                        finalCol
                    );
                    if (CollectionUtils.isNotEmpty(cellModeVo.getMergeData())) {
                        // The block's merges are relative to the block's top-left corner, so they
                        // are translated by currentRow and currentCol.
                        handleMergeData(cellModeVo.getMergeData(), newMergeData, currentRow, currentCol);
                    }
                    // row行数据
                    if (HussarUtils.isNotEmpty(cellModeVo.getRowData())) {
                        handleRowData(cellModeVo.getRowData(), newRowData, currentRow);
                    }
                    // column列数据
                    if (HussarUtils.isNotEmpty(cellModeVo.getColumnData())) {
                        handleColumnData(cellModeVo.getColumnData(), newColumnData, currentCol);
                    }
                    if (ObjectUtils.isNotEmpty(cellModeVo.getStyles())) {
                        // The block's styles are merged into the shared styles map; a key that
                        // already exists is overwritten by the block's style.
                        oldStyles.putAll(cellModeVo.getStyles());
                    }
                    // Only the row advances; every block starts in the placeholder's column.
                    currentRow += rowCount;
                }
            }
            break;
        }
    }

    /**
     * 将动态数据实际内容写入newCellData，占位符位置的单元格继承占位符模板
     */
    private static void writeRealDynamicDataWithCustom(
            Map<Integer, Map<Integer, ICellDataVo>> newCellData,
            int startRow, int startCol,
            Map<Integer, Map<Integer, ICellDataVo>> realData,
            int rowCount, int colCount,
            ICellDataVo originalPlaceholderCell, // 原始占位符单元格（含模板）
            int finalRow,
            int finalCol) {


        // 遍历数据矩阵的每个单元格
        for (int i = 0; i < rowCount; i++) {
            // Only cells within rowCount by colCount are read. realData is keyed by relative
            // indices starting at 0, so any entries outside that range are ignored.
            for (int j = 0; j < colCount; j++) {
                int currentAbsRow = startRow + i;
                int currentAbsCol = startCol + j;
                
                // 从矩阵中获取当前行的单元格
                Map<Integer, ICellDataVo> rowData = realData.get(i);
                ICellDataVo cellData = (rowData == null) ? null : rowData.get(j);
                
                // 跳过空单元格
                if (cellData == null) {
                    // A missing data cell writes nothing, so whatever newCellData already holds at
                    // that position is kept.
                    continue;
                }
                
                // 判断当前单元格是否位于占位符原位置
                boolean isPlaceholderPosition = (currentAbsRow == finalRow && currentAbsCol == finalCol);
                
                // When the placeholder cell is null, the else branch runs and passes null to
                // markCellSourceType.
                if (isPlaceholderPosition && originalPlaceholderCell != null) {
                    // 占位符位置单元格：继承占位符模板
                    ExcelJsonCellUtil.inheritPlaceholderTemplate(cellData, originalPlaceholderCell);
                } else {
                    // 其他单元格：直接标记来源
                    ExcelJsonCellUtil.markCellSourceType(cellData, originalPlaceholderCell);
                }
                
                // 将单元格写入结果集
                newCellData.putIfAbsent(currentAbsRow, new HashMap<>());
                // put replaces any cell already written at this position, so a later block
                // overwrites an earlier one where they overlap.
                newCellData.get(currentAbsRow).put(currentAbsCol, cellData);
            }
        }
    }

    /**
     * 处理单个动态单元格的合并数据（复用）
     */
    private static void handleMergeData(List<IMergeDataVo> mergeDataList, List<IMergeDataVo> newMergeData, int baseRow, int baseCol) {
        // Each relative merge is translated by the block origin: a merge covering rows 0–1 and
        // columns 0–2, with its origin at (10,4), becomes rows 10–11 and columns 4–6.
        for (IMergeDataVo mergeVo : mergeDataList) {
        // 原始相对坐标（模板中的合并范围）
        int relStartRow = mergeVo.getStartRow();
        int relEndRow = mergeVo.getEndRow();
        int relStartCol = mergeVo.getStartColumn();
        int relEndCol = mergeVo.getEndColumn();

        // 转换为绝对坐标
        int absStartRow = baseRow + relStartRow;
        int absEndRow = baseRow + relEndRow;
        int absStartCol = baseCol + relStartCol;
        int absEndCol = baseCol + relEndCol;

        // A new merge object is created rather than changing the template's merge, so the block's
        // own merge list stays relative.
        IMergeDataVo newMerge = new IMergeDataVo();
        newMerge.setStartRow(absStartRow);
        newMerge.setEndRow(absEndRow);
        newMerge.setStartColumn(absStartCol);
        newMerge.setEndColumn(absEndCol);
        newMergeData.add(newMerge);
        }
    }

    /**
     * 处理单个动态单元格的行数据（复用）
     */
    private static void handleRowData(Map<String, Map<String, Double>> rowData, Map<String, Map<String, Double>> newRowData, int baseRow) {
        if (HussarUtils.isEmpty(rowData)) {
            return;
        }
        // 模板中的行数据，转换为绝对行号写入
        for (Map.Entry<String, Map<String, Double>> rowEntry : rowData.entrySet()) {
        // Row keys have to be numeric strings; any other key makes Integer.parseInt throw a
        // NumberFormatException. Key "2" at base row 10 is written as "12".
        int relRowIdx = Integer.parseInt(rowEntry.getKey());
        int absRowIdx = baseRow + relRowIdx;
        // 复制一份，确保每个数据集对应的行独立存储
        newRowData.put(String.valueOf(absRowIdx), new HashMap<>(rowEntry.getValue()));
        }
    }

    /**
     * 处理单个动态单元格的列数据（复用）
     */
    private static void handleColumnData(Map<String, Map<String, Double>> columnData, Map<String, Map<String, Double>> newColumnData, int baseCol) {
        if (HussarUtils.isEmpty(columnData)) {
            return;
        }
        // 模板中的列数据，转换为绝对列号写入
        for (Map.Entry<String, Map<String, Double>> colEntry : columnData.entrySet()) {
        // The column keys follow the same rule: key "1" at base column 4 is written as "5", and a
        // key that is not numeric throws a NumberFormatException.
        int relColIdx = Integer.parseInt(colEntry.getKey());
        int absColIdx = baseCol + relColIdx;
        // 复制一份，确保每个数据集对应的列独立存储
        newColumnData.put(String.valueOf(absColIdx), new HashMap<>(colEntry.getValue()));
        }
    }
}
