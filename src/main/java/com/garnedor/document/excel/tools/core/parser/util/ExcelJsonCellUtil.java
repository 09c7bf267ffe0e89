/*
 * Shifts the cell references kept inside worksheet cells after rows and columns have moved, and
 * tags cells that were copied from an Excel source. processOffset is the entry point for one cell:
 * it moves formula-style parameters by the cell's own displacement, shifts same-sheet formula
 * references and the dynamics-merge string using offsetDown and horizonalGroupMap, and rewrites
 * hyperlink targets. The formula, dynamics and hyperlink paths all find references with
 * findCellMatches, convert between column letters and 0-based indexes, and splice new text back in
 * by character offset. Hyperlinks look up their offsets in the shared static
 * ExcelJsonDataParsingUtil.allSheetOffsetMap by sheet gid, so that map must already hold the
 * target sheet's "offsetDown" and "horizonalGroupMap" entries, or the links stay as they are. The
 * remaining helpers set and test the custom "sourceType" and "sourceDataSetId" tags, and match
 * cells or merges against dataset maps that carry "template", "row" and "column".
 */
package com.garnedor.document.excel.tools.core.parser.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.garnedor.document.eln.back.util.JsonUtil;
import com.garnedor.document.eln.back.vo.univer.ICellDataVo;
import com.garnedor.document.eln.back.vo.univer.IMergeDataVo;
import com.garnedor.document.eln.back.vo.univer.IWorkbookDataVo;
import com.garnedor.document.eln.back.vo.univer.IWorksheetDataVo;
import com.garnedor.document.eln.back.vo.univer.paragraph.ICellDataPBodyVo;
import com.garnedor.document.excel.tools.core.parser.enums.ExcelCustomEnum;
import com.garnedor.document.eln.back.vo.univer.DataSetVo;
import com.garnedor.hussar.platform.core.utils.HussarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Holds no state of its own; every method works on the cells and maps passed in, and the hyperlink
 * methods also read ExcelJsonDataParsingUtil.allSheetOffsetMap.
 */
public class ExcelJsonCellUtil {

    /**
     * Returns true only when the cell's normalised template equals the "template" of some dataset
     * entry that also has both a "row" and a "column" key; only the presence of those keys is
     * checked, not their values. useDataSetListMap must not be null, because stream() is called on
     * it.
     */
    public static boolean isPlaceholderCell(ICellDataVo cell, List<Map<String, Object>> useDataSetListMap) {
        //文本为空和空字符串直接跳过
        if (cell == null || StringUtils.isBlank(cell.getV())) {
            return false;
        }
        //上一步已经保证cell的v一定不为null，所以这里不需要进行非空判断
        String template = UseDataSetUtil.getValidTemplate(cell);
        if (StringUtils.isBlank(template)) {
            return false;
        }
        template = UseDataSetUtil.subStrExp(template);
        // A separate variable is needed because the lambda below may only capture an effectively
        // final variable, and template is reassigned above.
        String finalTemplate = template;
        // 判断是否存在匹配模板且带有行列信息的占位符
        return useDataSetListMap.stream()
                .anyMatch(dataSet -> finalTemplate.equals(dataSet.get("template"))
                        && dataSet.containsKey("row")
                        && dataSet.containsKey("column"));
    }



    /**
     * Creates the row's inner map on the first write to that row; a cell already stored at the
     * same row and column is replaced.
     */
    public static void writeCellToNewData(Map<Integer, Map<Integer, ICellDataVo>> newCellData, int row, int col, ICellDataVo cell) {
        newCellData.putIfAbsent(row, new HashMap<>());
        newCellData.get(row).put(col, cell);
    }

