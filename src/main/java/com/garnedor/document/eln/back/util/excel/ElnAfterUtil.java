/*
 * Rewrites a worksheet after its rows have been expanded into repeated blocks, moving row
 * settings, merged ranges and cell styles from old row indices to new ones. afterSheetData fixes
 * the order of the steps. processStyleMerge remaps the existing merges and copies those that sit
 * inside a repeated block. addMergeInfo then reads that list back from the sheet, adds span-driven
 * merges and draws their borders. processStyleRowData rewrites the row map, and
 * processStyleCellDataCustom finally records each cell's position in its custom map. Every
 * old-to-new row lookup goes through ElnRowColUtil.getNrn with the same ElnSheetDataParsingVo.
 */
package com.garnedor.document.eln.back.util.excel;

import com.fasterxml.jackson.core.type.TypeReference;
import com.garnedor.document.eln.back.util.BatchEventDistributor;
import com.garnedor.document.eln.back.util.DeepCloneUtil;
import com.garnedor.document.eln.back.util.JsonUtil;
import com.garnedor.document.eln.back.vo.eln.ElnNewRowVo;
import com.garnedor.document.eln.back.vo.eln.ElnOldNewRIdxVo;
import com.garnedor.document.eln.back.vo.eln.ElnRCSpanVo;
import com.garnedor.document.eln.back.vo.eln.ElnSheetDataParsingVo;
import com.garnedor.document.excel.tools.core.common.vo.BorderStyleDataVo;
import com.garnedor.document.eln.back.vo.univer.ICellDataVo;
import com.garnedor.document.eln.back.vo.univer.IMergeDataVo;
import com.garnedor.document.eln.back.vo.univer.IStyleDataVo;
import com.garnedor.document.eln.back.vo.univer.IWorksheetDataVo;
import com.garnedor.document.eln.back.vo.univer.image.ImageDataBaseVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;

public class ElnAfterUtil {


    /**
     * <p>处理样式行数据</p>
     *
     * @param newSheet 新表
     * @param processDataInfo 处理数据信息
     */
    public static void processStyleRowData(IWorksheetDataVo newSheet, ElnSheetDataParsingVo processDataInfo) {
        // 处理行信息
        Map<String, Map<String, Double>> rowData = newSheet.getRowData();
        // 空
        if (ObjectUtils.isEmpty(rowData)) {
            // An empty row map leaves the sheet's row data exactly as it was.
            return;
        }
        List<ElnNewRowVo> newRows = processDataInfo.getNewRows();
        // 空
        if (ObjectUtils.isEmpty(newRows)) {
            // Without new rows the method returns early, so the row data keeps its old indices.
            return ;
        }
        // 新的行信息
        Map<String, Map<String, Double>> nRow = new HashMap<>();
        // 旧新行索引值
        ElnOldNewRIdxVo oldNewRIdx = processDataInfo.getOldOrNewRIdx();
        // 遍历行数据
        for (Map.Entry<String, Map<String, Double>> map : rowData.entrySet()) {
            // 行索引
            int rIdx = Integer.parseInt(map.getKey());
            // 超出旧行范围
            if (rIdx >= oldNewRIdx.getOld().size()) {
                // Rows at or past the size of the old index list are left out, and they disappear
                // because nRow replaces the whole row map at the end.
                continue;
            }
            // 获得新行
            int nrn = ElnRowColUtil.getNrn(processDataInfo, rIdx);
            Map<String, Double> value = map.getValue();
            // Each new row gets its own copy of the old row's map, so later edits to one row do
            // not reach another.
            Map<String, Double> nodeValue = new HashMap<>(value);
            nRow.put(String.valueOf(nrn), nodeValue);
        }
        // 新的行信息
        for (ElnNewRowVo nRowVo : newRows) {
            // 忽略父样式
            if (nRowVo.isIgnoreParentStyle()) {
                // Rows flagged to ignore the parent style get no copied row settings, but they can
                // still hold entries remapped by the first loop.
                continue;
            }
            // 起始索引
            int start = nRowVo.getSr() - nRowVo.getBs();
            // 结束索引
            int end = nRowVo.getSr();
            // The template block is the bs rows that end just before sr. For example, sr=10 and
            // bs=3 give the source rows 7, 8 and 9.
            for (int sr=start; sr < end; sr++) {
                // 行数据
                Map<String, Double> colsData = rowData.get(String.valueOf(sr));
                // 非空
                if (colsData != null) {
                    for (int bc=0; bc < nRowVo.getBc(); bc++) {
                        // 新索引 按块重复行样式
                        int nextIndex = nRowVo.getNsr() + nRowVo.getBs() * bc + sr - start;
                        Map<String, Double> nodeValue = new HashMap<>(colsData);
                        nRow.put(String.valueOf(nextIndex), nodeValue);
                    }
                }
            }
        }
        // 处理新表格行数据
        newSheet.setRowData(nRow);
    }


