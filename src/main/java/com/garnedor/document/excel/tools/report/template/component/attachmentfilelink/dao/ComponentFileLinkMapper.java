package com.garnedor.document.excel.tools.report.template.component.attachmentfilelink.dao;

import com.garnedor.document.excel.tools.report.template.component.attachmentfilelink.model.ComponentAttachmentFileLink;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * 模板组件文件关联表 Mapper 接口
 * </p>
 *
 */
@Mapper
@Repository("excel.tools.report.template.component.attachmentFileLink.ComponentFileLinkMapper")
public interface ComponentFileLinkMapper extends HussarMapper<ComponentAttachmentFileLink> {

}
