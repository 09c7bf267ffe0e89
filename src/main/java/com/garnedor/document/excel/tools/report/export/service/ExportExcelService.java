package com.garnedor.document.excel.tools.report.export.service;

import com.garnedor.document.excel.tools.core.common.utils.excel.vo.DownloadExcelParamVo;

import javax.servlet.http.HttpServletResponse;

/**
 *
 *导出业务处理接口
 */
public interface ExportExcelService {

    /**
     * 导出报表模板excel
     *
     * @param response 响应体
     * @param paramVo 页面传递对象
     */
    void exportXlsx(HttpServletResponse response, DownloadExcelParamVo paramVo);

    /**
     * 导出组件excel
     * @param response
     * @param folderId
     */
    void exportComponentXlsx(HttpServletResponse response, Long folderId);

    /**
     * 导出模板excel
     * @param response
     * @param folderId
     */
    void exportTemplateXlsx(HttpServletResponse response, Long folderId);

    /**
     * 导出报表excel
     * @param response
     * @param folderId
     */
    void exportReportXlsx(HttpServletResponse response, Long folderId);

    /**
     * 导出zip文件
     * @param response
     * @param param
     */
    void exportZipFile(HttpServletResponse response, DownloadExcelParamVo param);
}
