/*
 * Keeps the form parameter rows of one template in step with a list sent by the caller. Each
 * method takes the template id as a string and parses it to the Long templateId column, and blank
 * ids return early. Saving replaces everything inside one transaction: existing rows are looked up
 * and deleted by primary key, then each new row gets the template id and a freshly generated id
 * before a batch write. Reads and deletes go through the mapper directly, while the batch write
 * goes through the generic service, both on the master data source.
 */
package com.garnedor.document.excel.tools.report.template.template.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.garnedor.document.excel.tools.report.template.template.dao.ReportToolFormTemplateParamMapper;
import com.garnedor.document.excel.tools.report.template.template.model.ReportToolFormTemplateParam;
import com.garnedor.document.excel.tools.report.template.template.service.ReportToolFormTemplateParamCustomService;
import com.garnedor.document.excel.tools.report.template.template.service.ReportToolFormTemplateParamService;
import com.garnedor.hussar.support.datasource.annotations.HussarDs;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import com.garnedor.hussar.support.transaction.core.annotation.HussarTransactional;

/**
 * @desc 报表模板参数自定义 实现类
 */
@Service("excel.tools.report.template.template.service.impl.ReportToolFormTemplateParamCustomServiceImpl")
@HussarDs("master")
public class ReportToolFormTemplateParamCustomServiceImpl implements ReportToolFormTemplateParamCustomService {
    @Resource
    private ReportToolFormTemplateParamMapper reportToolFormTemplateParamMapper;
    @Resource
    private ReportToolFormTemplateParamService reportToolFormTemplateParamService;

    @Override
    public List<ReportToolFormTemplateParam> getListByBusinessId(String businessId) {
        if(StringUtils.isBlank(businessId)) {
            return Collections.emptyList();
        }
        QueryWrapper<ReportToolFormTemplateParam> qw = new QueryWrapper<>();
        // The Serializable intersection cast lets MyBatis-Plus resolve the column from the method
        // reference; a non-numeric id such as "12a" makes Long.parseLong throw
        // NumberFormatException.
        qw.lambda().eq((SFunction<ReportToolFormTemplateParam, ?> & Serializable) ReportToolFormTemplateParam::getTemplateId, Long.parseLong(businessId));
        return reportToolFormTemplateParamMapper.selectList(qw);
    }
    /**
     * 更新或保存数据
     * @param businessId
     * @param reportToolFormTemplateParamList
     */
    @Override
    @HussarTransactional(rollbackFor = Exception.class)
    public void saveOrUpdateByBusinessId(String businessId, List<ReportToolFormTemplateParam> reportToolFormTemplateParamList) {
        if(StringUtils.isBlank(businessId)) {
            return;
        }
        //先删除
        deleteByBusinessId(businessId);
        // The delete runs before this check, so a null or empty list clears every parameter of the
        // template.
        if(CollectionUtils.isEmpty(reportToolFormTemplateParamList)) {
            return;
        }
        //再添加
        for(ReportToolFormTemplateParam param: reportToolFormTemplateParamList) {
            // Long.valueOf throws NumberFormatException on a non-numeric id, after the old rows
            // are deleted; the transaction then rolls that delete back.
            param.setTemplateId(Long.valueOf(businessId));
            // Any id already on the row is replaced, and the caller's objects are changed in
            // place, so after the call they carry the new templateId and id.
            param.setId(IdWorker.getId(new Date()));
        }
        reportToolFormTemplateParamService.saveOrUpdateBatch(reportToolFormTemplateParamList);
    }
    /**
     * 通过 businessId 删除
     * @param businessId
     */
    @Override
    public void deleteByBusinessId(String businessId) {
        if (StringUtils.isBlank(businessId)) {
            return;
        }
        List<ReportToolFormTemplateParam> reportToolFormTemplateParamList = this.getListByBusinessId(businessId);
        // Returning here keeps deleteBatchIds from being called with an empty id list.
        if (CollectionUtils.isEmpty(reportToolFormTemplateParamList)) {
            return;
        }

        reportToolFormTemplateParamMapper.deleteBatchIds(reportToolFormTemplateParamList.stream()
                .map(ReportToolFormTemplateParam::getId).collect(Collectors.toList()));
    }

}
