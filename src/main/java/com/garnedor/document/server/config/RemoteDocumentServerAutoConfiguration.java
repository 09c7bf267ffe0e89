/*
 * Wires the remote document server layer by hand. Converters feed the Word and Excel gateways,
 * gateways and converters feed four service implementations, and each service is wrapped by one
 * Remote controller. Every bean gets an explicit fully qualified name, and dependencies between
 * beans of this class are chosen by @Qualifier on those names rather than by type. Callback beans
 * come from the imported DocumentCallbackRmiConfiguration, and controllers under controller.web
 * are found by component scan.
 */
package com.garnedor.document.server.config;

import com.garnedor.document.api.service.IDocumentBasicService;
import com.garnedor.document.api.service.IDocumentFileService;
import com.garnedor.document.api.service.IDocumentGenerateReportService;
import com.garnedor.document.api.service.IDocumentHeadlessExportService;
import com.garnedor.document.calculate.service.DocumentGenerateService;
import com.garnedor.document.common.service.IDocumentBaseService;
import com.garnedor.document.common.service.IDocumentCoreService;
import com.garnedor.document.common.service.IDocumentInfoService;
import com.garnedor.document.common.service.IFileService;
import com.garnedor.document.common.service.ISysDocumentImpExpService;
import com.garnedor.document.common.word.service.IWordHeadlessExportService;
import com.garnedor.document.excel.tools.common.service.IExcelCommonService;
import com.garnedor.document.excel.tools.dataset.service.IExcelDataSetService;
import com.garnedor.document.server.callback.ReportCallbackNotifier;
import com.garnedor.document.server.controller.RemoteDocumentBasicController;
import com.garnedor.document.server.controller.RemoteDocumentFileController;
import com.garnedor.document.server.controller.RemoteDocumentGenerateReportController;
import com.garnedor.document.server.controller.RemoteDocumentHeadlessExportController;
import com.garnedor.document.server.converter.DocumentBasicConverter;
import com.garnedor.document.server.converter.DocumentFileConverter;
import com.garnedor.document.server.converter.DocumentHeadlessConverter;
import com.garnedor.document.server.gateway.ExcelDocumentGateway;
import com.garnedor.document.server.gateway.WordDocumentGateway;
import com.garnedor.document.server.gateway.impl.ExcelDocumentGatewayImpl;
import com.garnedor.document.server.gateway.impl.WordDocumentGatewayImpl;
import com.garnedor.document.server.service.impl.DocumentBasicServiceImpl;
import com.garnedor.document.server.service.impl.DocumentFileServiceImpl;
import com.garnedor.document.server.service.impl.DocumentGenerateReportServiceImpl;
import com.garnedor.document.server.service.impl.DocumentHeadlessExportServiceImpl;
import com.garnedor.document.word.service.IWordDocExportService;
import com.garnedor.document.word.service.WordEditorDetailsService;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;

/**
 * 远程文档服务器层自动装配配置。
 */
@Configuration
@Import(DocumentCallbackRmiConfiguration.class)
@ComponentScan(basePackages = "com.garnedor.document.server.controller.web")
public class RemoteDocumentServerAutoConfiguration {

    public static final String BASIC_SERVICE_BEAN_NAME = "com.garnedor.document.server.service.impl.documentBasicServiceImpl";
    public static final String FILE_SERVICE_BEAN_NAME = "com.garnedor.document.server.service.impl.documentFileServiceImpl";
    public static final String REPORT_SERVICE_BEAN_NAME = "com.garnedor.document.server.service.impl.documentGenerateReportServiceImpl";
    public static final String BASIC_CONVERTER_BEAN_NAME = "com.garnedor.document.server.converter.documentBasicConverter";
    public static final String WORD_GATEWAY_BEAN_NAME = "com.garnedor.document.server.gateway.wordDocumentGateway";
    public static final String FILE_CONVERTER_BEAN_NAME = "com.garnedor.document.server.converter.documentFileConverter";
    public static final String EXCEL_GATEWAY_BEAN_NAME = "com.garnedor.document.server.gateway.excelDocumentGateway";
    public static final String HEADLESS_SERVICE_BEAN_NAME = "com.garnedor.document.server.service.impl.documentHeadlessExportServiceImpl";
    public static final String HEADLESS_CONVERTER_BEAN_NAME = "com.garnedor.document.server.converter.documentHeadlessConverter";

