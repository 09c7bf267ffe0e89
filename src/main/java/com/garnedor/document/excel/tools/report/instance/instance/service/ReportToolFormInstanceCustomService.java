package com.garnedor.document.excel.tools.report.instance.instance.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.excel.tools.report.instance.instance.model.ReportToolFormInstance;
import com.garnedor.document.excel.tools.report.instance.instance.vo.CopyReportInfoParamVo;
import com.garnedor.document.excel.tools.report.instance.instance.vo.GenerateReportConstructParamVo;
import com.garnedor.document.excel.tools.report.instance.instance.vo.GenerateReportConstructResultVo;
import com.garnedor.document.excel.tools.report.instance.instance.vo.GenerateReportParamVo;
import com.garnedor.document.excel.tools.report.instance.instance.vo.GenerateReportResultVo;
import com.garnedor.document.excel.tools.report.instance.instance.vo.MongoQueryBaseParamVo;
import com.garnedor.document.excel.tools.report.instance.instance.vo.MongoQueryJsonObjectParamVo;
import com.garnedor.document.excel.tools.report.instance.instance.vo.MongoQueryParamVo;
import com.garnedor.document.excel.tools.report.instance.instance.vo.ReportToolFormBaseParamVo;
import com.garnedor.document.excel.tools.report.instance.instance.vo.ReportToolFormInstanceBaseVo;
import com.garnedor.document.excel.tools.report.instance.instance.vo.ReportToolFormInstanceConfigVo;
import com.garnedor.document.excel.tools.report.instance.instance.vo.ReportToolFormInstanceQueryResultVo;
import com.garnedor.document.excel.tools.report.instance.instance.vo.SaveReportInfoParamVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.List;

/**
 * <p>
 *  自定义服务类
 * </p>
 *
 */
public interface ReportToolFormInstanceCustomService{

    /**
     * 报表信息获取-区分businessId/reportId
     * @param formBaseParamVo
     * @return
     */
    ApiResponse<ReportToolFormInstanceQueryResultVo> getReportInfo(ReportToolFormBaseParamVo formBaseParamVo);

    /**
     * 保存报表信息
     * @param saveReportInfoParamVo
     * @return
     */
    ApiResponse<ReportToolFormInstanceBaseVo>saveReportInfo(SaveReportInfoParamVo saveReportInfoParamVo);

    /**
     * 报表生成动态实例
     * @param generateReportParamVo
     * @return
     */
    ApiResponse<GenerateReportResultVo>generateReport(GenerateReportParamVo generateReportParamVo);

    /**
     * 实例生成复制
     * @param copyReportInfoParamVo
     * @return
     */
    ApiResponse<ReportToolFormInstanceBaseVo>copyReportInfo(CopyReportInfoParamVo copyReportInfoParamVo);

    //创建新的空白表单模板
    Long addEmptyFormReport();

    //导入新表单模板
    Long addImportFormReport(String filePath, String name);

    //获取表单模板数据json对象Array
    JSONArray reportFormLoadUrlJson(MongoQueryBaseParamVo queryBaseParamVo);

    //报表工具根据url获取表单数据
    JSONObject reportFormLoadSheetUrlJson(MongoQueryJsonObjectParamVo reportIdParamVo);

    //报表工具生成表格数据模板（模板主表）
    String reportFormLoadUrlStr(MongoQueryBaseParamVo reportIdParamVo);

    //报表工具根据url获取表单单个sheet数据
    String reportFormLoadSheetUrlStr(MongoQueryParamVo queryParamVo);

    /**
     * 根据ID获取
     * */
    ReportToolFormInstance getReportInfo(String reportId);

    /**
     * 根据reportId获取相关配置对象
     * @param reportId
     * @return
     */
    ReportToolFormInstanceConfigVo getReportConfig(String reportId);

    /**
     *  批量删除报表
     * Title:deleteReportByIds
     */
    ApiResponse<Boolean> deleteReportByIds(List<String> reportIds);

    /**
     * 生成报表预部署
     */
    ApiResponse<GenerateReportConstructResultVo> generateReportConstruct(GenerateReportConstructParamVo paramVo);
}
