/*
 * Starts the whole server on a random port and drives the Excel tool endpoints over HTTP with
 * TestRestTemplate. Results are checked through the JSON responses, the snapshot service, and
 * direct JDBC and MongoDB access. Templates are created through the add endpoint with the
 * one-sheet WORKBOOK design, while snapshots go straight through the service. Each response
 * carries its result under "data". The migration tests seed an EXCEL_REPORT row and Mongo
 * documents whose gridKey is that row's id, call the migration endpoint, and then read the
 * snapshot stored under the same id.
 */
package com.garnedor.document.excel.tools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.server.DocumentServerApplication;
import com.garnedor.hussar.application.reportsnapshot.Vo.SnapShotVo;
import com.garnedor.hussar.application.reportsnapshot.service.ISysReportSnapShotService;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.bson.Document;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Excel tools' paths, on templates and snapshots of the report application.
 */
@SpringBootTest(classes = DocumentServerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ExcelToolsJobsTest {

    /**
     * A single sheet s1 with a text cell at row 0, column 0 and the number 12.5 at column 1; the
     * download test reads both back, along with the sheet name.
     */
    private static final String WORKBOOK = "{\"sheetOrder\":[\"s1\"],\"sheets\":{\"s1\":{\"id\":\"s1\",\"name\":\"汇总\","
            + "\"cellData\":{\"0\":{\"0\":{\"v\":\"名称\"},\"1\":{\"v\":12.5}}}}}}";

    @Autowired
    private TestRestTemplate restTemplate;

    @Autowired
    private ISysReportSnapShotService sysReportSnapShotService;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private MongoTemplate mongoTemplate;

    /**
     * Serialises the body to a JSON string itself, sends it with a JSON content type, and parses
     * the answer into a JSONObject.
     */
    private JSONObject post(String path, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return JSON.parseObject(restTemplate.postForObject(path, new HttpEntity<>(JSON.toJSONString(body), headers), String.class));
    }

    private JSONObject get(String path) {
        return JSON.parseObject(restTemplate.getForObject(path, String.class));
    }

    /**
     * Returns the new template's id, read from "data"; dataset may be null.
     */
    private long addTemplate(String name, String dataset) {
        JSONObject template = new JSONObject();
        template.put("reportName", name);
        template.put("designInformation", WORKBOOK);
        template.put("dataset", dataset);
        return post("/document/excel/base/template/add", template).getLongValue("data");
    }

    /**
     * Goes through the service rather than HTTP and returns the id the service assigns.
     */
    private long addSnapshot(String design) {
        SnapShotVo snapshot = new SnapShotVo();
        snapshot.setSnapshotName("报告");
        snapshot.setDesignInformation(design);
        return sysReportSnapShotService.addSnapshot(snapshot);
    }

    @Test
    void templatesAreAddedAndEdited() {
        long id = addTemplate("月报模板", null);

        JSONObject edit = new JSONObject();
        edit.put("reportId", id);
        edit.put("reportName", "月报模板（改）");
        // The edit is addressed by reportId, and afterwards the lookup reports the document as a
        // template, with the flag given as the string "true".
        assertTrue(post("/document/excel/base/template/edit", edit).getBooleanValue("data"));
        assertEquals("true", get("/document/excel/common/templateOrInstanceByDocId?docId=" + id).getJSONObject("data").getString("template"));
        // Without a report id nothing is edited.
        assertFalse(post("/document/excel/base/template/edit", Collections.singletonMap("reportName", "x")).getBooleanValue("data"));
    }

    @Test
    void theDataSetIdsOfATemplate() {
        // The dataset ids are strings in the JSON but come back as the integers 101 and 102 in
        // order, and an entry without a name still counts.
        long id = addTemplate("数据集模板", "[{\"id\":\"101\",\"name\":\"销量\"},{\"id\":\"102\"}]");
        assertEquals(Arrays.asList(101, 102), get("/document/excel/dataset/getDataSetIdsByDocId?docId=" + id).getJSONArray("data"));
        // An empty dataset array gives an empty list.
        assertEquals(0, get("/document/excel/dataset/getDataSetIdsByDocId?docId=" + addTemplate("无数据集", "[]")).getJSONArray("data").size());
    }

    @Test
    void aTemplateIsDownloadedAndASnapshotsSignaturesAreSet() throws IOException {
        long templateId = addTemplate("导出模板", null);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // downDocument takes the docId as a string inside a JSON body and answers with the bytes
        // of an .xlsx file.
        byte[] xlsx = restTemplate.postForObject("/document/excel/common/downDocument",
                new HttpEntity<>("{\"docId\":\"" + templateId + "\"}", headers), byte[].class);
        // POI opens the download to check that the sheet name and both cells survived.
        try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(xlsx))) {
            assertEquals("汇总", workbook.getSheetAt(0).getSheetName());
            assertEquals("名称", workbook.getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
            assertEquals(12.5, workbook.getSheetAt(0).getRow(0).getCell(1).getNumericCellValue());
        }

        // d1 is marked as a signature with id seal-1, and d2 has no signature fields, so only d1
        // is expected in the list.
        JSONObject drawings = JSON.parseObject("{\"s1\":{\"data\":{\"d1\":{\"drawingId\":\"d1\",\"signatureId\":\"seal-1\","
                + "\"signatureName\":\"公章\",\"isSignature\":true},\"d2\":{\"drawingId\":\"d2\"}}}}");
        JSONObject design = JSON.parseObject(WORKBOOK);
        // The drawings go into the design as a JSON string inside a resource named
        // SHEET_DRAWING_PLUGIN.
        design.put("resources", Collections.singletonList(new JSONObject()
                .fluentPut("name", "SHEET_DRAWING_PLUGIN").fluentPut("data", drawings.toJSONString())));
        long snapshotId = addSnapshot(design.toJSONString());
        JSONArray signatures = get("/document/excel/common/getSignaturesByDocId?docId=" + snapshotId).getJSONArray("data");
        assertEquals(1, signatures.size());
        assertEquals("seal-1", signatures.getJSONObject(0).getString("signatureId"));

        // signatureMap maps a signature id to its visibility; setting seal-1 to false makes its
        // isSignature false on the next read.
        JSONObject visibility = new JSONObject().fluentPut("docId", snapshotId)
                .fluentPut("signatureMap", Collections.singletonMap("seal-1", false));
        assertTrue(post("/document/excel/common/setSignaturesVisible", visibility).getBooleanValue("data"));
        assertFalse(get("/document/excel/common/getSignaturesByDocId?docId=" + snapshotId).getJSONArray("data")
                .getJSONObject(0).getBooleanValue("isSignature"));
    }

    @Test
    void historyInstancesMigrateToSnapshotsThatCanBeEdited() {
        // A fixed id shared by the EXCEL_REPORT row, the Mongo gridKey and the migrated snapshot;
        // TEMPLATE_ID is null.
        long id = 7_300_000_001L;
        jdbcTemplate.update("INSERT INTO EXCEL_REPORT (ID, TEMPLATE_ID, CREATE_TIME) VALUES (?, NULL, CURRENT_TIMESTAMP)", id);
        String gridKey = String.valueOf(id);
        // The sheet's name, index, status and order are stored in LsOtherData under the same
        // gridKey and sheet index.
        mongoTemplate.insert(new Document("gridKey", gridKey).append("sheetIndex", "0").append("order", 0)
                .append("otherData", new Document("name", "记录").append("index", "0").append("status", 1).append("order", 0)), "LsOtherData");
        // The sheet's cells come in two chunks, stored out of order.
        mongoTemplate.insert(new Document("gridKey", gridKey).append("sheetIndex", "0").append("order", 1)
                .append("celldata", Collections.singletonList(new Document("r", 1).append("c", 0).append("v", new Document("v", "second").append("m", "second")))), "LsCellData");
        // This chunk has order 0 and holds row 0, while the one inserted before it has order 1 and
        // holds row 1.
        mongoTemplate.insert(new Document("gridKey", gridKey).append("sheetIndex", "0").append("order", 0)
                .append("celldata", Collections.singletonList(new Document("r", 0).append("c", 0).append("v", new Document("v", "first").append("m", "first")))), "LsCellData");

        // an end date takes in the rows created on that day
        restTemplate.getForObject("/document/excel/update/migration/excelHistoryDataMigration?docIds=" + id + "&createTimeEnd=" + LocalDate.now(), String.class);

        // After migration the snapshot under the same id holds a design whose first sheet's
        // cellData is keyed by row and then by column.
        String design = sysReportSnapShotService.getSysReportSnapshotById(id).getDesignInformation();
        JSONObject cellData = JSON.parseObject(design).getJSONObject("sheets").values().stream()
                .map(sheet -> ((JSONObject) sheet).getJSONObject("cellData")).findFirst().orElse(null);
        assertNotNull(cellData);
        // Cells from both chunks land at their own r and c positions.
        assertEquals("first", cellData.getJSONObject("0").getJSONObject("0").getString("v"));
        assertEquals("second", cellData.getJSONObject("1").getJSONObject("0").getString("v"));

        JSONObject edit = new JSONObject().fluentPut("snapshotId", id).fluentPut("snapshotName", "迁移后的报告");
        // statement/edit renames the migrated snapshot by snapshotId, and the service shows the
        // new name.
        assertTrue(post("/document/excel/base/statement/edit", edit).getBooleanValue("data"));
        assertEquals("迁移后的报告", sysReportSnapShotService.getSysReportSnapshotById(id).getSnapshotName());
    }

    @Test
    void elnTrialsServeTheirData() {
        // With a null body, the nested path data[0].eln_testData[0].originalRecord[0].type reads
        // "report".
        JSONObject sheets = post("/document/excel/test/testElnSheetList", null);
        assertEquals("report", sheets.getJSONArray("data").getJSONObject(0).getJSONArray("eln_testData").getJSONObject(0)
                .getJSONArray("originalRecord").getJSONObject(0).getString("type"));
        // Without a request body every pass adds a second row.
        assertEquals(40, post("/document/excel/test/testRestList", null).getJSONArray("data").size());
        // An empty JSON object as the body gives 20 rows, against 40 with no body.
        assertEquals(20, post("/document/excel/test/testRestList", new JSONObject()).getJSONArray("data").size());
    }

    @Test
    void anInstanceAnswersWithItsTemplate() {
        long templateId = addTemplate("实例的模板", null);
        SnapShotVo snapshot = new SnapShotVo();
        // reportId links the snapshot to the template created above.
        snapshot.setReportId(templateId);
        snapshot.setSnapshotName("实例");
        long snapshotId = sysReportSnapShotService.addSnapshot(snapshot);
        // Editing the snapshot records it as an instance document.
        post("/document/excel/base/statement/edit", new JSONObject().fluentPut("snapshotId", snapshotId).fluentPut("snapshotName", "实例一"));

        // The lookup reports the snapshot as no template and answers with its template's id, as a
        // string.
        JSONObject result = get("/document/excel/common/templateOrInstanceByDocId?docId=" + snapshotId).getJSONObject("data");
        assertFalse(result.getBooleanValue("template"));
        assertEquals(String.valueOf(templateId), result.getString("docId"));
    }

    @Test
    void anInstancesOwnReportDataComesBeforeItsMongoData() {
        // A second fixed id, distinct from the first migration test's, whose row holds one sheet
        // inline in REPORT_DATA with the cell value "inline".
        long id = 7_300_000_002L;
        jdbcTemplate.update("INSERT INTO EXCEL_REPORT (ID, REPORT_DATA, CREATE_TIME) VALUES (?, ?, CURRENT_TIMESTAMP)", id,
                "[{\"name\":\"内联\",\"index\":\"0\",\"status\":1,\"celldata\":[{\"r\":0,\"c\":0,\"v\":{\"v\":\"inline\",\"m\":\"inline\"}}]}]");
        String gridKey = String.valueOf(id);
        mongoTemplate.insert(new Document("gridKey", gridKey).append("sheetIndex", "0").append("order", 0)
                .append("otherData", new Document("name", "库").append("index", "0").append("status", 1)), "LsOtherData");
        mongoTemplate.insert(new Document("gridKey", gridKey).append("sheetIndex", "0").append("order", 0)
                .append("celldata", Collections.singletonList(new Document("r", 0).append("c", 0).append("v", new Document("v", "mongo")))), "LsCellData");

        // This migration call gives no createTimeEnd.
        restTemplate.getForObject("/document/excel/update/migration/excelHistoryDataMigration?docIds=" + id, String.class);

        String design = sysReportSnapShotService.getSysReportSnapshotById(id).getDesignInformation();
        // The design holds the inline cell and none of the Mongo cell data stored for the same id.
        assertTrue(design.contains("inline"));
        assertFalse(design.contains("mongo"));
    }
}
