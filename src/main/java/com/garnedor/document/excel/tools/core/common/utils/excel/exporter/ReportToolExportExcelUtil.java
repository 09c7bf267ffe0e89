/*
 * Turns spreadsheet JSON read from a directory into an .xlsx workbook and can stream that workbook
 * to an HTTP response. The workbook-building entry point validates the parameters through
 * CheckParamHelper, copies the request URL, export active index and formula text style into
 * instance fields, and then builds each sheet on its own asynchronous task. Each task runs
 * saveFile, then processSheet, then setCellValue and createCellStyle in its own single-sheet
 * workbook, applies the helpers in a fixed order and writes the result to a temporary file.
 * CopyExcelProcessor merges the temporary files in sheet order, and the files are then deleted.
 * The instance fields are read by every task, so the build method is synchronized to keep a second
 * export from overwriting them mid-run.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.exporter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.garnedor.document.excel.tools.core.common.utils.FilePathUtil;
import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.cache.StyleCache;
import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper.ActiveSheetHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper.BorderHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper.CheckParamHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper.ConditionFormatHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper.CreateChartHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper.ExcelDataValidationHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper.HyperlinkHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper.PrintHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper.ReportCellCommentHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper.ReportCellContentHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper.ReportCellFormulaHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper.ReportCellStyleHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper.ReportCellWHHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper.ReportDataValidationHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper.ReportFontHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper.ReportFormatHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper.ReportFreezePaneHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper.ReportImagesHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper.ScaleHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.processor.CopyExcelProcessor;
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
 * 导出表格工具类
 *
 */
@Service("excel.tools.core.common.utils.excel.ReportToolExportExcelUtil")
public class ReportToolExportExcelUtil {
    private static final ParserConfig parserConfig = new ParserConfig();
    private static final Logger logger = LoggerFactory.getLogger(ReportToolExportExcelUtil.class);
    /**
     * Set from checkParamHelper at the start of each export and passed to the image and
     * cell-content helpers on every sheet task.
     */
    private String reqURL;

    /**
     * When not null, replaces the built-in default initTextStyle keys and values in setCellValue;
     * set per export from checkParamHelper.
     */
    private JSONObject formulaTextStyle;

    /**
     * Compared by ActiveSheetHelper against each sheet's own index to decide the active sheet.
     */
    private String exportActiveIndex;

    /**
     * A single instance serves every export on this bean, and it keeps state between checkParam,
     * setActiveIndex and getActiveSheetIndex; the synchronized build method keeps that sequence
     * from interleaving.
     */
    private final CheckParamHelper checkParamHelper = new CheckParamHelper();

    static {
        parserConfig.setAutoTypeSupport(true);
    }

    //从luckySheet文件中获取json
    public static JSONArray getExcelDataJson(String filePath) {
        // Lines are appended with no separator, so text split across lines or files is joined
        // directly.
        StringBuilder sb = new StringBuilder();
        File file = new File(filePath);
        try {
            // listFiles returns null for a path that is not a readable directory; requireNonNull
            // then throws inside the try, and the same catch handles it. Java does not guarantee
            // the order of the files, so several files only parse if they form valid JSON in any
            // order.
            for (File listFile : Objects.requireNonNull(file.listFiles())) {
                FileUtils.readLines(listFile, "utf-8").forEach(sb::append);
            }

            // A JSON array is taken as the list of sheets as it stands.
            return JSONArray.parseArray(sb.toString());
        }catch (Exception e1)
        {
            try {
                // Fallback for a single top-level object: it is wrapped in a one-element array so
                // callers always iterate a list of sheets.
                JSONObject obj = JSONObject.parseObject(sb.toString());
                JSONArray arr = new JSONArray();
                arr.add(obj);
                return arr;
            }catch (Exception e2) {
                // Reached when the text is neither an array nor an object; the parse exception is
                // not attached.
                throw new RuntimeException("Not a valid JSON array or object");
            }
        }
    }


