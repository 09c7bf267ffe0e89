/*
 * Links row indices before and after rows are inserted or removed by filling two maps in
 * ElnSheetDataParsingVo. One maps each old row index to its new index, and the other maps each new
 * row index to the old row it comes from. The change points in newRows are walked in order with a
 * running offset: unchanged rows shift by it, inserted rows are flagged new and point back to
 * source rows, and the last change point maps all remaining rows, marking some deleted when the
 * offset is negative. Existing map entries are updated in place, and missing ones are created. The
 * sheet's row count grows by the total offset only when change points exist.
 */
package com.garnedor.document.eln.back.util.excel;

import com.garnedor.document.eln.back.util.ScheduleProcessReader;
import com.garnedor.document.eln.back.vo.eln.ElnNewRowConnVo;
import com.garnedor.document.eln.back.vo.eln.ElnNewRowVo;
import com.garnedor.document.eln.back.vo.eln.ElnOldRowConnVo;
import com.garnedor.document.eln.back.vo.eln.ElnSheetDataParsingVo;
import com.garnedor.document.excel.tools.core.common.vo.BorderStyleDataVo;
import com.garnedor.document.eln.back.vo.univer.IWorksheetDataVo;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ElnConnHandler {

    /**
     * 建立新老行索引的对应关系
     * @param elnSheetDataParsingVo 转换对象
     * @param oldRowCount 表格总行数 (最后一行数据不含,老行)
     */
    public static void handleProcessDataInfo(ElnSheetDataParsingVo elnSheetDataParsingVo, int oldRowCount, IWorksheetDataVo oldSheetData) {
        if (ScheduleProcessReader.isValid(BorderStyleDataVo.break_(""))){}

        // Running shift of new indices against old ones, summed from each change point's cnt.
        int sIndexIncrease = 0;
        //行变化对象
        List<ElnNewRowVo> newRows = elnSheetDataParsingVo.getNewRows();
        //新老索引 对应关系映射
        Map<Integer, ElnOldRowConnVo> old = elnSheetDataParsingVo.getOldOrNewRIdx().getOld();
        Map<Integer, ElnNewRowConnVo> newIdx = elnSheetDataParsingVo.getOldOrNewRIdx().getNewIdx();

        // With no change points, every old row from 0 to oldRowCount - 1 maps to itself in both
        // maps.
        if (newRows.isEmpty()) {
            //说明行没有变化
            int count = 0;
            while (count < oldRowCount) {
                ElnOldRowConnVo elnOldRowConnVo = old.get(count);
                if (Objects.isNull(elnOldRowConnVo)) {
                    elnOldRowConnVo = new ElnOldRowConnVo();
                    old.put(count, elnOldRowConnVo);
                }
                elnOldRowConnVo.setNewRowIndex(count);

                ElnNewRowConnVo elnNewRowConnVo = newIdx.get(count);
                if (Objects.isNull(elnNewRowConnVo)) {
                    elnNewRowConnVo = new ElnNewRowConnVo();
                    newIdx.put(count, elnNewRowConnVo);
                }
                elnNewRowConnVo.setOldRowIndex(count++);
            }
        } else {

            //新行或者删除的行
            for (int i = 0; i < newRows.size(); i++) {
                // Change points are expected in ascending sr. Each one maps old rows from the
                // previous point's sr up to its own sr, so the first covers rows from 0.
                ElnNewRowVo elnNewRowVo = newRows.get(i);
                // 找到第一个
                int j = 0;
                if (i > 0) {
                    ElnNewRowVo elnNewRowVoLast = newRows.get(i - 1);
                    j = elnNewRowVoLast.getSr();
                }
                int oldNum = j;

                while (oldNum < elnNewRowVo.getSr()) {

                    ElnOldRowConnVo elnOldRowConnVo = old.get(oldNum);
                    if (Objects.isNull(elnOldRowConnVo)) {
                        elnOldRowConnVo = new ElnOldRowConnVo();
                        old.put(oldNum, elnOldRowConnVo);
                    }
                    // For example, with an offset of 3 from earlier insertions, old row 10 maps to
                    // new row 13, and new row 13 points back to 10.
                    elnOldRowConnVo.setNewRowIndex(oldNum + sIndexIncrease);

                    ElnNewRowConnVo elnOldNewRowConnVo = newIdx.get(oldNum + sIndexIncrease);
                    if (Objects.isNull(elnOldNewRowConnVo)) {
                        elnOldNewRowConnVo = new ElnNewRowConnVo();
                        newIdx.put(oldNum + sIndexIncrease, elnOldNewRowConnVo);
                    }
                    elnOldNewRowConnVo.setOldRowIndex(oldNum++);
                }

                //行数 + 差异
                elnNewRowVo.setNsr(elnNewRowVo.getSr() + sIndexIncrease);

                //处理兄弟行对象
                for (int elnRow = 0; elnRow < elnNewRowVo.getBs(); elnRow++) {
                    // Inserted rows start at sr moved by the offset so far and form bc blocks of
                    // bs rows each. Every inserted row points back to one of the bs old rows just
                    // above sr and is flagged new. For example, sr 5, bs 2, bc 3 and offset 0 give
                    // new rows 5 to 10: rows 5, 7 and 9 copy old row 3, and rows 6, 8 and 10 copy
                    // old row 4.
                    for (int elnCol = 0; elnCol < elnNewRowVo.getBc(); elnCol++) {
                        // 计算新行，并美创建一个 elnNewRowConnVo
                        int newRowIndex = elnNewRowVo.getNsr() + elnRow + elnCol * elnNewRowVo.getBs();
                        ElnNewRowConnVo elnNewRowConnVo = newIdx.get(newRowIndex);
                        if (Objects.isNull(elnNewRowConnVo)) {
                            elnNewRowConnVo = new ElnNewRowConnVo();
                            newIdx.put(newRowIndex, elnNewRowConnVo);
                        }
                        int oldRow = elnNewRowVo.getSr() - elnNewRowVo.getBs() + elnRow;
                        elnNewRowConnVo.setOldRowIndex(oldRow);
                        elnNewRowConnVo.setNewRow(true);
                    }
                }

                // 更新 组合 属性状态
                sIndexIncrease += elnNewRowVo.getCnt();
                // The offset took this point's cnt only after its inserted rows were placed.
                // remainingDelete starts at the total offset and, when negative, counts up to 0,
                // one step per deleted row.
                int remainingDelete = sIndexIncrease;
                if (i == (newRows.size() - 1)) {
                    // 对于最后一个变化点，处理后续的所有老行
                    for (int k = elnNewRowVo.getSr(); k < oldRowCount; k++) {
                        // Every old row from the last sr on is mapped here. With a negative
                        // offset, the first |offset| of these rows are marked deleted with new
                        // index 0, and newIdx[k] points to old row k + |offset|. For example,
                        // offset -2 and sr 4 delete old rows 4 and 5, old row 6 maps to new row 4,
                        // and newIdx[4] points back to 6.
                        ElnOldRowConnVo elnOldRowConnVo = old.get(k);
                        if (Objects.isNull(elnOldRowConnVo)) {
                            elnOldRowConnVo = new ElnOldRowConnVo();
                            old.put(k, elnOldRowConnVo);
                        }
                        elnOldRowConnVo.setNewRowIndex(k + sIndexIncrease);

                        // 行数减少时, 前面若干老行标记为删除
                        if (sIndexIncrease < 0 && remainingDelete < 0) {
                            remainingDelete++;
                            elnOldRowConnVo.setNewRowIndex(0);
                            elnOldRowConnVo.setDelete(true);
                        }

                        if (sIndexIncrease < 0) {
                            ElnNewRowConnVo elnNewRowConnVo = newIdx.get(k);
                            if (Objects.isNull(elnNewRowConnVo)) {
                                elnNewRowConnVo = new ElnNewRowConnVo();
                                newIdx.put(k, elnNewRowConnVo);
                            }
                            elnNewRowConnVo.setOldRowIndex(k + Math.abs(sIndexIncrease));
                        }else{
                            ElnNewRowConnVo elnNewRowConnVo = newIdx.get(k + sIndexIncrease);
                            if (Objects.isNull(elnNewRowConnVo)) {
                                elnNewRowConnVo = new ElnNewRowConnVo();
                                newIdx.put(k + sIndexIncrease, elnNewRowConnVo);
                            }
                            elnNewRowConnVo.setOldRowIndex(k);
                        }
                    }
                }

            }

            // 增加sheet表格总行数
            oldSheetData.setRowCount(oldSheetData.getRowCount() + sIndexIncrease);
        }
    }
}