    /**
     * row and col are the cell's new position and originalRow and originalCol are its old one;
     * only the formula styles use the difference between them, while the formula and
     * dynamics-merge text use the sheet-wide shift maps.
     */
    public static void processOffset(int row, int col, ICellDataVo cell, int originalRow, int originalCol,
                                     Map<Integer, Integer> offsetDown, Map<Integer, Map<Integer, Integer>> horizonalGroupMap,
                                     IWorksheetDataVo sheetData, IWorkbookDataVo workbookData) {
        Map<String, Object> custom = cell.getCustom();
        if (HussarUtils.isNotEmpty(custom) && custom.containsKey(ExcelCustomEnum.FORMULA_STYLES.getType())) {
            @SuppressWarnings("unchecked")
            List<Object> formulaStyles = (List<Object>) custom.get(ExcelCustomEnum.FORMULA_STYLES.getType());
            // Example: a cell moved from row 2 to row 5 in the same column turns a configRow of 3
            // into 6 and leaves configData unchanged.
            offsetFormulaStyles(row, col, formulaStyles, originalRow, originalCol);
        }

        // 调整 formula
        if (HussarUtils.isNotEmpty(cell.getF())) {
            String formula = cell.getF();
            // Any formula containing '!' is left untouched, so references qualified with a sheet
            // name are not shifted by this sheet's maps.
            if (!formula.contains("!")) {
                cell.setF(offsetFormula(formula, offsetDown, horizonalGroupMap));
            }
        }

        // 调整 dynamics
        if (HussarUtils.isNotEmpty(custom) && custom.containsKey(ExcelCustomEnum.DYNAMICS_MERGE.getType())) {
            // The stored value must be a String, otherwise the cast throws ClassCastException.
            String dynamicsMerge = (String) custom.get(ExcelCustomEnum.DYNAMICS_MERGE.getType());
            custom.put(ExcelCustomEnum.DYNAMICS_MERGE.getType(), offsetDynamicsMerge(dynamicsMerge, offsetDown, horizonalGroupMap));
        }
        // 调整p中自定义range的超链接
        if (HussarUtils.isNotEmpty(cell.getP()) && HussarUtils.isNotEmpty(cell.getP().getBody())) {
            // Hyperlinks are shifted with the offsets of the sheet named in their own URL, not
            // with the maps passed to this method.
            offsetHyperLink(cell);
        }
    }

