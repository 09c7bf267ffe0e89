/*
 * Generic persistence service for attachment link records, which inherits all of its operations
 * from HussarService and adds none.
 */
package com.garnedor.document.excel.tools.report.template.attachmentfilelink.service;

import com.garnedor.document.excel.tools.report.template.attachmentfilelink.model.ReportToolTemplateAttachmentFileLink;
import com.garnedor.hussar.support.mp.base.service.HussarService;

public interface TemplateFileLinkService extends HussarService<ReportToolTemplateAttachmentFileLink> {

}
