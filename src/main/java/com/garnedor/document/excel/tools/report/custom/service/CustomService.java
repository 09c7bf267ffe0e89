package com.garnedor.document.excel.tools.report.custom.service;

import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.excel.tools.report.instance.instance.model.ReportToolFormInstance;

import java.util.Map;

/**
 * 实例化外接口
 *
 */
public interface CustomService {

    /**
     * 生成报表其他特殊逻辑存储
     * @param reportToolFormInstance
     * @return
     */
    Object generateReportOtherMethod(ReportToolFormInstance reportToolFormInstance);

    /**
     * 通过用户id获取签名图片路径
     * @param userId
     * @return
     */
    String getSignPathByUserId(String userId);

    /**
     * 通过附件id获取附件信息
     * @param fileId
     * @return
     */
    Map<String, Object> getFileInfoByFileId(Long fileId);

	/**
     * 处理数据源参数
     * @param params
     */
	JSONObject getDealDataSourceParams(Map<String, Object> params);

}
