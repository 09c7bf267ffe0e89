package com.garnedor.document.word.service;

import com.garnedor.document.word.dto.CombineDocGenerateReportRequest;
import com.garnedor.document.word.dto.GenerateReportSecondReplaceRequest;
import com.garnedor.document.word.dto.MergeAreaDocumentRequest;
import com.garnedor.document.word.dto.WordEditorDetailsDto;
import com.garnedor.document.word.model.WordEditorDetails;
import com.garnedor.document.word.vo.CombineDocGenerateReportVo;
import com.garnedor.document.word.vo.WordCombineAreaVo;
import com.garnedor.document.word.vo.WordFirstOpenRefreshProgressVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.mp.base.service.HussarService;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 编辑器内容表 服务类
 * </p>
 */
public interface WordEditorDetailsService extends HussarService<WordEditorDetails> {
    /**
     * 根据文书文档表主键ID 查询编辑器内容表列表
     * @param docId
     * @return ApiResponse<List> 返回编辑器内容表列表
     */
    public ApiResponse<List<WordEditorDetails>> getList(Long docId);

    /**
     * 更新编辑器内容表
     * @param wordEditorDetails
     * @return ApiResponse<Integer> 更新成功的编辑器内容表个数
     */
    public ApiResponse<Integer> update(WordEditorDetails wordEditorDetails);

    /**
     * 添加编辑器内容表
     * @param wordEditorDetails
     * @return ApiResponse<Integer> 添加成功的条数
     */
    public ApiResponse<Integer> add(WordEditorDetails wordEditorDetails);

    /**
     * 添加编辑器内容表
     * @param wordEditorDetails
     * @return ApiResponse<Integer> 添加成功的条数
     */
    public ApiResponse<Integer> addWordEditorDetail(WordEditorDetails wordEditorDetails);

    /**
     * 添加编辑器内容表
     * @param docId docId
     * @param editorContent editorContent
     * @param docAttr docAttr
     * @return ApiResponse<Long>
     */
    public ApiResponse<Long> addWordEditorDetail(Long docId, String editorContent, Map<String,String> docAttr);

    /**
     * 根据编辑器内容表主键ID 查询编辑器内容表
     * @param id
     * @return ApiResponse<WordEditorDetails> 返回编辑器内容表
     */
    public ApiResponse<WordEditorDetails> getWordEditorDetailsById(Long id);

    /**
     * 根据docid查询word_editor_detail编辑器内容
     * @param docId docId
     * @return ApiResponse<WordEditorDetails>
     */
    public ApiResponse<WordEditorDetails> getWordEditorDetailsByDocId(Long docId);

    /**
     * 根据id查询word_editor_detail编辑器内容并且更新
     * @param id id
     * @param docId docId
     * @param editorContent editorContent
     * @param docAttr docAttr
     * @return ApiResponse<Long>
     */
    public ApiResponse<Long> updateWordEditorDetailById(Long id, Long docId, String editorContent, Map<String, String> docAttr);

    /**
     * 根据docid查询word_editor_detail编辑器内容并且更新
     * @param docId docId
     * @param editorContent editorContent
     * @param docAttr docAttr
     * @return ApiResponse<Long>
     */
    public ApiResponse<Long> addOrUpdateDetailByDocId(Long docId, String editorContent, Map<String, String> docAttr);

    /**
     * 插入或更新
     * @param wordEditorDetails wordEditorDetails
     * @return ApiResponse<Long>
     */
    public ApiResponse<Long> insertOrUpdate(WordEditorDetails wordEditorDetails);

    /**
     * 插入或更新
     * @param file file
     * @return ApiResponse<Long>
     */
    public ApiResponse<Long> insertOrUpdateByFile(MultipartFile file);

