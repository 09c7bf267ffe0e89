/*
 * Checks the shared document rules by calling service code directly. It covers which storage
 * strategy DocumentProperties selects, the date-based layout of content files under the storage
 * path, the rollback paths of asynchronous and combine generation, the report list tree, and how
 * attachment ids are rewritten in exported header HTML. Private service methods are reached
 * through ReflectionTestUtils. Storage settings and strategies are swapped in by withStorage,
 * because DocumentStorageConfigUtil and DocumentStorageFactory hold static state that the rest of
 * the program sees. Products and callbacks are Mockito mocks, so the flow tests check which calls
 * those mocks receive.
 */
package com.garnedor.document.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.common.callback.ReportCombineGenerateCallback;
import com.garnedor.document.common.callback.ReportGenerateCallback;
import com.garnedor.document.common.factory.DocumentStorageFactory;
import com.garnedor.document.common.file.operation.service.impl.DocumentFileOperationServiceImpl;
import com.garnedor.document.common.model.CombineDocGenerateReportFromTemplateParam;
import com.garnedor.document.common.model.DocumentAttachmentModel;
import com.garnedor.document.common.model.GenerateReportParam;
import com.garnedor.document.common.properties.DocumentProperties;
import com.garnedor.document.common.service.impl.DocumentCoreServiceImpl;
import com.garnedor.document.common.service.impl.DocumentInfoServiceImpl;
import com.garnedor.document.common.storage.DocumentStorageStrategy;
import com.garnedor.document.common.util.DocumentExportUtil;
import com.garnedor.document.common.util.DocumentStorageConfigUtil;
import com.garnedor.document.common.vo.WordDocTypeInfoVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.test.util.ReflectionTestUtils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

/**
 * The rules the 004_common jobs rest on: storage choice, content files, and the generation flows
 * behind the licence check (called as the guarded methods call them).
 */
class DocumentCommonRulesTest {

    /**
     * Runs the body with the given storage settings and strategies, then puts back what the
     * running program had registered.
     */
    private static void withStorage(DocumentProperties properties, Map<String, DocumentStorageStrategy> strategies, Runnable body) {
        // The config util keeps its settings in a static field, so the current value is read by
        // reflection before it is replaced. Without this, later tests in the same JVM would see
        // this test's properties.
        Object previous = ReflectionTestUtils.getField(DocumentStorageConfigUtil.class, "documentProperties");
        Map<String, DocumentStorageStrategy> registered = new java.util.HashMap<>();
        // For each type about to be replaced, this remembers what the factory returns now, so the
        // finally block can register it again.
        strategies.keySet().forEach(type -> registered.put(type, DocumentStorageFactory.get(type)));
        try {
            // The instance setter writes the static field that getDocStorageStrategyByConfig
            // reads.
            new DocumentStorageConfigUtil().setDocumentProperties(properties);
            strategies.forEach(DocumentStorageFactory::register);
            body.run();
        } finally {
            // This runs in finally, so a failing assertion in the body still leaves the shared
            // settings as they were.
            ReflectionTestUtils.setField(DocumentStorageConfigUtil.class, "documentProperties", previous);
            // Re-registers whatever DocumentStorageFactory.get returned for each replaced type
            // before the body ran.
            registered.forEach(DocumentStorageFactory::register);
        }
    }

    @Test
    void storageStrategyFollowsTheSettingAndFallsBackToDatabase() {
        // The two mocks are only compared by identity with assertSame, so they need no stubbing.
        DocumentStorageStrategy file = mock(DocumentStorageStrategy.class);
        DocumentStorageStrategy database = mock(DocumentStorageStrategy.class);
        DocumentProperties properties = new DocumentProperties();
        withStorage(properties, Map.of("file", file, "database", database), () -> {
            properties.setStorageType("file");
            // The setting "file" selects the strategy registered under "file".
            assertSame(file, DocumentStorageConfigUtil.getDocStorageStrategyByConfig());
            properties.setStorageType("nfs");
            // An unregistered setting such as "nfs" falls back to the strategy registered under
            // "database".
            assertSame(database, DocumentStorageConfigUtil.getDocStorageStrategyByConfig());
        });
    }

