/*
 * Request parameters for an Excel export, all carried as strings, naming either a stored template
 * or report to fetch or inline sheet data, plus the file name and display options.
 */
package com.garnedor.document.excel.tools.core.common.utils.excel.vo;

import java.io.Serializable;

/**
 * 导出 excel 的参数
 * <p>
 * exportId 与 type 指定要导出的组件模板（"2"）、报表模板（"3"）或报告（"4"）；exportId 为空时导出
 * jsonZipStr 中的表格数据。exportName 为下载的文件名，exportActiveIndex 为选中的 sheet 页，reqURL 为
 * 图片地址前缀，formulaTextStyleStr 为公式文本样式（json），method 为 "get" 时以附件下载。
 */
public class DownloadExcelParamVo implements Serializable {

    /**
     * Kept as a string whatever form the stored id has, so a caller parses or compares it as text.
     */
    private String exportId;
    private String type;
    private String jsonZipStr;
    private String exportName;
    /**
     * A string although it holds a sheet index, so it has to be parsed to an integer before use,
     * and null or non-numeric text has to be handled by the caller.
     */
    private String exportActiveIndex;
    private String reqURL;
    private String formulaTextStyleStr;
    /**
     * Only "get" is described as selecting an attachment download; any other value, including
     * null, falls outside that case.
     */
    private String method;

    public String getExportId() {
        return exportId;
    }

    public void setExportId(String exportId) {
        this.exportId = exportId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getJsonZipStr() {
        return jsonZipStr;
    }

    public void setJsonZipStr(String jsonZipStr) {
        this.jsonZipStr = jsonZipStr;
    }

    public String getExportName() {
        return exportName;
    }

    public void setExportName(String exportName) {
        this.exportName = exportName;
    }

    public String getExportActiveIndex() {
        return exportActiveIndex;
    }

    public void setExportActiveIndex(String exportActiveIndex) {
        this.exportActiveIndex = exportActiveIndex;
    }

    public String getReqURL() {
        return reqURL;
    }

    public void setReqURL(String reqURL) {
        this.reqURL = reqURL;
    }

    public String getFormulaTextStyleStr() {
        return formulaTextStyleStr;
    }

    public void setFormulaTextStyleStr(String formulaTextStyleStr) {
        this.formulaTextStyleStr = formulaTextStyleStr;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