    /**
     * 在现有的docx文件基础上填充内容并转到编辑器中
     * @param wordEditorDetails wordEditorDetails 包含编辑器数据的实体
     * @param outerFile 外面docx文件数据
     * @return ApiResponse<Long>
     */
    public ApiResponse<Long> insertOrUpdateOnBFile(WordEditorDetails wordEditorDetails, MultipartFile outerFile);

    /**
     * Same operation as the MultipartFile overload, but takes the outer docx as a byte array, for
     * callers that hold the file in memory instead of an upload.
     */
    public ApiResponse<Long> insertOrUpdateOnBFile(WordEditorDetails wordEditorDetails, byte[] outerFile);

    /**
     * 创建报告-从dto拷贝属性
     * @param dto dto
     * @return docId
     */
    Long creatReportDocument(WordEditorDetailsDto dto);

    /**
     * 更新现存的无docNum的历史word_editor_detail表数据，并创建docNum字段
     */
    void changeHistoryDocNum();

    /**
     * 根据文书id合并文书
     *
     * @param docIds 子文档id列表
     * @param targetDocId 主文档id
     * @param mergedDate 填充的合并日期
     */
    ApiResponse<Long> mergeDocument(List<Long> docIds, Long targetDocId, String mergedDate);

    /**
     * 合并区域文档
     *
     * @param request 合并请求参数
     * @return 合并文档ID
     */
    ApiResponse<Long> mergeAreaDocument(MergeAreaDocumentRequest request);

    /**
     * 合并区域文档并生成报告（组合接口）
     *
     * @param request 组合请求参数
     * @return 组合结果
     */
    ApiResponse<CombineDocGenerateReportVo> combineDocAndGenerateReport(CombineDocGenerateReportRequest request);

    /**
     * 二次换值接口
     *
     * @param request 换值请求参数
     * @return 换值结果
     */
    ApiResponse<CombineDocGenerateReportVo> generateReportSecondReplace(GenerateReportSecondReplaceRequest request);

    /**
     * 更新现存的无docNum的历史word_editor_detail表数据，并创建docNum字段
     *
     * @param docId docId
     */
    void changeHistoryDocNumById(Long docId);

    /**
     * 按照文档id，修改对应word_table_text_limit表数据
     * @param docIds docIds
     */
    void changeTableCellAttrs(List<Long> docIds);

    /**
     * 根据导入word文档后保存文档，设置word_editor_details表firstOpenAfterImport为0
     * @param docIds docId（文档id）
     * @return ApiResponse
     */
    ApiResponse<Integer> batchSetFirstOpenAfterImport(List<String> docIds);

    /**
     * 批量设置firstOpenAfterImport=0
     * 异步执行，返回唯一Key值
     * @return ApiResponse
     */
    ApiResponse<Map<String, String>> batchSetFirstOpenAfterImportAll();

    /**
     * 获取异步任务进度
     * @param cacheKey 缓存Key（由请求返回）
     * @return 进度信息
     */
    ApiResponse<WordFirstOpenRefreshProgressVo> getBatchSetFirstOpenAfterImportAllProgress(String cacheKey);
    
    /**
     * 根据docId获取combineAreaJson字段
     *
     * @param docId 文书ID
     * @return ApiResponse<List<WordCombineAreaVo>> 返回合并区域列表
     */
    ApiResponse<List<WordCombineAreaVo>> getCombineAreaJson(Long docId);

    /**
     * 根据docId获取对应编辑器详情
     * @param docId docId
     * @return 编辑器详情
     */
    WordEditorDetails getWordEditorDetailByDocId(Long docId);

    /**
     * 根据detailIds获取详细信息
     * @param detailIds ID
     * @return 详细信息
     */
    List<WordEditorDetails> getContentListByIds(List<String> detailIds);

    /**
     * 根据时间查询detailId列表
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param detailIds detailIds
     * @return detailIds
     */
    List<String> getDetailIdsByDocIdsAndTime(LocalDateTime startTime, LocalDateTime endTime, List<String> detailIds);
}
