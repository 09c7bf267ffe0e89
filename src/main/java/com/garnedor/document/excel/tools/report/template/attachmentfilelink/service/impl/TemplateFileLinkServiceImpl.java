package com.garnedor.document.excel.tools.report.template.attachmentfilelink.service.impl;

import com.garnedor.document.excel.tools.report.template.attachmentfilelink.dao.TemplateFileLinkMapper;
import com.garnedor.document.excel.tools.report.template.attachmentfilelink.model.ReportToolTemplateAttachmentFileLink;
import com.garnedor.document.excel.tools.report.template.attachmentfilelink.service.TemplateFileLinkService;
import com.garnedor.hussar.support.datasource.annotations.HussarDs;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 模板级别附件文件链接 服务实现类
 * </p>
 *
 */
@Service("excel.tools.report.template.attachmentFileLink.TemplateFileLinkServiceImpl")
@HussarDs("master")
public  class TemplateFileLinkServiceImpl extends HussarServiceImpl<TemplateFileLinkMapper, ReportToolTemplateAttachmentFileLink> implements TemplateFileLinkService {

}
