package com.garnedor.document.excel.tools.report.template.component.component.model;

public class ReportToolFormComponentTemplate {
}
