package com.garnedor.document.excel.tools.report.template.template.vo;

public class ReportToolFromTemplateBaseVo {
}
