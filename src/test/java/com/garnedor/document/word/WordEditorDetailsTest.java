/*
 * Tests the editor-details endpoints on a running server. Test documents are blank documents whose
 * top-level content gets extra nodes appended, such as combine areas or sub-document areas. The
 * endpoints then fill those areas and save the result, which the tests read back through the
 * details service. Area merges are called as GETs with URI variables, while combine, second
 * replace and the first-open batch are JSON POSTs. The all-documents first-open job is polled by
 * its task key until it reports finish.
 */
package com.garnedor.document.word;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.server.DocumentServerApplication;
import com.garnedor.document.word.model.WordEditorDetails;
import com.garnedor.document.word.service.impl.WordCommonDocumentImpl;
import com.garnedor.document.word.service.impl.WordEditorDetailsServiceImpl;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Child documents are combined into the sub-document area of a target and saved, then replaced
 * a second time with new parameters; an area merge runs the report script in Nashorn and gives its
 * target the custom list marks of its own documents alone; the
 * first-open flag is set for chosen documents and for all; report creation answers the licence
 * refusal.
 */
@SpringBootTest(classes = DocumentServerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class WordEditorDetailsTest {

    /**
     * Common prefix for the editor-details endpoints.
     */
    private static final String BASE = "/hussarDocument/word/editorDetails/";

    @Autowired
    private TestRestTemplate restTemplate;
    @Autowired
    private WordCommonDocumentImpl wordCommonDocument;
    @Autowired
    private WordEditorDetailsServiceImpl wordEditorDetailsService;

    /**
     * JSON POST under BASE that returns the parsed envelope.
     */
    private JSONObject post(String path, String body) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return JSON.parseObject(restTemplate.postForObject(BASE + path, new HttpEntity<>(body, headers), String.class));
    }

    /** A blank document whose body gets the given nodes appended. */
    private Long document(String name, JSONObject... nodes) {
        // Starts from a blank document, parses its stored content and appends the nodes to its
        // top-level "content" array.
        Long docId = wordCommonDocument.addBlankDocument(name, "wordModel");
        WordEditorDetails details = wordEditorDetailsService.getWordEditorDetailByDocId(docId);
        JSONObject content = JSON.parseObject(details.getDetailContent());
        content.getJSONArray("content").addAll(Arrays.asList(nodes));
        // The update carries only the id and the new content. Options set earlier on the row are
        // not passed back.
        WordEditorDetails update = new WordEditorDetails();
        update.setId(details.getId());
        update.setDetailContent(content.toJSONString());
        wordEditorDetailsService.update(update);
        return docId;
    }

    /** The customMarkIds among the document's custom list marks. */
    private List<String> customMarkIds(Long docId) {
        // Expects the options to hold listMarkOption with a customListMark array. Marks without a
        // customMarkId are dropped from the result.
        JSONObject options = JSON.parseObject(wordEditorDetailsService.getWordEditorDetailByDocId(docId).getDetailOptions());
        return options.getJSONObject("listMarkOption").getJSONArray("customListMark").stream()
                .map(mark -> ((JSONObject) mark).getString("customMarkId")).filter(Objects::nonNull).collect(Collectors.toList());
    }

    private JSONObject mergeArea(Long targetDocId, Long mergeId) {
        // The ids are filled in as URI template variables, so they are encoded into the query.
        return JSON.parseObject(restTemplate.getForObject(BASE + "mergeAreaDocument?targetDocId={t}&mergeIds={m}", String.class, targetDocId, mergeId));
    }

    @Test
    void eachAreaMergeGivesItsTargetOnlyTheListMarksOfItsOwnDocuments() {
        // The same area node is appended to both targets. Each target is saved separately, so each
        // gets its own stored copy.
        JSONObject area = JSON.parseObject("{\"type\":\"combineArea\",\"attrs\":{\"id\":\"w7-combine\"},\"content\":[]}");
        Long marked = wordCommonDocument.addBlankDocument("编号", "wordModel");
        WordEditorDetails options = wordEditorDetailsService.getWordEditorDetailByDocId(marked);
        // The source document is given exactly one custom list mark.
        options.setDetailOptions("{\"listMarkOption\":{\"customListMark\":[{\"customMarkId\":\"cm-w7\"}]}}");
        wordEditorDetailsService.update(options);
        Long first = document("合并一", area);
        assertTrue(mergeArea(first, marked).getBooleanValue("success"));
        // After merging, the first target holds the source's mark.
        assertEquals(List.of("cm-w7"), customMarkIds(first));

        Long second = document("合并二", area);
        // The second target merges an unmarked document, so an empty list shows that the first
        // merge's mark did not carry over to it.
        assertTrue(mergeArea(second, wordCommonDocument.addBlankDocument("无编号", "wordModel")).getBooleanValue("success"));
        assertEquals(List.of(), customMarkIds(second));
    }

    @Test
    void everyAreaOfATargetGetsItsOwnCopyOfTheMergedContent() {
        // The source's own area holds a paragraph whose text is counted in the target below.
        Long merged = document("区域来源", JSON.parseObject("{\"type\":\"combineArea\",\"attrs\":{\"id\":\"src\"},\"content\":["
                + "{\"type\":\"paragraph\",\"content\":[{\"type\":\"text\",\"text\":\"来源正文\"}]}]}"));
        Long target = document("两个区域", JSON.parseObject("{\"type\":\"combineArea\",\"attrs\":{\"id\":\"a1\"},\"content\":[]}"),
                JSON.parseObject("{\"type\":\"combineArea\",\"attrs\":{\"id\":\"a2\"},\"content\":[]}"));
        // The target has two empty areas, and both must be filled from the one source.
        assertTrue(mergeArea(target, merged).getBooleanValue("success"));
        String content = wordEditorDetailsService.getWordEditorDetailByDocId(target).getDetailContent();
        // fastjson writes an object that appears twice as a "$ref" reference. Finding none means
        // each area got its own copy.
        assertFalse(content.contains("$ref"), content);
        // With limit -1, split keeps trailing empty pieces, so the piece count minus one is the
        // number of occurrences: two areas give 3 - 1 = 2.
        assertEquals(2, content.split("来源正文", -1).length - 1, content);
    }

    @Test
    void childDocumentsAreCombinedIntoTheTargetAndReplacedASecondTime() {
        Long child = document("子文档", JSON.parseObject(
                "{\"type\":\"paragraph\",\"content\":[{\"type\":\"text\",\"text\":\"子文档正文\"}]}"));
        // The area's title is the key that mergeDocIds uses below to choose which child fills it.
        Long target = document("主文档", JSON.parseObject(
                "{\"type\":\"subDocumentArea\",\"attrs\":{\"id\":\"w7-area\",\"title\":\"附件\",\"contenteditable\":true},\"content\":[]}"));

        // mergeDocIds maps an area title to a child id, and inputParams are keyed by the child id.
        JSONObject combined = post("combineDocAndGenerateReport", "{\"targetDocId\":" + target + ",\"mergeDocIds\":{\"附件\":\"" + child
                + "\"},\"inputParams\":{\"" + child + "\":{\"year\":\"2024\"}}}");
        assertTrue(combined.getBooleanValue("success"), combined.getString("msg"));
        String content = combined.getJSONObject("data").getString("content");
        assertTrue(content.contains("子文档正文"));
        // The parameters end up as escaped JSON inside a string field of the content, hence the
        // backslashes.
        assertTrue(content.contains("\\\"year\\\":\\\"2024\\\""), content);
        // The content returned by the endpoint must equal what was saved for the target.
        assertEquals(content, wordEditorDetailsService.getWordEditorDetailByDocId(target).getDetailContent());

        // Only the document and new parameters are sent. The saved content must switch to 2025 and
        // still contain the child's text.
        JSONObject replaced = post("generateReportSecondReplace", "{\"docId\":" + target + ",\"inputParams\":{\"" + child + "\":{\"year\":\"2025\"}}}");
        assertTrue(replaced.getBooleanValue("success"), replaced.getString("msg"));
        String again = wordEditorDetailsService.getWordEditorDetailByDocId(target).getDetailContent();
        assertTrue(again.contains("\\\"year\\\":\\\"2025\\\""), again);
        assertTrue(again.contains("子文档正文"));
    }

    @Test
    void anUnknownTargetIsAnsweredAndReportCreationIsRefused() {
        // An unknown target id is answered with a message naming the parameter.
        assertEquals("传入的targetDocId不正确，查询不到对应的WordModelInfo数据",
                post("combineDocAndGenerateReport", "{\"targetDocId\":7999}").getString("msg"));
        // Report creation is answered with the save-failed message.
        assertEquals("保存失败", post("creatReportDocument",
                "{\"wordEditorDetails\":{\"detailContent\":\"{}\"},\"params\":{\"modelName\":\"报告\"}}").getString("msg"));
    }

    @Test
    void theFirstOpenFlagIsSetForChosenDocumentsAndForAll() throws InterruptedException {
        Long docId = wordCommonDocument.addBlankDocument("导入", "wordModel");
        // A blank document starts with firstOpenAfterImport false.
        assertFalse(JSON.parseObject(wordEditorDetailsService.getWordEditorDetailByDocId(docId).getDetailOptions()).getBooleanValue("firstOpenAfterImport"));
        // data is the number of documents updated, here the one chosen id.
        assertEquals(1, post("batchSetFirstOpenAfterImport", "{\"docIds\":[\"" + docId + "\"]}").getIntValue("data"));
        assertTrue(JSON.parseObject(wordEditorDetailsService.getWordEditorDetailByDocId(docId).getDetailOptions()).getBooleanValue("firstOpenAfterImport"));
        assertEquals("docIds不能为空", post("batchSetFirstOpenAfterImport", "{\"docIds\":[]}").getString("msg"));

        // The all-documents variant runs as a job and answers with a task key, so its result is
        // read from the progress endpoint.
        String taskKey = post("batchSetFirstOpenAfterImportAll", "").getJSONObject("data").getString("taskKey");
        JSONObject progress;
        do {
            Thread.sleep(100);
            progress = JSON.parseObject(restTemplate.getForObject(BASE + "batchSetFirstOpenAfterImportAll/progress?taskKey=" + taskKey, String.class))
                    .getJSONObject("data");
        } while (!progress.getBooleanValue("finish"));
        // Every counted document must succeed, and progress reaches 100 at the end.
        assertEquals(progress.getIntValue("total"), progress.getIntValue("success"));
        assertEquals(100, progress.getIntValue("progress"));
        // An unknown task key is answered with a not-found message.
        assertEquals("未找到任务", JSON.parseObject(restTemplate.getForObject(BASE + "batchSetFirstOpenAfterImportAll/progress?taskKey=x", String.class)).getString("msg"));
    }

    @Test
    void anAreaMergeWithReportDataRunsTheReportScriptInNashorn() {
        Long docId = wordCommonDocument.addBlankDocument("区域合并", "wordModel");
        // jsonData is passed as a URI variable so its braces and quotes are encoded. The target
        // and the merged id are the same document.
        JSONObject merged = JSON.parseObject(restTemplate.getForObject(BASE + "mergeAreaDocument?targetDocId={t}&mergeIds={m}&jsonData={d}",
                String.class, docId, docId, "{\"year\":\"2024\"}"));
        assertTrue(merged.getBooleanValue("success"), merged.getString("msg"));
        // the report script marks the options it has processed
        assertTrue(JSON.parseObject(wordEditorDetailsService.getWordEditorDetailByDocId(docId).getDetailOptions()).getBooleanValue("firstOpenAfterImport"));
    }
}