    /**
     * Converters are created with no arguments. As default singletons, one instance is shared by
     * every bean that qualifies it: the basic converter goes to both gateways and to the basic
     * service.
     */
    @Bean(name = BASIC_CONVERTER_BEAN_NAME)
    public DocumentBasicConverter documentBasicConverter() {
        return new DocumentBasicConverter();
    }

    /**
     * Shared by the Word gateway and the file service.
     */
    @Bean(name = FILE_CONVERTER_BEAN_NAME)
    public DocumentFileConverter documentFileConverter() {
        return new DocumentFileConverter();
    }

    /**
     * Used only by the headless export service.
     */
    @Bean(name = HEADLESS_CONVERTER_BEAN_NAME)
    public DocumentHeadlessConverter documentHeadlessConverter() {
        return new DocumentHeadlessConverter();
    }

    /**
     * The Word services arrive as ObjectProvider handles, so this gateway is built even when those
     * beans are absent; when and how they are resolved is left to WordDocumentGatewayImpl.
     */
    @Bean(name = WORD_GATEWAY_BEAN_NAME)
    public WordDocumentGateway wordDocumentGateway(
        ObjectProvider<WordEditorDetailsService> wordEditorDetailsService,
        ObjectProvider<IWordDocExportService> wordDocExportService,
        @Qualifier(BASIC_CONVERTER_BEAN_NAME) DocumentBasicConverter converter,
        @Qualifier(FILE_CONVERTER_BEAN_NAME) DocumentFileConverter fileConverter) {
        return new WordDocumentGatewayImpl(
            wordEditorDetailsService,
            wordDocExportService,
            converter,
            fileConverter);
    }

    /**
     * Same lazy-provider approach as the Word gateway for the Excel services; this gateway takes
     * only the basic converter, not the file converter.
     */
    @Bean(name = EXCEL_GATEWAY_BEAN_NAME)
    public ExcelDocumentGateway excelDocumentGateway(
        ObjectProvider<IExcelCommonService> excelCommonService,
        ObjectProvider<IExcelDataSetService> excelDataSetService,
        @Qualifier(BASIC_CONVERTER_BEAN_NAME) DocumentBasicConverter converter) {
        return new ExcelDocumentGatewayImpl(
            excelCommonService,
            excelDataSetService,
            converter);
    }

    /**
     * IDocumentInfoService and IDocumentBaseService are injected directly, so creating this bean,
     * and with it context startup, fails if either is missing, unlike the provider-based gateway
     * dependencies.
     */
    @Bean(name = BASIC_SERVICE_BEAN_NAME)
    public IDocumentBasicService documentBasicService(
        IDocumentInfoService documentInfoService,
        IDocumentBaseService documentBaseService,
        @Qualifier(WORD_GATEWAY_BEAN_NAME) WordDocumentGateway wordDocumentGateway,
        @Qualifier(EXCEL_GATEWAY_BEAN_NAME) ExcelDocumentGateway excelDocumentGateway,
        @Qualifier(BASIC_CONVERTER_BEAN_NAME) DocumentBasicConverter converter) {
        return new DocumentBasicServiceImpl(
            documentInfoService,
            documentBaseService,
            wordDocumentGateway,
            excelDocumentGateway,
            converter);
    }

    /**
     * The three plain service parameters are required in the same way; this service uses only the
     * Word gateway, not the Excel one.
     */
    @Bean(name = FILE_SERVICE_BEAN_NAME)
    public IDocumentFileService documentFileService(
        IDocumentInfoService documentInfoService,
        ISysDocumentImpExpService documentImpExpService,
        IFileService fileService,
        @Qualifier(WORD_GATEWAY_BEAN_NAME) WordDocumentGateway wordDocumentGateway,
        @Qualifier(FILE_CONVERTER_BEAN_NAME) DocumentFileConverter converter) {
        return new DocumentFileServiceImpl(
            documentInfoService,
            documentImpExpService,
            fileService,
            wordDocumentGateway,
            converter);
    }

