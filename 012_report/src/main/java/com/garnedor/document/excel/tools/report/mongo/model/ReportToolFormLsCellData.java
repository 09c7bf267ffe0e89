package com.garnedor.document.excel.tools.report.mongo.model;

public class ReportToolFormLsCellData {
}
