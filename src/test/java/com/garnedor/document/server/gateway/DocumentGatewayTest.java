/*
 * Tests the Word and Excel gateways, which wrap document services that may be absent from a
 * deployment, and the converter shared between the api and legacy models. Each service is handed
 * over as an ObjectProvider. When no bean is registered, every gateway call answers with a failure
 * saying the capability is not enabled. The tests also pin the order of input checks, the passing
 * through of legacy failures, the dropping of null entries and the page defaults.
 */
package com.garnedor.document.server.gateway;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.document.api.dto.PdfUploadDto;
import com.garnedor.document.api.dto.basic.WordEditorDetailsVo;
import com.garnedor.document.api.dto.common.PageDto;
import com.garnedor.document.api.dto.generateReport.WordCombineAreaVo;
import com.garnedor.document.excel.tools.common.service.IExcelCommonService;
import com.garnedor.document.excel.tools.dataset.service.IExcelDataSetService;
import com.garnedor.document.server.converter.DocumentBasicConverter;
import com.garnedor.document.server.converter.DocumentFileConverter;
import com.garnedor.document.server.gateway.impl.ExcelDocumentGatewayImpl;
import com.garnedor.document.server.gateway.impl.WordDocumentGatewayImpl;
import com.garnedor.document.word.model.WordEditorDetails;
import com.garnedor.document.word.service.IWordDocExportService;
import com.garnedor.document.word.service.WordEditorDetailsService;
import com.garnedor.hussar.application.report.Dto.SignatureDto;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.mockito.Mockito.when;

class DocumentGatewayTest {

    /**
     * A single converter is shared by every gateway the tests build.
     */
    private final DocumentBasicConverter converter = new DocumentBasicConverter();

    /**
     * Registers the bean only when it is non-null. A null argument therefore yields a provider
     * with no bean, which is how the tests simulate a deployment without that service.
     */
    private static <T> ObjectProvider<T> provider(Class<T> type, T bean) {
        DefaultListableBeanFactory beanFactory = new DefaultListableBeanFactory();
        if (bean != null) {
            beanFactory.registerSingleton(type.getName(), bean);
        }
        return beanFactory.getBeanProvider(type);
    }

    /**
     * Either service may be null to leave that capability out; the file converter is always a new
     * real one.
     */
    private WordDocumentGateway wordGateway(WordEditorDetailsService details, IWordDocExportService export) {
        return new WordDocumentGatewayImpl(provider(WordEditorDetailsService.class, details),
                provider(IWordDocExportService.class, export), converter, new DocumentFileConverter());
    }

    @Test
    void missingServicesAnswerUnavailable() {
        WordDocumentGateway word = wordGateway(null, null);
        // With no details service, the gateway answers with a fixed message instead of failing on
        // a missing bean.
        assertEquals("当前部署未启用 Word 文档能力", word.getWordEditorDetailsByDocId(1L).getMsg());
        assertEquals("当前部署未启用 Word 文档能力", word.uploadPdf(new PdfUploadDto()).getMsg());
        ExcelDocumentGateway excel = new ExcelDocumentGatewayImpl(provider(IExcelCommonService.class, null),
                provider(IExcelDataSetService.class, null), converter);
        assertEquals("当前部署未启用 Excel 文档能力", excel.getDataSetIdsByDocId(1L).getMsg());
        // The signature call has no Excel service either, so it fails too.
        assertFalse(excel.getSignaturesByDocId(1L).isSuccess());
    }

    @Test
    void uploadPdfChecksItsInputInOrder() {
        IWordDocExportService export = mock(IWordDocExportService.class);
        WordDocumentGateway word = wordGateway(null, export);
        PdfUploadDto dto = new PdfUploadDto();
        // The checks run in order and the first one that fails is answered: blank id, then
        // malformed id, then missing file name, then empty content.
        dto.setDocId(" ");
        assertEquals("文档id不能为空", word.uploadPdf(dto).getMsg());
        // A leading space makes the id malformed, so the id is not trimmed before it is parsed.
        dto.setDocId(" 12");
        assertEquals("文档id格式不正确", word.uploadPdf(dto).getMsg());
        dto.setDocId("12");
        assertEquals("PDF文件名不能为空", word.uploadPdf(dto).getMsg());
        dto.setFileName("a.pdf");
        dto.setFileContent(new byte[0]);
        assertEquals("PDF文件内容不能为空", word.uploadPdf(dto).getMsg());
        // None of the rejected uploads reached the export service.
        verifyNoInteractions(export);
        dto.setFileContent(new byte[]{1});
        // A valid upload passes the id on as the string "12" together with the file name, and
        // returns the service's data unchanged.
        when(export.uploadPDF(any(), eq("12"), eq("a.pdf"))).thenReturn(ApiResponse.success(7L));
        assertEquals(7L, word.uploadPdf(dto).getData());
    }