    /**
     * 调整 p 中 超链接的自定义 range
     *
     * @param cell 单元格数据
     */
    @SuppressWarnings("unchecked")
    public static void offsetHyperLink(ICellDataVo cell) {
        if (HussarUtils.isEmpty(cell.getP())) {
            return;
        }
        // Only p is checked here; a direct caller must make sure p has a body, because
        // getCustomRanges is called on it.
        ICellDataPBodyVo body = cell.getP().getBody();
        List<Map<String, Object>> customRanges = body.getCustomRanges();
        // 查找customRanges属性为 properties 中包含 url 的位置
        if (HussarUtils.isNotEmpty(customRanges)) {
            for (Map<String, Object> customRange : customRanges) {
                // 查找 properties
                Map<String, Object> properties = (Map<String, Object>) customRange.get("properties");
                if (HussarUtils.isNotEmpty(properties)) {
                    // A missing URL becomes an empty string, so both matchers below run without a
                    // null check and simply find nothing.
                    String url = StringUtils.defaultString((String) properties.get("url"));
                    // 获取url中的sheetID
                    // 定义正则表达式
                    String sheetId = null;
                    // Example: in "#gid=abc&range=B3" the group captures "abc", stopping at the
                    // next '&'.
                    Pattern sheetPattern = Pattern.compile("[#&]gid=([^&]+)", Pattern.CASE_INSENSITIVE);
                    Matcher sheetMatcher = sheetPattern.matcher(url);
                    // 如果匹配成功，记录gid值
                    if (sheetMatcher.find()) {
                        sheetId = sheetMatcher.group(1);
                    }
                    // 获取 url 中的 range 值
                    Pattern rangePattern = Pattern.compile("[#&]range=([A-Za-z]+\\d+)", Pattern.CASE_INSENSITIVE);
                    Matcher rangeMatcher = rangePattern.matcher(url);
                    if (rangeMatcher.find()) {
                        String range = rangeMatcher.group(1);
                        // 提取range中的单元格引用
                        List<CellMatch> cellMatchs = findCellMatches(range);
                        Map<String, String> replacementMap = new LinkedHashMap<>();
                        Map<String, Object> sheetOffset = (Map<String, Object>) ExcelJsonDataParsingUtil.allSheetOffsetMap.get(sheetId);
                        if (HussarUtils.isNotEmpty(sheetOffset)) {
                            Map<Integer, Integer> offsetDown = (Map<Integer, Integer>) sheetOffset.get("offsetDown");
                            Map<Integer, Map<Integer, Integer>> horizonalGroupMap = (Map<Integer, Map<Integer, Integer>>) sheetOffset.get("horizonalGroupMap");

                            for (CellMatch cellMatch : cellMatchs) {
                                int matchRow = cellMatch.getRow();
                                int matchCol = cellMatch.getCol();
                                // Example: for range "B3" the match is row 2, column 1; if the
                                // helper returns 2 for row 2 and the column shift is 0, the new
                                // reference is "B5".
                                int newRow = matchRow + ExcelJsonRowColUtil.getSumOfValuesLessThanNum(offsetDown, matchRow);
                                // A row without its own horizontal-group entry gets an empty map;
                                // horizonalGroupMap itself must be present in the sheet's offset
                                // entry.
                                int newCol = matchCol + ExcelJsonRowColUtil.getSumOfValuesLessThanNum(horizonalGroupMap.getOrDefault(matchRow, new HashMap<>()), matchCol);
                                // Adding 1 turns the 0-based row back into the 1-based row number
                                // used in references.
                                String newCell = excelColumnToLetter(newCol) + (newRow + 1);
                                String originalCell = cellMatch.getCellRef();
                                replacementMap.put(originalCell, newCell);
                            }
                            // 用新的单元格引用替换原有的引用

                            String newRange = range;
                            for (Map.Entry<String, String> entry : replacementMap.entrySet()) {
                                // String.replace changes every occurrence of the old reference;
                                // the LinkedHashMap applies the replacements in the order the
                                // matches were found.
                                newRange = newRange.replace(entry.getKey(), entry.getValue());
                            }

                            // Replacing the "range=" prefix together with the value keeps other
                            // URL parameters that might contain the same text unchanged.
                            String newUrl = url.replace("range=" + range, "range=" + newRange);
                            properties.put("url", newUrl);
                        }
                    }
                    // Runs even when the URL has no range or its sheet has no offsets, because the
                    // target carries its own gid.
                    offsetHyperLinkConfigTarget(properties);
                }
            }
        }
    }

    /**
     * 处理 properties.hyperlinkConfig.target 的偏移
     *
     * @param properties 属性对象
     */
    @SuppressWarnings("unchecked")
    private static void offsetHyperLinkConfigTarget(Map<String, Object> properties) {
        Object hyperlinkConfigObj = properties.get("hyperlinkConfig");
        if (!(hyperlinkConfigObj instanceof Map)) {
            return;
        }
        Map<String, Object> hyperlinkConfig = (Map<String, Object>) hyperlinkConfigObj;

        Object targetObj = hyperlinkConfig.get("target");
        if (!(targetObj instanceof Map)) {
            return;
        }
        Map<String, Object> target = (Map<String, Object>) targetObj;
        String targetCell = (String) target.get("cell");
        String targetGid = (String) target.get("gid");
        if (HussarUtils.isEmpty(targetCell) || HussarUtils.isEmpty(targetGid)) {
            return;
        }
        Map<String, Object> sheetOffset = (Map<String, Object>) ExcelJsonDataParsingUtil.allSheetOffsetMap.get(targetGid);
        if (HussarUtils.isEmpty(sheetOffset)) {
            return;
        }
        Map<Integer, Integer> offsetDown = (Map<Integer, Integer>) sheetOffset.get("offsetDown");
        Map<Integer, Map<Integer, Integer>> horizonalGroupMap = (Map<Integer, Map<Integer, Integer>>) sheetOffset.get("horizonalGroupMap");

        List<CellMatch> cellMatches = findCellMatches(targetCell);

        if (cellMatches.isEmpty()) {
            return;
        }

        // Only the first reference is shifted, and the whole "cell" value is overwritten with it,
        // so any text after that first reference is dropped.
        CellMatch cellMatch = cellMatches.get(0);
        int matchRow = cellMatch.getRow();
        int matchCol = cellMatch.getCol();
        int newRow = matchRow + ExcelJsonRowColUtil.getSumOfValuesLessThanNum(offsetDown, matchRow);
        int newCol = matchCol + ExcelJsonRowColUtil.getSumOfValuesLessThanNum(horizonalGroupMap.getOrDefault(matchRow, new HashMap<>()), matchCol);
        String newCell = excelColumnToLetter(newCol) + (newRow + 1);

        target.put("cell", newCell);
    }

