/*
 * Round-trips the web editor's sheet JSON through the exporter and the importer, with no server.
 * export writes the sheet array to sheets.json in a JUnit temporary directory,
 * ReportToolExportExcelUtil builds a workbook from that directory, and POI checks the resulting
 * bytes. The importer is taken from a Spring context that scans only its own package, so its
 * collaborators are wired by Spring. sheetJson builds the main fixture, and cell finds one cell in
 * the imported result or fails the test.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.ReportToolExportExcelUtil;
import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.helper.CheckParamHelper;
import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.processor.CopyExcelProcessor;
import com.garnedor.document.excel.tools.core.common.utils.excel.importer.ReportToolImportExcelUtil;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.border.BorderInfo;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.cell.CellData;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.cell.CellDataMc;
import com.garnedor.document.excel.tools.core.common.utils.excel.model.sheet.LuckySheet;
import com.garnedor.document.excel.tools.core.common.utils.excel.vo.DownloadExcelParamVo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.mock.web.MockMultipartFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Sheet JSON of the web editor written to .xlsx by the exporter, opened again with POI and read
 * back into sheet data by the importer: cells, a merge, a border, a formula and an image.
 */
class SheetJsonXlsxRoundTripTest {

    /**
     * A 1x1 PNG.
     */
    private static final String PNG = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    /**
     * A fresh directory for each test; export writes its JSON here, and the merge test points at a
     * file name inside it.
     */
    @TempDir
    Path tempDir;

    @Test
    void sheetJsonIsWrittenToXlsxAndReadBack() throws Exception {
        byte[] xlsx = export(sheetJson());

        try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
            XSSFSheet sheet = workbook.getSheet("Report");
            assertNotNull(sheet);
            // Text stays a string, the value "42" typed "n" becomes the number 42.0, and "=B1*2"
            // becomes a formula cell stored without its leading "=".
            assertEquals("Name", sheet.getRow(0).getCell(0).getStringCellValue());
            assertEquals(42.0, sheet.getRow(0).getCell(1).getNumericCellValue());
            assertEquals(CellType.FORMULA, sheet.getRow(0).getCell(2).getCellType());
            assertEquals("B1*2", sheet.getRow(0).getCell(2).getCellFormula());
            assertEquals("Merged", sheet.getRow(2).getCell(0).getStringCellValue());
            // The merge at 2_0 spanning two columns becomes the single region A3:B3.
            assertEquals(1, sheet.getNumMergedRegions());
            assertEquals(CellRangeAddress.valueOf("A3:B3"), sheet.getMergedRegion(0));
            // The border entry "b" with style 1 appears as a thin bottom border on A1.
            assertEquals(BorderStyle.THIN, sheet.getRow(0).getCell(0).getCellStyle().getBorderBottom());
            // The image is written as one drawing shape backed by one picture.
            assertEquals(1, sheet.getDrawingPatriarch().getShapes().size());
            assertEquals(1, workbook.getAllPictures().size());
        }

