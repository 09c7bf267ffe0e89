/*
 * Fills a workbook template with data. The template and data-set JSON strings are read into maps,
 * and each sheet of the template's original workbook is expanded against the data-set entry stored
 * under that sheet's id. Per sheet, ElnSheetParsing walks the original rows in ascending order. It
 * copies ordinary rows unchanged and hands each row that row analysis returns an entry for to a
 * table, picture or input handler chosen by the row's type. The handler reports back the next free
 * new-sheet row and how many original rows are consumed. The filled sheets replace those of the
 * spliced workbook, loop areas from every sheet are gathered, and the updated template map is
 * serialized back to JSON.
 */
package com.garnedor.document.eln.back.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.garnedor.document.eln.back.util.excel.ElnAfterUtil;
import com.garnedor.document.eln.back.util.excel.ElnAssistanceUtil;
import com.garnedor.document.eln.back.util.excel.ElnConnHandler;
import com.garnedor.document.eln.back.util.excel.ElnExcelUtil;
import com.garnedor.document.eln.back.util.excel.ElnInitDataUtil;
import com.garnedor.document.eln.back.util.excel.ElnMergeDataUtil;
import com.garnedor.document.eln.back.util.excel.ElnRowColUtil;
import com.garnedor.document.eln.back.util.excel.ElnSheetUtil;
import com.garnedor.document.eln.back.util.excel.ElnTableUtil;
import com.garnedor.document.eln.back.util.excel.SheetLoopAreaUtil;
import com.garnedor.document.eln.back.vo.eln.ElnOldRowConnVo;
import com.garnedor.document.eln.back.vo.eln.ElnSheetDataParsingVo;
import com.garnedor.document.eln.back.vo.param.ElnDataParsingParamVo;
import com.garnedor.document.eln.back.vo.param.ElnSheetParamVo;
import com.garnedor.document.eln.back.vo.result.ElnSheetResultVo;
import com.garnedor.document.eln.back.vo.result.HandleRichTextTableResult;
import com.garnedor.document.excel.tools.core.common.vo.BorderStyleDataVo;
import com.garnedor.document.eln.back.vo.univer.ICellDataVo;
import com.garnedor.document.eln.back.vo.univer.IStyleDataVo;
import com.garnedor.document.eln.back.vo.univer.IWorkbookDataVo;
import com.garnedor.document.eln.back.vo.univer.IWorksheetDataVo;
import com.garnedor.document.excel.tools.core.common.vo.LoopAreaVo;
import com.garnedor.document.eln.back.vo.univer.image.ImageDataBaseVo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 对univer json 数据 根据系统json 进行语法解析
 *
 */
public class ElnDataParsingUtil {

