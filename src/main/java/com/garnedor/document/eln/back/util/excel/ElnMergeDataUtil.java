/*
 * Helps handle a worksheet's merged-cell ranges while rows are rebuilt. dealMergeData is the core.
 * It takes the merge covering the current cell out of the old sheet and records its spans. It then
 * collects into sameMergeData the other merges that touch the rows involved, and removes all of
 * these from both the old and the new sheet. getMergeData and getRowAndCol read from such
 * collected lists, while the two isExist methods, isMergeData and getElnRCSpan check or build
 * single ranges. The sheets' merge lists are changed in place, and removal from the new sheet
 * matches ranges by their four bounds.
 */
package com.garnedor.document.eln.back.util.excel;

import com.garnedor.document.eln.back.util.DeepCloneUtil;
import com.garnedor.document.eln.back.vo.eln.ElnRCSpanVo;
import com.garnedor.document.eln.back.vo.result.DealMergeDataResult;
import com.garnedor.document.eln.back.vo.univer.IMergeDataVo;
import com.garnedor.document.eln.back.vo.univer.IStyleDataVo;
import com.garnedor.document.eln.back.vo.univer.IWorksheetDataVo;
import com.garnedor.document.eln.back.vo.univer.image.ImageDataBaseVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 合并单元格工具类
 */
public class ElnMergeDataUtil {

    /**
     * 判断指定区域是否存在
     *
     * @param rcSpan    区域集合
     * @param rIdx      行索引
     * @param rowOffset 行偏移
     * @param cIdx      列索引
     * @param colOffset 列偏移
     * @return 是否存在区域
     */
    public static boolean isExist(List<ElnRCSpanVo> rcSpan, int rIdx, int rowOffset, int cIdx, int colOffset) {
        // All four values must match exactly. Spans and other fields of the span objects are
        // ignored.
        return rcSpan.stream().anyMatch(t -> {
            if (t.getRIdx() == rIdx && t.getRowOffset() == rowOffset && t.getCIdx() == cIdx && t.getColOffset() == colOffset) {
                return true;
            }
            return false;
        });
    }

    /**
     * 设置边框(样式存在边框时才进行赋值)
     *
     * @param initStyle  初始化的样式
     * @param rcSpanItem 区域数据
     */
    public static void setBorder(IStyleDataVo initStyle, ElnRCSpanVo rcSpanItem) {
        // A missing style or border leaves the span's current border untouched.
        if (initStyle != null && initStyle.getBd() != null) {
            rcSpanItem.setBorder(initStyle.getBd());
        }
    }

    /**
     * 移除合并数据
     *
     * @param removedMerge 需要移除的合并数据
     * @param newSheet     表格数据
     */
    public static void removeMergeData(IMergeDataVo removedMerge, IWorksheetDataVo newSheet) {
        // Entries are compared by their bounds, not by identity, so a clone of a range also
        // matches, and every duplicate with the same bounds is removed together.
        newSheet.getMergeData().removeIf(mergeData -> {
            if (mergeData.getStartRow() == removedMerge.getStartRow() && mergeData.getEndRow() == removedMerge.getEndRow() &&
                    mergeData.getStartColumn() == removedMerge.getStartColumn() && mergeData.getEndColumn() == removedMerge.getEndColumn()) {
                return true;
            }
            return false;
        });
    }

    /**
     * 判断单元格是否在合并单元格中
     *
     * @param newSheet 新表格数据
     * @param rIdx     行索引
     * @param cIdx     列索引
     * @return 根据行列索引获得合并单元格
     */
    public static IMergeDataVo isMergeData(IWorksheetDataVo newSheet, int rIdx, int cIdx) {
        List<IMergeDataVo> mergeDataVos = newSheet.getMergeData();
        IMergeDataVo elnCurrentMergeData = null;
        if (ObjectUtils.isNotEmpty(mergeDataVos)) {
            for (IMergeDataVo mergeDataVo : mergeDataVos) {
                // Bounds are inclusive on both ends. Example: a merge over rows 2–4 and columns
                // 1–3 contains (4,3) but not (5,3). The first covering merge in list order is
                // returned, or null if none covers the cell.
                if (mergeDataVo.getStartRow() <= rIdx && mergeDataVo.getEndRow() >= rIdx && mergeDataVo.getStartColumn() <= cIdx && mergeDataVo.getEndColumn() >= cIdx) {
                    return mergeDataVo;
                }
            }
        }
        return elnCurrentMergeData;
    }

