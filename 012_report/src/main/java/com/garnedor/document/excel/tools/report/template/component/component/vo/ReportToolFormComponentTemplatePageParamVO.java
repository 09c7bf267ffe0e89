package com.garnedor.document.excel.tools.report.template.component.component.vo;

public class ReportToolFormComponentTemplatePageParamVO {
}
