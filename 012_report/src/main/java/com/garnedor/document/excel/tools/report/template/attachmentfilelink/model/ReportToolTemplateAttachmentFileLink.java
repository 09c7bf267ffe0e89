package com.garnedor.document.excel.tools.report.template.attachmentfilelink.model;

public class ReportToolTemplateAttachmentFileLink {
}