    @Test
    void contentFilesLiveUnderTheStoragePathByDate(@TempDir Path root) {
        DocumentProperties properties = new DocumentProperties();
        // The storage root is a JUnit temp directory, so any files written here are removed after
        // the test.
        properties.setStoragePath(root.toString());
        withStorage(properties, Map.of(), () -> {
            DocumentFileOperationServiceImpl files = new DocumentFileOperationServiceImpl();
            // The doubled slashes collapse to single ones, and the flag true appends today's date
            // as yyyy/MM/dd. For example, year Y, month MM and day DD give
            // "/.document-store/contentFile/Y/MM/DD".
            String relative = files.getFileRelativePath("//.document-store//contentFile//", true);
            assertEquals("/.document-store/contentFile/" + new SimpleDateFormat("yyyy/MM/dd").format(new Date()), relative);
            // The file name is the id followed by the suffix, so "42" and ".wcd" give "42.wcd", as
            // the isFile check below confirms.
            String name = files.getFileSuffixFileName("42", ".wcd");
            assertTrue(files.saveFileContent(relative, name, "{\"type\":\"doc\"}"));
            // The relative path begins with "/", so its first character is dropped before
            // resolving. Path.resolve would otherwise treat it as absolute and ignore the temp
            // root.
            assertTrue(root.resolve(relative.substring(1)).resolve("42.wcd").toFile().isFile());
            assertEquals("{\"type\":\"doc\"}", files.getFileContent(relative, name));
            // Empty content is refused with false.
            assertFalse(files.saveFileContent(relative, name, ""));
            assertTrue(files.deleteFile(relative, name));
            // After deletion, reading the file gives an empty string rather than an exception.
            assertEquals("", files.getFileContent(relative, name));
        });
    }

    @Test
    void asyncGenerationRollsBackThePreCreatedReportWhenFillingFails() {
        CommonDocumentInterface product = mock(CommonDocumentInterface.class);
        ReportGenerateCallback callback = mock(ReportGenerateCallback.class);
        GenerateReportParam origin = new GenerateReportParam();
        // The product fails while filling the pre-created report and returns a message.
        when(product.fillPreCreatedReport(any())).thenReturn(ApiResponse.fail("数据集执行失败"));
        // The arguments are: the product, the model name, the pre-created report id 31, the
        // parameter used for filling, and the caller's original parameter, which is passed on to
        // the callback.
        ReflectionTestUtils.invokeMethod(new DocumentCoreServiceImpl(), "executeAsyncGenerate",
                product, "wordModel", 31L, new GenerateReportParam(), origin, callback);
        // On failure, report 31 is rolled back, and onFail receives the product's message and the
        // original parameter rather than the filling copy.
        verify(product).rollbackPreCreatedReport(31L);
        verify(callback).onFail(31L, "数据集执行失败", origin);

        CommonDocumentInterface filled = mock(CommonDocumentInterface.class);
        // The fill succeeds but its data is not an id, and this still counts as success.
        when(filled.fillPreCreatedReport(any())).thenReturn(ApiResponse.success("not an id"));
        ReflectionTestUtils.invokeMethod(new DocumentCoreServiceImpl(), "executeAsyncGenerate",
                filled, "wordModel", 32L, new GenerateReportParam(), origin, callback);
        // onSuccess receives the pre-created id 32, not the data the product returned.
        verify(callback).onSuccess(32L, origin);
        verify(filled, never()).rollbackPreCreatedReport(any());
    }

    @Test
    void combineRunsOnTheCopyAndRollsItBackWhenTheCallbackFails() {
        CombineDocGenerateReportFromTemplateParam param = new CombineDocGenerateReportFromTemplateParam();
        param.setTargetDocId(100L);
        param.getInputParams().put("100", "template input");
        DocumentCoreServiceImpl service = new DocumentCoreServiceImpl();
        // The copy targets report 205. Its inputParams keep the entry under "100" and repeat it
        // under "205", so the product finds the input under the new id.
        CombineDocGenerateReportFromTemplateParam merged = ReflectionTestUtils.invokeMethod(service, "copyCombineParamWithTarget", param, 205L);
        assertEquals(205L, merged.getTargetDocId());
        assertEquals("template input", merged.getInputParams().get("205"));
        assertEquals("template input", merged.getInputParams().get("100"));

        CommonDocumentInterface product = mock(CommonDocumentInterface.class);
        when(product.combineDocAndGenerateReportFromTemplate(merged)).thenReturn(ApiResponse.success(205L));
        ReportCombineGenerateCallback callback = mock(ReportCombineGenerateCallback.class);
        // When the callback succeeds, executeCombine returns the product's response. The callback
        // receives the original parameter, not the merged copy.
        ApiResponse<Object> ok = ReflectionTestUtils.invokeMethod(service, "executeCombine", product, 205L, merged, param, callback);
        assertEquals(205L, ok.getData());
        verify(callback).onSuccess(205L, param);

        // Only the call for id 206 throws, so the earlier verification for 205 is unaffected.
        org.mockito.Mockito.doThrow(new IllegalStateException("down")).when(callback).onSuccess(eq(206L), any());
        ApiResponse<Object> failed = ReflectionTestUtils.invokeMethod(service, "executeCombine", product, 206L, merged, param, callback);
        // The callback's exception becomes a failed response instead of propagating.
        assertFalse(failed.isSuccess());
        // The report pre-created as 206 is rolled back, and onFail receives that id and the
        // original parameter.
        verify(product).rollbackPreCreatedReport(206L);
        verify(callback).onFail(eq(206L), any(), eq(param));
    }

