package com.garnedor.document.excel.tools.report.template.component.attachmentfilelink.model;

public class ComponentAttachmentFileLink {
}
