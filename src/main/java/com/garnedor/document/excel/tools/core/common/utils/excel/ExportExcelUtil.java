/*
 * Turns Luckysheet-style JSON sheet descriptions, read from the files of one directory, into a
 * single XLSX workbook, and can stream that workbook to an HTTP response. The synchronized
 * exportLuckySheetXlsx validates the parameters through CheckParamHelper and copies the request
 * URL, active sheet index and formula text style into instance fields that the per-sheet tasks
 * read later. Each sheet is then built in its own XSSFWorkbook on CompletableFuture's default
 * async executor and written to a uniquely named temporary file. The temporary files are merged by
 * CopyExcelProcessor and then deleted. Inside processSheet the helpers run in a fixed order:
 * freeze panes, sizes, images, cells, validation, borders, conditional formats, hyperlinks,
 * charts, active sheet, print settings and zoom.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.garnedor.document.excel.tools.core.common.utils.FilePathUtil;
import com.garnedor.document.excel.tools.core.common.utils.excel.cache.StyleCache;
import com.garnedor.document.excel.tools.core.common.utils.excel.helper.ActiveSheetHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.helper.BorderHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.helper.CheckParamHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.helper.ConditionFormatHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.helper.CreateChartHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.helper.ExcelDataValidationHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.helper.HyperlinkHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.helper.PrintHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.helper.ReportCellCommentHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.helper.ReportCellContentHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.helper.ReportCellFormulaHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.helper.ReportCellStyleHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.helper.ReportCellWHHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.helper.ReportDataValidationHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.helper.ReportFontHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.helper.ReportFormatHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.helper.ReportFreezePaneHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.helper.ReportImagesHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.helper.ScaleHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.processor.CopyExcelProcessor;
import com.garnedor.document.excel.tools.core.common.utils.excel.vo.DownloadExcelParamVo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * excel导出
 * 
 */
@Service("reportToolExportExcelUtil")
public class ExportExcelUtil {

    private static final ParserConfig parserConfig = new ParserConfig();

    private final static Logger logger = LoggerFactory.getLogger(ExportExcelUtil.class);

    static {
        parserConfig.setAutoTypeSupport(true);
    }

    /**
     * Set from CheckParamHelper on each export and read by every sheet task for images, HTML cells
     * and custom cells; the synchronized export method keeps a second export from replacing it
     * while tasks still use it.
     */
    private String reqURL;

    /**
     * Optional replacement for the default grey italic formula text style built in setCellValue;
     * when set, its keys decide which style keys are copied from each cell's initTextStyle.
     */
    private JSONObject formulaTextStyle;

    /**
     * Passed to ActiveSheetHelper for every sheet, so each sheet can compare its own index against
     * the one chosen for export.
     */
    private String exportActiveIndex;

    /**
     * 检查参数，助手类集成相关校验代码
     */
    private final CheckParamHelper checkParamHelper = new CheckParamHelper();

    /**
     * 读取unit目录下所有文件并解析为json数组
     *
     * @param unitPath unit文件路径
     * @return 解析得到的json数组
     */
    public static JSONArray getExcelDataJson(String unitPath) {
        // Lines from every file are appended with no separator, so line breaks are dropped and the
        // files are joined in the order listFiles returns them.
        StringBuilder sb = new StringBuilder();
        File file = new File(unitPath);
        try {
            // If the path is not a readable directory, listFiles yields null and requireNonNull
            // throws; the catch below handles this like any parse failure.
            for (File subFile : Objects.requireNonNull(file.listFiles())) {
                FileUtils.readLines(subFile, "utf-8").forEach(sb::append);
            }
            // The joined text is read first as an array of sheet objects.
            return JSONArray.parseArray(sb.toString());
        } catch (Exception e) {
            try {
                // Fallback for content that holds one sheet object rather than an array: it is
                // wrapped as a one-element array. If this also fails, a RuntimeException is thrown
                // without the original cause.
                JSONObject excelObject = JSONObject.parseObject(sb.toString());
                JSONArray excelData = new JSONArray();
                excelData.add(excelObject);
                return excelData;
            } catch (Exception ex) {
                throw new RuntimeException("Not a valid JSON array or object");
            }
        }
    }