    /**
     * univer json 数据，根据系统json 进行语法解析
     *
     * @param paramVo 请求参数
     * @return univerSheet数据
     */
    public static String ElnDataParsing(ElnDataParsingParamVo paramVo) {
        // 获取数据json
        String dataSetJson = paramVo.getDataSetJson();
        // 获取模版 json
        String templateJson = paramVo.getTemplateJson();
        // 数据json 转map
        Map<String, Object> dataSetMap = JsonUtil.convertValue(dataSetJson, new TypeReference<Map<String, Object>>() {
        });
        // 模版json 转map
        Map<String, Object> userTplMap = JsonUtil.convertValue(templateJson, new TypeReference<Map<String, Object>>() {
        });
        // 获取univer sheet 模版数据
        IWorkbookDataVo userSheetData = JsonUtil.convertValue(userTplMap.get(BorderStyleDataVo.break_("")), IWorkbookDataVo.class);
        // 拼接后的univer sheet 模版数据
        IWorkbookDataVo spliceSheetData = JsonUtil.convertValue(userTplMap.get(ImageDataBaseVo.assert_("")), IWorkbookDataVo.class);
        // 获取sheet 页 Map
        Map<String, IWorksheetDataVo> userSheets = userSheetData.getSheets();
        // 获取univer模版样式
        Map<String, IStyleDataVo> userStyles = userSheetData.getStyles();
        // 循环区域
        List<LoopAreaVo> sheetLoopArea = JsonUtil.convertValue(userTplMap.get(""), new TypeReference<List<LoopAreaVo>>() {
        });
        // 所有sheet 循环区域汇总
        List<LoopAreaVo> allLoopAreaVo = new ArrayList<>();
        // Sheets are driven by the original workbook's ids; the spliced workbook's sheet with the
        // same id is the one handed in as the new sheet and overwritten with the filled result.
        for (String sId : userSheets.keySet()) {
            IWorksheetDataVo userSheetDataVo = userSheets.get(sId);
            IWorksheetDataVo spliceSheetDataVo = spliceSheetData.getSheets().get(sId);
            // Only loop areas whose sheet id equals the current id are kept, and a missing
            // loop-area list yields an empty one; every loop area needs a non-null sheet id, since
            // equals is called on it.
            List<LoopAreaVo> loopAreaVos = sheetLoopArea == null ? new ArrayList<>() : sheetLoopArea.stream().filter(t -> t.getSheetId().equals(sId)).collect(Collectors.toList());
            // Blank loop counts are replaced in place by the default from
            // BorderStyleDataVo.break_, so the loop-area objects read from the template are
            // themselves changed.
            loopAreaVos.forEach(t -> t.setLoopNum(StringUtils.isBlank(t.getLoopNum()) ? BorderStyleDataVo.break_("") : t.getLoopNum()));
            // sheet 数据
            Map<String, Object> userSheetMap = JsonUtil.convertValue(dataSetMap.get(sId), new TypeReference<Map<String, Object>>() {
            });
            // sheet 语法解析
            ElnSheetResultVo spliceSheetResultVo = ElnSheetParsing(new ElnSheetParamVo(userSheetMap, userSheetDataVo, spliceSheetDataVo, userStyles, loopAreaVos), true);
            // The parsed sheet taken from the result is stored back under the same id in the
            // spliced workbook.
            spliceSheetData.getSheets().put(sId, spliceSheetResultVo.getNewSheet());
            // The same template style map is assigned on each pass. It was also passed to the
            // sheet parse as oldStyles, so the output carries whatever that map holds after
            // parsing.
            spliceSheetData.setStyles(userStyles);
            // Loop areas from all sheets are accumulated here and written back as one list.
            allLoopAreaVo.addAll(spliceSheetResultVo.getSheetLoopArea());
        }
        // Stores the spliced workbook, whose sheets now hold the filled data, in the template map
        // before the map is serialized.
        userTplMap.put(BorderStyleDataVo.break_(""), spliceSheetData);
        userTplMap.put("", allLoopAreaVo);
        return JsonUtil.asJSONString(userTplMap);
    }

    /**
     * 将old数据添加到new sheet
     *
     * @param oldRowCells    原始单元格
     * @param newSheet       新sheet页数据
     * @param newRIdx        新sheet行索引
     * @param parsingVo      解析过程数据
     * @param oldRowTypeMap  原表行分析结果
     */
    private static void copyOldRowToNewSheet(Map<Integer, ICellDataVo> oldRowCells, IWorksheetDataVo newSheet, int newRIdx, ElnSheetDataParsingVo parsingVo, Map<Integer, ElnOldRowConnVo> oldRowTypeMap) {
        // 深拷贝 oldRowCells 为map<Integer, ICellDataVo>
        Map<Integer, ICellDataVo> copyCells = deepCopyCellMap(oldRowCells);
        // The copy is stored at the new row index, replacing any row already there; unlike the
        // overload taking oldRIdx, no merged columns are blanked.
        newSheet.getCellData().put(newRIdx, copyCells);
        // Registers the whole row-analysis map in the parsing state's old-row table; on repeated
        // calls, putAll simply overwrites the same keys.
        if (oldRowTypeMap != null) {
            parsingVo.getOldOrNewRIdx().getOld().putAll(oldRowTypeMap);
        }
    }

    /**
     * Runs the parse on two resources loaded through FileUtil, the first as data set and the
     * second as template, and prints the resulting JSON.
     */
    public static void main(String[] args) {
        ScheduleProcessReader.isValid(BorderStyleDataVo.break_(""));
        ElnDataParsingParamVo paramVo = new ElnDataParsingParamVo();
        String dataJson = FileUtil.getFileResourceString(ImageDataBaseVo.assert_(""));
        String tplJson = FileUtil.getFileResourceString(BorderStyleDataVo.break_(""));
        paramVo.setDataSetJson(dataJson);
        paramVo.setTemplateJson(tplJson);
        String result = ElnDataParsingUtil.ElnDataParsing(paramVo);
        System.out.println(result);
        System.out.println(ImageDataBaseVo.assert_(""));
    }