    /**
     * <p>处理样式合并</p>
     *
     * @param newSheet 新行数据
     * @param sheetDataParsingVo 表数据解析
     */
    public static void processStyleMerge(IWorksheetDataVo newSheet, ElnSheetDataParsingVo sheetDataParsingVo) {
        // 待合并单元数据
        List<IMergeDataVo> mergeData = newSheet.getMergeData();
        // 空
        if (ObjectUtils.isEmpty(mergeData)) {
            // With no merges there is nothing to remap, and the sheet's merge list stays as it is.
            return;
        }
        // 新的行
        List<ElnNewRowVo> newRows = sheetDataParsingVo.getNewRows();
        // 新合并信息
        List<IMergeDataVo> nMerge = new ArrayList<>();
        // 遍历合并数据
        for (IMergeDataVo oMerge : mergeData) {
            // 深度克隆合并单元格信息
            IMergeDataVo cloneOMerge = DeepCloneUtil.deepClone(oMerge);
            // 保存合并
            nMerge.add(cloneOMerge);
            // 新的起始行
            cloneOMerge.setStartRow(ElnRowColUtil.getNrn(sheetDataParsingVo, cloneOMerge.getStartRow()));
            // 新的结束行
            cloneOMerge.setEndRow(ElnRowColUtil.getNrn(sheetDataParsingVo, cloneOMerge.getEndRow()));
            // 旧的起始行
            int soRow = oMerge.getStartRow();
            // 旧的结束行
            int eoRow = oMerge.getEndRow();
            // 遍历新行
            for (ElnNewRowVo nRowVo : newRows) {
                // 忽略父样式
                if (nRowVo.isIgnoreParentStyle()) {
                    continue;
                }
                // 起始索引
                int start = nRowVo.getSr() - nRowVo.getBs();
                // 结束索引
                int end = nRowVo.getSr();
                // 合并单元格区间在新行范围内
                if (soRow >= start && (end - 1) >= eoRow) {
                    // The merge lies wholly inside the template rows, so one copy is made for each
                    // repetition, shifted block by block. Example: soRow=7, eoRow=8, start=7,
                    // nsr=20, bs=3, bc=2 give rows 20–21 and 23–24.
                    for (int bc = 0; bc < nRowVo.getBc(); bc++) {
                        IMergeDataVo innerNMergeData = new IMergeDataVo();
                        innerNMergeData.setStartColumn(cloneOMerge.getStartColumn());
                        innerNMergeData.setEndColumn(cloneOMerge.getEndColumn());
                        // 新起始行
                        int innerNSr = nRowVo.getNsr() + nRowVo.getBs() * bc + soRow - start;
                        innerNMergeData.setStartRow(innerNSr);
                        // 新结束行
                        int innerNEr = nRowVo.getNsr() + nRowVo.getBs() * bc + eoRow - start;
                        innerNMergeData.setEndRow(innerNEr);
                        // 保存合并
                        nMerge.add(innerNMergeData);
                    }
                }
                // 当前合并范围与新行范围存在交集但不完全包含
                else if ((end - 1) < eoRow && (end - 1) > soRow && start <= soRow) {
                    // The merge starts inside the block but ends below its last row. The remapped
                    // clone is lengthened by cnt rows so that it still covers the inserted rows.
                    cloneOMerge.setEndRow(cloneOMerge.getEndRow() + nRowVo.getCnt());
                }
            }
        }
        // 覆盖新的合并
        newSheet.setMergeData(nMerge);
    }


