/*
 * Converts an uploaded .xlsx file into a list of LuckySheet models, one for each non-null sheet,
 * kept in workbook order. importExcel opens the upload and hands each sheet to
 * convertSheetToLuckySheet. That method creates an empty model and then runs the sheet helpers in
 * a fixed sequence. The sequence matters: merge data is put into the config before cell data is
 * filled, because CellDataHelper reads the merge map from that config. CellDataHelper is the only
 * injected collaborator; the other helpers are called statically.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.importer;

import com.garnedor.document.excel.tools.core.common.utils.excel.importer.factory.LuckySheetFactory;
import com.garnedor.document.excel.tools.core.common.utils.excel.importer.helper.CellDataHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.importer.helper.SheetBaseHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.importer.helper.SheetConditionFormatHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.importer.helper.SheetConfigHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.importer.helper.SheetFrozenHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.importer.helper.ZoomRatioHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.sheet.LuckySheet;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * Spring builds this service eagerly at startup rather than on first use.
 */
@Lazy(false)
@Service("document.excel.tools.core.common.utils.excel.importer.ImportExcelUtil")
public class ReportToolImportExcelUtil {

    /**
     * Cell filling is the only step that needs a Spring bean, because it depends on the injected
     * value-strategy chain; every other step is a static helper.
     */
    @Autowired
    private CellDataHelper cellDataHelper;

    private static final Logger logger = LoggerFactory.getLogger(ReportToolImportExcelUtil.class);

    /**
     * An IOException from reading the upload or parsing it as XSSF propagates to the caller. Both
     * the stream and the workbook are closed when the try block exits, whether it ends normally or
     * by exception.
     */
    public List<LuckySheet> importExcel(MultipartFile file) throws IOException {
        //解析 luckySheet
        logger.info("导入excel解析开始，返回luckySheet集合");
        // Sheets are appended in index order, so the position of each model in the list matches
        // the sheet index it was built from.
        List<LuckySheet> luckySheetList = new ArrayList<>();
        try (InputStream inputStream = file.getInputStream();
             XSSFWorkbook workbook = new XSSFWorkbook(inputStream)) {
            // 遍历所有 sheet
            for (int sheetIndex = 0; sheetIndex < workbook.getNumberOfSheets(); sheetIndex++) {
                // The loop position is passed along as sheetIndex; SheetBaseHelper writes it into
                // both index and order, and uses it for the hidden lookup.
                XSSFSheet sheet = workbook.getSheetAt(sheetIndex);
                // 【2】【当前sheet】
                if (sheet != null) {
                    // 【2】          【转换当前sheet】
                    LuckySheet luckySheet = convertSheetToLuckySheet(workbook, sheet, sheetIndex);
                    // 【3】添加 luckySheetList
                    luckySheetList.add(luckySheet);
                }
            }
        }
        logger.info("导入excel解析结束，返回luckySheet集合");
        return luckySheetList;
    }

    /**
     * Public so a caller can convert a single sheet of a workbook it already has open; the
     * workbook is passed down for colour resolution and hidden-state lookup. setMerge must run
     * before setCellData because cell filling reads the merge map from the config. setCellData
     * also writes border entries into the config while it walks the cells.
     */
    public LuckySheet convertSheetToLuckySheet(XSSFWorkbook workbook, XSSFSheet sheet, int sheetIndex) {
        //创建luckySheet
        LuckySheet luckySheet = LuckySheetFactory.createLuckySheet(sheet.getSheetName());
        //sheetBase基础属性
        SheetBaseHelper.setSheetBase(workbook,sheet, sheetIndex, luckySheet);
        //sheet配置属性
        SheetConfigHelper.setMerge(sheet, luckySheet);
        //cellData属性
        cellDataHelper.setCellData(workbook,sheet, luckySheet);
        //行高和隐藏
        SheetConfigHelper.setRowHeightAndHidden(sheet, luckySheet);
        //列宽和隐藏
        SheetConfigHelper.setColumnWithAndHidden(sheet, luckySheet);
        //条件格式
        SheetConditionFormatHelper.setConditionFormat(workbook,sheet, luckySheet);
        //冻结
        SheetFrozenHelper.setFrozen(sheet, luckySheet);
        //缩放
        ZoomRatioHelper.setZoomRatio(sheet, luckySheet);
        // All fields are set by the time the model is returned; nothing is added afterwards.
        return luckySheet;
    }

}
