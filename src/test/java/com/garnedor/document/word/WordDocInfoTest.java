/*
 * Tests the document-information endpoints on a running server, using group 5001 so that paging
 * counts only the document added here. A document is added with inline content, read by id, found
 * in the group's first page, renamed, and deleted, after which the page total drops to zero.
 * Copying goes through the copy endpoint and is checked through the services: the copy gets a new
 * id, the same name and its own details row with equal content. A page number of zero is expected
 * to fail with a server error.
 */
package com.garnedor.document.word;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.server.DocumentServerApplication;
import com.garnedor.document.word.model.WordEditorDetails;
import com.garnedor.document.word.service.impl.WordCommonDocumentImpl;
import com.garnedor.document.word.service.impl.WordEditorDetailsServiceImpl;
import com.garnedor.document.word.service.impl.WordModelInfoServiceImpl;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

/**
 * Document information is added with its content, found by id and by page, renamed and deleted
 * by its flag; a document is copied with its content.
 */
@SpringBootTest(classes = DocumentServerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class WordDocInfoTest {

    private static final String BASE = "/hussarDocument/word/docInfo/";

    @Autowired
    private TestRestTemplate restTemplate;
    @Autowired
    private WordCommonDocumentImpl wordCommonDocument;
    @Autowired
    private WordModelInfoServiceImpl wordModelInfoService;
    @Autowired
    private WordEditorDetailsServiceImpl wordEditorDetailsService;

    /**
     * Returns the whole ResponseEntity rather than a parsed body, so a test can check the HTTP
     * status as well.
     */
    private ResponseEntity<String> post(String path, String body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return restTemplate.postForEntity(BASE + path, new HttpEntity<>(body, headers), String.class);
    }

    /**
     * Requests the first page of ten, filtered by group. Callers read "total" and "records" from
     * it.
     */
    private JSONObject page(long groupId) {
        return JSON.parseObject(post("hussarQueryPage", "{\"pageNum\":1,\"pageSize\":10,\"params\":{\"groupId\":" + groupId + "}}").getBody())
                .getJSONObject("data");
    }

    @Test
    void documentInfoIsAddedFoundPagedRenamedAndDeletedByFlag() {
        // detailContent is a JSON string inside a JSON body, hence the double escaping. The
        // reply's data is the new id.
        long id = JSON.parseObject(post("addInfo", "{\"docName\":\"月报\",\"groupId\":5001,"
                + "\"detailContent\":\"{\\\"type\\\":\\\"doc\\\",\\\"content\\\":[]}\",\"detailOptions\":\"{}\"}").getBody()).getLongValue("data");

        JSONObject found = JSON.parseObject(restTemplate.getForObject(BASE + "getWordDocInfoById?id=" + id, String.class)).getJSONObject("data");
        assertEquals("月报", found.getString("docName"));
        // The content comes back exactly as it was sent.
        assertEquals("{\"type\":\"doc\",\"content\":[]}", found.getString("detailContent"));

        JSONObject page = page(5001);
        assertEquals(1, page.getIntValue("total"));
        assertEquals(id, page.getJSONArray("records").getJSONObject(0).getLongValue("id"));

        // Only the id and the new name are sent. The document still shows up in group 5001
        // afterwards, so its group is kept.
        post("updateInfo", "{\"id\":" + id + ",\"docName\":\"年报\"}");
        assertEquals("年报", page(5001).getJSONArray("records").getJSONObject(0).getString("docName"));

        // The id goes in the query string with no body.
        restTemplate.postForObject(BASE + "deleteInfo?id=" + id, null, String.class);
        assertEquals(0, page(5001).getIntValue("total"));
    }

    @Test
    void aPageOutsideTheRangeIsRefused() {
        // Page number 0 is answered with HTTP 500 rather than with a message in the envelope.
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, post("hussarQueryPage", "{\"pageNum\":0,\"pageSize\":10}").getStatusCode());
    }

    @Test
    void aDocumentIsCopiedWithItsContent() {
        Long original = wordCommonDocument.addBlankDocument("原稿", "wordModel");
        // The copy endpoint takes the source id as a query parameter and returns the new
        // document's id in data.
        long copy = JSON.parseObject(restTemplate.postForObject(BASE + "copyDocument?docId=" + original, null, String.class)).getLongValue("data");

        assertNotEquals(original.longValue(), copy);
        assertEquals("原稿", wordModelInfoService.getById(copy).getModelName());
        WordEditorDetails source = wordEditorDetailsService.getWordEditorDetailByDocId(original);
        WordEditorDetails copied = wordEditorDetailsService.getWordEditorDetailByDocId(copy);
        // The copy points at its own details row rather than sharing the source's row, yet the
        // content is equal.
        assertNotEquals(source.getId(), copied.getId());
        assertEquals(source.getDetailContent(), copied.getDetailContent());
    }
}