    /**
     * <p>处理合并带边框</p>
     *
     * @param rsSpanItem rsSpan条目
     * @param mergeItem 合并条目
     * @param newSheet 新的表
     * @param styles 存在样式
     */
    private static void handleBorderAddMerge(ElnRCSpanVo rsSpanItem, IMergeDataVo mergeItem, IWorksheetDataVo newSheet, Map<String, IStyleDataVo> styles) {
        // 边框信息
        BorderStyleDataVo border = rsSpanItem.getBorder();
        // 空
        if (border == null) {
            // A span without a border changes no cell styles.
            return;
        }
        // 表数据
        Map<Integer, Map<Integer, ICellDataVo>> cellData = newSheet.getCellData();
        // 按照合并信息遍历行
        for (int rIdx = mergeItem.getStartRow(); rIdx <= mergeItem.getEndRow(); rIdx++) {
            // 添加行信息
            cellData.computeIfAbsent(rIdx, k -> new HashMap<>());
            // 获得指定行列数据
            Map<Integer, ICellDataVo> colsIdxSingle = cellData.get(rIdx);
            // 列索引
            for (int cIdx = mergeItem.getStartColumn(); cIdx <= mergeItem.getEndColumn(); cIdx++) {
                // 如果不存在，则添加
                colsIdxSingle.computeIfAbsent(cIdx, k -> new ICellDataVo());
                // 获得列数据
                ICellDataVo cellDataVo = colsIdxSingle.get(cIdx);
                // 原始样式
                Object oStyle = cellDataVo.getS();
                // 新的样式
                IStyleDataVo nStyle = new IStyleDataVo();
                // 非空
                if (oStyle != null) {
                    // 字符串
                    if (oStyle instanceof String) {
                        // A string style is a key into styles. An unknown key starts from an empty
                        // style.
                        nStyle = styles.get(oStyle);
                        if (nStyle == null) {
                            nStyle = new IStyleDataVo();
                        }
                    }
                    // 样式数据
                    else {
                        if (oStyle instanceof IStyleDataVo) {
                            // An inline style object is converted through JsonUtil into a separate
                            // IStyleDataVo before its border is set.
                            nStyle = JsonUtil.convertValue(oStyle, new TypeReference<IStyleDataVo>() {
                            });
                        }
                    }
                }
                // 深度克隆边框要不然进行赋值会被修改
                BorderStyleDataVo innerCloneBorder = DeepCloneUtil.deepClone(border);
                if (nStyle != null) {
                    nStyle.setBd(innerCloneBorder);
                }
                // 生成新样式
                String cS = ElnStyleUtil.getCellS(styles, nStyle);
                // The cell's s is replaced with the key that ElnStyleUtil.getCellS returns for the
                // style with the new border.
                cellDataVo.setS(cS);
            }
        }
    }