    /**
     * Computes one row offset and one column offset from the reference that begins at character 0
     * and applies that same pair to every other reference, so the shape of the merge is kept.
     * Example: for "A2:B3", if A2 gets a row offset of 3 and a column offset of 0, the result is
     * "A5:B6". If no reference starts at character 0, both offsets stay 0 and the text comes back
     * unchanged.
     */
    private static String offsetDynamicsMerge(String dynamicsMerge, Map<Integer, Integer> offsetDown, Map<Integer, Map<Integer, Integer>> horizonalGroupMap) {
        if (dynamicsMerge == null) {
            return dynamicsMerge;
        }

        List<CellMatch> matches = findCellMatches(dynamicsMerge);
        if (matches.isEmpty()) {
            return dynamicsMerge;
        }
        Map<String, String> replacementMap = new HashMap<>();

        // 判断第一个位置，找到最浅的位置，确定偏移量和删除的索引
        int rowOffset = 0;
        int colOffset = 0;
        int index = 0;
        for (int i = 0; i < matches.size(); i++) {
            CellMatch match = matches.get(i);
            // Start indexes are distinct, so at most one match passes this test.
            if (match.getStartIndex() == 0) {
                int row = match.getRow();
                int col = match.getCol();
                rowOffset = ExcelJsonRowColUtil.getSumOfValuesLessThanNum(offsetDown, row);
                colOffset = ExcelJsonRowColUtil.getSumOfValuesLessThanNum(horizonalGroupMap.getOrDefault(row, new HashMap<>()), col);
                // 计算新的行列位置
                int newRow = row + rowOffset;
                int newCol = col + colOffset;

                String newCell = excelColumnToLetter(newCol) + (newRow + 1);
                String originalCell = match.getCellRef();
                replacementMap.put(originalCell, newCell);
                index = i;
            }
        }
        // 删除第一个位置的CellMatch
        CellMatch firstMatch = matches.remove(index);
        // 去除第一个位置的cell，后续以第一个cell坐标作为基准，同一偏移
        for (CellMatch match : matches) {
            int row = match.getRow();
            int col = match.getCol();
            // 计算新的行列位置
            int newRow = row + rowOffset;
            int newCol = col + colOffset;

            String newCell = excelColumnToLetter(newCol) + (newRow + 1);
            String originalCell = match.getCellRef();
            replacementMap.put(originalCell, newCell);
        }
        // Putting the base match back at its old index restores ascending start-index order, which
        // replaceCellRefs relies on.
        matches.add(index, firstMatch);
        // 替换公式中的单元格引用
        return replaceCellRefs(dynamicsMerge, matches, replacementMap);
    }


