/*
 * Tests saved versions and edit history through the edit-history endpoints, which all take query
 * parameters. A version is saved for document 6001, then listed, read, renamed, read again to
 * confirm its content survived the rename, and deleted. A history entry is inserted through the
 * mapper for a fresh blank document and rolled back. The document's details, read through the
 * detail-operation endpoint, must then hold the entry's content and options. Empty input and an
 * unknown document get their own messages.
 */
package com.garnedor.document.word;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.server.DocumentServerApplication;
import com.garnedor.document.word.dao.WordEditHistoryMapper;
import com.garnedor.document.word.model.WordEditHistory;
import com.garnedor.document.word.service.impl.WordCommonDocumentImpl;
import com.garnedor.document.word.service.impl.WordModelInfoServiceImpl;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A saved version is kept, listed, renamed and deleted; an edit history entry
 * is rolled back into its document.
 */
@SpringBootTest(classes = DocumentServerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class WordEditHistoryTest {

    private static final String BASE = "/hussarDocument/word/editHistory/";
    /**
     * Content of the saved version. It is compared as an exact string after saving, after renaming
     * and after rolling back.
     */
    private static final String VERSION = "{\"type\":\"doc\",\"content\":[{\"type\":\"paragraph\",\"content\":[{\"type\":\"text\",\"text\":\"版本\"}]}]}";

    @Autowired
    private TestRestTemplate restTemplate;
    @Autowired
    private WordCommonDocumentImpl wordCommonDocument;
    @Autowired
    private WordModelInfoServiceImpl wordModelInfoService;
    @Autowired
    private WordEditHistoryMapper wordEditHistoryMapper;

    /**
     * GETs the path under BASE and parses the whole envelope, so callers can read "data" or "msg".
     */
    private JSONObject get(String path) {
        return JSON.parseObject(restTemplate.getForObject(BASE + path, String.class));
    }

    @Test
    void aSavedVersionIsKeptListedRenamedAndDeleted() {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The version content is embedded with toJSONString, so its quotes are escaped inside the
        // body.
        String saved = restTemplate.postForObject(BASE + "saveEditSavedVersion", new HttpEntity<>(
                "{\"docId\":6001,\"versionName\":\"初稿\",\"versionContent\":" + JSON.toJSONString(VERSION) + ",\"versionOptions\":\"{}\"}", headers), String.class);
        assertEquals("保存成功", JSON.parseObject(saved).getString("msg"));

        JSONArray versions = get("queryEditSavedVersionList?docId=6001").getJSONArray("data");
        assertEquals(1, versions.size());
        // The listing records who created the version; in this environment that is "admin".
        assertEquals("admin", versions.getJSONObject(0).getString("creator"));
        // The versionId is taken from the listing, because the save reply carries only a message.
        String versionId = versions.getJSONObject(0).getString("versionId");

        JSONObject detail = get("getWordEditSavedVersionDetail?versionId=" + versionId).getJSONObject("data");
        assertEquals(VERSION, detail.getString("versionContent"));
        // docId comes back as a string even though it was sent as a number.
        assertEquals("6001", detail.getString("docId"));

        // The rename is a GET with the id and the new name in the query. The next two lines check
        // the new name and that the content is unchanged.
        assertEquals("修改成功", get("changeHistoryName?versionId=" + versionId + "&versionName=定稿").getString("msg"));
        assertEquals("定稿", get("queryEditSavedVersionList?docId=6001").getJSONArray("data").getJSONObject(0).getString("versionName"));
        assertEquals(VERSION, get("getWordEditSavedVersionDetail?versionId=" + versionId).getJSONObject("data").getString("versionContent"));

        assertEquals("删除成功", get("deleteSavedVersionById?versionId=" + versionId).getString("msg"));
        JSONObject none = get("queryEditSavedVersionList?docId=6001");
        assertTrue(none.getJSONArray("data").isEmpty());
        // An empty list comes with a "no data" message rather than a success message.
        assertEquals("暂无数据", none.getString("msg"));
    }

    @Test
    void anEditHistoryEntryIsRolledBackIntoItsDocument() {
        Long docId = wordCommonDocument.addBlankDocument("文档", "wordModel");
        WordEditHistory history = new WordEditHistory();
        history.setDocId(docId);
        history.setDetailContent(VERSION);
        history.setDetailOptions("{\"firstOpenAfterImport\":true}");
        // The insert fills in the history id, which the listing and the rollback below refer to.
        wordEditHistoryMapper.insert(history);

        // The fresh document has only this entry, so it is first in the list.
        assertEquals(history.getId(), get("getHistoryList?docId=" + docId).getJSONArray("data").getJSONObject(0).getLong("id"));
        assertEquals("还原成功", get("rollbackHistoryLastVersion?historyId=" + history.getId()).getString("msg"));

        // The rollback writes into the details the document points at, so the read goes through
        // the document's detailsId.
        String detailsId = wordModelInfoService.getById(docId).getDetailsId();
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        JSONObject read = JSON.parseObject(restTemplate.postForObject("/hussarDocument/word/detailOperation/getWordEditorDetails",
                new HttpEntity<>("{\"detailsId\":" + detailsId + "}", headers), String.class)).getJSONObject("data").getJSONObject("wordEditorDetail");
        assertEquals(VERSION, read.getString("detailContent"));
        // The options are replaced along with the content: a blank document starts with the flag
        // false, and here it is true.
        assertEquals("{\"firstOpenAfterImport\":true}", read.getString("detailOptions"));
    }

    @Test
    void anEmptyVersionIdAndADocumentWithoutHistoryAreAnswered() {
        // An empty versionId and a document with no history are each answered with a message, not
        // with an error status.
        assertEquals("versionId参数不能为空", get("getWordEditSavedVersionDetail?versionId=").getString("msg"));
        assertEquals("暂无数据", get("getHistoryList?docId=6999").getString("msg"));
    }
}
