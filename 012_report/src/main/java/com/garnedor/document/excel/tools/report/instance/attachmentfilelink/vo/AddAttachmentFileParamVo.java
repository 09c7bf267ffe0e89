package com.garnedor.document.excel.tools.report.instance.attachmentfilelink.vo;

public class AddAttachmentFileParamVo {
}
