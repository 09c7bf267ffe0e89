package com.garnedor.document.excel.tools.report.template.attachmentfilelink.vo;

public class AddTempAttachmentFileParamVo {
}