    /**
     * 将工作簿写入到输出流
     *
     * @param wb        工作簿对象
     * @param response  HTTP响应对象
     * @param param     下载Excel参数对象
     * @throws IOException 如果写入过程中出现IO错误
     */
    public static void writeWorkbookToResponse(XSSFWorkbook wb, HttpServletResponse response, DownloadExcelParamVo param) throws IOException {
        OutputStream os = null;
        try {
            os = new BufferedOutputStream(response.getOutputStream());
            // Only the exact, case-sensitive method "get" gets a download file name; any other or
            // blank method just gets the octet-stream content type with no Content-Disposition
            // header.
            if (StringUtils.isNotBlank(param.getMethod()) && param.getMethod().equals("get")) {
                response.setContentType("multipart/form-data");
                String safeName = param.getExportName().trim() + ".xlsx";
                // Example: "Q1 report (v2)+" encodes to "Q1+report+%28v2%29%2B". Spaces become %20
                // first, and then the brackets and plus are restored, giving
                // "Q1%20report%20(v2)+". Restoring %2B last keeps a real plus from being turned
                // into %20.
                String downLoadFileName = URLEncoder.encode(safeName, "UTF-8")
                        .replaceAll("\\+", "%20")
                        .replaceAll("%28", "(")
                        .replaceAll("%29", ")")
                        .replaceAll("%2B", "+");
                response.addHeader("Content-Disposition", "attachment;filename=" + downLoadFileName);
            } else {
                response.setContentType("application/octet-stream");
            }
            // The workbook itself is not closed here; only the stream is.
            wb.write(os);
            os.flush();
        } finally {
            if (os != null) {
                try {
                    // Close failures are ignored so they cannot replace an exception thrown by
                    // write or flush.
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 该方法为入口方法，用于接收参数导出excel
     *
     * @param jsonStr unit文件路径（解压后报表数据的目录）
     * @param param    导出excel参数
     * @param response 响应实体类
     */
    public void exportLuckySheetXlsx(String jsonStr, DownloadExcelParamVo param, HttpServletResponse response) {
        // jsonStr is used as a directory path. Runtime failures while building propagate to the
        // caller, while an IOException while writing the response is only logged.
        XSSFWorkbook wb = exportLuckySheetXlsx(jsonStr, param);
        try{
            writeWorkbookToResponse(wb, response, param);
        } catch (IOException e) {
            logger.error("导出Excel文件时发生异常: {}", e.getMessage(), e);
        }
    }


    /**
     * 将映射好数据的表格返回为XSSFWorkbook.
     *
     * @param jsonStr unit文件路径（解压后报表数据的目录）
     * @param param    导出excel参数
     * @return XSSFWorkbook
     */
    public synchronized XSSFWorkbook exportLuckySheetXlsx(String jsonStr, DownloadExcelParamVo param) {
        // 1、校验参数
        checkParamHelper.checkParam(param);
        // These three fields are read by sheet tasks on other threads, so they must be set before
        // any task is created.
        this.reqURL = checkParamHelper.getReqURL();
        this.exportActiveIndex = checkParamHelper.getExportActiveIndex();
        this.formulaTextStyle = checkParamHelper.getFormulaTextStyle();

        // 7、遍历工作表
        JSONArray sheets = getExcelDataJson(jsonStr);
        // Called with the full sheet list before any task starts; getActiveSheetIndex is read from
        // the same helper when merging.
        checkParamHelper.setActiveIndex(sheets);

        // supplyAsync without an executor runs on the common ForkJoinPool. Each sheet gets its own
        // task, and a failure is logged and rethrown as a RuntimeException wrapping the cause.
        List<CompletableFuture<String>> futures = sheets.stream()
                .map(sheet -> CompletableFuture.supplyAsync(() -> {
                    try {
                        return saveFile((JSONObject) sheet);
                    } catch (Exception e) {
                        logger.error("处理工作表时发生异常: {}", e.getMessage(), e);
                        throw new RuntimeException("工作表处理失败", e);
                    }
                }))
                .collect(Collectors.toList());

        CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]));

        // 收集所有临时文件路径
        List<String> tempFiles =
                futures.stream().map(CompletableFuture::join).collect(Collectors.toList());

        // 等待所有异步保存任务完成
        CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).join();

        // 合并所有临时文件到工作簿
        XSSFWorkbook wb = CopyExcelProcessor.mergeWithOPCPackage(tempFiles, checkParamHelper.getActiveSheetIndex());

        // 清理临时文件
        tempFiles.forEach(tempFilePath -> {
            // saveFile returns null when the path could not be built, so null entries are skipped.
            if (tempFilePath != null) {
                try {
                    Files.deleteIfExists(Paths.get(tempFilePath));
                } catch (IOException e) {
                    logger.error("删除临时文件失败: {}", tempFilePath, e);
                }
            }
        });
        return wb;
    }

