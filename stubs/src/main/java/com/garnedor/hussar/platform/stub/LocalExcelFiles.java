/*
 * Part of the host platform stand-in (com.garnedor.hussar): the Excel report application's
 * exporter and importer, plain ones that carry the cell values (not styles) between the web
 * editor's workbook JSON and .xlsx (POI). A workbook is the design itself or its "workBook":
 * sheetOrder and sheets {id: {name, cellData: {row: {column: {v}}}}}; an older design is an array
 * of sheets {name, celldata: [{r, c, v: {v}}]}. An export is stored through the file storage and
 * answered by its file id.
 */
package com.garnedor.hussar.platform.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garnedor.hussar.application.excel.Dto.ExcelExporterDto;
import com.garnedor.hussar.application.excel.Vo.IWorkbookData;
import com.garnedor.hussar.application.excel.service.IExcelExporterService;
import com.garnedor.hussar.application.excel.service.IExcelImportService;
import com.garnedor.hussar.application.report.model.SysReport;
import com.garnedor.hussar.application.report.service.ISysReportService;
import com.garnedor.hussar.application.reportsnapshot.model.SysReportSnapshot;
import com.garnedor.hussar.application.reportsnapshot.service.ISysReportSnapShotService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.oss.api.service.OssService;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class LocalExcelFiles implements IExcelExporterService, IExcelImportService {
    private final ISysReportService sysReportService;
    private final ISysReportSnapShotService sysReportSnapShotService;
    private final OssService ossService;

    public LocalExcelFiles(ISysReportService sysReportService, ISysReportSnapShotService sysReportSnapShotService, OssService ossService) {
        this.sysReportService = sysReportService;
        this.sysReportSnapShotService = sysReportSnapShotService;
        this.ossService = ossService;
    }

    @Override
    public Long reportExportByConfig(ExcelExporterDto excelExporterDto, boolean async) {
        SysReport report = sysReportService.getSysReportById(excelExporterDto.getReportId());
        if (report == null) {
            throw new HussarException("报表不存在：" + excelExporterDto.getReportId());
        }
        return store(report.getReportName(), report.getDesignInformation(), null);
    }

    @Override
    public Long exportSnapshotSheet(Long snapshotId, List<String> sheetIds, List<Map<String, Object>> charts) {
        SysReportSnapshot snapshot = sysReportSnapShotService.getSysReportSnapshotById(snapshotId);
        if (snapshot == null) {
            throw new HussarException("报告不存在：" + snapshotId);
        }
        return store(snapshot.getSnapshotName(), snapshot.getDesignInformation(), sheetIds);
    }

    @Override
    public IWorkbookData handleExcelImport(MultipartFile file, String preHookName) {
        JSONObject sheets = new JSONObject(true);
        JSONArray sheetOrder = new JSONArray();
        DataFormatter formatter = new DataFormatter();
        try (InputStream in = file.getInputStream(); Workbook workbook = WorkbookFactory.create(in)) {
            for (int s = 0; s < workbook.getNumberOfSheets(); s++) {
                Sheet sheet = workbook.getSheetAt(s);
                JSONObject cellData = new JSONObject(true);
                int columnCount = 0;
                for (Row row : sheet) {
                    JSONObject cells = new JSONObject(true);
                    for (Cell cell : row) {
                        JSONObject value = new JSONObject(true);
                        CellType type = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
                        if (type == CellType.BLANK) {
                            continue;
                        }
                        if (type == CellType.NUMERIC) {
                            value.put("v", cell.getNumericCellValue());
                            value.put("t", 2);
                        } else {
                            value.put("v", formatter.formatCellValue(cell));
                            value.put("t", 1);
                        }
                        if (cell.getCellType() == CellType.FORMULA) {
                            value.put("f", "=" + cell.getCellFormula());
                        }
                        cells.put(String.valueOf(cell.getColumnIndex()), value);
                        columnCount = Math.max(columnCount, cell.getColumnIndex() + 1);
                    }
                    if (!cells.isEmpty()) {
                        cellData.put(String.valueOf(row.getRowNum()), cells);
                    }
                }
                String sheetId = "sheet-" + (s + 1);
                JSONObject worksheet = new JSONObject(true);
                worksheet.put("id", sheetId);
                worksheet.put("name", sheet.getSheetName());
                worksheet.put("rowCount", Math.max(sheet.getLastRowNum() + 1, 100));
                worksheet.put("columnCount", Math.max(columnCount, 20));
                worksheet.put("cellData", cellData);
                sheets.put(sheetId, worksheet);
                sheetOrder.add(sheetId);
            }
        } catch (IOException | RuntimeException e) {
            throw new HussarException("Excel文件读取失败：" + e.getMessage(), e);
        }
        JSONObject workbookJson = new JSONObject(true);
        workbookJson.put("id", UUID.randomUUID().toString());
        workbookJson.put("name", file.getOriginalFilename());
        workbookJson.put("sheetOrder", sheetOrder);
        workbookJson.put("sheets", sheets);
        workbookJson.put("styles", new JSONObject());
        workbookJson.put("resources", new JSONArray());
        return new ObjectMapper().convertValue(workbookJson, IWorkbookData.class);
    }

    /**
     * Writes the design's sheets (those named, or all) to an .xlsx file and stores it.
     */
    private Long store(String name, String designInformation, List<String> sheetIds) {
        Object design = designInformation == null || designInformation.trim().isEmpty() ? null : JSON.parse(designInformation);
        FileItem item = new DiskFileItemFactory().createItem("file", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                false, (name == null || name.isEmpty() ? "report" : name) + ".xlsx");
        try (XSSFWorkbook workbook = new XSSFWorkbook()) {
            if (design instanceof JSONArray) {
                for (Object sheetJson : (JSONArray) design) {
                    writeOldSheet(workbook, (JSONObject) sheetJson);
                }
            } else if (design instanceof JSONObject) {
                JSONObject workbookJson = ((JSONObject) design).containsKey("workBook") ? ((JSONObject) design).getJSONObject("workBook") : (JSONObject) design;
                JSONObject sheets = workbookJson.getJSONObject("sheets");
                List<Object> order = workbookJson.containsKey("sheetOrder") ? workbookJson.getJSONArray("sheetOrder")
                        : new ArrayList<>(sheets == null ? Collections.emptySet() : sheets.keySet());
                for (Object sheetId : order) {
                    if (sheets != null && sheets.containsKey(sheetId) && (sheetIds == null || sheetIds.isEmpty() || sheetIds.contains(sheetId))) {
                        writeSheet(workbook, sheets.getJSONObject(String.valueOf(sheetId)));
                    }
                }
            }
            if (workbook.getNumberOfSheets() == 0) {
                workbook.createSheet();
            }
            try (OutputStream out = item.getOutputStream()) {
                workbook.write(out);
            }
        } catch (IOException e) {
            throw new HussarException("Excel文件写入失败：" + e.getMessage(), e);
        }
        ApiResponse<Long> uploaded = ossService.backgroundUpload(new CommonsMultipartFile(item));
        if (!uploaded.isSuccess()) {
            throw new HussarException(uploaded.getMsg());
        }
        return uploaded.getData();
    }

    private static void writeSheet(XSSFWorkbook workbook, JSONObject sheetJson) {
        Sheet sheet = createSheet(workbook, sheetJson.getString("name"));
        JSONObject cellData = sheetJson.getJSONObject("cellData");
        if (cellData == null) {
            return;
        }
        for (String r : cellData.keySet()) {
            JSONObject cells = cellData.getJSONObject(r);
            for (String c : cells.keySet()) {
                JSONObject cell = cells.getJSONObject(c);
                setValue(sheet, Integer.parseInt(r), Integer.parseInt(c), cell == null ? null : cell.get("v"));
            }
        }
    }

    private static void writeOldSheet(XSSFWorkbook workbook, JSONObject sheetJson) {
        Sheet sheet = createSheet(workbook, sheetJson.getString("name"));
        JSONArray celldata = sheetJson.getJSONArray("celldata");
        if (celldata == null) {
            return;
        }
        for (int i = 0; i < celldata.size(); i++) {
            JSONObject cell = celldata.getJSONObject(i);
            Object value = cell.get("v");
            setValue(sheet, cell.getIntValue("r"), cell.getIntValue("c"), value instanceof JSONObject ? ((JSONObject) value).get("v") : value);
        }
    }

    private static Sheet createSheet(XSSFWorkbook workbook, String name) {
        if (name == null || name.trim().isEmpty() || workbook.getSheet(WorkbookUtil.createSafeSheetName(name)) != null) {
            return workbook.createSheet();
        }
        return workbook.createSheet(WorkbookUtil.createSafeSheetName(name));
    }

    private static void setValue(Sheet sheet, int rowIndex, int columnIndex, Object value) {
        if (value == null) {
            return;
        }
        Row row = sheet.getRow(rowIndex) == null ? sheet.createRow(rowIndex) : sheet.getRow(rowIndex);
        Cell cell = row.createCell(columnIndex);
        if (value instanceof Number) {
            cell.setCellValue(((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            cell.setCellValue((Boolean) value);
        } else {
            cell.setCellValue(String.valueOf(value));
        }
    }
}
