package com.garnedor.document.api.service;

import com.garnedor.document.api.dto.common.GenerateReportParam;
import com.garnedor.document.api.dto.generateReport.AsyncCombineGenerateReportRequest;
import com.garnedor.document.api.dto.generateReport.AsyncGenerateReportRequest;
import com.garnedor.document.api.dto.generateReport.CombineDocGenerateReportFromTemplateParam;
import com.garnedor.document.api.dto.generateReport.CombineDocGenerateReportRequest;
import com.garnedor.document.api.dto.generateReport.CombineDocGenerateReportVo;
import com.garnedor.document.api.dto.generateReport.GenerateReportSecondReplaceParam;
import com.garnedor.document.api.dto.generateReport.MergeAreaDocumentRequest;
import com.garnedor.document.api.dto.generateReport.WordCombineAreaVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.List;

/**
 * Many methods return ApiResponse<Object>. Per their documentation the content may be document
 * bytes, a success flag or an id, so callers must know which call they made before casting.
 * replacePlaceholdersAndGenerate takes a primitive isSave, while the request objects hold a
 * Boolean defaulting to true that may also be null. The two combine requests differ:
 * CombineDocGenerateReportRequest leaves its maps and list null until set, and
 * CombineDocGenerateReportFromTemplateParam starts them empty. Document ids here are Long, unlike
 * the String ids taken by parts of IDocumentBasicService.
 */
public interface IDocumentGenerateReportService {

    /**
     *
     * <p>
     * 根据传入的json数据将占位符替换并生成不可编辑的报告
     * </p>
     * @param targetDocId 目标文档id
     * @param jsonData 文档填充的json数据
     * @param isSave 是否保存到数据库
     * @return true替换成功 false替换失败
     */
    ApiResponse<Object> replacePlaceholdersAndGenerate(Long targetDocId, Object jsonData, boolean isSave);

    /**
     * <p>
     * 根据文档id、入参Map填充文档内容，并返回字节数组用于临时打开
     * </p>
     *
     * @apiNote FORM组件使用，打开的临时文档不能进行操作，增量加载（滚动加载） ，innerValues:[{colName:'',value:''，componentType:'普通|单选|复选'}]
     * @param generateReportParam 入参Map
     * @return  文档字节
     */
    ApiResponse<Object> generateReportIncrement(GenerateReportParam generateReportParam);

    /**
     * <p>
     * 根据文档id、入参Map进行构造dx数据源，并返回字节数组用于临时打开
     * </p>
     *
     * @apiNote 构造dx数据源，返回字节数组用于临时展示，审批使用 innerValues:[{colName:'',value:''，componentType:'普通|单选|复选'}]
     * @param generateReportParam 入参Map
     * @return  文档字节
     */
    ApiResponse<Object> constructDocumentDSIncrement(GenerateReportParam generateReportParam);

    /**
     *
     * <p>
     * 根据传入的参数列表及模板信息生成报表填充文档
     * </p>
     *
     * @apiNote 普通生成报告数据集方式，innerValue字段为区域名称，非字段名称value值
     * @param generateReportParam modelId模板id，innerValues:[{colName:'',value:'', componentType:'普通|单选|复选'}],保存文档名称 replaceFlage;
     * @return true替换成功 false替换失败
     */
    ApiResponse<Object> generateReportFromTemplate(GenerateReportParam generateReportParam);

    /**
     *<p>
     * 异步生成报告：根据指定的模板ID和输入参数生成报告
     * </p>
     *
     * @param generateReportParam 生成报告的请求参数，包含模板ID和输入参数
     * @return true替换成功 false替换失败
     */
    ApiResponse<Object> generateReportFromTemplateAsync(AsyncGenerateReportRequest generateReportParam);

    /**
     * <p>
     * 生成拼接区域
     * </p>
     *
     * @apiNote 生成拼接区域并进行填充
     * @param generateReportSecondReplaceParam 入参封装类，按加载实例进行处理
     * @return CombineDocGenerateReportVo
     */
    ApiResponse<CombineDocGenerateReportVo> generateReportSecondReplace(GenerateReportSecondReplaceParam generateReportSecondReplaceParam);

    /**
     * <p>
     * 合并文档并生成报表，目标文档默认数据加载方式，方式二可支持审批节点合并之后分页数据及dx表格二次计算
     * </p>
     * @param combineDocGenerateReportRequest 合并文档并生成报表请求参数
     * @return 目标文档id
     */
    ApiResponse<CombineDocGenerateReportVo> combineDocAndGenerateReport(CombineDocGenerateReportRequest combineDocGenerateReportRequest);

    /**
     * <p>
     * 合并文档并生成报表，目标文档每次加载，每次合并都不保存数据库
     * </p>
     *
     * @apiNote 批量下载使用
     * @param combineDocGenerateReportFromTemplateParam 入参Map
     * @return  文档字节
     */
    ApiResponse<Object> combineDocAndGenerateReportFromTemplate(CombineDocGenerateReportFromTemplateParam combineDocGenerateReportFromTemplateParam);

    /**
     * <p>
     * 异步生成同步合并文档
     * </p>
     *
     * @apiNote 准备数据源根据传入的json数据将占位符替换
     * @param asyncCombineGenerateReportRequest 入参Map
     * @return  content true替换成功 false替换失败
     */
    ApiResponse<Object> combineDocAndGenerateReportFromTemplateAsync(AsyncCombineGenerateReportRequest asyncCombineGenerateReportRequest);

    /**
     * <p>
     * 根据文档id列表合并文档
     * </p>
     * @param mergeDocIds 文档id列表，按照合并顺序
     * @param targetDocId 目标文档id
     * @param targetDocName 目标文档名称,若为空则默认为第一个文档名称
     * @return 目标文档id
     */
    ApiResponse<Long> mergeDocument(List<Long> mergeDocIds, Long targetDocId, String targetDocName);

    /**
     * <p>
     * 根据区域合并文档并填充
     * </p>
     * @param mergeAreaDocumentRequest mergeIds为合并区域需要文档id，httpUrl，json数据 参数和文档区域有关联可不传
     * @return 生成的文档id
     */
    ApiResponse<Long> mergeAreaDocument(MergeAreaDocumentRequest mergeAreaDocumentRequest);

    /**
     * <p>
     * 获取需要合并区域的信息，当前文档区域json数据
     * </p>
     * @param docId 文档id
     * @return 区域信息
     */
    ApiResponse<List<WordCombineAreaVo>> getCombineAreaJson(Long docId);

}