    /**
     * Each sheet gets a private workbook and StyleCache because POI workbooks are not thread-safe
     * and cell styles belong to the workbook that created them. The return value is the temporary
     * file path, or null if building the path failed.
     */
    private String saveFile(JSONObject sheetJson) {
        String fullName = null;
        XSSFWorkbook threadWb = new XSSFWorkbook();
        StyleCache styleCache = new StyleCache(threadWb); // 在线程内创建缓存

        // 处理工作表内容
        processSheet(threadWb, sheetJson, styleCache);

        // 保存到临时文件
        try {
            // 保存到临时文件
            fullName = FilePathUtil.getFilePathSplicing("exportExcel")
                    + File.separator + "temp_" + UUID.randomUUID() +"index_" + CheckParamHelper.getIndexMap().get(sheetJson.getString("index")) + ".xlsx";
            FileOutputStream out = new FileOutputStream(fullName);
            threadWb.write(out);
            out.close();
        } catch (Exception e) {
            e.fillInStackTrace();
        }finally {
            try {
                // Runs whether or not the write succeeded, so the per-thread workbook and its
                // style cache are always released.
                threadWb.close();
                styleCache.dispose();
            } catch (IOException e) {
                logger.error("关闭threadWb失败: {}", e.getMessage());
            }
        }
        return fullName;
    }

