/*
 * Converts a LuckySheet sheet's merged-cell config into the list of merge ranges on the matching
 * workbook sheet. convert finds the merge map and assigns the converted list, and getIMergeDataVos
 * turns each entry's start cell and spans into inclusive start and end rows and columns.
 */
package com.garnedor.document.excel.tools.core.migration.convert.data;

import com.garnedor.document.excel.tools.core.common.utils.excel.model.cell.CellDataMc;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.sheet.LuckySheet;
import com.garnedor.document.eln.back.vo.univer.IMergeDataVo;
import com.garnedor.document.excel.tools.core.migration.convert.LuckySheetConvertDataVisitor;
import com.garnedor.document.excel.tools.core.migration.empty.LuckySheetConvertDataCtx;
import com.garnedor.document.excel.tools.core.migration.factory.LuckySheetConvertFactory;
import com.garnedor.hussar.platform.core.utils.HussarUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * @description: 合并单元格转化
 */
@Lazy(false)
@Component(MergeConvertData.convertName)
public class MergeConvertData implements LuckySheetConvertDataVisitor {

    /**
     * Serves as both the Spring bean name and the factory registration key.
     */
    public static final String convertName = "com.garnedor.document.excel.tools.core.migration.convert.data.mergedata";

    /**
     * 注册 Visitor
     */
    @PostConstruct
    public void register() {

        LuckySheetConvertFactory.register(convertName,this);
    }

    @Override
    public void convert(LuckySheetConvertDataCtx ctx, LuckySheet sheet) {


        // A sheet without a config has no merge map to read, so it is skipped.
        if (HussarUtils.isEmpty(sheet) || HussarUtils.isEmpty(sheet.getConfig())){
            return;
        }
        Map<String, CellDataMc> merge = sheet.getConfig().getMerge();
        // 如果合并单元格为空,则不进行处理
        if (merge == null) {
            return;
        }
        // 转化为 List<IMergeDataVo>
        List<IMergeDataVo> mergeDataVoList = getIMergeDataVos(merge);
        // 放到 mergeData
        ctx.getWorkbookDataVo().getSheets().get(sheet.getIndex()).setMergeData(mergeDataVoList);
    }

    /**
     * 获取 合并单元格数组
     * @param merge map 类型
     * @return list
     */
    public static List<IMergeDataVo> getIMergeDataVos(Map<String,CellDataMc> merge) {
        List<IMergeDataVo> mergeDataVoList = new ArrayList<>();
        // Map keys are ignored, and the list order follows the map's iteration order.
        for (Map.Entry<String, CellDataMc> entry : merge.entrySet()) {
            CellDataMc cellDataMc = entry.getValue();
            IMergeDataVo mergeDataVo = new IMergeDataVo();
            mergeDataVo.setStartRow(cellDataMc.getR());
            mergeDataVo.setStartColumn(cellDataMc.getC());
            // The end is inclusive, computed as start plus span minus one. For example, r=2 with
            // rs=3 gives rows 2 to 4, and c=1 with cs=1 gives column 1 only.
            mergeDataVo.setEndRow(cellDataMc.getR() + cellDataMc.getRs() - 1);
            mergeDataVo.setEndColumn(cellDataMc.getC() + cellDataMc.getCs() - 1);

            mergeDataVoList.add(mergeDataVo);
        }
        return mergeDataVoList;
    }
}
