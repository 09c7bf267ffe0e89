/*
 * Builds a report's data set from a stored document's configuration and turns it into a generated
 * report, in full or incremental mode. Every public method first checks module authorization with
 * ModuleVerify and returns a failed response, not an exception, when the check fails. The generate
 * methods call the matching construct method, pass its data (or null) to
 * replacePlaceholdersAndGenerate, then have documentInfoService store the report and return its
 * id. The construct methods look up the document by business id, build the data set from its bind
 * details and word data set, and let a registered custom-data handler reshape it.
 */
package com.garnedor.document.calculate.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.calculate.factory.DocumentCustomDataFactory;
import com.garnedor.document.calculate.service.DocumentGenerateService;
import com.garnedor.document.common.model.GenerateReportParam;
import com.garnedor.document.common.service.DocumentDataBindService;
import com.garnedor.document.common.service.IDocumentInfoService;
import com.garnedor.document.data.build.binddata.service.DocumentDataSetBuildService;
import com.garnedor.hussar.license.ModuleVerify;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.exception.HussarException;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * The bean is registered under the fully qualified class name, so lookups by name must use this
 * exact string.
 */
@Service("com.garnedor.document.calculate.service.impl.DocumentGenerateServiceImpl")
public class DocumentGenerateServiceImpl implements DocumentGenerateService {

    /**
     * Supplies the stored document lookup, the placeholder replacement step and persistence of the
     * generated report.
     */
    @Resource
    private IDocumentInfoService documentInfoService;

    /**
     * Builds the data set JSON from bind details and the document's word data set, in full or
     * incremental form.
     */
    @Resource
    private DocumentDataSetBuildService documentDataSetBuildService;

    @Resource
    private DocumentDataBindService documentDataBindService;

    @Override
    public ApiResponse<Object> generateReport(GenerateReportParam generateReportParam) {
        //智能报告模块授权验证
        ModuleVerify mv = new ModuleVerify();
        // Checked before any lookup; a failed check yields a failed response with the
        // authorization message rather than a thrown exception.
        boolean verifyFlag = mv.verify("a775d647e0f64fdd8ad6db742f091ae4");
        if (!verifyFlag) {
            return ApiResponse.fail("授权验证失败，请申请智能报告模块授权！");
        }
        // constructDocumentDS repeats the authorization check and throws HussarException for an
        // empty business id or a missing document; those exceptions are not caught here and reach
        // the caller.
        ApiResponse<Object> documentDSAPIR = constructDocumentDS(generateReportParam);
        // Stays null when the data set response failed or carried no data; the placeholder step is
        // still called, with null, in that case.
        Object data = null;
        if (HussarUtils.isNotEmpty(documentDSAPIR) && documentDSAPIR.isSuccess()
                && HussarUtils.isNotEmpty(documentDSAPIR.getData())) {
            data = documentDSAPIR.getData();
        }

        Long businessId = generateReportParam.getBusinessId();

        // Only a successful, non-empty result from this step goes on to report creation.
        ApiResponse<JSONObject> executeJSResponse = documentInfoService.replacePlaceholdersAndGenerate(businessId,data, false);
        if (executeJSResponse.isSuccess() && HussarUtils.isNotEmpty(executeJSResponse.getData())) {
            // An empty id from report creation falls through to the generic failure below.
            Long reportId = documentInfoService.generateReport(businessId, executeJSResponse.getData());
            if (HussarUtils.isNotEmpty(reportId)) {
                return ApiResponse.success(reportId);
            }
        }
        // Reached when either the placeholder step or report creation yields nothing.
        return ApiResponse.fail("生成报告失败");
    }