    private void processSheet(XSSFWorkbook wb, JSONObject sheetJson, StyleCache styleCache) {

        // 配置页面缩放的准备工作
        ScaleHelper scaleHelper = new ScaleHelper(sheetJson);


        // 1、创建工作表
        XSSFSheet sheet = wb.createSheet(sheetJson.getString("name"));

        // 打开时强制重新计算公式
        sheet.setForceFormulaRecalculation(true);

        //获取当前时间
        long t = (new Date()).getTime();
        // 2、冻结行列
        JSONObject frozen = sheetJson.getJSONObject("frozen");
        ReportFreezePaneHelper.setFreezePane(sheet, frozen);

        long t1 = (new Date()).getTime();
        System.out.println("-----设置行列冻结-----" + (t1 - t));
        // 3、设置行列宽高
        JSONArray visibledatarow = sheetJson.getJSONArray("visibledatarow");//保存的是每行的高
        JSONArray visibledatacolumn = sheetJson.getJSONArray("visibledatacolumn");//保存的是每列的宽
        ReportCellWHHelper reportCellWHHelper = new ReportCellWHHelper(sheetJson);
        // Called with the raw arrays even when they are null; the helper may then supply computed
        // arrays, read just below.
        reportCellWHHelper.setCellWH(sheet, visibledatarow, visibledatacolumn);

        // Images, cell comments and charts are placed using these row heights and column widths,
        // so they must not be null past this point.
        if (visibledatarow == null) {
            visibledatarow = reportCellWHHelper.getVisibleDataRow();
        }
        if (visibledatacolumn == null) {
            visibledatacolumn = reportCellWHHelper.getVisibleDataColumn();
        }

        long t2 = (new Date()).getTime();
        System.out.println("-----设置行高列宽-----" + (t2 - t1));

        // 4、设置图片
        JSONObject images = sheetJson.getJSONObject("images");
        ReportImagesHelper.setImages(wb, sheet, images, visibledatarow, visibledatacolumn, reqURL);

        long t3 = (new Date()).getTime();
        System.out.println("------设置图片------" + (t3 - t2));

        // 5、设置单元格样式
        JSONArray jsonObjectList = sheetJson.getJSONArray("celldata");
        JSONObject htmlData = sheetJson.getJSONObject("htmlData");
        JSONObject dataVerification = sheetJson.getJSONObject("dataVerification");
        // Runs before the data-validation, border and conditional-format steps, so those steps act
        // on cells that already exist and are styled.
        setCellValue(wb, sheet, jsonObjectList, visibledatarow, visibledatacolumn, htmlData, styleCache, dataVerification);
        long t4 = (new Date()).getTime();
        System.out.println("------设置单元格样式------" + (t4 - t3));
        // 6、设置数据验证
        ReportDataValidationHelper.setDataValidation(dataVerification, sheet);

        long t5 = (new Date()).getTime();
        System.out.println("------设置数据验证------" + (t5 - t4));

        // 8、设置边框
        JSONObject config = sheetJson.getJSONObject("config");
        // borderInfo is read only from the config object; with no config or no borderInfo the
        // border step is skipped.
        JSONArray borderInfoObjectList = config == null ? null : config.getJSONArray("borderInfo");
        if (borderInfoObjectList != null) {
            BorderHelper borderHelper = new BorderHelper(wb, styleCache);//初始化边框样式缓存
            borderHelper.setBorder(borderInfoObjectList, sheet);
        }

        long t6 = (new Date()).getTime();
        System.out.println("------设置边框------" + (t6 - t5));

        // 9、导出条件格式
        JSONArray conditionFormat = sheetJson.getJSONArray("luckysheet_conditionformat_save");
        // Skipped for a missing or empty list.
        if (conditionFormat != null && !conditionFormat.isEmpty()) {
            ConditionFormatHelper.setConditionFormat(conditionFormat, sheet);
        }

        long t7 = (new Date()).getTime();
        System.out.println("------设置条件格式------" + (t7 - t6));

        // 10、导出超链接
        JSONObject hyperlink = sheetJson.getJSONObject("hyperlink");
        HyperlinkHelper.setHyperlink(sheet, hyperlink);

        long t8 = (new Date()).getTime();
        System.out.println("------设置超链接------" + (t8 - t7));

        // 11、导出图表
        JSONArray chartsData = sheetJson.getJSONArray("chart");
        // Charts need both a pageConfig object and a non-empty chartImgsUrl; the chart timing line
        // prints only when pageConfig is present.
        if (sheetJson.containsKey("pageConfig") && sheetJson.getJSONObject("pageConfig") != null) {
            JSONObject chartImgsUrl = sheetJson.getJSONObject("pageConfig").getJSONObject("chartImgsUrl");
            if (ObjectUtils.isNotEmpty(chartImgsUrl)) {
                CreateChartHelper.createChart(wb, sheet, chartsData, visibledatarow, visibledatacolumn, chartImgsUrl);
            }


            long t9 = (new Date()).getTime();
            System.out.println("------设置图表------" + (t9 - t8));
        }

        // 12、设置当前激活的sheet
        ActiveSheetHelper.setActiveSheet(sheet, (String) sheetJson.get("index"), this.exportActiveIndex);

        // 13、设置打印区域
        PrintHelper.setPrintSetting(wb, sheet, sheetJson.getJSONObject("printPageData"));

        //14、设置缩放比例
        sheet.setZoom((int) (scaleHelper.getExportScale() * 100));

    }
    /**
     * The returned style comes from styleCache.getStyle and is not necessarily the object created
     * here. The merge spec under mc is applied to the sheet as a side effect, so calling this
     * twice for the same cell adds the region twice.
     */
    public XSSFCellStyle createCellStyle(XSSFSheet sheet, XSSFWorkbook wb, StyleCache styleCache, JSONObject jsonObjectValue, int cellContentType) {

        // 5.1.0、创建Style
        XSSFCellStyle cellStyle = wb.createCellStyle();

        // 5.1.1、设置合并单元格
        try{
            if (jsonObjectValue.get("mc") != null) {
                // A merge is added only when both rs and cs are present. Example: r=2, rs=3, c=1,
                // cs=2 gives rows 2 to 4 and columns 1 to 2.
                if (((JSONObject) jsonObjectValue.get("mc")).get("rs") != null && ((JSONObject) jsonObjectValue.get("mc")).get("cs") != null) {
                    int r = Integer.parseInt(((JSONObject) jsonObjectValue.get("mc")).get("r").toString());
                    int rs = Integer.parseInt(((JSONObject) jsonObjectValue.get("mc")).get("rs").toString());
                    int c = Integer.parseInt(((JSONObject) jsonObjectValue.get("mc")).get("c").toString());
                    int cs = Integer.parseInt(((JSONObject) jsonObjectValue.get("mc")).get("cs").toString());
                    CellRangeAddress region = new CellRangeAddress(r, r + rs - 1, c, c + cs - 1);
                    sheet.addMergedRegion(region);
                    cellStyle.setAlignment(HorizontalAlignment.LEFT);
                    cellStyle.setVerticalAlignment(VerticalAlignment.CENTER);
                }
            }
        }catch (Exception e) {
            logger.error("合并单元格失败: {}", e.getMessage());
        }


        // 5.1.2、配置Style前置判断
        if (cellContentType == 3) {
            return styleCache.getStyle(wb, cellStyle);
        }

        // 5.2.1、对齐
        ReportCellStyleHelper.alignment(jsonObjectValue, cellStyle);

        // 5.2.3、背景色
        ReportCellStyleHelper.backGround(jsonObjectValue, cellStyle);

        // 5.2.4、自动换行
        ReportCellStyleHelper.textBeak(jsonObjectValue, cellStyle);

        // 5.4、创建字体
        return styleCache.getStyle(wb, cellStyle, ReportFontHelper.createFont(wb, styleCache, jsonObjectValue));
    }

