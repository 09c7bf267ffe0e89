/*
 * Integration tests that boot the whole server on a random port and drive it through real mappers,
 * services and HTTP. The migration test writes a document's content into the details table,
 * switches the shared storage settings to "file", and starts a migration over HTTP. It then polls
 * the progress by the returned cache key until the finish flag is set, and reads the content back
 * both from the file storage strategy and from the details endpoint. The rollback test polls the
 * same way. The Mongo test calls the "mongo" strategy and the GridFS service directly.
 */
package com.garnedor.document.word;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.common.factory.DocumentStorageFactory;
import com.garnedor.document.common.properties.DocumentProperties;
import com.garnedor.document.common.storage.DocumentStorageStrategy;
import com.garnedor.document.common.util.DocumentStorageConfigUtil;
import com.garnedor.document.common.vo.WordDocumentVo;
import com.garnedor.document.server.DocumentServerApplication;
import com.garnedor.document.word.dao.WordEditorDetailsMapper;
import com.garnedor.document.word.dao.WordModelInfoMapper;
import com.garnedor.document.word.model.WordEditorDetails;
import com.garnedor.document.word.model.WordModelInfo;
import com.garnedor.document.word.service.impl.WordCommonDocumentImpl;
import com.garnedor.document.word.storage.mongo.service.GridFsService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.test.util.ReflectionTestUtils;

import java.time.LocalDate;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Content kept in the database column is moved to the file storage that the settings choose
 * (as after a restart with document.storage-type: file), with its progress; the structure rollback
 * reports each document. The Mongo storage keeps details and saved versions too.
 */
