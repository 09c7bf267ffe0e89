package com.garnedor.document.excel.tools.migration.service;

import com.garnedor.document.excel.tools.migration.model.ExcelInstance;
import com.garnedor.hussar.support.mp.base.service.HussarService;

import java.time.LocalDateTime;
import java.util.List;

/**
 * @className: ExcelInstanceService
 * @description: Excel文档实例服务
 */
public interface ExcelInstanceService extends HussarService<ExcelInstance> {
    /**
     * 获取excel文档json
     * @param excelInstance
     * @return
     */
    String getInstanceJson(ExcelInstance excelInstance);

    /**
     * 获取 指定时间的表单列表
     * @param createTimeBegin
     * @param createTimeEnd
     * @return
     */
    List<ExcelInstance> getExcelInstanceList(LocalDateTime createTimeBegin, LocalDateTime createTimeEnd,List<String> excelIdList);
}
