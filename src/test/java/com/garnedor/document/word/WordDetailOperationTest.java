/*
 * Tests the detail-operation endpoints on a running server. In this environment the multipart
 * content save always stops at the licence check, so the endpoint is checked for its refusals
 * only. Its success path is replayed by calling the services directly: the details are inserted
 * first, then customSaveProcessing creates the document that points at them, and the read endpoint
 * must return the content whole. Split documents are added under one parent id, listed in sort
 * order, read one at a time, refused on a mismatched zip upload and finally deleted.
 */
package com.garnedor.document.word;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.server.DocumentServerApplication;
import com.garnedor.document.word.dao.WordEditorDetailsMapper;
import com.garnedor.document.word.dto.WordEditorDetailsDto;
import com.garnedor.document.word.model.WordEditorDetails;
import com.garnedor.document.word.model.WordModelInfo;
import com.garnedor.document.word.service.WordContentFileInfoService;
import com.garnedor.document.word.service.impl.WordDetailOperationServiceImpl;
import com.garnedor.document.word.service.impl.WordEditorDetailsServiceImpl;
import com.garnedor.document.word.service.impl.WordModelInfoServiceImpl;
import com.garnedor.document.word.vo.WordEditorDetailsVo;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The editor's content saves answer the licence refusal; from just behind the check a document
 * is created with its content, which is read back whole from the details table. Split documents are kept
 * in their order.
 */