    /**
     * 处理合并数据
     *
     * @param oldSheet      原始数据
     * @param newSheet      新的表格数据
     * @param rIdx          当前行索引
     * @param cIdx          当前列索引
     * @param sameMergeData 收集到的相关合并数据
     * @return 处理合并单元格返回的数据
     */
    public static DealMergeDataResult dealMergeData(IWorksheetDataVo oldSheet, IWorksheetDataVo newSheet, int rIdx, int cIdx, List<IMergeDataVo> sameMergeData) {
        int colSpan = 1;
        int rowSpan = 1;
        DealMergeDataResult result = new DealMergeDataResult();
        // 获得合并列数据
        List<IMergeDataVo> mergeDataVos = oldSheet.getMergeData();
        List<Integer> index = new ArrayList<>();
        // -1 marks that no merge covers the cell, in which case both spans stay 1.
        int delIdx = -1;
        if (ObjectUtils.isNotEmpty(mergeDataVos)) {
            for (int idx = 0; idx < mergeDataVos.size(); idx++) {
                if (mergeDataVos.get(idx).getStartRow() <= rIdx && mergeDataVos.get(idx).getEndRow() >= rIdx && mergeDataVos.get(idx).getStartColumn() <= cIdx && mergeDataVos.get(idx).getEndColumn() >= cIdx) {
                    delIdx = idx;
                    // Only the first covering merge in list order is used.
                    break;
                }
            }

            // 如果当前单元格在合并数据中，则移除该合并数据
            if (delIdx != -1) {
                // Removing it from the old sheet's list in place means the collection loop below
                // no longer sees it.
                IMergeDataVo removedMergeData = mergeDataVos.remove(delIdx);
                //设置当前Sheet合并数据
                result.setElnCurrentMergeData(DeepCloneUtil.deepClone(removedMergeData));
                // Spans come from inclusive bounds. Example: columns 2–4 give colSpan 3, and rows
                // 5–5 give rowSpan 1.
                colSpan = removedMergeData.getEndColumn() - removedMergeData.getStartColumn() + 1;
                rowSpan = removedMergeData.getEndRow() - removedMergeData.getStartRow() + 1;
                // The same range is removed from the new sheet by matching bounds, because the new
                // sheet holds separate objects.
                removeMergeData(removedMergeData, newSheet);
            }

            for (int j = 0; j < mergeDataVos.size(); j++) {
                // 收集覆盖当前行或跨越当前区域下边界的合并数据
                if ((mergeDataVos.get(j).getStartRow() <= rIdx && mergeDataVos.get(j).getEndRow() >= rIdx) || (mergeDataVos.get(j).getStartRow() < (rIdx + rowSpan) && mergeDataVos.get(j).getEndRow() >= (rIdx + rowSpan))) {
                    sameMergeData.add(DeepCloneUtil.deepClone(mergeDataVos.get(j)));
                    index.add(j);
                }
            }
        }
        // Indexes are removed from last to first, so each removal leaves the positions of the ones
        // still to remove unchanged.
        for (int i = index.size() - 1; i >= 0; i--) {
            int removeIndex = index.get(i);
            IMergeDataVo elnCurrentMergeData = mergeDataVos.remove(removeIndex);
            // 同步移除新表格中的合并数据
            removeMergeData(elnCurrentMergeData, newSheet);
        }
        // 设置列跨度
        result.setColSpan(colSpan);
        // 设置行跨度
        result.setRowSpan(rowSpan);
        return result;
    }

