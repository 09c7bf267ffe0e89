package com.garnedor.document.excel.tools.report.template.component.attachmentfilelink.vo;

public class AddCompAttachmentFileParamVo {
}
