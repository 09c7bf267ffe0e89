package com.garnedor.document.excel.tools.report.instance.instance.vo;

public class GenerateReportConstructParamVo {
}
