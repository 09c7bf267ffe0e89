package com.garnedor.document.common.word.service;

import com.garnedor.document.common.model.GenerateReportParam;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

/**
 * Word报表生成服务接口
 */
public interface IWordGenerateService {


    /**
     * 通过Word文档生成接口
     *
     * @param param 生成参数
     * @return 生成结果
     */
    default ApiResponse<Object> generateWordReport(GenerateReportParam param){
        // Every method defaults to a failure response, so an implementation only overrides the
        // generation modes it supports.
        return ApiResponse.fail("暂不支持");
    }


    /**
     * 通过Word文档插入接口
     *
     * @param param 生成参数
     * @return 生成结果
     */
    default ApiResponse<Object> generateWordReportIncrement(GenerateReportParam param){
        return ApiResponse.fail("暂不支持");
    }

    /**
     * 通过Word文档模板生成接口
     *
     * @param param 生成参数
     * @return 生成结果
     */
    default ApiResponse<Object> generateWordReportFromTemplate(GenerateReportParam param){
        return ApiResponse.fail("暂不支持");
    }
}