    /**
     * 二次整理workbook输出
     *
     * @param wb       workbook
     * @param response 响应流
     * @param param    参数
     * @throws IOException io流异常
     */
    public static void writeWorkbookToResponse(XSSFWorkbook wb, HttpServletResponse response,
                                               DownloadExcelParamVo param) throws IOException {
        // Held outside the try so the finally block can close it even when writing the workbook
        // fails.
        OutputStream os = null;
        try {
            os = new BufferedOutputStream(response.getOutputStream());

            // The check is case-sensitive: only the exact value "get" sends a download file name.
            // Any other method, or a blank one, gets a bare octet-stream with no
            // Content-Disposition header.
            if (StringUtils.isNotBlank(param.getMethod()) && param.getMethod().equals("get")) {
                response.setContentType("multipart/form-data");
                String safeName = param.getExportName().trim() + ".xlsx";
                // URLEncoder form-encodes spaces as '+', so each '+' becomes %20, and then
                // parentheses and real plus signs are restored. For example, "Report (1)+a.xlsx"
                // encodes to "Report+%281%29%2Ba.xlsx" and ends as "Report%20(1)+a.xlsx". The
                // order of the replacements matters, because a real plus is still %2B when '+' is
                // replaced.
                String downLoadFileName = URLEncoder.encode(safeName, "UTF-8").replaceAll("\\+", "%20").replaceAll("%28", "(")
                        .replaceAll("%29", ")").replaceAll("%2B", "+");
                response.addHeader("Content-Disposition", "attachment;filename=" + downLoadFileName);
            } else {
                response.setContentType("application/octet-stream");
            }

            // The content type and headers are set before any bytes are written, because once the
            // body is committed, headers can no longer change.
            wb.write(os);
            os.flush();
        } finally {
            if (os != null) {
                try {
                    // Closing the buffered stream also closes the servlet output stream. An error
                    // at this point is ignored so that it cannot hide one thrown earlier.
                    os.close();
                } catch (IOException e) {
                    // 忽略关闭异常
                }
            }
        }
    }

    /**
     * luckySheet数据转换为excel并导出
     *
     * @param unitPath unit文件路径, 例如: filePath.
     * @param param    参数
     * @param response 响应流
     */
    public void exportLuckySheetXlsx(String unitPath, DownloadExcelParamVo param, HttpServletResponse response) {
        // Builds the whole workbook first; an IOException while streaming is only logged, so the
        // caller gets no signal that the download failed.
        XSSFWorkbook wb = exportLuckySheetXlsx(unitPath, param);
        try {
            writeWorkbookToResponse(wb, response, param);
        } catch (IOException e) {
            logger.error("导出Excel文件时发生异常: {}", e.getMessage(), e);
        }
    }