    @Test
    void documentListTreeNestsChildrenUnderTheirParents() {
        WordDocTypeInfoVo parent = node(1L, null);
        WordDocTypeInfoVo child = node(2L, 1L);
        WordDocTypeInfoVo grandChild = node(3L, 2L);
        // The nodes are passed child before parent, which shows the result does not depend on
        // input order.
        List<WordDocTypeInfoVo> roots = DocumentInfoServiceImpl.buildTree(Arrays.asList(grandChild, child, parent));
        assertEquals(1, roots.size());
        // The single root is node 1, which holds node 2, which holds node 3.
        assertSame(child, roots.get(0).getChildTypeInfo().get(0));
        assertSame(grandChild, child.getChildTypeInfo().get(0));
        // A leaf's child list is left null, not set to an empty list.
        assertNull(grandChild.getChildTypeInfo());
    }

    @Test
    void documentListTreeKeepsAChildWhoseParentIsOnAnotherPage() {
        WordDocTypeInfoVo child = node(2L, 1L);
        WordDocTypeInfoVo grandChild = node(3L, 2L);
        // Parent 1 is absent from this page, so node 2 becomes a root instead of being dropped.
        List<WordDocTypeInfoVo> roots = DocumentInfoServiceImpl.buildTree(Arrays.asList(grandChild, child));
        assertEquals(1, roots.size());
        assertSame(child, roots.get(0));
        assertSame(grandChild, child.getChildTypeInfo().get(0));
    }

    @Test
    void exportedHeaderLinksPointEachAtItsOwnNewFile() {
        // The "common" header holds two download links, and the "first" header holds the same ids
        // in showPicture form.
        String html = "<img src=/f/fileDownload?fileId=11><img src=/f/fileDownload?fileId=22>";
        String pictures = html.replace("fileDownload?fileId=", "showPicture?id=");
        JSONObject detail = new JSONObject();
        // detailContent is a JSON string nested inside the JSONObject, so the rewrite has to parse
        // it and write it back.
        detail.put("detailContent", "{\"attrs\":{\"sectPrMap\":{\"s1\":{\"headerInfo\":{\"headerItem\":{\"common\":{\"html\":\""
                + html + "\"},\"first\":{\"html\":\"" + pictures + "\"}}}}}}}");
        Map<String, JSONObject> sysDocumentMap = new java.util.HashMap<>();
        sysDocumentMap.put("wordEditorDetail", detail);
        // Each attachment maps an original file id to a new one: 11 to 111 and 22 to 222.
        DocumentExportUtil.changeDocumentAttachmentFileId(sysDocumentMap, Arrays.asList(attachment("11", 111L), attachment("22", 222L)));
        JSONObject item = JSON.parseObject(detail.getString("detailContent")).getJSONObject("attrs").getJSONObject("sectPrMap")
                .getJSONObject("s1").getJSONObject("headerInfo").getJSONObject("headerItem");
        // Each link gets its own new id, and both link forms are rewritten, with the path part of
        // each form kept.
        assertEquals("<img src=/f/fileDownload?fileId=111><img src=/f/fileDownload?fileId=222>", item.getJSONObject("common").getString("html"));
        assertEquals("<img src=/f/showPicture?id=111><img src=/f/showPicture?id=222>", item.getJSONObject("first").getString("html"));
    }

    /**
     * Builds one original-to-new file id mapping, as used by changeDocumentAttachmentFileId.
     */
    private static DocumentAttachmentModel attachment(String originalFileId, Long newFileId) {
        DocumentAttachmentModel model = new DocumentAttachmentModel();
        model.setOriginalFileId(originalFileId);
        model.setNewFileId(newFileId);
        return model;
    }

    /**
     * A parentReportId of null marks a top-level node for buildTree.
     */
    private static WordDocTypeInfoVo node(Long reportId, Long parentReportId) {
        WordDocTypeInfoVo vo = new WordDocTypeInfoVo();
        vo.setReportId(reportId);
        vo.setParentReportId(parentReportId);
        return vo;
    }
}