        // An error value, which the editor cannot produce, and three frozen rows are added to the
        // file before it is read back.
        try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(xlsx));
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            workbook.getSheet("Report").getRow(1).createCell(0).setCellErrorValue(FormulaError.DIV0);
            // Freezes the top three rows and no columns.
            workbook.getSheet("Report").createFreezePane(0, 3);
            workbook.write(out);
            xlsx = out.toByteArray();
        }
        List<LuckySheet> sheets;
        // The context scans only the importer package and is closed once the import is done.
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(
                "com.garnedor.document.excel.tools.core.common.utils.excel.importer")) {
            sheets = context.getBean(ReportToolImportExcelUtil.class)
                    .importExcel(new MockMultipartFile("file", "report.xlsx", null, xlsx));
        }
        assertEquals(1, sheets.size());
        LuckySheet sheet = sheets.get(0);
        assertEquals("Report", sheet.getName());
        assertEquals("Name", cell(sheet, 0, 0).getV().getV());
        // The number is read back as the string "42.0".
        assertEquals("42.0", cell(sheet, 0, 1).getV().getV());
        // The formula gets its leading "=" back.
        assertEquals("=B1*2", cell(sheet, 0, 2).getV().getF());
        // The error cell is read back as its display text.
        assertEquals("#DIV/0!", cell(sheet, 1, 0).getV().getV());
        // Three frozen rows come back as rangeRow with row_focus 2, the last frozen row counted
        // from 0.
        assertEquals("rangeRow", sheet.getFrozen().get("type"));
        assertEquals(2, ((Map<?, ?>) sheet.getFrozen().get("range")).get("row_focus"));
        // The merge is keyed as "row_col", keeps rs 1 and cs 2, and equals the mc on its top-left
        // cell.
        CellDataMc merge = sheet.getConfig().getMerge().get("2_0");
        assertEquals(1, merge.getRs());
        assertEquals(2, merge.getCs());
        assertEquals(merge, cell(sheet, 2, 0).getMc());
        // Picks the border entry for A1 from the list.
        BorderInfo border = sheet.getConfig().getBorderInfo().stream()
                .filter(b -> b.getValue().getRow_index() == 0 && b.getValue().getCol_index() == 0)
                .findFirst().orElseThrow(AssertionError::new);
        assertEquals(1, border.getValue().getB().getStyle());
        // The colour is compared without regard to letter case.
        assertTrue(border.getValue().getB().getColor().equalsIgnoreCase("#000000"));
    }

    @Test
    void printAreaOfSeveralRangesSurvivesExport() throws Exception {
        // printPageData lists two comma-separated ranges under "rage", and config is present but
        // empty.
        JSONObject sheet = JSONObject.parseObject("{\"name\":\"Report\",\"index\":\"0\",\"status\":1,\"config\":{},"
                + "\"visibledatarow\":[20,40],\"visibledatacolumn\":[70,140,210,280,350],"
                + "\"celldata\":[{\"r\":0,\"c\":0,\"v\":{\"v\":\"5\",\"ct\":{\"fa\":\"General\",\"t\":\"n\"}}}],"
                + "\"printPageData\":{\"rage\":\"A1:B2,D1:E2\"}}");

        try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(export(new JSONArray().fluentAdd(sheet))))) {
            // Each range is written qualified with the sheet name, in the order given.
            assertEquals("Report!A1:B2,Report!D1:E2", workbook.getPrintArea(0));
        }
    }

    @Test
    void sheetWithoutConfigIsExported() throws Exception {
        // This sheet has no config key at all.
        JSONObject sheet = JSONObject.parseObject("{\"name\":\"Report\",\"index\":\"0\",\"status\":1,"
                + "\"visibledatarow\":[20],\"visibledatacolumn\":[70],"
                + "\"celldata\":[{\"r\":0,\"c\":0,\"v\":{\"v\":\"Name\",\"ct\":{\"fa\":\"General\",\"t\":\"g\"}}}]}");

        try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(export(new JSONArray().fluentAdd(sheet))))) {
            assertEquals("Name", workbook.getSheet("Report").getRow(0).getCell(0).getStringCellValue());
        }
    }

    @Test
    void aTemporaryFileThatCannotBeReadFailsTheMerge() {
        // The path names a file that does not exist, and the number in its name is also registered
        // in CheckParamHelper's max column map.
        String missing = tempDir.resolve("sheet_987654.xlsx").toString();
        CheckParamHelper.getMaxColumnMap().put(987654, 1);
        assertThrows(RuntimeException.class,
                () -> CopyExcelProcessor.mergeWithOPCPackage(Collections.singletonList(missing), 0));
    }

    /** The sheets exported as the program exports them, as the bytes of the .xlsx file. */
    private byte[] export(JSONArray sheets) throws Exception {
        // The exporter reads the directory rather than the JSON itself, so the file is written
        // first.
        Files.write(tempDir.resolve("sheets.json"), sheets.toJSONString().getBytes(StandardCharsets.UTF_8));
        DownloadExcelParamVo param = new DownloadExcelParamVo();
        // Marks the first sheet as the active one.
        param.setExportActiveIndex("0");
        try (XSSFWorkbook exported = new ReportToolExportExcelUtil().exportLuckySheetXlsx(tempDir.toString(), param);
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            exported.write(out);
            return out.toByteArray();
        }
    }

    /**
     * Returns the first imported cell at r and c, or fails the test with an AssertionError.
     */
    private static CellData cell(LuckySheet sheet, int r, int c) {
        return sheet.getCelldata().stream().filter(cell -> cell.getR() == r && cell.getC() == c)
                .findFirst().orElseThrow(AssertionError::new);
    }

    private static JSONArray sheetJson() {
        // The ordered flag keeps the keys in insertion order.
        JSONObject sheet = new JSONObject(true);
        sheet.put("name", "Report");
        sheet.put("index", "0");
        sheet.put("status", 1);
        // Four row entries and three column entries, enough to cover the cells at rows 0 to 2 and
        // columns 0 to 2.
        sheet.put("visibledatarow", JSONArray.parseArray("[20,40,60,80]"));
        sheet.put("visibledatacolumn", JSONArray.parseArray("[70,140,210]"));
        JSONArray cells = new JSONArray();
        cells.add(JSONObject.parseObject("{\"r\":0,\"c\":0,\"v\":{\"v\":\"Name\",\"m\":\"Name\",\"ct\":{\"fa\":\"General\",\"t\":\"g\"}}}"));
        cells.add(JSONObject.parseObject("{\"r\":0,\"c\":1,\"v\":{\"v\":\"42\",\"m\":\"42\",\"ct\":{\"fa\":\"General\",\"t\":\"n\"}}}"));
        cells.add(JSONObject.parseObject("{\"r\":0,\"c\":2,\"v\":{\"f\":\"=B1*2\",\"v\":\"84\",\"ct\":{\"fa\":\"General\",\"t\":\"n\"}}}"));
        // The top-left cell of the merge carries rs and cs, and the covered cell carries only mc,
        // pointing back to row 2, column 0.
        cells.add(JSONObject.parseObject("{\"r\":2,\"c\":0,\"v\":{\"v\":\"Merged\",\"ct\":{\"fa\":\"General\",\"t\":\"g\"},\"mc\":{\"r\":2,\"c\":0,\"rs\":1,\"cs\":2}}}"));
        cells.add(JSONObject.parseObject("{\"r\":2,\"c\":1,\"v\":{\"mc\":{\"r\":2,\"c\":0}}}"));
        sheet.put("celldata", cells);
        // config repeats the merge and adds a bottom border of style 1 on A1.
        sheet.put("config", JSONObject.parseObject("{\"merge\":{\"2_0\":{\"r\":2,\"c\":0,\"rs\":1,\"cs\":2}},"
                + "\"borderInfo\":[{\"rangeType\":\"cell\",\"value\":{\"row_index\":0,\"col_index\":0,"
                + "\"b\":{\"style\":1,\"color\":\"#000000\"}}}]}"));
        JSONObject image = new JSONObject();
        image.put("src", PNG);
        // Places the image by its left, top, width and height in "default".
        image.put("default", JSONObject.parseObject("{\"left\":10,\"top\":10,\"width\":20,\"height\":20}"));
        JSONObject images = new JSONObject();
        images.put("img1", image);
        sheet.put("images", images);
        JSONArray sheets = new JSONArray();
        sheets.add(sheet);
        return sheets;
    }
}