    /**
     * Unlike the dynamics merge, each reference here is shifted by the offsets of its own row and
     * column. Text that does not start with '=' is returned as it is.
     */
    private static String offsetFormula(String formula, Map<Integer, Integer> offsetDown, Map<Integer, Map<Integer, Integer>> horizonalGroupMap) {
        if (formula == null || !formula.startsWith("=")) {
            return formula;
        }

        // 匹配所有单元格（跨sheet的公式不会进入此处，不做调整）
        List<CellMatch> matches = findCellMatches(formula);
        if (matches.isEmpty()) {
            return formula;
        }
        // Keys are the reference text; a reference that appears twice yields the same new value
        // both times, so overwriting the entry is harmless.
        Map<String, String> replacementMap = new HashMap<>();
        for (CellMatch match : matches) {
            String originalCell = match.getCellRef();
            int row = match.getRow();
            int col = match.getCol();
            int newRow = row + ExcelJsonRowColUtil.getSumOfValuesLessThanNum(offsetDown, row);
            int newCol = col + ExcelJsonRowColUtil.getSumOfValuesLessThanNum(horizonalGroupMap.getOrDefault(row, new HashMap<>()), col);
            // 转换回 Excel 列字母格式
            String newCell = excelColumnToLetter(newCol) + (newRow + 1);
            // 记录原单元格引用与新引用的对应关系
            replacementMap.put(originalCell, newCell);
        }
        // 逐个替换单元格引用
        return replaceCellRefs(formula, matches, replacementMap);
    }

    /**
     * Rebuilds the text by copying each gap between matches verbatim and inserting the mapped
     * reference, or the original one when there is no mapping. The matches must come from this
     * same text, in ascending and non-overlapping order. Example: "=A1+B2" with A1 mapped to A3
     * and no entry for B2 gives "=A3+B2".
     */
    private static String replaceCellRefs(String text, List<CellMatch> matches, Map<String, String> replacementMap) {
        StringBuilder result = new StringBuilder();
        int last = 0;
        for (CellMatch match : matches) {
            result.append(text, last, match.getStartIndex());
            result.append(replacementMap.getOrDefault(match.getCellRef(), match.getCellRef()));
            last = match.getEndIndex();
        }
        return result.append(text.substring(last)).toString();
    }

    /**
     * A run of letters followed by digits counts as a reference unless a letter, digit, underscore
     * or opening parenthesis follows it, as in a function name. Row numbers are stored 0-based
     * ("A1" gives row 0, column 0), and start and end are character offsets into the scanned text,
     * with the end exclusive.
     */
    private static List<CellMatch> findCellMatches(String formula) {
        List<CellMatch> result = new ArrayList<>();
        // 匹配模式：列字母 + 行数字，例如：A1
        String cellPattern = "([A-Za-z]+)(\\d+)(?![A-Za-z\\d_(])";
        Pattern pattern = Pattern.compile(cellPattern);
        Matcher matcher = pattern.matcher(formula);

        while (matcher.find()) {
            CellMatch match = new CellMatch();
            match.setCellRef(matcher.group());
            // A row of 0, as in "A0", gives row -1; a digit run beyond int range makes parseInt
            // throw NumberFormatException.
            match.setRow(Integer.parseInt(matcher.group(2)) - 1); // 转换为0-based行号
            match.setCol(toColumnIndex(matcher.group(1)));
            // 在List中保存当前单元格的开始位置和结束位置，便于后续修改
            match.setStartIndex(matcher.start());
            match.setEndIndex(matcher.end());
            result.add(match);
        }
        return result;
    }

    /**
     * 将数字列转换为 Excel 列字母（如 0 -> A, 25 -> Z, 26 -> AA）
     *
     * @param columnIndex 列索引（0-based）
     * @return Excel 列字母
     */
    private static String excelColumnToLetter(int columnIndex) {
        StringBuilder result = new StringBuilder();
        for (int col = columnIndex + 1; col > 0; col /= 26) {
            col--;
            result.insert(0, (char) (65 + (col % 26)));
        }
        return result.toString();
    }

