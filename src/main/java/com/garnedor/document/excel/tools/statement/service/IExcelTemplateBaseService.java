package com.garnedor.document.excel.tools.statement.service;

import com.garnedor.hussar.application.report.model.SysReport;

import java.util.List;

/**
 * 服务基础类
 *
 */
public interface IExcelTemplateBaseService {

    /**
     * 新增Excel模板
     *
     * @param sysReport sysReport
     * @return 主键
     */
    Long addExcelTemplate(SysReport sysReport);

    /**
     * 编辑Excel模板
     *
     * @param sysReport sysReport
     * @return true表示成功，false表示失败
     */
    boolean editExcelTemplate(SysReport sysReport);

    /**
     * 新增Excel模板
     *
     * @param sysReport     sysReport
     * @param reportContent 内容
     * @return 主键
     */
    Long addExcelTemplate(SysReport sysReport, String reportContent);

    /**
     * 拷贝Excel模板
     *
     * @param sysReport sysReport
     * @return 主键
     */
    Long copyExcelTemplate(SysReport sysReport);

    /**
     * 获取指定报表
     *
     * @param id 主键
     * @return 报表对象
     */
    SysReport getExcelTemplateById(Long id);

    /**
     * 删除模板
     *
     * @param ids        id主键
     * @param changeSync 是否同步删除库中该模板的所有快照
     * @return true表示成功
     */
    boolean delExcelTemplate(List<Long> ids, boolean changeSync);
}