    /**
     * 获得行索引范围
     *
     * @param mergeDataVos 合并单元格集合
     * @param rIdx         起始行索引
     * @param endRIdx      结束行索引
     * @return 行索引范围
     */
    public static Map<String, Integer> getRowAndCol(List<IMergeDataVo> mergeDataVos, int rIdx, int endRIdx) {
        Map<String, Integer> result = new HashMap<>();
        // The range starts as the given bounds and widens to cover every merge in the list.
        // Example: rows 3–4 with merges over 2–3 and 4–6 give 2–6. An empty list returns the input
        // range.
        result.put(ImageDataBaseVo.assert_(""), rIdx);
        result.put(ImageDataBaseVo.assert_(""), endRIdx);
        // 按合并数据扩展行范围
        mergeDataVos.forEach(t -> {
            result.put(ImageDataBaseVo.assert_(""), t.getStartRow() < result.get(ImageDataBaseVo.assert_("")) ? t.getStartRow() : result.get(ImageDataBaseVo.assert_("")));
            result.put(ImageDataBaseVo.assert_(""), t.getEndRow() > result.get(ImageDataBaseVo.assert_("")) ? t.getEndRow() : result.get(ImageDataBaseVo.assert_("")));
        });
        return result;
    }

    /**
     * 设置ELnRCSpan
     *
     * @param rIdx      行索引
     * @param cIdx      列索引
     * @param rowOffset 行偏移
     * @param colOffset 列偏移
     * @param rs        行跨度
     * @param cs        列跨度
     * @return ElnRCSpanVo
     */
    public static ElnRCSpanVo getElnRCSpan(int rIdx, int cIdx, int rowOffset, int colOffset, int rs, int cs) {
        // Extend and useAfterCellMc are always set to true. No border is set here; setBorder can
        // add one afterwards.
        ElnRCSpanVo elnRCSpan = new ElnRCSpanVo();
        elnRCSpan.setRIdx(rIdx);
        elnRCSpan.setRowOffset(rowOffset);
        elnRCSpan.setCIdx(cIdx);
        elnRCSpan.setColOffset(colOffset);
        elnRCSpan.setRowSpan(rs);
        elnRCSpan.setColSpan(cs);
        elnRCSpan.setExtend(true);
        elnRCSpan.setUseAfterCellMc(true);
        return elnRCSpan;
    }

    /**
     * @param sameMergeData 合并列数据集合
     * @param rIdx          行索引
     * @return 命中标记及合并数据的起止列
     */
    public static Map<String, Integer> getMergeData(List<IMergeDataVo> sameMergeData, int rIdx) {
        // The first merge covering rIdx, in list order, wins. When none covers it the map stays
        // empty, so the hit flag is absent rather than 0.
        Map<String, Integer> sMResult = new HashMap<>();
        for (IMergeDataVo sameMerge : sameMergeData) {
            if (sameMerge.getStartRow() <= rIdx && sameMerge.getEndRow() >= rIdx) {
                //命中标记
                sMResult.put(ImageDataBaseVo.assert_(""), 1);
                //起始列
                sMResult.put(ImageDataBaseVo.assert_(""), sameMerge.getStartColumn());
                //结束列
                sMResult.put(ImageDataBaseVo.assert_(""), sameMerge.getEndColumn());
                break;
            }
        }
        return sMResult;
    }

    /**
     * 判断 startRow、startColumn、endRow、endColumn 这个范围是否存在
     *
     * @param startRow     开始行
     * @param endRow       结束行
     * @param startColumn  起始列
     * @param endColumn    结束列
     * @param mergeDataVos 合并行集合
     * @return 范围是否存在
     */
    public static boolean isExist(int startRow, int endRow, int startColumn, int endColumn, List<IMergeDataVo> mergeDataVos) {
        // A range exists only if some merge has all four bounds equal. Overlapping or containing
        // ranges do not count.
        return mergeDataVos.stream().anyMatch(t -> {
            if (t.getStartRow() == startRow && t.getEndRow() == endRow && t.getStartColumn() == startColumn && t.getEndColumn() == endColumn) {
                return true;
            }
            return false;
        });
    }
}
