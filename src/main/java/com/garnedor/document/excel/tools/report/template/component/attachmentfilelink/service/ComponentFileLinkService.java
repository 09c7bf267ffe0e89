package com.garnedor.document.excel.tools.report.template.component.attachmentfilelink.service;

import com.garnedor.document.excel.tools.report.template.component.attachmentfilelink.model.ComponentAttachmentFileLink;
import com.garnedor.hussar.support.mp.base.service.HussarService;

/**
 * <p>
 * 模板组件文件关联表 服务类
 * </p>
 *
 */
public interface ComponentFileLinkService extends HussarService<ComponentAttachmentFileLink> {

}