@SpringBootTest(classes = DocumentServerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class WordDetailOperationTest {

    /**
     * Common prefix that the helpers prepend to each endpoint name.
     */
    private static final String BASE = "/hussarDocument/word/detailOperation/";
    /**
     * Two paragraphs, so a read that returned only part of the content would fail the whole-string
     * comparison.
     */
    private static final String CONTENT = "{\"type\":\"doc\",\"attrs\":{},\"content\":[{\"type\":\"paragraph\","
            + "\"content\":[{\"type\":\"text\",\"text\":\"第一段\"}]},{\"type\":\"paragraph\",\"content\":[{\"type\":\"text\",\"text\":\"第二段\"}]}]}";

    @Autowired
    private TestRestTemplate restTemplate;
    @Autowired
    private WordEditorDetailsServiceImpl wordEditorDetailsService;
    @Autowired
    private WordDetailOperationServiceImpl wordDetailOperationService;
    @Autowired
    private WordModelInfoServiceImpl wordModelInfoService;
    @Autowired
    private WordEditorDetailsMapper wordEditorDetailsMapper;
    @Autowired
    private WordContentFileInfoService wordContentFileInfoService;

    /**
     * Serialises any body with fastjson, so maps and JSONObjects are sent the same way, as a JSON
     * string.
     */
    private JSONObject post(String path, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return JSON.parseObject(restTemplate.postForObject(BASE + path, new HttpEntity<>(JSON.toJSONString(body), headers), String.class));
    }

    /**
     * Builds the multipart save request. "docData" is a JSON part with the model name and options,
     * and "file" carries the content as UTF-8 bytes.
     */
    private JSONObject savePart(String content) {
        HttpHeaders jsonPart = new HttpHeaders();
        jsonPart.setContentType(MediaType.APPLICATION_JSON);
        MultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();
        parts.add("docData", new HttpEntity<>("{\"params\":{\"modelName\":\"文档\"},\"detailOptions\":\"{}\"}", jsonPart));
        // A plain ByteArrayResource has no filename. Overriding getFilename gives the part one,
        // which the multipart writer needs in order to send it as a file.
        parts.add("file", new ByteArrayResource(content.getBytes(StandardCharsets.UTF_8)) {
            @Override
            public String getFilename() {
                return "content.b";
            }
        });
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        return JSON.parseObject(restTemplate.postForObject(BASE + "saveWordEditorDetailsPart", new HttpEntity<>(parts, headers), String.class));
    }

    @Test
    void contentIsSavedBehindTheLicenceAndReadBackWhole() {
        // The content is valid, so the only reason for the answer is the licence check, which
        // returns its refusal message.
        JSONObject refused = savePart(CONTENT);
        assertEquals("授权验证失败，请申请智能报告模块授权！", refused.getString("msg"));

        // as saveWordEditorDetail stores it once the check passes
        WordEditorDetails details = new WordEditorDetails();
        details.setDetailContent(CONTENT);
        details.setDetailOptions("{\"firstOpenAfterImport\":false}");
        // insertOrUpdate returns a result wrapper whose data is the id of the new details row.
        Long detailsId = wordEditorDetailsService.insertOrUpdate(details).getData();
        WordEditorDetailsDto dto = new WordEditorDetailsDto();
        Map<String, Object> params = new HashMap<>();
        params.put("modelName", "文档");
        dto.setParams(params);
        dto.setWordEditorDetails(details);
        WordEditorDetailsVo vo = new WordEditorDetailsVo();
        vo.setDetailsId(detailsId);
        // customSaveProcessing creates the document record for those details, taking its name from
        // params. It reports the new id in extendResult under "docId".
        Long docId = (Long) wordDetailOperationService.customSaveProcessing(dto, vo).getExtendResult().get("docId");

        // The document refers to its details by the id written as a string.
        WordModelInfo document = wordModelInfoService.getById(docId);
        assertEquals("文档", document.getModelName());
        assertEquals(String.valueOf(detailsId), document.getDetailsId());

        Map<String, Object> query = new HashMap<>();
        query.put("detailsId", detailsId);
        // Passing docId in params makes the read echo it back in extendResult, which is checked
        // below.
        query.put("params", Map.of("docId", docId));
        JSONObject read = post("getWordEditorDetails", query).getJSONObject("data");
        assertEquals(CONTENT, read.getJSONObject("wordEditorDetail").getString("detailContent"));
        assertEquals(docId, read.getJSONObject("extendResult").getLong("docId"));

        // the settings keep content in the database: the column holds it, no content file is made
        assertEquals(CONTENT, wordEditorDetailsMapper.selectById(detailsId).getDetailContent());
        // No content file record exists under the details id.
        assertNull(wordContentFileInfoService.getById(detailsId));
    }

    @Test
    void aMissingOrBlankContentFileIsRefusedBeforeTheLicence() {
        // Both answers differ from the licence refusal, which shows that empty and whitespace-only
        // files are refused before the licence is checked.
        assertEquals("未上传文件", savePart("").getString("msg"));
        assertEquals("上传的文件内容为空", savePart("   ").getString("msg"));
    }

    @Test
    void splitDocumentsAreKeptInTheirOrderReadOneByOneAndDeleted() throws IOException {
        // The parts are sent in reverse, with sortOrder 2 before 1. The listing below must return
        // them ordered by sortOrder, not by arrival.
        post("addSplitDocuments", JSON.parseObject("{\"docId\":\"1001\",\"childItem\":["
                + "{\"content\":\"第二部分\",\"options\":\"{}\",\"sortOrder\":\"2\"},"
                + "{\"content\":\"第一部分\",\"options\":\"{}\",\"sortOrder\":\"1\"}]}"));
        JSONArray parts = JSON.parseObject(restTemplate.getForObject(BASE + "querySplitDocuments?docId=1001", String.class)).getJSONArray("data");
        assertEquals(List.of("第一部分", "第二部分"),
                parts.stream().map(p -> ((JSONObject) p).getString("detailContent")).collect(Collectors.toList()));

        // Index 1 of the sorted list is the part with sortOrder 2. It is read by its own id,
        // passed in the docId parameter, and the reply names the parent 1001 as its docId.
        JSONObject part = JSON.parseObject(restTemplate.getForObject(BASE + "getWordSplitDetail?docId=" + parts.getJSONObject(1).getString("id"), String.class))
                .getJSONObject("data");
        assertEquals("第二部分", part.getJSONObject("wordEditorDetail").getString("detailContent"));
        assertEquals(1001L, part.getJSONObject("wordEditorDetail").getLongValue("docId"));

        // An upload refused because its items and files differ in number leaves the parts already saved.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The zip holds two entries while itemList below holds one item, so the counts differ.
        try (ZipOutputStream zos = new ZipOutputStream(zip)) {
            for (String name : List.of("a.json", "b.json")) {
                zos.putNextEntry(new ZipEntry(name));
                zos.write("第三部分".getBytes(StandardCharsets.UTF_8));
            }
        }
        HttpHeaders jsonPart = new HttpHeaders();
        jsonPart.setContentType(MediaType.APPLICATION_JSON);
        MultiValueMap<String, Object> upload = new LinkedMultiValueMap<>();
        upload.add("docId", "1001");
        // itemList is sent as a JSON part so the server can bind it as a list of items.
        upload.add("itemList", new HttpEntity<>("[{\"options\":\"{}\",\"sortOrder\":\"3\"}]", jsonPart));
        upload.add("zipFile", new ByteArrayResource(zip.toByteArray()) {
            @Override
            public String getFilename() {
                return "parts.zip";
            }
        });
        // Posting a MultiValueMap makes TestRestTemplate send multipart form data. The reply's
        // success flag must be false.
        assertFalse(JSON.parseObject(restTemplate.postForObject(BASE + "addSplitDocumentsByFile", upload, String.class)).getBooleanValue("success"));
        assertEquals(2, JSON.parseObject(restTemplate.getForObject(BASE + "querySplitDocuments?docId=1001", String.class)).getJSONArray("data").size());

        // Deleting by the parent id returns true in data, and the listing afterwards is an empty
        // array.
        assertTrue(JSON.parseObject(restTemplate.getForObject(BASE + "deleteSplitDocuments?docId=1001", String.class)).getBooleanValue("data"));
        assertTrue(JSON.parseObject(restTemplate.getForObject(BASE + "querySplitDocuments?docId=1001", String.class)).getJSONArray("data").isEmpty());
    }
}
