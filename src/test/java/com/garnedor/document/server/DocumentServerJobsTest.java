package com.garnedor.document.server;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The server's jobs through its HTTP paths.
 */
class DocumentServerJobsTest extends DocumentServerHttpTest {

    private static final String LICENCE_REFUSAL = "授权验证失败，请申请智能报告模块授权！";

    private long addBlankDocument(String name) {
        Map<String, Object> added = post("/document/basic/addBlankDocument?documentName=" + name + "&type=wordModel", null);
        assertEquals(true, added.get("success"));
        long docId = ((Number) added.get("data")).longValue();
        assertTrue(docId > 0);
        return docId;
    }

    @Test
    @SuppressWarnings("unchecked")
    void documentsAreCreatedCopiedListedAndTheirContentReadBack() {
        long docId = addBlankDocument("s1");
        Map<String, Object> copied = post("/document/basic/copyDocumentChangeName?docId=" + docId + "&docName=s1-copy&docGroupId=", null);
        assertEquals(true, copied.get("success"));
        assertNotEquals(docId, ((Number) copied.get("data")).longValue());
        assertEquals(LICENCE_REFUSAL, post("/document/basic/queryTableList", Collections.singletonMap("current", 1)).get("msg"));
        assertEquals("文档详情文件内容不能为空", post("/document/basic/insertOrUpdateOnBFile",
                Collections.singletonMap("wordEditorDetails", Collections.singletonMap("docId", docId))).get("msg"));
        String content = "{\"type\":\"doc\",\"content\":[{\"type\":\"paragraph\",\"content\":[{\"type\":\"text\",\"text\":\"正文\"}]}]}";
        assertEquals(true, post("/document/basic/insertOrUpdateOnBFile", Map.of("wordEditorDetails", Map.of("docId", docId, "detailOptions", "{}"),
                "detailContent", content.getBytes(StandardCharsets.UTF_8))).get("success"));
        Map<String, Object> details = (Map<String, Object>) get("/document/basic/getWordEditorDetailsByDocId?docId=" + docId).get("data");
        assertEquals(content, details.get("detailContent"));
    }

    @Test
    void signaturesAndDataSetsComeFromTheExcelSide() {
        long docId = addBlankDocument("s2");
        Map<String, Object> signatures = get("/document/basic/getSignaturesByDocId?docId=" + docId);
        assertEquals(true, signatures.get("success"));
        assertEquals(List.of(), signatures.get("data"));
        Map<String, Object> dataSets = get("/document/basic/getDataSetIdsByDocId?docId=" + docId);
        assertEquals(true, dataSets.get("success"));
        assertEquals(List.of(), dataSets.get("data"));
    }

    @Test
    void filesAreExportedAndChecked() {
        long docId = addBlankDocument("s3");
        Map<String, Object> exported = post("/document/file/exportMigrationPackage", List.of(String.valueOf(docId), " "));
        assertEquals(true, exported.get("success"));
        assertTrue(((String) exported.get("data")).startsWith("UEsDB"), "a zip archive");
        assertEquals("文档id不能为空", get("/document/file/downloadDocument?docId=0").get("msg"));
        assertEquals(LICENCE_REFUSAL, post("/document/file/importDocument",
                Map.of("fileName", "a.docx", "fileContent", "UEsDBA==")).get("msg"));
    }

    @Test
    void reportsAreMergedAndGenerationAnswersTheLicenceCheck() {
        long docId = addBlankDocument("s4");
        Map<String, Object> merged = post("/document/generateReport/mergeDocument?targetDocId=" + docId + "&mergeType=0", List.of(docId));
        assertEquals(true, merged.get("success"));
        assertEquals(true, get("/document/generateReport/getCombineAreaJson?docId=" + docId).get("success"));
        assertEquals(LICENCE_REFUSAL, post("/document/generateReport/generateReportFromTemplateAsync", Map.of(
                "generateReportParam", Map.of("businessId", docId), "callbackUrl", "http://localhost:1/cb")).get("msg"));
        assertEquals("一站式异步生成参数不能为空", post("/document/generateReport/generateReportFromTemplateAsync",
                Collections.emptyMap()).get("msg"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void pdfIsExportedByTheHeadlessRenderer() {
        long docId = addBlankDocument("s5");
        Map<String, Object> bytes = post("/document/headlessExport/exportPdfByHeadless",
                Map.of("docId", String.valueOf(docId), "docName", "s5", "token", "t", "isUploadPdf", false));
        assertEquals(true, bytes.get("success"));
        assertTrue(((String) ((Map<String, Object>) bytes.get("data")).get("pdfBytes")).startsWith("JVBER"), "a PDF");
        Map<String, Object> uploaded = post("/document/headlessExport/exportPdfByHeadless",
                Map.of("docId", String.valueOf(docId), "docName", "s5", "token", "t"));
        assertEquals("PDF导出成功但上传失败: " + LICENCE_REFUSAL, uploaded.get("msg"));
    }
}
