/*
 * Holds the URL path prefixes of the four remote document contracts, each matching the prefix its
 * contract's mappings repeat; the private constructor blocks instantiation.
 */
package com.garnedor.document.api.constant;

/**
 * 远程调用 URL 路径常量。
 */
public final class DocumentApiPaths {

    public static final String BASIC = "/remoteDocumentBasicService";
    public static final String FILE = "/remoteDocumentFileService";
    public static final String REPORT = "/remoteDocumentGenerateReportService";

    /** 无头浏览器生成 PDF 等服务 */
    public static final String HEADLESS = "/remoteDocumentHeadlessExportService";

    private DocumentApiPaths() {
    }
}