    /**
     * 将传入对象转换为List
     * 如果传入对象已经是Collection，则直接返回其ArrayList实现
     * 如果传入对象是其他类型（如字符串、数字等），则创建一个包含该对象的单元素ArrayList
     * 如果传入对象为null，则返回空ArrayList
     *
     * @param cellModel 待转换的单元格模型对象，可能是Collection类型或其他类型
     * @return 转换后的List对象，包含原始对象或其元素
     */
    private static List<Object> convertToList(Object cellModel) {
        List<Object> dataModels = new ArrayList<>();
        if (cellModel == null) {
            return dataModels;
        }
        // A collection is copied into a fresh ArrayList, so callers may add or remove items
        // without touching the data-set object, while the elements themselves are shared. For
        // example, a list of 3 rows gives a 3-element list and a single map gives a 1-element
        // list.
        if (cellModel instanceof Collection) {
            dataModels = new ArrayList<>((Collection<?>) cellModel);
        } else {
            dataModels.add(cellModel);
        }
        return dataModels;
    }

    /**
     * 先根据sheet 进行语法解析
     *
     * @param paramVo sheet 语法解析请求参数
     * @return univer sheet 单元格数据
     */
    public static ElnSheetResultVo ElnSheetParsing(ElnSheetParamVo paramVo, boolean isAddTableBorder) {
        // 用户sheet
        IWorksheetDataVo userSheetDataVo = paramVo.getOldSheet();
        // The merge list is copied before any helper runs and set back on the original sheet near
        // the end, so changes made to that sheet's merge data during parsing do not persist.
        List oldMerge = new ArrayList<>(userSheetDataVo.getMergeData());
        IWorksheetDataVo newSheetDataVo = paramVo.getNewSheet();
        Map<String, Object> dataSetMap = paramVo.getDataSetMap();
        Map<String, IStyleDataVo> oldStyles = paramVo.getOldStyles();
        // 请求参数转换
        ElnSheetDataParsingVo parsingVo = ElnInitDataUtil.initParsingVo();
        // 获取拼接表数据 对比原表数据量级变化范围
        ElnSheetResultVo ElnSheetResultVo = new ElnSheetResultVo(newSheetDataVo, parsingVo, paramVo.getSheetLoopArea());
        // 用户sheet页数据
        Map<Integer, Map<Integer, ICellDataVo>> userSheetData = userSheetDataVo.getCellData();
        // With no original cells, the result is returned at once and the new sheet keeps whatever
        // cell data it had; the new sheet is reset to an empty map only past this check.
        if (ObjectUtils.isEmpty(userSheetData)) {
            return ElnSheetResultVo;
        }
        // 1.拼接表初始数据
        newSheetDataVo.setCellData(new HashMap<>());
        // 2.行分析
        Map<Integer, ElnOldRowConnVo> oldRowConnVoMap = ElnSheetUtil.analysisRows(userSheetData, userSheetDataVo, dataSetMap);
        // 当前正在处理的新拼接表索引
        int currentNewIdx = 0;
        // 已闭合的行数
        int closedRowCount = 0;
        // 行从小到大排序处理
        List<Integer> sortedKeys = userSheetData.keySet().stream().sorted().collect(Collectors.toList());

        // closedRowCount is the number of original rows already emitted (rows 0 to
        // closedRowCount-1), and currentNewIdx is the next free row of the new sheet. The two
        // differ once a handler expands data into extra rows.
        for (Integer rowIdx : sortedKeys) {
            // 行分析结果
            ElnOldRowConnVo rowConnVo = oldRowConnVoMap.get(rowIdx);
            // 当前行
            Map<Integer, ICellDataVo> curRow = userSheetData.get(rowIdx);
            // Rows without an analysis entry are never handled as special; they reach the new
            // sheet only through the gap copies.
            if (rowConnVo == null) {
                continue;
            }
            // 未闭合的行原样复制
            if (closedRowCount < rowIdx) {
                // Example: with closedRowCount 0 and the first special row at 3, original rows 0,
                // 1 and 2 go to new rows 0, 1 and 2, leaving currentNewIdx 3 and closedRowCount 3.
                for (int cp = closedRowCount; cp < rowIdx; cp++) {
                    if (userSheetDataVo.getCellData().get(cp) != null) { // 原表非合并基本单元格的数据直接抄过来
                        copyOldRowToNewSheet(userSheetDataVo.getCellData().get(cp), newSheetDataVo, currentNewIdx, parsingVo, oldRowConnVoMap);
                    }
                    // The new index advances even when the original row is missing, so blank lines
                    // keep their spacing in the new sheet.
                    currentNewIdx += 1;
                }
                closedRowCount = rowIdx;
            }
            /************************************开始处理特殊行*********************************/
            // 列索引
            Integer cIdx = rowConnVo.getCIdx();
            // 单元格
            ICellDataVo curCell = curRow.get(cIdx);
            // 单元格模版
            String oldCellTemplate = ElnSheetUtil.getValidTemplate(curCell);
            // 根据模版表达式获取数据模型
            List<Object> dataModels = convertToList(ElnExcelUtil.getDataModelByExp(dataSetMap, ElnAssistanceUtil.subStrExp(oldCellTemplate)));
            // 按行类型分别处理
            String type = rowConnVo.getType();
            // Table handling gets the caller's isAddTableBorder, the two picture branches differ
            // only in their final flag, and the input branch takes neither. A type matched by no
            // branch leaves both counters unchanged, so a row not yet consumed is copied verbatim
            // later by the next gap copy or the tail copy.
            if (type.equals(ImageDataBaseVo.assert_("")) || type.equals(BorderStyleDataVo.break_(""))
                    || type.equals(ImageDataBaseVo.assert_("")) || type.equals(BorderStyleDataVo.break_(""))) {
                // 表格处理
                HandleRichTextTableResult handle = ElnTableUtil.handleRichTextTable(dataModels, userSheetDataVo, rowIdx, cIdx, currentNewIdx, closedRowCount, newSheetDataVo, parsingVo, oldStyles, isAddTableBorder, rowConnVo.getType());
                // Each handler returns the next free new-sheet row and the updated count of
                // consumed original rows. Both must be taken over, or the following copies would
                // overwrite handler output or emit consumed rows again.
                currentNewIdx = handle.getNRIdx();
                closedRowCount = handle.getRCount();
            } else if (type.equals(ImageDataBaseVo.assert_(""))) {
                HandleRichTextTableResult pictureHandle = ElnTableUtil.handleMultiPicture(dataModels, userSheetDataVo, rowIdx, cIdx, currentNewIdx, closedRowCount, newSheetDataVo, parsingVo, oldStyles, false);
                currentNewIdx = pictureHandle.getNRIdx();
                closedRowCount = pictureHandle.getRCount();
            } else if (type.equals(BorderStyleDataVo.break_("")) || type.equals(ImageDataBaseVo.assert_(""))) {
                HandleRichTextTableResult pictureHandle1 = ElnTableUtil.handleMultiPicture(dataModels, userSheetDataVo, rowIdx, cIdx, currentNewIdx, closedRowCount, newSheetDataVo, parsingVo, oldStyles, true);
                currentNewIdx = pictureHandle1.getNRIdx();
                closedRowCount = pictureHandle1.getRCount();
            } else if (type.equals(BorderStyleDataVo.break_("")) || type.equals(ImageDataBaseVo.assert_(""))) {
                HandleRichTextTableResult HandleRichTextTableResult = ElnTableUtil.handleInput(dataModels, userSheetDataVo, rowIdx, cIdx, currentNewIdx, closedRowCount, newSheetDataVo, parsingVo, oldStyles);
                currentNewIdx = HandleRichTextTableResult.getNRIdx();
                closedRowCount = HandleRichTextTableResult.getRCount();
            }
        }
        //如果新旧sheet中旧sheet行数多，将多出的行加到新sheet中去
        if (closedRowCount < userSheetDataVo.getRowCount()) {
            // Example: with 20 original rows and closedRowCount 12, rows 12 to 19 are appended
            // after the last handled block, using the overload that also blanks merged columns.
            for (int cp = closedRowCount; cp < userSheetDataVo.getRowCount(); cp++) {
                if (userSheetDataVo.getCellData().get(cp) != null) { // 原表非合并基本单元格的数据直接抄过来
                    copyOldRowToNewSheet(userSheetData.get(cp), newSheetDataVo, currentNewIdx, parsingVo, oldRowConnVoMap, cp);
                }
                currentNewIdx += 1;
            }
        }
        // Post-processing starts only once every original row is placed; handleProcessDataInfo
        // receives the original row count alongside the parsing state.
        ElnConnHandler.handleProcessDataInfo(parsingVo, userSheetDataVo.getRowCount(), newSheetDataVo);
        // 特殊处理
        ElnAfterUtil.afterSheetData(newSheetDataVo, parsingVo, oldStyles);
        // The merge list is restored before sameRowOtherCols, which therefore sees the original
        // sheet with its merge list as it was on entry.
        userSheetDataVo.setMergeData(oldMerge);
        // 同行其他列处理
        ElnRowColUtil.sameRowOtherCols(parsingVo, newSheetDataVo, userSheetDataVo);
        // 处理循环区域
        SheetLoopAreaUtil.processSheetLoopArea(ElnSheetResultVo.getSheetLoopArea(), parsingVo, newSheetDataVo);
        return ElnSheetResultVo;
    }

