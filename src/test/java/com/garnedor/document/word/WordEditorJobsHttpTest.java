/*
 * HTTP tests of export, parse, import, merge and headless PDF export against the whole server.
 * Helpers store a document (its details first, then a model pointing at them), build a .docx by
 * running the program's own exporter on WordEditorCoreTest's sample document, and wrap fields in
 * multipart or JSON requests. Several guarded endpoints are expected to answer with a licence
 * refusal, and the tests assert that message rather than a result. Uploads use a resource with a
 * file name, so the server receives them as files.
 */
package com.garnedor.document.word;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.common.util.DocumentStorageConfigUtil;
import com.garnedor.document.editor.core.word.WordEditorCoreTest;
import com.garnedor.document.editor.core.word.util.WordImageSource;
import com.garnedor.document.server.DocumentServerApplication;
import com.garnedor.document.word.model.WordEditorDetails;
import com.garnedor.document.word.model.WordModelInfo;
import com.garnedor.document.word.service.impl.WordEditorDetailsServiceImpl;
import com.garnedor.document.word.service.impl.WordModelInfoServiceImpl;
import com.garnedor.document.word.service.impl.WordParticularServiceImpl;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Export, parse and import, merge and headless PDF export through HTTP. The
 * server runs on a port fixed before it starts, because the headless export service that the
 * settings name is served by the program itself on its own port.
 */
