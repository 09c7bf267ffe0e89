/*
 * Builds the cell grid of a sheet's worksheet from its LuckySheet cell list. Cells are grouped by
 * row, and each becomes an ICellDataVo with a value, optional rich text, a type code, a formula
 * and a style key. The style is made from the cell value plus the border entry BorderConvertData
 * left in the context, then turned into a key against the workbook's shared styles map by
 * CellStyleUtil. It needs the worksheet for the sheet's index already stored by BaseConvertData
 * and the border map already set, so it must run after both.
 */
package com.garnedor.document.excel.tools.core.migration.convert.data;

import com.garnedor.document.excel.tools.core.common.utils.excel.model.cell.CellData;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.cell.CellDataCt;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.cell.CellDataValue;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.cell.CellInlineText;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.sheet.LuckySheet;
import com.garnedor.document.eln.back.vo.univer.ICellDataVo;
import com.garnedor.document.eln.back.vo.univer.IStyleDataVo;
import com.garnedor.document.eln.back.vo.univer.IWorksheetDataVo;
import com.garnedor.document.excel.tools.core.migration.convert.LuckySheetConvertDataVisitor;
import com.garnedor.document.excel.tools.core.migration.empty.LuckySheetConvertDataCtx;
import com.garnedor.document.excel.tools.core.migration.factory.LuckySheetConvertFactory;
import com.garnedor.document.excel.tools.core.migration.model.MiddleCellBorder;
import com.garnedor.document.excel.tools.core.migration.utils.CellStyleUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * <p>
 * 单元格转换
 * </p>
 */
@Lazy(value = false)
@Component("com.garnedor.document.excel.tools.core.migration.convert.data.celldata")
public class CellConvertData implements LuckySheetConvertDataVisitor {

    public static final String convertName = "com.garnedor.document.excel.tools.core.migration.convert.data.celldata";

    @PostConstruct
    public void register() {
        LuckySheetConvertFactory.register(convertName, this);
    }

    @Override
    public void convert(LuckySheetConvertDataCtx ctx, LuckySheet sheet) {
        // With no cells nothing is written, and the worksheet keeps whatever cellData it already
        // had.
        if (HussarUtils.isEmpty(sheet) || HussarUtils.isEmpty(sheet.getCelldata())) {
            return;
        }
        List<CellData> cellDataList = sheet.getCelldata();
        // The cast expects an IWorksheetDataVo stored earlier under this index by BaseConvertData.
        IWorksheetDataVo worksheetDataVo = (IWorksheetDataVo) ctx.getWorkbookDataVo().getSheets().get(sheet.getIndex());
        // 按r分组
        Map<Integer, List<CellData>> rowMap = groupByRow(cellDataList);
        // Result shape is row number to column number to cell, and sparse: only rows and columns
        // that actually have cells appear.
        Map<Integer, Map<Integer, ICellDataVo>> rowCellDataMap = new HashMap<>(rowMap.size());
        // 设置单元格数据
        for (Map.Entry<Integer, List<CellData>> entry : rowMap.entrySet()) {
            Integer rowNum = entry.getKey();
            List<CellData> cellData = entry.getValue();
            Map<Integer, ICellDataVo> columnMap = new HashMap<>(cellData.size());
            for (CellData cell : cellData) {
                CellDataValue cellDataValue = cell.getV();
                ICellDataVo cellDataVo = new ICellDataVo();
                // Plain value first; setP may then overwrite it with joined inline or rich text.
                cellDataVo.setV(cellDataValue.getV());
                setP(cellDataValue.getCt(), cellDataValue.getCgid(), cellDataVo, sheet.getHtmlData());
                cellDataVo.setT(convertT(cellDataValue.getCt()));
                cellDataVo.setF(cellDataValue.getF());
                // Key joins row and column with an underscore, e.g. row 3, column 7 gives "3_7"; a
                // cell with no border entry passes null to CellStyleUtil.
                IStyleDataVo styleDataVo = CellStyleUtil.convertStyleDataVo(cellDataValue, (MiddleCellBorder) ctx.getBorderInfoRange().get(rowNum + "_" + cell.getC()));
                String styleKey = CellStyleUtil.getCellS(ctx.getWorkbookDataVo().getStyles(), styleDataVo);
                cellDataVo.setS(styleKey);
                // A second cell with the same row and column replaces the earlier one.
                columnMap.put(cell.getC(), cellDataVo);
            }
            rowCellDataMap.put(rowNum, columnMap);
        }
        // Replaces the worksheet's whole cellData, not merging with any cells set before.
        worksheetDataVo.setCellData(rowCellDataMap);
        // Stores back the same worksheet object fetched above under the same key.
        ctx.getWorkbookDataVo().getSheets().put(sheet.getIndex(), worksheetDataVo);
    }

