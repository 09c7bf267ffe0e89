/*
 * Copies fields from the external API request types into the same-named internal execution models
 * used for report generation, and rebuilds an ApiResponse with a mapped payload type. Each method
 * is a stateless static field-by-field copy, and null input gives null output rather than an empty
 * object or a failure.
 */
package com.garnedor.document.server.converter;

import com.garnedor.document.common.model.CombineDocGenerateReportFromTemplateParam;
import com.garnedor.document.common.model.GenerateReportParam;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.function.Function;

/**
 * 套打相关DTO转换器。
 *
 * <p>该转换器负责两类对象的桥接：</p>
 * <p>1）外部契约（{@code document.api.dto.common/generateReport}）。</p>
 * <p>2）内部实现契约（{@code document.common.model}）。</p>
 */
public final class GenerateReportConverter {

    /**
     * The constructor is private and the class holds only static mappers, so it is never
     * instantiated.
     */
    private GenerateReportConverter() {
    }

    /**
     * 新的套打请求映射为旧执行模型。
     */
    public static GenerateReportParam toCommonGenerateReportParam(
            com.garnedor.document.api.dto.common.GenerateReportParam param) {
        // Null in gives null out, so callers must handle a null execution model themselves.
        if (param == null) {
            return null;
        }
        // Only these five fields are carried over; any other field of the internal model is left
        // as the new object sets it.
        GenerateReportParam old = new GenerateReportParam();
        old.setBusinessId(param.getBusinessId());
        old.setInputParam(param.getInputParam());
        old.setCustomParams(param.getCustomParams());
        old.setDocName(param.getDocName());
        old.setDocGroupId(param.getDocGroupId());
        return old;
    }

    /**
     * 新的合并套打请求映射为旧执行模型。
     */
    public static CombineDocGenerateReportFromTemplateParam toCommonCombineFromTemplateParam(
            com.garnedor.document.api.dto.generateReport.CombineDocGenerateReportFromTemplateParam param) {
        if (param == null) {
            return null;
        }
        // Copies eight fields as they are, including the save and paging-seal flags and the hidden
        // child names; nothing is validated here.
        CombineDocGenerateReportFromTemplateParam old = new CombineDocGenerateReportFromTemplateParam();
        old.setTargetDocId(param.getTargetDocId());
        old.setMergeDocIds(param.getMergeDocIds());
        old.setInputParams(param.getInputParams());
        old.setIsSave(param.getIsSave());
        old.setIsHidePagingSeal(param.getIsHidePagingSeal());
        old.setHiddenChildDocNames(param.getHiddenChildDocNames());
        old.setDocName(param.getDocName());
        old.setDocGroupId(param.getDocGroupId());
        return old;
    }

    /**
     * 通用响应类型转换。
     *
     * @param source 原始响应
     * @param mapper 正文映射函数
     * @param <S> 原始正文类型
     * @param <T> 目标正文类型
     * @return 转换后的响应对象
     */
    public static <S, T> ApiResponse<T> convertResponse(ApiResponse<S> source, Function<S, T> mapper) {
        if (source == null) {
            return null;
        }
        ApiResponse<T> target = new ApiResponse<>();
        target.setCode(source.getCode());
        target.setSuccess(source.isSuccess());
        target.setMsg(source.getMsg());
        // The mapper runs only on a successful response, so it never sees failure payloads; on
        // failure the data is null while code, success flag and message still carry over. A
        // successful response with null data still passes null to the mapper.
        target.setData(source.isSuccess() ? mapper.apply(source.getData()) : null);
        return target;
    }
}