    /**
     * <p>添加合并信息</p>
     *
     * @param newSheet 新表
     * @param processDataInfo 处理数据信息
     * @param styles 样式信息
     */
    public static void addMergeInfo(IWorksheetDataVo newSheet, ElnSheetDataParsingVo processDataInfo, Map<String, IStyleDataVo> styles) {
        // 事件分发准备
        if (!BatchEventDistributor.prepare(ElnCellUtil.boolean_(""))) {
            // Adding merges stops as soon as BatchEventDistributor.prepare returns false for
            // ElnCellUtil.boolean_("").
            return;
        }
        // 行列跨度信息
        List<ElnRCSpanVo> rcSpan = processDataInfo.getRcSpan();
        // 空
        if (ObjectUtils.isEmpty(rcSpan)) {
            return;
        }
        // 空
        if (ObjectUtils.isEmpty(newSheet.getMergeData())) {
            // An empty list is set so that the search loop and the filter stream below always have
            // a list to work on.
            newSheet.setMergeData(new ArrayList<>());
        }
        for (ElnRCSpanVo rcVo : rcSpan) {
            // 行跨度或列跨度大于1
            if (rcVo.getRowSpan() > 1 || rcVo.getColSpan() > 1) {
                // The list is read again on each pass because setMergeData at the end of the pass
                // replaces it.
                List<IMergeDataVo> mergeData = newSheet.getMergeData();
                // 新的区域起始行
                int nsr = ElnRowColUtil.getNrn(processDataInfo, rcVo.getRIdx()) + rcVo.getRowOffset();
                int startColumn = rcVo.getCIdx() + rcVo.getColOffset();
                // 查找索引
                int eInex = -1;
                // 遍历是否具有合并单元格
                for (int mIdx = 0; mIdx < mergeData.size(); mIdx++) {
                    // Finds the first existing merge that contains the anchor cell (nsr,
                    // startColumn). Row and column bounds are both inclusive.
                    IMergeDataVo mergeDataSingle = mergeData.get(mIdx);
                    // 当前开始行
                    if (mergeDataSingle.getStartRow() <= nsr && mergeDataSingle.getEndRow() >= nsr) {
                        // 当前起始列
                        if (mergeDataSingle.getStartColumn() <= startColumn && mergeDataSingle.getEndColumn() >= startColumn) {
                            eInex = mIdx;
                            break;
                        }
                    }
                }
                // 行跨度
                int rSpan = 1;
                // 列跨度
                int cSpan = 1;
                // When the anchor already lies in a merge, the requested spans are scaled to that
                // merge's height and width.
                if (eInex > -1) {
                    // 当前合并单元格
                    IMergeDataVo oStyle = mergeData.get(eInex);
                    // 列跨度
                    cSpan = oStyle.getEndColumn() - oStyle.getStartColumn() + 1;
                    // 行跨度
                    rSpan = oStyle.getEndRow() - oStyle.getStartRow() + 1;
                    // 行跨度为1或需要扩展
                    if (rcVo.getRowSpan() == 1 || rcVo.getExtend()) {
                        // 按后续单元格的合并信息累计行跨度
                        if (rcVo.getRowSpan() > 1 && rcVo.getUseAfterCellMc()) {
                            // Accumulation walks down from the end of the span counted so far.
                            // Each step adds the height of the merge that covers that row in the
                            // anchor column, or 1 if no merge covers it. Example: rSpan=2 and
                            // rowSpan=3, with a 3-row merge at nsr+2 and nothing at nsr+5, give
                            // 2+3+1=6.
                            int newRcSpan = rSpan;
                            int nRow = nsr;
                            int nstartColumn = startColumn;
                            for (int accRSpan = 1; accRSpan < rcVo.getRowSpan(); accRSpan++) {
                                // The loop variable is copied into an effectively final local so
                                // that the lambda can use it.
                                int finalAccRSpan = newRcSpan;
                                IMergeDataVo nFilter = mergeData.stream().filter(t -> {
                                    if (t.getStartRow() <= nRow + finalAccRSpan && t.getEndRow() >= nRow + finalAccRSpan) {
                                        if (t.getStartColumn() <= nstartColumn && t.getEndColumn() >= nstartColumn) {
                                            return true;
                                        }
                                    }
                                    return false;
                                }).findFirst().orElse(null);
                                newRcSpan += nFilter != null ? nFilter.getEndRow() - nFilter.getStartRow() + 1 : 1;
                            }
                            rcVo.setRowSpan(newRcSpan);
                        } else {
                            // Otherwise the span is multiplied, for example a row span of 1 inside
                            // a 2-row merge becomes 2.
                            rcVo.setRowSpan(rcVo.getRowSpan() * rSpan);
                        }
                    }
                    // 列跨度为1或需要扩展
                    if (rcVo.getColSpan() == 1 || rcVo.getExtend()) {
                        // 按后续单元格的合并信息累计列跨度
                        if (rcVo.getColSpan() > 1 && rcVo.getUseAfterCellMc()) {
                            // Columns use the same accumulation as rows, stepping right along row
                            // nsr from the end of the width counted so far.
                            int nCSpan = cSpan;
                            int nRow = nsr;
                            int nstartColumn = startColumn;
                            for (int accCSpan = 1; accCSpan < rcVo.getColSpan(); accCSpan++) {
                                int finalAccCSpan = nCSpan;
                                IMergeDataVo nFilter = mergeData.stream().filter(t -> {
                                    if (t.getStartRow() <= nRow && t.getEndRow() >= nRow) {
                                        if (t.getStartColumn() <= nstartColumn + finalAccCSpan && t.getEndColumn() >= nstartColumn + finalAccCSpan) {
                                            return true;
                                        }
                                    }
                                    return false;
                                }).findFirst().orElse(null);
                                nCSpan += nFilter != null ? nFilter.getEndColumn() - nFilter.getStartColumn() + 1 : 1;
                            }
                            rcVo.setColSpan(nCSpan);
                        } else {
                            rcVo.setColSpan(rcVo.getColSpan() * cSpan);
                        }
                    }
                }
                IMergeDataVo nMerge = new IMergeDataVo();
                // 覆盖新合并区域
                nMerge.setStartRow(nsr);
                nMerge.setStartColumn(startColumn);
                // End indices are inclusive, so a span of n ends n-1 past the start.
                nMerge.setEndRow(nsr + rcVo.getRowSpan() - 1);
                nMerge.setEndColumn(startColumn + rcVo.getColSpan() - 1);
                // 新的合并
                List<IMergeDataVo> collect = mergeData.stream().filter(t -> {
                    // Every existing merge that overlaps the new rectangle on both axes is
                    // dropped, so the new merge replaces it rather than clashing with it.
                    if (t.getStartRow() <= nMerge.getEndRow() && t.getEndRow() >= nMerge.getStartRow()
                            && t.getStartColumn() <= nMerge.getEndColumn() && t.getEndColumn() >= nMerge.getStartColumn()) {
                        return false;
                    }
                    return true;
                }).collect(Collectors.toList());
                // 添加元素
                collect.add(nMerge);
                // 覆盖新的合并
                newSheet.setMergeData(collect);
                // 处理合并单元格边框
                handleBorderAddMerge(rcVo, nMerge, newSheet, styles);
            }
        }
    }


