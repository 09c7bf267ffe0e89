package com.garnedor.document.excel.tools.report.template.attachmentfilelink.dao;

import com.garnedor.document.excel.tools.report.template.attachmentfilelink.model.ReportToolTemplateAttachmentFileLink;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * 文件模板与文件关联信息表 Mapper 接口
 * </p>
 *
 */
@Mapper
@Repository("excel.tools.report.template.attachmentFileLink.TemplateFileLinkMapper")
public interface TemplateFileLinkMapper extends HussarMapper<ReportToolTemplateAttachmentFileLink> {

}