    @Override
    public ApiResponse<Object> generateReportIncrement(GenerateReportParam generateReportParam) {
        //智能报告模块授权验证
        ModuleVerify mv = new ModuleVerify();
        boolean verifyFlag = mv.verify("a775d647e0f64fdd8ad6db742f091ae4");
        if (!verifyFlag) {
            return ApiResponse.fail("授权验证失败，请申请智能报告模块授权！");
        }
        // Same flow as generateReport, except the data set comes from the incremental builder and
        // the report is stored through generateReportIncrement.
        ApiResponse<Object> documentDSAPIR = constructDocumentDSIncrement(generateReportParam);
        Object data = null;
        if (HussarUtils.isNotEmpty(documentDSAPIR) && documentDSAPIR.isSuccess()
                && HussarUtils.isNotEmpty(documentDSAPIR.getData())) {
            data = documentDSAPIR.getData();
        }

        Long businessId = generateReportParam.getBusinessId();

        ApiResponse<JSONObject> executeJSResponse = documentInfoService.replacePlaceholdersAndGenerate(businessId,data, false);
        if (executeJSResponse.isSuccess() && HussarUtils.isNotEmpty(executeJSResponse.getData())) {
            Long reportId = documentInfoService.generateReportIncrement(businessId, executeJSResponse.getData());
            if (HussarUtils.isNotEmpty(reportId)) {
                return ApiResponse.success(reportId);
            }
        }
        return ApiResponse.fail("生成报告失败");
    }

    @Override
    public ApiResponse<Object> constructDocumentDS(GenerateReportParam generateReportParam) {
        //智能报告模块授权验证
        ModuleVerify mv = new ModuleVerify();
        boolean verifyFlag = mv.verify("a775d647e0f64fdd8ad6db742f091ae4");
        if (!verifyFlag) {
            return ApiResponse.fail("授权验证失败，请申请智能报告模块授权！");
        }
        Long businessId = generateReportParam.getBusinessId();
        // The id keys the document lookup, so an empty one throws instead of returning a failed
        // response, unlike the authorization check.
        if(HussarUtils.isEmpty(businessId)){
            throw new HussarException("业务id为空");
        }
        //根据businessId查询word文档
        ApiResponse<Object> queryOfficeObj = documentInfoService.queryOffice(businessId.toString());
        if (queryOfficeObj.isSuccess() && !HussarUtils.isEmpty(queryOfficeObj.getData())) {
            // Serializing and reparsing turns whatever object queryOffice returns into a
            // JSONObject whose fields can be read by key.
            JSONObject officeDataJson = JSON.parseObject(HussarUtils.toJson(queryOfficeObj.getData()));
            //定义个变量inputParam用于存放输入的参数
            Map<String, Map<String, Object>> inputParam = new HashMap<>();
            // The builder receives both request maps in one map, keyed inputParam and
            // customParams.
            inputParam.put("inputParam", generateReportParam.getInputParam());
            inputParam.put("customParams", generateReportParam.getCustomParams());
            JSONObject databindDetails = officeDataJson.getJSONObject("databindDetails");
            JSONArray wordDataSet = officeDataJson.getJSONArray("wordDataSet");
            JSONObject jsonObject = documentDataSetBuildService.buildDataSet(databindDetails, wordDataSet, inputParam);
            //存在该接口标识对应的自定义数据处理时，由其加工数据集
            String dataFlag = officeDataJson.getString("interFaceName");
            // When the document's interFaceName matches a registered handler, that handler gets
            // the business id, both raw parameter maps and the built JSON, and its return value
            // replaces the data set; otherwise the built JSON is returned unchanged.
            if (DocumentCustomDataFactory.isContainsFlag(dataFlag)) {
                jsonObject = DocumentCustomDataFactory.get(dataFlag).generateCustomData(businessId, generateReportParam.getInputParam(), generateReportParam.getCustomParams(), jsonObject);
            }
            return ApiResponse.success(jsonObject);
        } else {
            // A failed or empty lookup is an exception rather than a failed response, so generate
            // callers see it propagate.
            throw new HussarException("未找到对应文件");
        }
    }