    /**
     * <p>表格处理后置</p>
     *
     * @param newSheet 新表
     * @param sheetDataParsingVo 解析vo
     * @param styles 样式
     */
    public static void afterSheetData(IWorksheetDataVo newSheet, ElnSheetDataParsingVo sheetDataParsingVo, Map<String, IStyleDataVo> styles) {
        // 处理合并单元格
        processStyleMerge(newSheet, sheetDataParsingVo);
        // 添加合并信息
        addMergeInfo(newSheet, sheetDataParsingVo, styles);
        // 处理样式行数据
        processStyleRowData(newSheet, sheetDataParsingVo);
        // 处理样式单元格数据 自定义
        processStyleCellDataCustom(newSheet);
    }


    /**
     * <p>处理样式单元格数据</p>
     *
     * @param newSheet 表格数据
     */
    public static void processStyleCellDataCustom(IWorksheetDataVo newSheet) {
        // Runs last in afterSheetData, so the positions it records are the final, remapped cell
        // indices.
        Map<Integer, Map<Integer, ICellDataVo>> cellData = newSheet.getCellData();
        // 空
        if (ObjectUtils.isEmpty(cellData)) {
            return;
        }
        // 遍历数据
        for (Map.Entry<Integer, Map<Integer, ICellDataVo>> rIdxSingle : cellData.entrySet()) {
            // 行索引
            int rIdx = rIdxSingle.getKey();
            // 遍历数据
            for (Map.Entry<Integer, ICellDataVo> cIdxSingle : rIdxSingle.getValue().entrySet()) {
                // 列索引
                int cIdx = cIdxSingle.getKey();
                // 单元格数据
                ICellDataVo value = cIdxSingle.getValue();
                if (value != null && value.getCustom() != null) {
                    // Cells with no custom map are skipped. Others get an int pair {row, column}
                    // under the key ImageDataBaseVo.assert_("").
                    value.getCustom().put(ImageDataBaseVo.assert_(""), new int[]{rIdx, cIdx});
                }
            }
        }
    }


}