    /**
     * 将 Excel 列字母转换为数字列（如 A -> 0, Z -> 25, AA -> 26）
     *
     * @param col 列字母（忽略大小写）
     * @return 列索引（0-based）
     */
    private static int toColumnIndex(String col) {
        int index = 0;
        for (int i = 0; i < col.length(); i++) {
            char c = Character.toUpperCase(col.charAt(i));
            // 将字符转换为数字（'A' -> 1, 'B' -> 2, ...）
            index = index * 26 + (c - 'A' + 1);
        }
        return index - 1;
    }

    /**
     * 调整表达式样式
     */
    @SuppressWarnings("unchecked")
    private static void offsetFormulaStyles(int row, int col, List<Object> formulaStyles, int originalRow, int originalCol) {
        for (Object formulaStyle : formulaStyles) {
            Map<String, Object> style = (Map<String, Object>) formulaStyle;
            Map<String, Object> formula = (Map<String, Object>) style.get("formula");
            List<Object> formulaParams = (List<Object>) formula.get("formulaParam");
            for (Object formulaParam : formulaParams) {
                Map<String, Object> param = (Map<String, Object>) formulaParam;
                int newFormulaStyleRow = Integer.parseInt(param.get("configRow").toString()) + (row - originalRow);
                int newFormulaStyleCol = Integer.parseInt(param.get("configData").toString()) + (col - originalCol);
                param.put("configRow", newFormulaStyleRow);
                param.put("configData", newFormulaStyleCol);
            }
        }
    }


    /**
     * Copies every row except cells tagged as Excel-sourced; the cell objects themselves are
     * shared, not cloned. A row whose column map is empty is not written at all, a row whose cells
     * are all Excel-sourced becomes an empty map, and an existing row in newCellData is replaced
     * rather than merged.
     */
    public static void copyOldCellToNew(Map<Integer, Map<Integer, ICellDataVo>> oldCellData, Map<Integer, Map<Integer, ICellDataVo>> newCellData) {
        for (Map.Entry<Integer, Map<Integer, ICellDataVo>> rowEntry : oldCellData.entrySet()) {
            int row = rowEntry.getKey();
            Map<Integer, ICellDataVo> colData = rowEntry.getValue();
            Map<Integer, ICellDataVo> newColData = new HashMap<>();
            if (HussarUtils.isEmpty(colData)) {
                continue;
            }
            for (Map.Entry<Integer, ICellDataVo> colEntry : colData.entrySet()) {
                if (isExcelCell(colEntry.getValue())) {
                    continue;
                }
                newColData.put(colEntry.getKey(), colEntry.getValue());
            }
            newCellData.put(row, newColData);
        }
    }

    /**
     * Tags cellData as Excel-sourced and records the source dataset id: the id of the converted
     * "dataSet" when conversion gives a value, otherwise the original cell's own
     * "sourceDataSetId", so repeated copies keep the first source. originalCell must not be null.
     */
    public static void markCellSourceType(ICellDataVo cellData, ICellDataVo originalCell) {
        if (cellData == null) {
            return;
        }
        Map<String, Object> custom = cellData.getCustom() == null ? new HashMap<>() : cellData.getCustom();
        custom.put("sourceType", "excel");

        Map<String, Object> targetCustom = originalCell.getCustom() == null ? new HashMap<>() : originalCell.getCustom();
        DataSetVo dataSetVo = JsonUtil.convertValue(
                targetCustom.get("dataSet"), new TypeReference<DataSetVo>() {
                });
        if (dataSetVo != null) {
            custom.put("sourceDataSetId", dataSetVo.getId());
        } else {
            // 否则取原始字段值
            custom.put("sourceDataSetId", targetCustom.get("sourceDataSetId"));
        }
        // Needed when a new map was created above; otherwise the tags would not be attached to the
        // cell.
        cellData.setCustom(custom);
    }