@SpringBootTest(classes = DocumentServerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
class WordEditorJobsHttpTest {

    /**
     * Initialised when the class loads, before the Spring context starts, so the port is known
     * when the property below is read.
     */
    private static final int PORT = freePort();

    @DynamicPropertySource
    static void serverPort(DynamicPropertyRegistry registry) {
        // The value is supplied lazily to server.port, which DEFINED_PORT then binds.
        registry.add("server.port", () -> PORT);
    }

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private WordEditorDetailsServiceImpl detailsService;
    @Autowired
    private WordModelInfoServiceImpl modelService;

    private static int freePort() {
        // Port 0 lets the operating system choose a free port. The socket is closed on leaving the
        // try, which frees the port for the server.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            // Wrapped as unchecked because a static field initialiser cannot throw a checked
            // IOException.
            throw new IllegalStateException(e);
        }
    }

    /** A stored document with the given content: its details and its model. */
    private WordModelInfo document(String content) {
        WordEditorDetails details = new WordEditorDetails();
        details.setDetailContent(content);
        details.setDetailOptions("{}");
        // addWordEditorDetail must fill in the details id, because the model stores it on the next
        // lines.
        detailsService.addWordEditorDetail(details);
        WordModelInfo model = new WordModelInfo();
        model.setModelName("test");
        model.setGroupId(1L);
        model.setDetailsId(String.valueOf(details.getId()));
        modelService.save(model);
        return model;
    }

    /**
     * Exports the sample editor JSON, passed under the detailContent key, into memory with a
     * service built by new rather than taken from the Spring context.
     */
    private static byte[] docx() throws IOException {
        Map<String, String> details = new HashMap<>();
        details.put("detailContent", WordEditorCoreTest.document());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new WordParticularServiceImpl().exportFile(details, out);
        return out.toByteArray();
    }

    private static HttpEntity<MultiValueMap<String, Object>> multipart(Map<String, Object> fields) {
        MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
        // Each field is added once under its own key, so each becomes one part of the form.
        fields.forEach(body::add);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        return new HttpEntity<>(body, headers);
    }

    private static ByteArrayResource file(byte[] data, String name) {
        // ByteArrayResource gives no file name by default. Without one, Spring's form writer would
        // send the part as plain data instead of a file upload.
        return new ByteArrayResource(data) {
            @Override
            public String getFilename() {
                return name;
            }
        };
    }

    private JSONObject postJson(String path, String json) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        return JSON.parseObject(rest.postForObject(path, new HttpEntity<>(json, headers), String.class));
    }

    @Test
    void parsesAnUploadedDocxAndImportAnswersTheLicenceRefusal() throws IOException {
        Map<String, Object> fields = new HashMap<>();
        // The parse endpoint reads its upload from the part named multipartFile, while import
        // below uses "file".
        fields.put("multipartFile", file(docx(), "report.docx"));
        fields.put("groupId", "1");
        JSONObject parsed = JSON.parseObject(rest.postForObject("/hussarDocument/word/docParse/parse", multipart(fields), String.class));
        assertTrue(parsed.getBooleanValue("success"));
        // The new document's id: the platform's envelope carries a lone text as its message.
        assertTrue((parsed.getString("data") != null ? parsed.getString("data") : parsed.getString("msg")).matches("\\d+"));

        // The test parse reads a file of the document storage folder, and refuses one outside it.
        Path folder = Files.createDirectories(Paths.get(DocumentStorageConfigUtil.getDocumentStoragePath()));
        // Written under a relative name, and the same relative name is then passed as filePath.
        Files.write(folder.resolve("parse.docx"), docx());
        assertEquals(200, rest.getForEntity("/hussarDocument/word/docParse/testparse?filePath=parse.docx", String.class).getStatusCodeValue());
        // A temporary file lies outside the storage folder. Its absolute path is expected to be
        // refused with a message naming the storage folder.
        Path outside = Files.createTempFile("parse", ".docx");
        Files.write(outside, docx());
        JSONObject refused = JSON.parseObject(rest.getForObject("/hussarDocument/word/docParse/testparse?filePath=" + outside, String.class));
        assertFalse(refused.getBooleanValue("success"));
        assertTrue(refused.getString("msg").contains("文档存储目录"));

        // Clearing the map drops the multipartFile part before the import fields are added.
        fields.clear();
        fields.put("file", file(docx(), "report.docx"));
        fields.put("groupId", "1");
        fields.put("docName", "report");
        JSONObject imported = JSON.parseObject(rest.postForObject("/hussarDocument/word/docImport/importWord", multipart(fields), String.class));
        assertFalse(imported.getBooleanValue("success"));
        assertTrue(imported.getString("msg").contains("授权验证失败"));
    }

    @Test
    void exportsTheDocxAndTheGuardedPathsAnswerTheLicenceRefusal() throws IOException {
        WordModelInfo model = document(WordEditorCoreTest.document());
        // Downloads by details id. The bytes are opened with POI and the texts "Hello 你好" and
        // "End" from the sample document must appear in the extracted text.
        byte[] docx = rest.getForObject("/hussarDocument/word/docExport/fileDownload?detailsId=" + model.getDetailsId(), byte[].class);
        try (XWPFDocument document = new XWPFDocument(new ByteArrayInputStream(docx))) {
            String text = new XWPFWordExtractor(document).getText();
            assertTrue(text.contains("Hello 你好") && text.contains("End"));
        }
        // Exporting by doc id is refused, and the refusal shows up as an empty or missing body.
        ResponseEntity<byte[]> refused = rest.getForEntity("/hussarDocument/word/docExport/exportFile?docId=" + model.getId(), byte[].class);
        assertTrue(refused.getBody() == null || refused.getBody().length == 0);

        Map<String, Object> fields = new HashMap<>();
        // Only the header text of a PDF is sent, because the test expects the licence refusal and
        // never a stored file.
        fields.put("file", file("%PDF-1.4".getBytes(), "report.pdf"));
        fields.put("docId", String.valueOf(model.getId()));
        fields.put("fileName", "report");
        JSONObject uploaded = JSON.parseObject(rest.postForObject("/hussarDocument/word/docExport/uploadPDF", multipart(fields), String.class));
        assertTrue(uploaded.getString("msg").contains("授权验证失败"));
    }

    @Test
    void onlyAStoredFilesAddressReadsThePictureFromFileStorage() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 5 by 3 RGB image encoded as PNG, just large enough to upload as a picture.
        ImageIO.write(new BufferedImage(5, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        Map<String, Object> fields = new HashMap<>();
        fields.put("file", file(png.toByteArray(), "picture.png"));
        fields.put("compressFlag", "false");
        // The upload answers with the stored picture's fileId at the top level of the JSON.
        String fileId = JSON.parseObject(rest.postForObject("/excel/report/file/uploadImg", multipart(fields), String.class)).getString("fileId");

        // The program's own relative showPicture address with that id gives an image.
        assertNotNull(WordImageSource.load("/hussarDocument/document/info/showPicture?id=" + fileId));
        // The same id on another host gives null, so only this program's own address is read from
        // file storage.
        assertNull(WordImageSource.load("http://elsewhere.test/picture.png?id=" + fileId));
    }

    @Test
    void exportsThePdfThroughTheHeadlessService() {
        // With a token and isUploadPdf false, the PDF comes back inside the response as Base64.
        JSONObject bytes = postJson("/hussarDocument/word/headlessExport/exportPdfByHeadless",
                "{\"docId\":\"42\",\"docName\":\"report\",\"token\":\"t\",\"isUploadPdf\":false}");
        assertTrue(bytes.getBooleanValue("success"));
        // The first four decoded bytes must be the PDF signature, and the file name is docName
        // plus ".pdf".
        assertEquals("%PDF", new String(Base64.getDecoder().decode(bytes.getJSONObject("data").getString("pdfBytes")), 0, 4));
        assertEquals("report.pdf", bytes.getJSONObject("data").getString("fileName"));

        // The same export without docName and without isUploadPdf false is expected to meet the
        // licence refusal.
        JSONObject upload = postJson("/hussarDocument/word/headlessExport/exportPdfByHeadless", "{\"docId\":\"42\",\"token\":\"t\"}");
        assertFalse(upload.getBooleanValue("success"));
        assertTrue(upload.getString("msg").contains("授权验证失败"));

        assertTrue(postJson("/hussarDocument/word/headlessExport/preloadWord", "{\"docId\":\"42\",\"token\":\"t\"}").getBooleanValue("data"));
        // Preloading with a token answers true, while the same call without a token fails.
        assertFalse(postJson("/hussarDocument/word/headlessExport/preloadWord", "{\"docId\":\"42\"}").getBooleanValue("success"));
    }

    @Test
    void mergesDocumentsIntoTheTarget() throws IOException {
        WordModelInfo target = document(WordEditorCoreTest.document());
        // The source is a doc with a single paragraph holding "Appended", built with the sample's
        // own paragraph and text helpers.
        WordModelInfo source = document("{\"type\":\"doc\",\"attrs\":{},\"content\":["
                + WordEditorCoreTest.paragraph("{}", WordEditorCoreTest.text("Appended", null)) + "]}");
        // Merges the source into the target with mergeType remove, and then reads the target's
        // stored content back.
        JSONObject merged = JSON.parseObject(rest.getForObject("/hussarDocument/word/editorDetails/mergeDocument?mergeIds="
                + source.getId() + "&targetDocId=" + target.getId() + "&mergeType=remove", String.class));
        assertTrue(merged.getBooleanValue("success"));
        String content = detailsService.getWordEditorDetailsById(Long.valueOf(target.getDetailsId())).getData().getDetailContent();
        // "End" comes from the target's own content, so "Appended" after it shows that the source
        // was added after the target's text.
        assertTrue(content.indexOf("Appended") > content.indexOf("End"));
    }
}
