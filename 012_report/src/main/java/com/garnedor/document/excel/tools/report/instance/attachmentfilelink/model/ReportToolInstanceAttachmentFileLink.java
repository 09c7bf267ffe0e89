package com.garnedor.document.excel.tools.report.instance.attachmentfilelink.model;

public class ReportToolInstanceAttachmentFileLink {
}
