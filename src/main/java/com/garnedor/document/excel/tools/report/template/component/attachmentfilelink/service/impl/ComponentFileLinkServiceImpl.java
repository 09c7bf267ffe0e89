package com.garnedor.document.excel.tools.report.template.component.attachmentfilelink.service.impl;

import com.garnedor.document.excel.tools.report.template.component.attachmentfilelink.dao.ComponentFileLinkMapper;
import com.garnedor.document.excel.tools.report.template.component.attachmentfilelink.model.ComponentAttachmentFileLink;
import com.garnedor.document.excel.tools.report.template.component.attachmentfilelink.service.ComponentFileLinkService;
import com.garnedor.hussar.support.datasource.annotations.HussarDs;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 模板组件文件关联表 服务实现类
 * </p>
 *
 */
@Service("excel.tools.report.template.component.attachmentFileLink.ComponentFileLinkServiceImpl")
@HussarDs("master")
public class ComponentFileLinkServiceImpl extends HussarServiceImpl<ComponentFileLinkMapper, ComponentAttachmentFileLink> implements ComponentFileLinkService {

}
