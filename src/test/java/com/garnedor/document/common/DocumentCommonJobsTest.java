/*
 * Drives the common document jobs over HTTP against the full server started on a random port,
 * checking results both in the JSON replies and directly in the database through JdbcTemplate.
 * Small helpers post JSON or multipart forms and wrap byte arrays as named file parts. Each test
 * then walks one feature: documents copied and deleted, migration packages imported and polled to
 * completion, configuration served as JSON, data-set structure refreshed, licensed generation
 * refused, file info and screenshot callbacks, and template groups edited. All tests share one
 * running context and database, so each uses its own ids or names and undoes shared changes where
 * it makes them.
 */
package com.garnedor.document.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.common.properties.HussarDocumentConfigExpend;
import com.garnedor.document.common.util.ByteArrayMultipartFile;
import com.garnedor.document.server.DocumentServerApplication;
import com.garnedor.hussar.support.oss.api.service.OssService;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The 004_common jobs through HTTP, the program started from DocumentServerApplication.
 */
@SpringBootTest(classes = DocumentServerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class DocumentCommonJobsTest {

    /**
     * Every licensed endpoint answers with this message when the licence check refuses; it is
     * compared exactly, so any change in its wording fails many assertions.
     */
    private static final String LICENCE_REFUSAL = "授权验证失败，请申请智能报告模块授权！";

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private HussarDocumentConfigExpend configExpend;

    @Autowired
    private OssService ossService;

    /**
     * Posts the body as JSON text, or an empty entity when body is null, so calls that use only
     * the query string can share this helper; the reply is parsed as a JSON object.
     */
    private JSONObject post(String path, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return JSON.parseObject(rest.postForObject(path, new HttpEntity<>(body == null ? null : JSON.toJSONString(body), headers), String.class));
    }

    /**
     * Posts a multipart form; the form map decides the encoding, so no headers are set here.
     */
    private JSONObject postForm(String path, MultiValueMap<String, Object> form) {
        return JSON.parseObject(rest.postForObject(path, new HttpEntity<>(form), String.class));
    }

    /**
     * Wraps bytes as a file part; a plain ByteArrayResource has no file name and would not be sent
     * as a file, so getFilename is overridden to supply one.
     */
    private static HttpEntity<ByteArrayResource> file(String name, byte[] content) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_OCTET_STREAM);
        return new HttpEntity<>(new ByteArrayResource(content) {
            @Override
            public String getFilename() {
                return name;
            }
        }, headers);
    }

    @Test
    void documentsAreAddedCopiedAndDeleted() {
        String base = "/document/common/base/custom/";
        // Creates a blank wordModel document and takes its new id from data; a null id fails here
        // before the copies run.
        Long docId = post(base + "addBlankDocument?documentName=合同&type=wordModel", null).getLong("data");
        assertNotNull(docId);
        Long copyId = post(base + "copyDocument?docId=" + docId, null).getLong("data");
        // Sends an empty docGroupId, which checks a renaming copy made with no group given.
        Long renamedId = post(base + "copyDocumentChangeName?docId=" + docId + "&docName=合同副本&docGroupId=", null).getLong("data");
        // Both copies must receive fresh positive ids that differ from each other.
        assertTrue(copyId > 0 && renamedId > 0 && !copyId.equals(renamedId));
        // Reads the name straight from the table, filtering on DEL_FLAG '0', to confirm that the
        // renamed copy was stored with the new name.
        assertEquals("合同副本", jdbcTemplate.queryForObject(
                "SELECT REPORT_NAME FROM WORD_DOC_TYPE_INFO WHERE REPORT_ID = ? AND DEL_FLAG = '0'", String.class, renamedId));
        assertTrue(post(base + "batchDeleteDocument?docIds=" + docId + "," + copyId + "," + renamedId, null).getBooleanValue("data"));
        // The count has no DEL_FLAG filter, so batch delete must remove all three rows outright
        // rather than mark them.
        assertEquals(0, jdbcTemplate.queryForObject(
                "SELECT COUNT(*) FROM WORD_DOC_TYPE_INFO WHERE REPORT_ID IN (?, ?, ?)", Integer.class, docId, copyId, renamedId));
        // An unknown type must come back with the creation-failed message instead of a server
        // error.
        assertEquals("新建失败", post(base + "addBlankDocument?documentName=d&type=noSuchType", null).getString("msg"));
        // The table list is behind the licence check, so even a valid paging body gets the
        // refusal.
        assertEquals(LICENCE_REFUSAL, post(base + "queryTableList", JSON.parseObject("{\"current\":1,\"size\":10}")).getString("msg"));
    }

    @Test
    void migrationPackagesAreImportedWithProgress() throws Exception {
        String base = "/document/common/base/custom/";
        // A file without the .document extension is rejected at once, before any import starts, so
        // the reply carries the format message directly.
        MultiValueMap<String, Object> wrongType = new LinkedMultiValueMap<>();
        wrongType.add("files", file("a.txt", new byte[]{1}));
        assertEquals("文件格式不正确，必须为 .document 文件", postForm(base + "batchImportDocument", wrongType).getString("msg"));

        // A .document file that is not a zip still starts an async import, and the error appears
        // only in the finished progress, as documentError 9004.
        MultiValueMap<String, Object> notZip = new LinkedMultiValueMap<>();
        notZip.add("files", file("broken.document", "no zip".getBytes(StandardCharsets.UTF_8)));
        String key = postForm(base + "batchImportDocument", notZip).getJSONObject("data").getString("importCacheKey");
        JSONObject progress = awaitImport(key);
        assertEquals("导入完成", progress.getString("msg"));
        // Searches the serialised data text rather than a fixed path, so the error code may sit at
        // any depth.
        assertTrue(progress.getJSONObject("data").toJSONString().contains("\"documentError\":9004"), progress.toJSONString());

        ByteArrayOutputStream emptyZip = new ByteArrayOutputStream();
        // Closing a fresh ZipOutputStream writes an empty but valid archive, which must import
        // with a total of zero.
        new ZipOutputStream(emptyZip).close();
        MultiValueMap<String, Object> empty = new LinkedMultiValueMap<>();
        empty.add("files", file("empty.document", emptyZip.toByteArray()));
        progress = awaitImport(postForm(base + "batchImportDocument", empty).getJSONObject("data").getString("importCacheKey"));
        assertEquals(0, progress.getIntValue("total"));

        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Closing the stream completes the archive; reading the bytes before the close would give
        // an incomplete zip.
        try (ZipOutputStream zos = new ZipOutputStream(zip)) {
            // One entry under folder 1 holding a one-item wordTypeInfo array counts as one
            // document, and the import must finish without the error flag.
            zos.putNextEntry(new ZipEntry("1/wordTypeInfo.json"));
            zos.write("[{\"reportType\":0}]".getBytes(StandardCharsets.UTF_8));
        }
        MultiValueMap<String, Object> pkg = new LinkedMultiValueMap<>();
        pkg.add("files", file("one.document", zip.toByteArray()));
        progress = awaitImport(postForm(base + "batchImportDocument", pkg).getJSONObject("data").getString("importCacheKey"));
        assertEquals(1, progress.getIntValue("total"));
        assertFalse(progress.getBooleanValue("errorFlag"));

        ResponseEntity<byte[]> export = rest.getForEntity(base + "batchExportDocument?docIds=7,8", byte[].class);
        assertEquals("application/zip", export.getHeaders().getContentType().toString());
        // The export must come back as a zip; the first byte 'P' is the start of the zip
        // signature.
        assertEquals('P', (char) export.getBody()[0]);
    }

    /**
     * Polls the progress endpoint every 100 ms, up to 100 times or about ten seconds, and returns
     * the data object once finishFlag is true; a missing flag reads as false, so polling goes on
     * until the limit throws.
     */
    private JSONObject awaitImport(String key) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            JSONObject progress = JSON.parseObject(rest.getForObject(
                    "/document/common/base/custom/import_progress?importCacheKey=" + key, String.class)).getJSONObject("data");
            if (progress.getBooleanValue("finishFlag")) {
                return progress;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("import did not finish");
    }

    @Test
    void documentConfigExpendIsServedAsJson() {
        // Adds a property to the shared configuration bean and removes it in finally, so the
        // change does not reach other tests running in the same context.
        configExpend.getProperties().put("watermark", "draft");
        try {
            JSONObject response = JSON.parseObject(rest.getForObject("/document/common/base/getDocumentConfigExpend", String.class));
            // The data field is itself a JSON string, so it is parsed a second time to read the
            // property.
            assertEquals("draft", JSON.parseObject(response.getString("data")).getString("watermark"));
        } finally {
            configExpend.getProperties().remove("watermark");
        }
    }

    @Test
    void dataSetStructureIsRefreshedAndGenerationIsLicensed() {
        // Seeds a data set whose stored structure says objectType old with no properties, which
        // gives the refresh something to overwrite.
        jdbcTemplate.update("INSERT INTO HUSSAR_DATA_SET (ID, DATA_SET_NAME, DATA_SET_SQL, DATA) VALUES (4004, 'm4', "
                + "'SELECT 1 AS AMOUNT', '{\"operations\":[{\"returnValue\":{\"objectType\":\"old\",\"properties\":[]}}]}')");
        // The refresh returns the id of the data set it updated.
        assertEquals(4004L, post("/document/common/core/dynamicUpdateDataset", 4004L).getLongValue("data"));
        // Reads the stored structure back: the one-column query SELECT 1 AS AMOUNT must turn into
        // an array type with a single property named amount in lower case.
        JSONObject returnValue = JSON.parseObject(jdbcTemplate.queryForObject("SELECT DATA FROM HUSSAR_DATA_SET WHERE ID = 4004", String.class))
                .getJSONArray("operations").getJSONObject(0).getJSONObject("returnValue");
        assertEquals("array", returnValue.getString("objectType"));
        assertEquals("amount", returnValue.getJSONArray("properties").getJSONObject(0).getString("name"));
        // An unknown id gets the not-found message instead of an id.
        assertEquals("数据集不存在", post("/document/common/core/dynamicUpdateDataset", 4005L).getString("msg"));
        // Each generation endpoint gets a body with business and target ids and must answer with
        // the refusal; the path serves as the assertion message.
        for (String path : new String[]{"generateReport", "generateReportIncrement", "combineGenerate", "combineGenerateAsync", "combineDocAndGenerateReport"}) {
            assertEquals(LICENCE_REFUSAL, post("/document/common/core/" + path, JSON.parseObject("{\"businessId\":1,\"targetDocId\":1}")).getString("msg"), path);
        }
    }

    @Test
    void generationTrialsAnswerTheLicenceRefusal() {
        // Both one-stop trials are GETs carrying only a template id, and both second-replace
        // trials are POSTs carrying a doc id; all four must be refused.
        assertEquals(LICENCE_REFUSAL, JSON.parseObject(rest.getForObject("/document/common/core/test/oneStopSync?templateId=1", String.class)).getString("msg"));
        assertEquals(LICENCE_REFUSAL, JSON.parseObject(rest.getForObject("/document/common/core/test/oneStopAsync?templateId=1", String.class)).getString("msg"));
        assertEquals(LICENCE_REFUSAL, post("/document/common/core/test/secondReplace/sync", JSON.parseObject("{\"docId\":1}")).getString("msg"));
        assertEquals(LICENCE_REFUSAL, post("/document/common/core/test/secondReplace/async", JSON.parseObject("{\"docId\":1}")).getString("msg"));
    }

    @Test
    void filesAreDescribedAndScreenshotUploadCallsBack() throws Exception {
        // Uploads a three-byte png straight through OssService, then reads its info over HTTP; the
        // name and size must match the upload.
        Long fileId = ossService.backgroundUpload(new ByteArrayMultipartFile("file", "pic.png", "image/png", new byte[]{1, 2, 3})).getData();
        JSONObject info = JSON.parseObject(rest.getForObject("/hussarDocument/document/info/getFileInfo?fileId=" + fileId, String.class)).getJSONObject("data");
        assertEquals("pic.png", info.getString("fileName"));
        assertEquals(3, info.getIntValue("fileSize"));

        // A capacity-one queue receives the callback body from the handler thread, and the poll
        // below waits up to ten seconds for it.
        BlockingQueue<String> callbacks = new ArrayBlockingQueue<>(1);
        // Port 0 lets the system pick a free port, which is read back below to build the callback
        // address.
        HttpServer receiver = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        receiver.createContext("/cb", exchange -> {
            callbacks.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Answers 200 with length -1, which means no response body, then closes the exchange.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        receiver.start();
        try {
            MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
            form.add("file", file("shot.png", new byte[]{1}));
            form.add("screenshotBackApi", "http://localhost:" + receiver.getAddress().getPort() + "/cb");
            form.add("docId", "77");
            form.add("callbackToken", "t-1");
            // The upload is refused by the licence check, yet the callback must still arrive,
            // carrying the doc id and token back with success false and the same refusal message.
            assertEquals(LICENCE_REFUSAL, postForm("/hussarDocument/document/info/uploadScreenshot", form).getString("msg"));
            JSONObject callback = JSON.parseObject(callbacks.poll(10, TimeUnit.SECONDS));
            assertEquals("77", callback.getString("docId"));
            assertEquals("t-1", callback.getString("callbackToken"));
            assertFalse(callback.getBooleanValue("success"));
            assertEquals(LICENCE_REFUSAL, callback.getString("msg"));
        } finally {
            // Stops the receiver with no delay whatever the outcome, so its port is released.
            receiver.stop(0);
        }
    }

    @Test
    void modelGroupsAreAddedMovedAndDeleted() {
        String base = "/document/common/group/custom/";
        // addInfo answers with the count of rows written, 1, not the new id, so the id is looked
        // up afterwards by the group's own name.
        assertEquals(1, post(base + "addInfo", JSON.parseObject("{\"groupName\":\"g-m7\",\"parentId\":1}")).getIntValue("data"));
        Long id = jdbcTemplate.queryForObject("SELECT ID FROM WORD_MODEL_GROUP_INFO WHERE GROUP_NAME = 'g-m7'", Long.class);
        assertEquals(1, post(base + "updateInfo", JSON.parseObject("{\"id\":" + id + ",\"groupName\":\"g-m7b\"}")).getIntValue("data"));
        assertEquals(1, post(base + "moveInfo?id=" + id + "&parentId=2", null).getIntValue("data"));
        // Deleting marks the row instead of removing it, so the row must still exist with name
        // g-m7b, parent 2 and DEL_FLAG 1, all joined by || into one string so a single comparison
        // checks all three.
        assertEquals(1, post(base + "deleteInfo?id=" + id, null).getIntValue("data"));
        assertEquals("g-m7b/2/1", jdbcTemplate.queryForObject(
                "SELECT GROUP_NAME || '/' || PARENT_ID || '/' || DEL_FLAG FROM WORD_MODEL_GROUP_INFO WHERE ID = ?", String.class, id));
        // Reading the group list is behind the licence check even though adding, renaming, moving
        // and deleting are not.
        assertEquals(LICENCE_REFUSAL, JSON.parseObject(rest.getForObject(base + "getList?id=1", String.class)).getString("msg"));
    }
}
