package com.garnedor.document.excel.tools.report.template.template.model;

public class ReportToolFormTemplate {
}