    /**
     * Unlike the gateways, these providers are resolved at once with getIfAvailable, so a missing
     * bean reaches the service as null instead of a lazy handle. For example, when
     * RmiApiAvailableCondition fails there is no ReportCallbackNotifier bean and the service
     * receives null. If several candidates of one type exist, getIfAvailable throws instead of
     * choosing one.
     */
    @Bean(name = REPORT_SERVICE_BEAN_NAME)
    public IDocumentGenerateReportService documentGenerateReportService(
        ObjectProvider<IDocumentInfoService> documentInfoServiceProvider,
        ObjectProvider<IDocumentCoreService> documentCoreServiceProvider,
        ObjectProvider<DocumentGenerateService> documentGenerateServiceProvider,
        @Qualifier(WORD_GATEWAY_BEAN_NAME) WordDocumentGateway wordDocumentGateway,
        ObjectProvider<ReportCallbackNotifier> reportCallbackNotifierProvider) {
        // Only the Word gateway is required here; the other four arguments can each be null.
        return new DocumentGenerateReportServiceImpl(
            documentInfoServiceProvider.getIfAvailable(),
            documentCoreServiceProvider.getIfAvailable(),
            documentGenerateServiceProvider.getIfAvailable(),
            wordDocumentGateway,
            reportCallbackNotifierProvider.getIfAvailable());
    }

    /**
     * The headless Word service is resolved now and may be null, while the converter is required.
     */
    @Bean(name = HEADLESS_SERVICE_BEAN_NAME)
    public IDocumentHeadlessExportService documentHeadlessExportService(
        ObjectProvider<IWordHeadlessExportService> wordHeadlessExportServiceProvider,
        @Qualifier(HEADLESS_CONVERTER_BEAN_NAME) DocumentHeadlessConverter converter) {
        // Passes a possibly null export service, so the implementation must handle its absence.
        return new DocumentHeadlessExportServiceImpl(
            wordHeadlessExportServiceProvider.getIfAvailable(),
            converter);
    }

    /**
     * Each controller receives exactly the service bean named by its qualifier. Controller bean
     * names are literal strings rather than constants because nothing in this class injects them.
     */
    @Bean(name = "com.garnedor.document.server.controller.remoteDocumentBasicController")
    public RemoteDocumentBasicController remoteDocumentBasicController(
        @Qualifier(BASIC_SERVICE_BEAN_NAME) IDocumentBasicService documentBasicService) {
        return new RemoteDocumentBasicController(documentBasicService);
    }

    @Bean(name = "com.garnedor.document.server.controller.remoteDocumentFileController")
    public RemoteDocumentFileController remoteDocumentFileController(
        @Qualifier(FILE_SERVICE_BEAN_NAME) IDocumentFileService documentFileService) {
        return new RemoteDocumentFileController(documentFileService);
    }

    @Bean(name = "com.garnedor.document.server.controller.remoteDocumentGenerateReportController")
    public RemoteDocumentGenerateReportController remoteDocumentGenerateReportController(
        @Qualifier(REPORT_SERVICE_BEAN_NAME) IDocumentGenerateReportService documentGenerateReportService) {
        return new RemoteDocumentGenerateReportController(documentGenerateReportService);
    }

    @Bean(name = "com.garnedor.document.server.controller.remoteDocumentHeadlessExportController")
    public RemoteDocumentHeadlessExportController remoteDocumentHeadlessExportController(
        @Qualifier(HEADLESS_SERVICE_BEAN_NAME) IDocumentHeadlessExportService documentHeadlessExportService) {
        return new RemoteDocumentHeadlessExportController(documentHeadlessExportService);
    }
}