    @Test
    void editorDetailsKeepTheLegacyFailureAndConvertTheTree() {
        WordEditorDetailsService details = mock(WordEditorDetailsService.class);
        WordDocumentGateway word = wordGateway(details, null);
        // A failure from the legacy service keeps its own code and message instead of becoming a
        // generic error.
        when(details.getWordEditorDetailsByDocId(1L)).thenReturn(ApiResponse.fail(10002, "未找到"));
        ApiResponse<WordEditorDetailsVo> failed = word.getWordEditorDetailsByDocId(1L);
        assertEquals(10002, failed.getCode());
        assertEquals("未找到", failed.getMsg());

        WordEditorDetails child = new WordEditorDetails();
        child.setDocId(3L);
        WordEditorDetails parent = new WordEditorDetails();
        parent.setDocId(2L);
        parent.setDetailContent("{}");
        // The child list is converted as well, so the returned view holds the child's docId 3.
        parent.setChildDetails(Collections.singletonList(child));
        when(details.getWordEditorDetailsByDocId(2L)).thenReturn(ApiResponse.success(parent));
        WordEditorDetailsVo vo = word.getWordEditorDetailsByDocId(2L).getData();
        assertEquals("{}", vo.getDetailContent());
        assertEquals(3L, vo.getChildDetails().get(0).getDocId());

        // Empty file bytes are refused with a message before anything is saved.
        assertEquals("文档详情文件内容不能为空", word.insertOrUpdateOnBFile(vo, new byte[0]).getMsg());
    }

    @Test
    void combineAreasSkipEmptyEntries() {
        WordEditorDetailsService details = mock(WordEditorDetailsService.class);
        when(details.getCombineAreaJson(1L)).thenReturn(ApiResponse.success(Arrays.asList(
                new com.garnedor.document.word.vo.WordCombineAreaVo("a", "[1]"), null)));
        List<WordCombineAreaVo> areas = wordGateway(details, null).getCombineAreaJson(1L).getData();
        assertEquals(1, areas.size());
        assertEquals("a", areas.get(0).getName());
        assertEquals("[1]", areas.get(0).getContent());
    }

    @Test
    void signaturesAreWrappedWithoutNullEntries() {
        IExcelCommonService common = mock(IExcelCommonService.class);
        SignatureDto signature = new SignatureDto();
        signature.setSignatureId("s1");
        signature.setIsSignature(true);
        // The service returns a plain list with a null entry. The gateway wraps the list in a
        // success response, drops the null and converts each entry to the api type.
        when(common.getSignaturesByDocId(5L)).thenReturn(Arrays.asList(signature, null));
        ExcelDocumentGateway excel = new ExcelDocumentGatewayImpl(provider(IExcelCommonService.class, common),
                provider(IExcelDataSetService.class, null), converter);
        ApiResponse<List<com.garnedor.document.api.dto.basic.SignatureDto>> response = excel.getSignaturesByDocId(5L);
        assertTrue(response.isSuccess());
        assertEquals(1, response.getData().size());
        assertEquals("s1", response.getData().get(0).getSignatureId());
        assertTrue(response.getData().get(0).getIsSignature());
    }

    @Test
    void queryPagesAreConvertedBothWays() {
        // A null query gives page 1 with 10 rows.
        Page<?> defaults = converter.toLegacyQueryPage(null);
        assertEquals(1L, defaults.getCurrent());
        assertEquals(10L, defaults.getSize());

        PageDto<com.garnedor.document.api.dto.basic.WordDocTypeInfoQueryParamVo> query = new PageDto<>();
        com.garnedor.document.api.dto.basic.WordDocTypeInfoQueryParamVo condition = new com.garnedor.document.api.dto.basic.WordDocTypeInfoQueryParamVo();
        condition.setGroupId(9L);
        // Only the current page is set here, so the size falls back to 10, and the condition
        // record is converted to the legacy type.
        query.setCurrent(2);
        query.setRecords(Collections.singletonList(condition));
        Page<com.garnedor.document.common.vo.WordDocTypeInfoQueryParamVo> legacy = converter.toLegacyQueryPage(query);
        assertEquals(2L, legacy.getCurrent());
        assertEquals(10L, legacy.getSize());
        assertEquals(9L, legacy.getRecords().get(0).getGroupId());

        Page<com.garnedor.document.common.vo.WordDocTypeInfoVo> result = new Page<>(1, 10);
        // Null records come back as an empty list, while a null page comes back as null.
        result.setRecords(null);
        assertTrue(converter.fromLegacyPage(result).getRecords().isEmpty());
        assertNull(converter.fromLegacyPage(null));
    }
}
