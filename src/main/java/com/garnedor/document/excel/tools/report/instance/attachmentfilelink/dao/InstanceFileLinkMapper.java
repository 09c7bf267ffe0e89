package com.garnedor.document.excel.tools.report.instance.attachmentfilelink.dao;

import com.garnedor.document.excel.tools.report.instance.attachmentfilelink.model.ReportToolInstanceAttachmentFileLink;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * 报表实例附件文件对应关系表 Mapper 接口
 * </p>
 *
 */
@Mapper
@Repository("excel.tools.report.instance.attachmentFileLink.dao.instanceFileLinkMapper")
public interface InstanceFileLinkMapper extends HussarMapper<ReportToolInstanceAttachmentFileLink> {

}