    @Override
    public ApiResponse<Object> constructDocumentDSIncrement(GenerateReportParam generateReportParam) {
        //智能报告模块授权验证
        ModuleVerify mv = new ModuleVerify();
        boolean verifyFlag = mv.verify("a775d647e0f64fdd8ad6db742f091ae4");
        if (!verifyFlag) {
            return ApiResponse.fail("授权验证失败，请申请智能报告模块授权！");
        }
        Long businessId = generateReportParam.getBusinessId();
        if(HussarUtils.isEmpty(businessId)){
            throw new HussarException("业务id为空");
        }
        //根据businessId查询word文档
        ApiResponse<Object> queryOfficeObj = documentInfoService.queryOffice(businessId.toString());
        if (queryOfficeObj.isSuccess() && !HussarUtils.isEmpty(queryOfficeObj.getData())) {
            JSONObject officeDataJson = JSON.parseObject(HussarUtils.toJson(queryOfficeObj.getData()));
            //定义个变量inputParam用于存放输入的参数
            Map<String, Map<String, Object>> inputParam = new HashMap<>();
            inputParam.put("inputParam", generateReportParam.getInputParam());
            inputParam.put("customParams", generateReportParam.getCustomParams());
            JSONObject databindDetails = officeDataJson.getJSONObject("databindDetails");
            JSONArray wordDataSet = officeDataJson.getJSONArray("wordDataSet");
            // Only the incremental builder differs from constructDocumentDS.
            JSONObject jsonObject = documentDataSetBuildService.buildDataSetIncrement(databindDetails, wordDataSet, inputParam);
            //存在该接口标识对应的自定义数据处理时，由其加工数据集
            String dataFlag = officeDataJson.getString("interFaceName");
            if (DocumentCustomDataFactory.isContainsFlag(dataFlag)) {
                jsonObject = DocumentCustomDataFactory.get(dataFlag).generateCustomData(businessId, generateReportParam.getInputParam(), generateReportParam.getCustomParams(), jsonObject);
            }
            return ApiResponse.success(jsonObject);
        } else {
            throw new HussarException("未找到对应文件");
        }
    }

    @Override
    public ApiResponse<Object> generateReportFromTemplate(GenerateReportParam generateReportParam) {
        //智能报告模块授权验证
        ModuleVerify mv = new ModuleVerify();
        boolean verifyFlag = mv.verify("a775d647e0f64fdd8ad6db742f091ae4");
        if (!verifyFlag) {
            return ApiResponse.fail("授权验证失败，请申请智能报告模块授权！");
        }
        // Here the business id field carries the template document id.
        Long templateId = generateReportParam.getBusinessId();
        if(HussarUtils.isEmpty(templateId)){
            throw new HussarException("模板文档id为空");
        }
        // constructDocumentDSIncrement reads the same id again, so the empty check above only
        // changes which message is thrown.
        ApiResponse<Object> dsApiResponse = constructDocumentDSIncrement(generateReportParam);
        Object data = null;
        if (HussarUtils.isNotEmpty(dsApiResponse) && dsApiResponse.isSuccess()
                && HussarUtils.isNotEmpty(dsApiResponse.getData())) {
            data = dsApiResponse.getData();
        }
        ApiResponse<JSONObject> executeJSResponse = documentInfoService.replacePlaceholdersAndGenerate(templateId,data, false);
        if (executeJSResponse.isSuccess() && !HussarUtils.isEmpty(executeJSResponse.getData())) {
            // This overload also takes the requested document name and group id, unlike the
            // two-argument call in generateReport.
            Long reportId = documentInfoService.generateReport(templateId, executeJSResponse.getData(), generateReportParam.getDocName(), generateReportParam.getDocGroupId());
            if (HussarUtils.isNotEmpty(reportId)) {
                return ApiResponse.success(reportId);
            } else {
                return ApiResponse.fail("生成报告失败");
            }
        } else {
            return ApiResponse.fail("生成报告失败");
        }
    }
}
