package com.garnedor.document.excel.tools.report.external.vo;

public class ExcelDynamicDataStructureResultVo {
}
