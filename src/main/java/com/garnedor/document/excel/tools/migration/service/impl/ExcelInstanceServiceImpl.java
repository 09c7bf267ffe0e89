package com.garnedor.document.excel.tools.migration.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.garnedor.document.excel.tools.core.common.utils.StringUtil;
import com.garnedor.document.excel.tools.core.common.utils.ZipUtil;
import com.garnedor.document.excel.tools.file.service.IOssFileService;
import com.garnedor.document.excel.tools.migration.dao.ExcelInstanceMapper;
import com.garnedor.document.excel.tools.migration.model.ExcelInstance;
import com.garnedor.document.excel.tools.migration.service.ExcelInstanceService;
import com.garnedor.document.excel.tools.mongo.service.ExcelToolMongoService;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;

import java.time.LocalDateTime;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * <p>
 * excel应用表 服务实现类
 * </p>
 *
 */
@Lazy(false)
@Service("com.garnedor.document.excel.tools.migration.service.impl.ExcelInstanceServiceImpl")
public class ExcelInstanceServiceImpl extends HussarServiceImpl<ExcelInstanceMapper, ExcelInstance> implements ExcelInstanceService {



    @Autowired
    private IOssFileService IOssFileService;

    @Autowired
    private ExcelToolMongoService excelToolMongoService;


    /**
     * 获取 工具表单实例对象 中的 json 数据
     *
     * @param excelInstance 表单实例
     * @return json 数据
     *
     */
    @Override
    public String getInstanceJson(ExcelInstance excelInstance) {
        // A null instance yields an empty string, which migrate treats as no data.
        if (excelInstance == null) {
            return "";
        }
        Long id = excelInstance.getId();
        String reportJson = excelInstance.getReportData();
        String reportPath = excelInstance.getReportPath();
        // Source precedence is the OSS file at reportPath, then inline reportData, then Mongo by
        // instance id. Only the first non-empty source is read.
        if (StringUtils.isNotEmpty(reportPath)) {
            String json = IOssFileService.getContent(reportPath);
            // File content passes through cleaningHtml before unzipping, while inline reportData
            // is unzipped directly.
            json = StringUtil.cleaningHtml(json);
            return ZipUtil.unZipReportToStr(json);
        } else if (StringUtils.isNotEmpty(reportJson)) {
            return ZipUtil.unZipReportToStr(reportJson);
        } else {

            return excelToolMongoService.getAllData(String.valueOf(id));

        }

    }

    /**
     * 获取 excelInstance 列表数据
     *
     * @param createTimeStart 开始时间
     * @param createTimeEnd   结束时间
     * @param ids             实例id列表
     * @return excel列表
     *
     */
    @Override
    public List<ExcelInstance> getExcelInstanceList(LocalDateTime createTimeStart, LocalDateTime createTimeEnd, List<String> ids) {
        // Each filter is added only when its value is given, so with all three empty every row in
        // the table is returned. The start bound is inclusive and the end bound exclusive.
        QueryWrapper<ExcelInstance> qw = new QueryWrapper();
        if (HussarUtils.isNotEmpty(createTimeStart)) {
            qw.lambda().ge(ExcelInstance::getCreateTime, createTimeStart);
        }
        if (HussarUtils.isNotEmpty(createTimeEnd)) {
            qw.lambda().lt(ExcelInstance::getCreateTime, createTimeEnd);
        }
        if (HussarUtils.isNotEmpty(ids)) {
            // The ids arrive as strings and are matched against the Long id column.
            qw.lambda().in(ExcelInstance::getId, ids);

        }
        return this.baseMapper.selectList(qw);
    }
}