    private void setCellValue(XSSFWorkbook wb, XSSFSheet sheet, JSONArray jsonObjectList, JSONArray visibledatarow,
            JSONArray visibledatacolumn, JSONObject htmlData, StyleCache styleCache, JSONObject dataVerification) {
        // An empty or missing celldata list leaves the sheet without cell content.
        if (ObjectUtils.isEmpty(jsonObjectList)) {
            return;
        }
        for (int index = 0; index < jsonObjectList.size(); index ++) {
            JSONObject object = jsonObjectList.getJSONObject(index);
            // 5.0.1、bug处理（设置LuckySheet独有特殊值前的4个判断节点.单元格是否进行了数据验证）
            ExcelDataValidationHelper.setCellValueFlag(dataVerification, object);

            // 5.0.2、获取单元格内容
            JSONObject jsonObjectValue = object.getJSONObject("v");
            // The default keys are fc and it. A configured formulaTextStyle replaces them
            // entirely, so its key set decides which keys are copied below.
            JSONObject initTextStyle = new JSONObject();
            initTextStyle.put("fc", "#cccccc");
            initTextStyle.put("it", 1);
            if (this.formulaTextStyle != null) {
                initTextStyle = this.formulaTextStyle;
            }
            JSONObject cellInitTextStyle = jsonObjectValue.getJSONObject("initTextStyle");
            // Only keys in the default set are copied, and missing ones become null. Example:
            // defaults fc and it with a cell initTextStyle of fc #ff0000 set v.fc to #ff0000 and
            // v.it to null. Each entry must have a v object, because it is read here without a
            // null check.
            if (cellInitTextStyle != null) {
                for (String key : initTextStyle.keySet()) {
                    jsonObjectValue.put(key, cellInitTextStyle.get(key));
                }
            }
            // 5.0.3、初始化配置
            // 根据传过来的类型，获取设置的数据类型
            JSONObject ct = jsonObjectValue.getJSONObject("ct");
            String fa = ReportFormatHelper.getFormat(ct);
            // 时间格式
            String m = "";
            // html类型级联ID
            String cgid = "";
            // 单元格文本
            String v = "";
            // 时间格式
            if (jsonObjectValue.get("m") != null) {
                m = jsonObjectValue.getString("m");
            }
            // html类型级联ID
            if (jsonObjectValue.get("cgid") != null) {
                cgid = jsonObjectValue.getString("cgid");
            }
            // 单元格文本
            if (jsonObjectValue.get("v") != null) {
                v = jsonObjectValue.getString("v");
            }
            // The returned type selects both the early return in createCellStyle and the branch of
            // the switch below.
            int cellContentType = ReportFormatHelper.getContentType(v, jsonObjectValue, fa);
            // 遍历单元格
            int r = object.getIntValue("r");
            int c = object.getIntValue("c");

            // 5.0、做好创建前置准备
            // 5.0.1、创建Row,若Row为null则进行创建
            XSSFRow row = sheet.getRow(r);
            // Rows and cells are created only on demand, so a later entry for the same position
            // reuses and overwrites the existing cell.
            if (row == null) {
                row = sheet.createRow(r);
            }
            if(row.getCell(c) == null) {
                row.createCell(c);
            }
            XSSFCell cell = row.getCell(c);

            // 5.1、创建CellStyle
            XSSFCellStyle cellStyle = createCellStyle(sheet, wb, styleCache, jsonObjectValue, cellContentType);

            // 5.3、设置单元格样式（例如 #,##0.00表示保留2位小数）
            ReportFormatHelper.setDataFormat(wb, ct, cellStyle, fa);

            // 5.5、单元格内具体内容
            ReportCellContentHelper reportCellContentHelper = new ReportCellContentHelper(wb, styleCache);
            switch (cellContentType) {
                case 0:
                    reportCellContentHelper.setCellContent(cell, cellStyle, CellType.STRING, v);
                    break;
                case 1:
                    reportCellContentHelper.setCellContent(cell, cellStyle, CellType.NUMERIC, v);
                    break;
                case 2:
                    // Type 2 falls back to plain text when no format was resolved; otherwise the
                    // format, the m text and v go to the formatted handler.
                    if (StringUtils.isBlank(fa)) {
                        reportCellContentHelper.setCellContent(cell, cellStyle, CellType.STRING, v);
                    } else {
                        reportCellContentHelper.dealCellContextData(fa, m, v, cell, cellStyle);
                    }
                    break;
                case 3:
                    if ("html".equals(fa)) {
                        reportCellContentHelper.dealCellContextHtml(cgid, v, htmlData, reqURL, sheet, cell, cellStyle, jsonObjectValue);
                    } else {
                        // Reads the s array under ct, so type 3 content without an html format
                        // needs ct with an s array.
                        reportCellContentHelper.dealCellContextSelf(jsonObjectValue.getJSONObject("ct").getJSONArray("s"), reqURL, sheet, cell, jsonObjectValue);
                    }
                    break;
                case 4:
                    reportCellContentHelper.dealCellContextType(jsonObjectValue.getString("type"), jsonObjectValue.getString("checked"), v, cell, cellStyle, jsonObjectValue);
                    break;
                default:
                    // 极端情况下会出现其他数据类型，则做默认处理
                    reportCellContentHelper.setDefaultCellContent(cell, cellStyle, v);
                    break;
            }
            // The formula is applied after the content, on the same cell.
            ReportCellFormulaHelper reportCellFormulaHelper = new ReportCellFormulaHelper(cell);
            reportCellFormulaHelper.setFormula(jsonObjectValue);

            // 5.8、导出单元格批注
            ReportCellCommentHelper.setCellComment(jsonObjectValue, sheet, visibledatarow, visibledatacolumn, cell);
        }
    }

}