    /**
     * luckySheet数据转换为POI对应的xssfWorkbook
     *
     * @param unitPath unit输出路径
     * @param param    参数
     * @return 合并后的workbook
     */
    public synchronized XSSFWorkbook exportLuckySheetXlsx(String unitPath, DownloadExcelParamVo param) {
        // checkParam must run before the three getters below, which return the values it derived
        // from param.
        checkParamHelper.checkParam(param);
        reqURL = checkParamHelper.getReqURL();
        exportActiveIndex = checkParamHelper.getExportActiveIndex();
        formulaTextStyle = checkParamHelper.getFormulaTextStyle();

        // The active index is checked against these sheets next, before any sheet task starts.
        JSONArray sheets = getExcelDataJson(unitPath);

        // 校验sheets并设置活动sheet
        checkParamHelper.setActiveIndex(sheets);

        // 并行处理文件
        List<CompletableFuture<String>> futures = sheets.stream()
                .map(sheet -> CompletableFuture.supplyAsync(() -> {
                    // One async task per sheet. Any failure is logged and rethrown wrapped, so the
                    // join below raises a CompletionException and the merge is never reached.
                    try {
                        return saveFile((JSONObject) sheet);
                    } catch (Exception e) {
                        logger.error("处理工作表时发生异常: {}", e.getMessage(), e);
                        throw new RuntimeException("工作表处理失败", e);
                    }
                }))
                .collect(Collectors.toList());

        CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]));
        // 收集结果
        List<String> tempFiles = futures.stream()
                .map(CompletableFuture::join)
                .collect(Collectors.toList());

        // 等待所有任务完成
        CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).join();
        // 原生OPC包合并（无锁）
        XSSFWorkbook wb = CopyExcelProcessor.mergeWithOPCPackage(tempFiles, checkParamHelper.getActiveSheetIndex());

        // 删除临时文件
        tempFiles.forEach(tempFilePath -> {
            // saveFile returns null only when the temporary path could not be built, so those
            // entries are skipped here.
            if (tempFilePath != null) {
                try {
                    // deleteIfExists also covers a path whose file was never written. A failure to
                    // delete is logged and does not stop the remaining deletions.
                    Files.deleteIfExists(Paths.get(tempFilePath));
                } catch (IOException e) {
                    logger.error("删除临时文件失败: {}", tempFilePath, e);
                }
            }
        });
        // The merged workbook is returned open; closing it is left to the caller, as in the
        // response-writing overload.
        return wb;
    }

    /**
     * Each call builds a private workbook and StyleCache, because POI workbooks and their cell
     * styles are not shared across threads; nothing here writes to instance fields.
     */
    private String saveFile(JSONObject sheetJson) {
        String fullName = null;
        // 简单高效的线程级隔离
        XSSFWorkbook threadWb = new XSSFWorkbook();
        StyleCache styleCache = new StyleCache(threadWb);
        processSheet(threadWb, sheetJson, styleCache);
        try {
            // The random UUID keeps names unique across parallel tasks, and the suffix is the
            // number CheckParamHelper maps this sheet's "index" to. For example, a mapped value of
            // 2 gives a name ending in "index_2.xlsx", and an unmapped index gives
            // "index_null.xlsx".
            fullName = FilePathUtil.getFilePathSplicing("exportExcel") + File.separator + "temp_" + UUID.randomUUID() + "index_" + CheckParamHelper.getIndexMap().get(sheetJson.getString("index")) + ".xlsx";
            // 写入原始文件（无锁）
            try (FileOutputStream out = new FileOutputStream(fullName)) {
                threadWb.write(out);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        } finally {
            // Runs whether or not the write succeeded, so the per-task workbook and its style
            // cache are released in every case.
            try {
                threadWb.close();
                styleCache.dispose();
            } catch (IOException e) {
                logger.error("关闭threadWb失败: {}", e.getMessage());
            }
        }
        // Non-null even if the write failed, because the name is assigned before the file is
        // written.
        return fullName;
    }

    /**
     * 处理每个sheet
     *
     * @param wb          workbook
     * @param sheetJson   sheet
     * @param styleCache  样式缓存
     */
    private void processSheet(XSSFWorkbook wb, JSONObject sheetJson, StyleCache styleCache) {
        // 助手类对象，缩放相关通用功能
        ScaleHelper scaleHelper = new ScaleHelper(sheetJson);
        // 创建sheet
        XSSFSheet sheet = wb.createSheet(sheetJson.getString("name"));
        // 打开时强制重新计算公式
        sheet.setForceFormulaRecalculation(true);
        // Each step's elapsed time in milliseconds is printed to standard output, measured as the
        // difference between consecutive timestamps.
        long t = new Date().getTime();
        // 冻结行列(功能接入)
        JSONObject frozen = sheetJson.getJSONObject("frozen");
        // Freeze panes are set from the "frozen" object before any rows or cells exist.
        ReportFreezePaneHelper.setFreezePane(sheet, frozen);
        long t1 = new Date().getTime();
        System.out.println("-----设置行列冻结-----" + (t1 - t));
        // 设置行高列宽
        JSONArray visibledatarow = sheetJson.getJSONArray("visibledatarow");
        JSONArray visibledatacolumn = sheetJson.getJSONArray("visibledatacolumn");
        ReportCellWHHelper reportCellWHHelper = new ReportCellWHHelper(sheetJson);
        // Must run before the two fallbacks below, which read the row and column positions the
        // helper holds after sizing the sheet.
        reportCellWHHelper.setCellWH(sheet, visibledatarow, visibledatacolumn);
        // When the JSON has no visibledatarow or visibledatacolumn, the helper's values are used,
        // so that images, comments and charts still get positions.
        visibledatarow = visibledatarow == null ? reportCellWHHelper.getVisibleDataRow() : visibledatarow;
        visibledatacolumn = visibledatacolumn == null ? reportCellWHHelper.getVisibleDataColumn() : visibledatacolumn;
        long t2 = new Date().getTime();
        System.out.println("-----设置行高列宽-----" + (t2 - t1));
        // 设置图片
        JSONObject images = sheetJson.getJSONObject("images");
        // reqURL is passed through so that image sources given relative to the request can be
        // resolved by the helper.
        ReportImagesHelper.setImages(wb, sheet, images, visibledatarow, visibledatacolumn, reqURL);
        long t3 = new Date().getTime();
        System.out.println("------设置图片------" + (t3 - t2));
        // 重要：设置单元格内容和样式
        JSONArray jsonObjectList = sheetJson.getJSONArray("celldata");
        JSONObject htmlData = sheetJson.getJSONObject("htmlData");
        JSONObject dataVerification = sheetJson.getJSONObject("dataVerification");
        // The same dataVerification object also marks each cell before its value is read, so the
        // cell contents agree with the validation rules added next.
        setCellValue(wb, sheet, jsonObjectList, visibledatarow, visibledatacolumn, htmlData, styleCache, dataVerification);
        long t4 = new Date().getTime();
        System.out.println("------设置单元格样式------" + (t4 - t3));
        // 设置数据验证
        ReportDataValidationHelper.setDataValidation(dataVerification, sheet);
        long t5 = new Date().getTime();
        System.out.println("------设置数据验证------" + (t5 - t4));
        // 设置边框
        JSONObject config = sheetJson.getJSONObject("config");
        JSONArray borderInfoObjectList = config == null ? null : config.getJSONArray("borderInfo");
        // Borders come only from config.borderInfo and run after setCellValue, so every cell and
        // its style already exist. They share the sheet's StyleCache.
        if (borderInfoObjectList != null) {
            BorderHelper borderHelper = new BorderHelper(wb, styleCache);
            borderHelper.setBorder(borderInfoObjectList, sheet);
        }
        long t6 = new Date().getTime();
        System.out.println("------设置边框------" + (t6 - t5));
        // 设置条件格式
        JSONArray conditionFormat = sheetJson.getJSONArray("luckysheet_conditionformat_save");
        // A missing or empty condition list skips the helper entirely.
        if (conditionFormat != null && !conditionFormat.isEmpty()) {
            ConditionFormatHelper.setConditionFormat(conditionFormat, sheet);
        }
        long t7 = new Date().getTime();
        System.out.println("------设置条件格式------" + (t7 - t6));
        // 设置超链接
        JSONObject hyperlink = sheetJson.getJSONObject("hyperlink");
        HyperlinkHelper.setHyperlink(sheet, hyperlink);
        long t8 = new Date().getTime();
        System.out.println("------设置超链接------" + (t8 - t7));
        // 设置图表
        JSONArray chartsData = sheetJson.getJSONArray("chart");
        // Charts are drawn only when pageConfig exists and carries a non-empty chartImgsUrl, and
        // the timing line below is printed only in that case.
        if (sheetJson.containsKey("pageConfig") && sheetJson.getJSONObject("pageConfig") != null) {
            JSONObject chartImgsUrl = sheetJson.getJSONObject("pageConfig").getJSONObject("chartImgsUrl");
            if (ObjectUtils.isNotEmpty(chartImgsUrl)) {
                CreateChartHelper.createChart(wb, sheet, chartsData, visibledatarow, visibledatacolumn, chartImgsUrl);
            }
            long t9 = new Date().getTime();
            System.out.println("------设置图表------" + (t9 - t8));
        }
        // 设置激活的sheet
        ActiveSheetHelper.setActiveSheet(sheet, (String) sheetJson.get("index"), exportActiveIndex);
        // 设置打印config
        PrintHelper.setPrintSetting(wb, sheet, sheetJson.getJSONObject("printPageData"));
        // 设置缩放比例
        sheet.setZoom((int) (scaleHelper.getExportScale() * 100));
    }

    /**
     * 创建单元格样式: 在原本单元格样式基础上叠加样式
     *
     * @param sheet           XSSFSheet 当前sheet
     * @param wb              XSSFWorkbook 当前工作簿
     * @param styleCache      样式缓存
     * @param jsonObjectValue 当前单元格 json object
     * @param cgid            图片的key
     * @param cellContentType 单元格内容类型
     * @return 当前单元格样式
     */
    public XSSFCellStyle createCellStyle(XSSFSheet sheet, XSSFWorkbook wb, StyleCache styleCache, JSONObject jsonObjectValue, String cgid, int cellContentType) {
        // 创建一个 XSSFCellStyle 对象，用于保存单元格样式
        XSSFCellStyle cellStyle = wb.createCellStyle();
        // 设置合并单元格样式
        try {
            // A merge happens only when "mc" has both "rs" and "cs"; a cell that only points back
            // to its merge origin has no spans and is skipped. A missing "r" or "c", or a
            // non-numeric value, throws and is logged, and the merge is left out.
            if (jsonObjectValue.get("mc") != null && ((JSONObject) jsonObjectValue.get("mc")).get("rs") != null && ((JSONObject) jsonObjectValue.get("mc")).get("cs") != null) {

                int r = Integer.parseInt(((JSONObject) jsonObjectValue.get("mc")).get("r").toString());
                int rs = Integer.parseInt(((JSONObject) jsonObjectValue.get("mc")).get("rs").toString());
                int c = Integer.parseInt(((JSONObject) jsonObjectValue.get("mc")).get("c").toString());
                int cs = Integer.parseInt(((JSONObject) jsonObjectValue.get("mc")).get("cs").toString());

                // The spans are lengths, so the last index is start + span - 1. For r=2, rs=3, c=1
                // and cs=2, the region covers rows 2 to 4 and columns 1 to 2.
                CellRangeAddress region = new CellRangeAddress(r, (r + rs - 1), c, (c + cs - 1));
                sheet.addMergedRegion(region);

                // 合并单元格默认左对齐、垂直居中
                cellStyle.setAlignment(HorizontalAlignment.LEFT);
                // This default alignment may be replaced by ReportCellStyleHelper.alignment below
                // when the cell is neither an image nor a custom type.
                cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
            }
        } catch (Exception e) {
            logger.error("合并单元格失败: {}", e.getMessage());
        }

        // 图片和其他类型判断
        if (!StringUtils.isNotEmpty(cgid) && cellContentType != 3) {
            // Reached only when the cell has no image key and is not type 3. Alignment,
            // background, wrap and font are layered on the fresh style, which StyleCache then
            // turns into the style the cell uses.
            ReportCellStyleHelper.alignment(jsonObjectValue, cellStyle);
            ReportCellStyleHelper.backGround(jsonObjectValue, cellStyle);
            ReportCellStyleHelper.textBeak(jsonObjectValue, cellStyle);

            // 设置字体样式
            return styleCache.getStyle(wb, cellStyle, ReportFontHelper.createFont(wb, styleCache, jsonObjectValue));
        } else {
            // 图片或自定义类型单元格仅使用基础样式
            return styleCache.getStyle(wb, cellStyle);
        }
    }

    /**
     * 单元格内容的样式设置
     *
     * @param wb                 工作簿
     * @param sheet              表
     * @param jsonObjectList     单元格中的数据
     * @param visibledatarow     表格每一行原本的行高
     * @param visibledatacolumn  表格每一列原本的列宽
     * @param htmlData           对于含html的数据进行解析
     * @param styleCache         样式缓存
     * @param dataVerification   数据验证配置
     */
    private void setCellValue(XSSFWorkbook wb, XSSFSheet sheet, JSONArray jsonObjectList, JSONArray visibledatarow,
                              JSONArray visibledatacolumn, JSONObject htmlData, StyleCache styleCache, JSONObject dataVerification) {
        // 遍历单元格数据
        if (ObjectUtils.isEmpty(jsonObjectList)) {
            // A null or empty celldata array writes no cells, and the later steps run on a sheet
            // with no cell content.
            return;
        }
        for (int index = 0; index < jsonObjectList.size(); index++) {
            // Each entry holds r, c and the cell object v. A missing "v" makes the first read of
            // jsonObjectValue throw.
            JSONObject object = jsonObjectList.getJSONObject(index);
            // Marks the cell from the validation settings before its content type is worked out
            // below.
            ExcelDataValidationHelper.setCellValueFlag(dataVerification, object);
            JSONObject jsonObjectValue = object.getJSONObject("v");
            // 默认的公式文本样式：字体置灰、斜体
            JSONObject initTextStyle = new JSONObject();
            // Default formula text style: grey font colour and italic. A configured
            // formulaTextStyle replaces it whole instead of merging with it.
            initTextStyle.put("fc", "#cccccc");
            initTextStyle.put("it", 1);
            if (formulaTextStyle != null) {
                initTextStyle = formulaTextStyle;
            }
            JSONObject cellInitTextStyle = jsonObjectValue.getJSONObject("initTextStyle");
            if (cellInitTextStyle != null) {
                // Only the template's keys are copied, and each value comes from the cell's own
                // initTextStyle. A key missing there is written as null, so with the default
                // template only fc and it are ever overwritten.
                for (String key : initTextStyle.keySet()) {
                    jsonObjectValue.put(key, cellInitTextStyle.get(key));
                }
            }


            // 获取单元格的格式信息json对象
            JSONObject ct = jsonObjectValue.getJSONObject("ct");
            // The format string taken from "ct" decides later whether a type-2 cell is written as
            // text, HTML or a date.
            String fa = ReportFormatHelper.getFormat(ct);

            // 获取单元格值
            String v = "";
            // m is the display value, cgid the image key and v the raw value. Each stays an empty
            // string when its JSON key is absent.
            String m = "";
            String cgid = "";
            // 显示值
            if (jsonObjectValue.get("m") != null) {
                m = jsonObjectValue.getString("m");
            }

            //图片的key
            if (jsonObjectValue.get("cgid") != null) {
                cgid = jsonObjectValue.getString("cgid");
            }

            // 真实值
            if (jsonObjectValue.get("v") != null && jsonObjectValue.get("cgid") == null) {
                // Image cells never read their raw value, so v stays empty for them and the
                // content type is derived from the rest of the cell object.
                v = jsonObjectValue.getString("v");

            }
            // The number returned here picks one of the switch cases below, from 0 to 4, and also
            // decides in createCellStyle whether font and fill are applied.
            int cellContentType = ReportFormatHelper.getContentType(v, jsonObjectValue);
            // 获取当前空单元格的行列值
            int r = object.getIntValue("r");
            int c = object.getIntValue("c");
            // 在sheet中添加一行
            XSSFRow row = sheet.getRow(r);
            // Rows and cells are reused when present, because several entries can target the same
            // row, and a merge can place cells ahead of their own entry.
            if (row == null) {
                row = sheet.createRow(r);
            }
            if (row.getCell(c) == null) {
                row.createCell(c);
            }
            XSSFCell cell = row.getCell(c);
            // 设置样式
            XSSFCellStyle cellStyle = createCellStyle(sheet, wb, styleCache, jsonObjectValue, cgid, cellContentType);
            // 单元格属性
            ReportFormatHelper.setDataFormat(wb, ct, cellStyle, fa);

            // A new content helper is made for each cell; it shares the workbook's StyleCache, so
            // any style it creates comes from the same cache.
            ReportCellContentHelper reportCellContentHelper = new ReportCellContentHelper(wb, styleCache);
            // 判断单元格的类型
            switch (cellContentType) {
                case 0: {
                    // 字符串
                    reportCellContentHelper.setCellContent(cell, cellStyle, CellType.STRING, v);
                    break;
                }
                case 1: {
                    // 数字
                    reportCellContentHelper.setCellContent(cell, cellStyle, CellType.NUMERIC, v);
                    break;
                }
                case 2: {
                    // Type 2 is split by format: a blank format writes plain text, "html" builds
                    // rich text from htmlData using reqURL, and any other format is treated as a
                    // date, using both m and v.
                    if (StringUtils.isBlank(fa)) {
                        reportCellContentHelper.setCellContent(cell, cellStyle, CellType.STRING, v);
                        break;
                    } else if ("html".equals(fa)) {
                        reportCellContentHelper.dealCellContextHtml(cgid, v, htmlData, reqURL, sheet, cell, cellStyle, jsonObjectValue);
                        break;
                    } else {
                        //日期类型的单元格
                        reportCellContentHelper.dealCellContextData(fa, m, v, cell, cellStyle);
                        break;
                    }
                }
                case 3: {
                    // 自定义类型
                    reportCellContentHelper.dealCellContextSelf(jsonObjectValue.getJSONObject("ct").getJSONArray("s"), reqURL, sheet, cell, jsonObjectValue);
                    break;
                }
                case 4: {
                    // 数据验证中的复选框类型
                    reportCellContentHelper.dealCellContextType(jsonObjectValue.getString("type"), jsonObjectValue.getString("checked"), v, cell, cellStyle, jsonObjectValue);
                    break;
                }
                default: {
                    //默认
                    reportCellContentHelper.setDefaultCellContent(cell, cellStyle, v);
                    break;
                }
            }
            // 设置当前单元格的公式
            ReportCellFormulaHelper reportCellFormulaHelper = new ReportCellFormulaHelper(cell);
            // Runs after the content is written, so a formula in the cell JSON is set on top of
            // the value just stored.
            reportCellFormulaHelper.setFormula(jsonObjectValue);
            // 设置当前单元格的批注
            ReportCellCommentHelper.setCellComment(jsonObjectValue, sheet, visibledatarow, visibledatacolumn, cell);
        }
    }

}