    /**
     * 继承原单元格 custom 中的 template，并标记来源
     */
    public static void inheritPlaceholderTemplate(ICellDataVo targetCell, ICellDataVo originalCell) {
        if (targetCell == null || originalCell == null || originalCell.getCustom() == null) {
            return;
        }

        Map<String, Object> targetCustom = targetCell.getCustom() == null ? new HashMap<>() : targetCell.getCustom();
        Object template = originalCell.getCustom().get("template");
        if (template != null) {
            targetCustom.put("template", template);
        }

        targetCell.setCustom(targetCustom);
        markCellSourceType(targetCell, originalCell);
    }

    /**
     * A null cell, custom map or "sourceType" gives false; any value whose string form is "excel"
     * gives true.
     */
    public static boolean isExcelCell(ICellDataVo cell) {
        String sourceType = Optional.ofNullable(cell)
                .map(ICellDataVo::getCustom)
                .map(custom -> custom.get("sourceType"))
                .map(Object::toString)
                .orElse(null);
        return sourceType != null && "excel".equals(sourceType);
    }

    /**
     * 判断单元格是否来源于指定数据集
     */
    public static boolean isExcelDataSetCell(ICellDataVo cell, String dataSetId) {
        String sourceDataSet = Optional.ofNullable(cell)
                .map(ICellDataVo::getCustom)
                .map(custom -> custom.get("sourceDataSetId"))
                .map(Object::toString)
                .orElse(null);

        return sourceDataSet != null && dataSetId != null && sourceDataSet.equals(dataSetId);
    }

    /**
     * 判断合并单元格是否包含占位符
     *
     * @param merge              合并单元格信息
     * @param useDataSetListMap  占位符列表
     * @return 包含则为true，否则为false
     */
    public static boolean isMergeContainsPlaceholder(IMergeDataVo merge, List<Map<String, Object>> useDataSetListMap) {
        if(CollectionUtils.isEmpty(useDataSetListMap)) {
            return false;
        }
        for (Map<String, Object> dataSet : useDataSetListMap) {
            Integer placeholderRow = (Integer) dataSet.get("row");
            Integer placeholderCol = (Integer) dataSet.get("column");
            if (placeholderRow == null || placeholderCol == null) {
                continue;
            }
            if (ExcelJsonRowColUtil.isMerge(merge, placeholderRow, placeholderCol)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans every position of the merge, both ends inclusive, and returns true at the first
     * Excel-tagged cell. Example: a merge covering rows 1 to 2 and columns 0 to 1 checks four
     * positions, skipping rows or cells that are missing.
     */
    public static boolean isExcelMergeCell(IMergeDataVo oldMerge, Map<Integer, Map<Integer, ICellDataVo>> cellData) {
        for (int i = oldMerge.getStartRow(); i <= oldMerge.getEndRow(); i++) {
            for (int j = oldMerge.getStartColumn(); j <= oldMerge.getEndColumn(); j++) {
                Map<Integer, ICellDataVo> rowData = cellData.get(i);
                if (rowData == null) {
                    continue;
                }
                ICellDataVo cellDataVo = rowData.get(j);
                if (cellDataVo == null) {
                    continue;
                }
                if (isExcelCell(cellDataVo)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Filled by findCellMatches and read by the offset methods.
     */
    private static class CellMatch {

        /**
         * The exact matched text, with its original letter case; the offset methods use it as the
         * replacement-map key and as the fallback when no mapping exists.
         */
        private String cellRef;

        private int row;

        private int col;

        private int startIndex;

        private int endIndex;

        public String getCellRef() {
            return cellRef;
        }

        public void setCellRef(String cellRef) {
            this.cellRef = cellRef;
        }

        public int getRow() {
            return row;
        }

        public void setRow(int row) {
            this.row = row;
        }

        public int getCol() {
            return col;
        }

        public void setCol(int col) {
            this.col = col;
        }

        public int getStartIndex() {
            return startIndex;
        }

        public void setStartIndex(int startIndex) {
            this.startIndex = startIndex;
        }

        public int getEndIndex() {
            return endIndex;
        }

        public void setEndIndex(int endIndex) {
            this.endIndex = endIndex;
        }
    }
}