    /**
     * 设置p
     *
     * @param ct       类型
     * @param cgid     富文本对应cgid
     * @param dataVo   单元格数据
     * @param htmlData 富文本渲染数据
     */
    private void setP(CellDataCt ct, String cgid, ICellDataVo dataVo, Map<String, List<CellInlineText>> htmlData) {
        // The two checks are independent: a cell whose type is inlineStr and whose fa is html ends
        // up with the html text, since that branch runs second and overwrites.
        if (HussarUtils.isEmpty(ct)) {
            return;
        }
        // 内联字符串
        if ("inlineStr".equals(ct.getT())) {
            // The inline pieces come from ct.getS() and are joined into the cell's value.
            setPValue(ct.getS(), dataVo);
        }
        // 富文本渲染
        if ("html".equals(ct.getFa())) {
            // A cgid with no entry in htmlData gives null, which setPValue ignores, so the plain
            // value stays.
            List<CellInlineText> htmlDataList = htmlData.get(cgid);
            setPValue(htmlDataList, dataVo);
        }
    }

    /**
     * 设置p值
     *
     * @param cellInlineTextList 拼接的字符串
     * @param dataVo             单元格数据
     */
    private void setPValue(List<CellInlineText> cellInlineTextList, ICellDataVo dataVo) {
        // A null or empty list leaves the cell's value untouched.
        if (HussarUtils.isEmpty(cellInlineTextList)) {
            return;
        }
        StringBuilder v = new StringBuilder();
        for (CellInlineText cellInlineText : cellInlineTextList) {
            // Pieces are joined with no separator, e.g. "Hello " and "world" give "Hello world";
            // per-piece styling is dropped, and a null piece appends the text "null".
            v.append(cellInlineText.getV());
        }
        dataVo.setV(v.toString());
    }

    /**
     * 转换类型
     *
     * @param ct 类型
     * @return t
     */
    private int convertT(CellDataCt ct) {
        // A missing type object gives 4, the same code as any unknown type.
        if (HussarUtils.isEmpty(ct)) {
            return 4;
        }
        // A null type code makes this String switch throw NullPointerException.
        switch (ct.getT()) {
            case "s":
                return 1;
            // Numbers and dates share code 2; for example "inlineStr" or "g" falls to the default
            // and gives 4.
            case "n":
            case "d":
                return 2;
            case "b":
                return 3;
            default:
                return 4;
        }
    }

    /**
     * 获取每行数据
     *
     * @param cellDataList 原始单元格数据
     * @return 分组后的行数据
     */
    public Map<Integer, List<CellData>> groupByRow(List<CellData> cellDataList) {
        // Capacity is the cell count, an upper bound on distinct rows; the HashMap keeps rows in
        // no sorted order, while cells inside a row keep their input order.
        Map<Integer, List<CellData>> rowMap = new HashMap<>(cellDataList.size());
        for (CellData info : cellDataList) {
            int rowNum = info.getR();
            rowMap.computeIfAbsent(rowNum, k -> new ArrayList<>()).add(info);
        }
        return rowMap;
    }

}
