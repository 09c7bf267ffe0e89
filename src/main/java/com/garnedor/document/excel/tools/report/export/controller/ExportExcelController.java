/*
 * Exposes two HTTP endpoints under one base path that bind a JSON request body to
 * DownloadExcelParamVo and pass it, with the servlet response, to ExportExcelService's exportXlsx
 * or exportZipFile.
 */
package com.garnedor.document.excel.tools.report.export.controller;

import com.garnedor.document.excel.tools.core.common.utils.excel.vo.DownloadExcelParamVo;
import com.garnedor.document.excel.tools.report.export.service.ExportExcelService;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 *Excel 表导出
 */
@RestController("excel.tools.report.export.controller.reportToolExportExcelController")
@RequestMapping("/excel/report/instance/exportExcel")
public class ExportExcelController {

    @Resource
    private ExportExcelService exportExcelService;

    /**
     * Mapped without a method restriction, so any HTTP verb reaches it; with a void return, the
     * service must write the download straight into the response.
     */
    @RequestMapping("/downloadExcelFile")
    public void downloadExcelFile(HttpServletResponse response, @RequestBody DownloadExcelParamVo param) {
        exportExcelService.exportXlsx(response, param);
    }

    @RequestMapping("/downloadExcelZipFile")
    public void downloadExcelZipFile(HttpServletResponse response, @RequestBody DownloadExcelParamVo param) {
        exportExcelService.exportZipFile(response, param);
    }

}