@SpringBootTest(classes = DocumentServerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class WordContentStorageTest {

    /**
     * Each read-back check compares against this exact string, so every storage must return the
     * content unchanged, character for character.
     */
    private static final String CONTENT = "{\"type\":\"doc\",\"content\":[{\"type\":\"paragraph\",\"content\":[{\"type\":\"text\",\"text\":\"正文\"}]}]}";

    @Autowired
    private TestRestTemplate restTemplate;
    @Autowired
    private WordEditorDetailsMapper wordEditorDetailsMapper;
    @Autowired
    private WordModelInfoMapper wordModelInfoMapper;
    @Autowired
    private WordCommonDocumentImpl wordCommonDocument;
    @Autowired
    private GridFsService gridFsService;

    /**
     * Returns the whole response envelope, so callers can read either "data" or "msg".
     */
    private JSONObject post(String path, String body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return JSON.parseObject(restTemplate.postForObject(path, new HttpEntity<>(body, headers), String.class));
    }

    @Test
    void contentInTheDatabaseIsMigratedToFileStorageWithItsProgress() throws InterruptedException {
        // Reads the private static field by reflection. This is the settings object the running
        // application reads, so a change here switches its storage choice without a restart.
        DocumentProperties settings = (DocumentProperties) ReflectionTestUtils.getField(DocumentStorageConfigUtil.class, "documentProperties");
        String configured = settings.getStorageType();
        settings.setStorageType("file");
        try {
            migrateToFileStorage();
        } finally {
            // The Spring test context and this settings object outlive the test, so the configured
            // type is put back even when an assertion fails.
            settings.setStorageType(configured);
        }
    }

    private void migrateToFileStorage() throws InterruptedException {
        // a document saved while the content was still kept in the database column
        WordEditorDetails details = new WordEditorDetails();
        details.setDetailContent(CONTENT);
        details.setDetailOptions("{}");
        // The next lines read details.getId(), so the insert has to fill in the generated id.
        wordEditorDetailsMapper.insert(details);
        WordModelInfo model = new WordModelInfo();
        model.setModelName("文档");
        // The model points at its details by the details id, written as a string.
        model.setDetailsId(String.valueOf(details.getId()));
        wordModelInfoMapper.insert(model);

        String base = "/document/word/update/content/migration/";
        // The request names only this model's id and caps the creation time at today. The answer
        // carries the cache key that the progress endpoint expects.
        String cacheKey = post(base + "wordContentDataMigration", "{\"docIds\":[\"" + model.getId() + "\"],\"tableType\":\"1\",\"createTimeEnd\":\"" + LocalDate.now() + "\"}")
                .getJSONObject("data").getString("contentDataMigrationCacheKey");
        JSONObject progress;
        // Polls every 100 ms until finishFlag turns true. Only the last progress object is
        // checked.
        do {
            Thread.sleep(100);
            progress = JSON.parseObject(restTemplate.getForObject(base + "data_progress?migrateCacheKey=" + cacheKey, String.class)).getJSONObject("data");
        } while (!progress.getBooleanValue("finishFlag"));
        // One document was sent, so a finished run shows one success and status 100.
        assertEquals(1, progress.getIntValue("totalSuccess"));
        assertEquals(100, progress.getIntValue("status"));

        // Reading the file strategy directly shows the content now lives in file storage.
        assertEquals(CONTENT, DocumentStorageFactory.get("file").getWordEditorDetailById(String.valueOf(details.getId())));
        // The details endpoint is read while the settings still say "file", so this checks that
        // the served content comes from the new storage.
        JSONObject read = post("/hussarDocument/word/detailOperation/getWordEditorDetails", "{\"detailsId\":" + details.getId() + "}");
        assertEquals(CONTENT, read.getJSONObject("data").getJSONObject("wordEditorDetail").getString("detailContent"));
    }

    @Test
    void theRollbackReportsEachDocumentAndRefusesAnEmptyList() throws InterruptedException {
        // Creates a stored blank document and returns its id, giving the rollback one id that
        // exists.
        Long docId = wordCommonDocument.addBlankDocument("文档", "wordModel");
        String base = "/document/word/content/rollback/";
        // A list whose only id is blank counts as empty and is refused with a message, without any
        // task being started.
        assertEquals("docIds不能为空", post(base + "batch", "{\"docIds\":[\" \"]}").getString("msg"));

        // One real id and 9404, an id with no document, so the report must hold one failure.
        String cacheKey = post(base + "batch", "{\"docIds\":[\"" + docId + "\",\"9404\"]}").getJSONObject("data").getString("rollbackCacheKey");
        JSONObject progress;
        do {
            Thread.sleep(100);
            progress = JSON.parseObject(restTemplate.getForObject(base + "progress?rollbackCacheKey=" + cacheKey, String.class)).getJSONObject("data");
        } while (!progress.getBooleanValue("finish"));
        // Both ids count as processed. The missing one is listed under failedDocuments, keyed by
        // its id.
        assertEquals(2, progress.getIntValue("processed"));
        assertEquals("未找到文档信息", progress.getJSONObject("failedDocuments").getString("9404"));
        // The blank document may either be skipped or be rolled back, so only the sum of the two
        // counts is fixed at 1.
        assertEquals(1, progress.getIntValue("skipped") + progress.getIntValue("success"));
        // An unknown cache key gives a message in the envelope instead of progress data.
        assertEquals("未找到回退任务", JSON.parseObject(restTemplate.getForObject(base + "progress?rollbackCacheKey=x", String.class)).getString("msg"));
    }

    @Test
    void theMongoStorageKeepsDetailsAndVersions() {
        DocumentStorageStrategy mongo = DocumentStorageFactory.get("mongo");
        WordDocumentVo details = new WordDocumentVo();
        details.setExtendId("9101");
        details.setContent(CONTENT);
        // saveOrUpdateDetails returns the extendId it was given, which then serves as the key for
        // reading.
        assertEquals("9101", mongo.saveOrUpdateDetails(details));
        assertEquals(CONTENT, mongo.getWordEditorDetailById("9101"));

        WordDocumentVo version = new WordDocumentVo();
        version.setDocId("9100");
        version.setExtendId("9102");
        version.setContent(CONTENT);
        // The version is filed under doc id 9100, and 9102 is its own id, which the delete below
        // uses.
        mongo.insertOrUpdateSavedVersion(version);
        List<WordDocumentVo> versions = mongo.getSavedVersionByDocId("9100");
        assertEquals(1, versions.size());
        assertEquals(CONTENT, versions.get(0).getContent());
        assertTrue(mongo.deleteSavedVersionById("9102"));
        // After the delete by version id, listing the document's versions gives an empty list
        // rather than null.
        assertTrue(mongo.getSavedVersionByDocId("9100").isEmpty());

        // content past the inline limit goes to GridFS
        String fileId = gridFsService.storeToGridFS(CONTENT, "detail_9103");
        // storeToGridFS returns a file id, and reading by that id gives the same string back.
        assertEquals(CONTENT, gridFsService.readFromGridFS(fileId));
    }
}