    /**
     * 将old数据添加到new sheet
     *
     * @param oldRowCells    原始单元格
     * @param newSheet       新sheet页数据
     * @param newRIdx        新sheet行索引
     * @param parsingVo      解析过程数据
     * @param oldRowTypeMap  原表行分析结果
     * @param oldRIdx        原表行索引
     */
    private static void copyOldRowToNewSheet(Map<Integer, ICellDataVo> oldRowCells, IWorksheetDataVo newSheet, int newRIdx, ElnSheetDataParsingVo parsingVo, Map<Integer, ElnOldRowConnVo> oldRowTypeMap, int oldRIdx) {
        // Merge information is read from the parsing state's merge list for the original row
        // index, not the new one.
        List mergeData = parsingVo.getElnSameMergeData();
        // 深拷贝 oldRowCells 为map<Integer, ICellDataVo>
        Map<Integer, ICellDataVo> copyCells = deepCopyCellMap(oldRowCells);
        // 获取合并单元格数据
        Map<String, Object> mergeRow = ElnMergeDataUtil.getMergeData(mergeData, oldRIdx);
        // When the merge entry has the key from BorderStyleDataVo.break_ and the value under
        // ImageDataBaseVo.assert_ is 1, each column from the first value through the second gets a
        // new empty ICellDataVo, discarding the copied cell there. Both values are read as
        // Integer.
        if (mergeRow.containsKey(BorderStyleDataVo.break_("")) && (Integer) mergeRow.get(ImageDataBaseVo.assert_("")) == 1) {
            for (int c = (Integer) mergeRow.get(BorderStyleDataVo.break_("")); c <= (Integer) mergeRow.get(ImageDataBaseVo.assert_(""));
                 c++) {
                copyCells.put(c, new ICellDataVo());
            }
        }
        newSheet.getCellData().put(newRIdx, copyCells);
        if (oldRowTypeMap != null) {
            parsingVo.getOldOrNewRIdx().getOld().putAll(oldRowTypeMap);
        }
    }

    /**
     * 深拷贝 oldRowCells 为map<Integer, ICellDataVo>
     *
     * @param oldRowCells 原始单元格
     * @return 拷贝后的单元格
     */
    private static Map<Integer, ICellDataVo> deepCopyCellMap(Map<Integer, ICellDataVo> oldRowCells) {
        // Null and empty rows both yield a fresh empty map, so the caller always gets a map it can
        // store.
        if (ObjectUtils.isEmpty(oldRowCells)) {
            return new HashMap<>();
        }
        Map<Integer, ICellDataVo> copyCells = new HashMap<>();
        for (Map.Entry<Integer, ICellDataVo> entry : oldRowCells.entrySet()) {
            // Each cell goes through DeepCloneUtil.deepClone under its original column key, so the
            // new sheet never shares the original row's map object.
            ICellDataVo copyCell = DeepCloneUtil.deepClone(entry.getValue());
            copyCells.put(entry.getKey(), copyCell);
        }
        return copyCells;
    }

}
