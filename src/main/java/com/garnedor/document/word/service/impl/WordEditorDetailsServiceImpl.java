/*
 * Stores and transforms the content and options of Word editor documents, and combines several
 * documents into one. insertOrUpdate is the single write path: when the configured storage is not
 * "database", content goes to DocStorageUtil and the row keeps only the other columns, and the
 * read helpers put it back on load. Merge, report and conversion methods read details through
 * those helpers, rewrite the JSON content or options, and write back through insertOrUpdate. Batch
 * jobs either run page by page on the injected executor or hand off to HussarDocumentThreadUtil
 * and report their progress through a named cache.
 */
package com.garnedor.document.word.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garnedor.document.api.enums.DocumentType;
import com.garnedor.document.common.model.DocDataBindInfo;
import com.garnedor.document.common.service.DocumentDataBindService;
import com.garnedor.document.common.service.impl.WordTypeInfoServiceImpl;
import com.garnedor.document.common.util.HussarDocumentThreadUtil;
import com.garnedor.document.common.util.DocumentStorageConfigUtil;
import com.garnedor.document.editor.core.word.constant.WordConstant;
import com.garnedor.document.editor.core.word.util.DocumentConverter;
import com.garnedor.document.editor.core.word.util.LegacySectionToPageDocConverter;
import com.garnedor.document.word.dao.WordEditorDetailsMapper;
import com.garnedor.document.word.dto.CombineDocGenerateReportRequest;
import com.garnedor.document.word.dto.GenerateReportSecondReplaceRequest;
import com.garnedor.document.word.dto.MergeAreaDocumentRequest;
import com.garnedor.document.word.dto.WordEditorDetailsDto;
import com.garnedor.document.word.enums.OwnErrorEnum;
import com.garnedor.document.word.model.WordEditorDetails;
import com.garnedor.document.word.model.WordModelInfo;
import com.garnedor.document.word.service.WordEditorDetailsService;
import com.garnedor.document.word.utils.CombineDocGenerateReportUtils;
import com.garnedor.document.word.utils.DocStorageUtil;
import com.garnedor.document.word.utils.JSExecutor;
import com.garnedor.document.word.utils.MergeAreaDocUtils;
import com.garnedor.document.word.utils.MergeDocUtils;
import com.garnedor.document.word.utils.dealReport.DealReport;
import com.garnedor.document.word.vo.CombineDocGenerateReportVo;
import com.garnedor.document.word.vo.WordCombineAreaVo;
import com.garnedor.document.word.vo.WordFirstOpenRefreshProgressVo;
import com.garnedor.hussar.core.util.ToolUtil;
import com.garnedor.hussar.license.ModuleVerify;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.platform.core.utils.IdUtil;
import com.garnedor.hussar.platform.core.utils.date.StopWatch;
import com.garnedor.hussar.support.cache.util.HussarCacheUtil;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.hussar.support.transaction.core.annotation.HussarTransactional;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * Eager initialisation makes Spring create this bean at startup rather than on first use.
 */
@Lazy(false)
@Service(value = "com.garnedor.document.word.service.impl.wordEditorDetailsServiceImpl")
public class WordEditorDetailsServiceImpl extends HussarServiceImpl<WordEditorDetailsMapper, WordEditorDetails>
        implements WordEditorDetailsService {
    private static Logger logger = LoggerFactory.getLogger(WordEditorDetailsServiceImpl.class);

    /**
     * Data access for the details table; also reached as baseMapper through the parent class.
     */
    @Resource
    private WordEditorDetailsMapper mapper;

    @Resource
    private WordModelInfoServiceImpl wordModelInfoService;

    /**
     * A reference to this same service as a container bean; methods that call through it rather
     * than through this reach the bean the container built.
     */
    @Resource
    private WordEditorDetailsServiceImpl wordEditorDetailsService;

    @Resource
    private WordTypeInfoServiceImpl wordTypeInfoService;

    /**
     * Runs the per-record conversions of processBatchInParallel; each task of a page is submitted
     * here.
     */
    @Autowired
    private Executor taskExecutor;  // 注入配置好的线程池

    @Resource
    private DocumentDataBindService documentDataBindService;

    /**
     * Cache region holding the progress objects of batchSetFirstOpenAfterImportAll, looked up by
     * task key.
     */
    private static final String FIRST_OPEN_CACHE_NAME = "word_first_open_refresh_progress";

    /**
     * Task keys are this prefix, an underscore and a random UUID, so each run gets its own
     * progress entry.
     */
    private static final String FIRST_OPEN_CACHE_KEY_PREFIX = "word_first_open_refresh";

    /**
     * 根据id，获取记录列表
     *
     * @param id Word编辑器详情ID
     * @return 包含获取到的文档编辑器详情的ApiResponse对象
     * @throws HussarException 如果id为空
     */
    @Override
    public ApiResponse<List<WordEditorDetails>> getList(Long id) {
        if (HussarUtils.isEmpty(id)) {
            throw new HussarException(OwnErrorEnum.PARAMS_NULL_ERROR.getMsg());
        }
        // A one-element list lets the batch read, including the external-storage content fill,
        // serve a single id.
        List<Long> ids = new ArrayList<>();
        ids.add(id);
        List<WordEditorDetails> wordEditorDetailsList = this.getDetailsByIds(ids);
        return ApiResponse.success(wordEditorDetailsList);
    }

    /**
     * 更新指定的Word编辑器详情
     *
     * @param wordEditorDetails 文档编辑器详情
     * @return 包含更新结果的ApiResponse对象，其中，成功时为1，失败时为0
     * @throws HussarException 如果更新的文档编辑器详情ID为空
     */
    @Override
    @HussarTransactional
    public ApiResponse<Integer> update(WordEditorDetails wordEditorDetails) {

        // 校验参数
        if (HussarUtils.isEmpty(wordEditorDetails.getId())) {
            // An update needs the primary key, so a missing id is rejected before any write.
            throw new HussarException(OwnErrorEnum.PARAMS_NULL_ERROR.getMsg());
        }

        // 执行更新操作
        ApiResponse<Long> response = this.insertOrUpdate(wordEditorDetails);

        // A failed save, such as blank content, still returns a success response, but with data 0.
        return ApiResponse.success(response.isSuccess() ? 1 : 0);
    }

    /**
     * 添加或更新Word编辑详情
     *
     * @param wordEditorDetails 文档编辑详情
     * @return 包含添加结果的ApiResponse对象，成功时为1，失败时为0
     * @throws HussarException 当DocId为空时抛出异常
     */
    @Override
    @HussarTransactional
    public ApiResponse<Integer> add(WordEditorDetails wordEditorDetails) {
        // 校验参数
        if (HussarUtils.isEmpty(wordEditorDetails.getDocId())) {
            throw new HussarException(OwnErrorEnum.PARAMS_NULL_ERROR.getMsg());
        }
        // 设置文档的ID
        wordEditorDetails.setDocId(wordEditorDetails.getDocId());

        // 执行更新操作
        ApiResponse<Long> response = this.insertOrUpdate(wordEditorDetails);
        // The save counts as done when insertOrUpdate handed back an id; a failed response carries
        // no data and gives 0.
        return ApiResponse.success(HussarUtils.isNotEmpty(response.getData()) ? 1 : 0);
    }

    /**
     * 新增word详情（编辑器详情）
     */
    public ApiResponse<Integer> addWordEditorDetail(WordEditorDetails wordEditorDetails) {
        // 生成雪花ID
        if (HussarUtils.isEmpty(wordEditorDetails.getId())) {
            // A snowflake id is assigned only when the caller gave none, so a supplied id can
            // update an existing row.
            Long wordEditorDetailId = IdUtil.getSnowflakeNextId();
            wordEditorDetails.setId(wordEditorDetailId);
        }
        // 插入Word编辑器详情
        ApiResponse<Long> response = this.insertOrUpdate(wordEditorDetails);
        // 返回保存结果
        return ApiResponse.success(HussarUtils.isNotEmpty(response.getData()) ? 1 : 0);
    }

    /**
     * 新增word详情（返回详情id）
     */
    @Override
    public ApiResponse<Long> addWordEditorDetail(Long docId, String extendedInfo, Map<String, String> parse) {
        //创建对象用于保存转换前，发送的文件内容与扩展信息
        WordEditorDetails wordEditorDetails = new WordEditorDetails();
        Long wordEditorDetailId = IdUtil.getSnowflakeNextId();
        wordEditorDetails.setId(wordEditorDetailId);
        wordEditorDetails.setDocId(docId);
        wordEditorDetails.setExtendedInfo(extendedInfo);
        // parse must be non-null; only its detailContent and detailOptions keys are read, and a
        // missing or blank detailContent makes insertOrUpdate return a failure.
        wordEditorDetails.setDetailContent(parse.get("detailContent"));
        wordEditorDetails.setDetailOptions(parse.get("detailOptions"));
        WordEditorDetailsDto wordEditorDetailsDto = new WordEditorDetailsDto();
        //保存文件详细信息
        ApiResponse<Long> response = this.insertOrUpdate(wordEditorDetails);
        // The response is passed on unchanged, carrying the new id on success or the failure
        // message.
        return response;
    }

    /**
     * 根据id查询word详情（编辑器详情）
     */
    @Override
    public ApiResponse<WordEditorDetails> getWordEditorDetailsById(Long businessId) {
        if (HussarUtils.isEmpty(businessId)) {
            throw new HussarException(OwnErrorEnum.PARAMS_NULL_ERROR.getMsg());
        }
        // The row is read first; with external storage its content column is empty and is replaced
        // below by the stored text under the same id.
        WordEditorDetails wordEditorDetails = mapper.selectById(businessId);
        if (!"database".equals(DocumentStorageConfigUtil.getDocumentStorage())) {
            String detailsContent = DocStorageUtil.getWordEditorDetailById(businessId.toString());
            wordEditorDetails.setDetailContent(detailsContent);
        }
        return ApiResponse.success(wordEditorDetails);
    }

    /**
     * Looks the details row up by its document id and returns it as stored in the table, without
     * the external-storage content fill.
     */
    public ApiResponse<WordEditorDetails> getWordEditorDetailsByDocId(Long docId) {
        WordEditorDetails wordEditorDetails = this.getOne(new LambdaQueryWrapper<WordEditorDetails>()
                .eq(WordEditorDetails::getDocId, docId));
        return ApiResponse.success(wordEditorDetails);
    }

    public ApiResponse<Long> updateWordEditorDetailById(Long businessId, Long docId, String extendedInfo, Map<String, String> parse) {

        // With an id the row is overwritten under it; insertOrUpdate inserts it under that id when
        // no row matches.
        if (HussarUtils.isNotEmpty(businessId)) {
            WordEditorDetails wordEditorDetails = new WordEditorDetails();
            wordEditorDetails.setId(businessId);
            wordEditorDetails.setDetailContent(parse.get("detailContent"));
            wordEditorDetails.setDetailOptions(parse.get("detailOptions"));
            wordEditorDetails.setDocId(docId);
            wordEditorDetails.setExtendedInfo(extendedInfo);
            ApiResponse<Long> response = this.insertOrUpdate(wordEditorDetails);
            return ApiResponse.success(response.getData());
        } else {
            //没有详情id时新增详情
            return addWordEditorDetail(docId, extendedInfo, parse);
        }
    }

    /**
     * Chooses update or insert by whether a row already exists for docId; a null or empty docId
     * returns null rather than a response.
     */
    public ApiResponse<Long> addOrUpdateDetailByDocId(Long docId, String extendedInfo, Map<String, String> parse) {
        if (HussarUtils.isNotEmpty(docId)) {
            ApiResponse<WordEditorDetails> wordEditorDetailsByDocId = getWordEditorDetailsByDocId(docId);
            if (HussarUtils.isNotEmpty(wordEditorDetailsByDocId.getData())) {
                return updateWordEditorDetailById(wordEditorDetailsByDocId.getData().getId(),
                        docId, extendedInfo, parse);
            } else {
                return addWordEditorDetail(docId, extendedInfo, parse);
            }
        }
        return null;
    }

    /**
     * 插入或更新Word编辑器详情
     *
     * @param wordEditorDetails Word编辑器详情
     * @return 保存后的ID；wordEditorDetails为空或detail_content为空时返回失败响应
     */
    @HussarTransactional
    public ApiResponse<Long> insertOrUpdate(WordEditorDetails wordEditorDetails) {
        // The start time feeds the elapsed seconds logged at the end, e.g. 1234 ms gives "1.234".
        long startTime = Calendar.getInstance().getTimeInMillis();
        logger.info("<<<<<<<<<<<<<<<<<<<<<<<<WordEditorDetails insertOrUpdate 开始>>>>>>>>>>>>>>>>>>>>>>>");

        // Blank content is rejected before any storage call, so every save path needs non-empty
        // detailContent.
        if (wordEditorDetails == null || StringUtils.isBlank(wordEditorDetails.getDetailContent())) {
            return ApiResponse.fail("文件详情数据不能为null");
        }

        String originalContent = wordEditorDetails.getDetailContent();

        // With external storage the content is written first and the returned id is taken over,
        // then content is nulled so the table row never holds it.
        if (!"database".equals(DocumentStorageConfigUtil.getDocumentStorage())) {
            // 内容保存到外部存储，数据库中不保存内容
            String detailId = DocStorageUtil.saveOrUpdateDoc(wordEditorDetails);
            wordEditorDetails.setDetailContent(null);
            wordEditorDetails.setId(Long.parseLong(detailId));
        }

        // An update touching zero rows means no row has this id yet, so the same object is
        // inserted, keeping the caller's id.
        if (wordEditorDetails.getId() != null) {
            int updated = this.mapper.updateById(wordEditorDetails);
            if(updated == 0){
                this.mapper.insert(wordEditorDetails);
            }
        } else {
            this.mapper.insert(wordEditorDetails);
        }

        String useTime = String.format("%.3f", (Calendar.getInstance().getTimeInMillis() - startTime) / 1000.0);
        logger.info("本次数据更新耗时为：" + useTime + "s");
        logger.info("<<<<<<<<<<<<<<<<<<<<<<<<WordEditorDetails insertOrUpdate 结束>>>>>>>>>>>>>>>>>>>>>>>");

        // The id returned is the one that was written, including the id from external storage.
        return ApiResponse.success(wordEditorDetails.getId());
    }

    /**
     * 根据上传的JSON文件插入或更新word编辑器详情
     * <p>该方法首先将上传的JSON文件内容转换为对象，然后保存或更新其中的编辑器详情</p>
     * <p>操作成功后，返回操作结果的ID，如果出错则抛出异常</p>
     *
     * @param dataFile 上传的数据源文件，应为JSON格式
     * @return 操作结果的ApiResponse，成功时包含操作结果的ID
     * @throws IllegalArgumentException 文件为空或JSON格式错误时抛出
     * @throws RuntimeException 文件读取失败时抛出
     */
    public ApiResponse<Long> insertOrUpdateByFile(MultipartFile dataFile) {

        // Jackson's JsonProcessingException extends IOException, so parse errors and read errors
        // both land in the single catch below.
        try {
            // 1. 校验文件有效性
            if (dataFile == null || dataFile.isEmpty()) {
                throw new IllegalArgumentException("上传的文件不能为空");
            }

            // 2. Jackson版本 - 直接读取字节数组并转换为String
            byte[] fileBytes = dataFile.getBytes();
            // The upload is decoded as UTF-8; a file of only whitespace is rejected just after.
            String jsonContent = new String(fileBytes, StandardCharsets.UTF_8);
            if (jsonContent.trim().isEmpty()) {
                throw new IllegalArgumentException("文件内容不能为空");
            }

            // 3. 解析JSON数据
            ObjectMapper objectMapper = new ObjectMapper();
            // 配置反序列化时忽略未知属性
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            // Unknown properties are ignored, so extra fields in the file do not fail the parse;
            // the details object is taken from the DTO.
            WordEditorDetailsDto wordEditorDetailsDto = objectMapper.readValue(jsonContent, WordEditorDetailsDto.class);
            // 4. 直接保存wordEditorDetailsDto
            WordEditorDetails wordEditorDetails = wordEditorDetailsDto.getWordEditorDetails();

            // This goes through insertOrUpdate, so external storage and the blank-content check
            // apply on this path.
            return insertOrUpdate(wordEditorDetails);

        } catch (IOException e) {
            // 添加Jackson的异常处理
            if (e instanceof JsonProcessingException) {
                // Parse errors become IllegalArgumentException; any other IOException is wrapped
                // in a RuntimeException below.
                throw new IllegalArgumentException("JSON格式错误: " + e.getMessage(), e);
            }
            throw new RuntimeException("文件处理失败: " + e.getMessage(), e);
        }
    }

    /**
     * 更新或插入wordEditorDetails及其关联的文件内容
     * <p>Description: 根据提供的wordEditorDetails对象更新或插入数据库记录，
     * 并处理可能包含的详细内容文件(.b文件)。</p>
     *
     * @param wordEditorDetails 编辑器详细信息对象，包含更新或插入所需的数据
     * @param detailContentFile 可选的详细内容文件(二进制格式)，用于存储大文本内容
     * @return 操作结果，包含更新或插入操作的成功状态
     * @throws RuntimeException 当文件处理过程中发生IO错误时抛出
     */
    public ApiResponse<Long> insertOrUpdateOnBFile(WordEditorDetails wordEditorDetails, MultipartFile detailContentFile) {
        // A missing or empty file leaves the content already on wordEditorDetails; if that is
        // blank too, insertOrUpdate returns a failure.
        try {
            // 处理.b文件内容（如果存在）
            if (detailContentFile != null && !detailContentFile.isEmpty()) {
                String detailContent = new String(detailContentFile.getBytes(), StandardCharsets.UTF_8);
                wordEditorDetails.setDetailContent(detailContent);
            }

            // 调用编辑器详情服务的更新或插入方法并返回结果
            return insertOrUpdate(wordEditorDetails);
        } catch (IOException e) {
            throw new RuntimeException("文件处理失败: " + e.getMessage(), e);
        }
    }

    /**
     * 创建编辑模式生成的文档
     */
    @Override
    public Long creatReportDocument(WordEditorDetailsDto wordEditorDetailsDto) {
        // When the module verification fails, nothing is saved and -1 is returned.
        ModuleVerify mv = new ModuleVerify();
        if (!mv.verify("a775d647e0f64fdd8ad6db742f091ae4")) {
            return -1L;
        }
        WordModelInfo wordModelInfo = new WordModelInfo();
        if (HussarUtils.isNotEmpty(wordEditorDetailsDto) && HussarUtils.isNotEmpty(wordEditorDetailsDto.getWordEditorDetails())) {
            // A details id given on the DTO is used only when the details object carries none, so
            // the save updates that row.
            if (HussarUtils.isNotEmpty(wordEditorDetailsDto.getDetailsId()) && HussarUtils.isEmpty(wordEditorDetailsDto.getWordEditorDetails().getId())) {
                wordEditorDetailsDto.getWordEditorDetails().setId(wordEditorDetailsDto.getDetailsId());
            }
            // 保存编辑器详情
            ApiResponse<Long> longApiResponse = wordEditorDetailsService.insertOrUpdate(wordEditorDetailsDto.getWordEditorDetails());
            // The document record needs the details id, so a failed or id-less save stops here
            // with -1.
            if (!longApiResponse.isSuccess() || HussarUtils.isEmpty(longApiResponse.getData())) {
                return -1L;
            }
            //保存文档
            Map<String, Object> params = wordEditorDetailsDto.getParams();
            // Without params the method returns -1 even though the details were already saved
            // above.
            if (HussarUtils.isNotEmpty(params)) {
                if (HussarUtils.isNotEmpty(params.get("docId"))) {
                    // A docId in params reuses that document id and saveOrUpdate overwrites it;
                    // otherwise a new snowflake id is made.
                    wordModelInfo.setId(Long.valueOf(params.get("docId").toString()));
                } else {
                    wordModelInfo.setId(IdUtil.getSnowflakeNextId());
                }
                // modelName is read without a null check, so params must contain it.
                wordModelInfo.setModelName(params.get("modelName").toString());
                if (HussarUtils.isNotEmpty(params.get("groupId"))) {
                    wordModelInfo.setGroupId(Long.valueOf(params.get("groupId").toString()));
                } else {
                    // Without a groupId the document goes into the default empty-model group
                    // constant.
                    wordModelInfo.setGroupId(WordConstant.WORD_EMPTY_MODEL_GROUP_ID_DEFAULT);
                }
                if (ToolUtil.isNotEmpty(params.get("parentModelId"))) {
                    wordModelInfo.setParentModelId(Long.valueOf(params.get("parentModelId").toString()));
                }
                // The document is linked to its details through the id returned by the save,
                // stored as a string.
                wordModelInfo.setDetailsId(String.valueOf(longApiResponse.getData()));
                wordModelInfoService.saveOrUpdate(wordModelInfo);
                //获取文件类型名称
                String modelName = params.get("modelName").toString();
                //更新或插入文件类型表
                wordTypeInfoService.addOrUpdateWordDocTypeInfo(wordModelInfo.getId(),
                        modelName, DocumentType.WORD_REPORT.getTypeCode(), wordModelInfo.getGroupId());
                // After the document row, the type info row is written under the same id, name and
                // group, with the report type code.
                return wordModelInfo.getId();
            }
        }
        return -1L;
    }

    @Override
    @HussarTransactional
    public void changeHistoryDocNum() {
        // Walks all rows in pages of 100, converting each page in parallel before reading the
        // next.
        StopWatch stopWatch = new StopWatch();
        stopWatch.start("Total Conversion");
        long totalRecords = this.count();
        int pageSize = 100;
        // Page count is rounded up: e.g. 250 rows give ceil(2.5) = 3 pages of 100, 100 and 50.
        int totalPages = (int) Math.ceil((double) totalRecords / pageSize);
        // 分页查询处理
        for (int page = 1; page <= totalPages; page++) {
            Page<WordEditorDetails> pageInfo = new Page<>(page, pageSize);
            LambdaQueryWrapper<WordEditorDetails> wrapper = new LambdaQueryWrapper<>();
            // The empty wrapper selects every row; only the page number and size bound each batch.
            Page<WordEditorDetails> resultPage = mapper.selectPage(pageInfo, wrapper);
            List<WordEditorDetails> batchList = resultPage.getRecords();

            // A page that comes back empty ends the loop early, e.g. when rows were removed after
            // the count.
            if (batchList.isEmpty()) {
                break;
            }
            // Content is filled from external storage before conversion, since the rows themselves
            // hold none then.
            fillStoredContent(batchList);
            // 处理当前批次
            processBatchInParallel(batchList);
            // 日志记录
            logger.info("已处理 {}/{} 页，共 {} 条记录", page, totalPages, page * pageSize);
        }
        stopWatch.stop();
        // The logged record count is page times page size, e.g. 300 after page 3 of 250 rows.
        logger.info("转换完成! 耗时: " + stopWatch.getTotalTimeSeconds() + "秒");
    }

    /**
     * 合并文档内容
     *
     * @param mergeIds  要合并的文档ID列表
     * @param targetDocId 目标文档ID
     * @param sectionType 分节类型（可选）：
     *                    - "continue": 分节符类型（新页/奇数页/偶数页/连续）
     *                    - "remove": 直接删除尾部分节符
     * @return 更新后的目标文档ID
     */
    @Override
    public ApiResponse<Long> mergeDocument(List<Long> mergeIds, Long targetDocId,String sectionType) {
        // Both the documents to merge and the target are required; otherwise the request fails
        // without reads.
        if (!(HussarUtils.isEmpty(mergeIds) || HussarUtils.isEmpty(targetDocId))){
            List<WordModelInfo> wordModelInfoList = wordModelInfoService.listByIds(mergeIds);
            if(HussarUtils.isEmpty(wordModelInfoList)){
                return ApiResponse.fail("传入的docIds不正确，查询不到对应的WordModelInfo数据");
            }
            // listByIds gives no order, so the documents are sorted by their position in mergeIds,
            // e.g. ids [7,3,5] come back in that order.
            wordModelInfoList.sort(Comparator.comparingInt(info -> mergeIds.indexOf(info.getId())));
            List<Long> detailsIds = wordModelInfoList.stream()
                    .map(info -> Long.parseLong(info.getDetailsId()))
                    .collect(Collectors.toList());
            List<WordEditorDetails> wordEditorDetailsList = wordEditorDetailsService.getDetailsByIds(detailsIds);
            // The batch details read is reordered the same way, so contentList and optionsList
            // line up with mergeIds.
            wordEditorDetailsList.sort(Comparator.comparingInt(details -> detailsIds.indexOf(details.getId())));
            List<String> contentList = wordEditorDetailsList.stream()
                    .map(details -> details.getDetailContent())
                    .collect(Collectors.toList());
            List<String> optionsList = wordEditorDetailsList.stream()
                    .map(details -> details.getDetailOptions())
                    .collect(Collectors.toList());
            WordModelInfo wordModelInfo = wordModelInfoService.getById(targetDocId);
            if(HussarUtils.isEmpty(wordModelInfo)){
                return ApiResponse.fail("传入的docId不正确，查询不到对应的WordModelInfo数据");
            }
            // The target's own details, with content filled in, are passed to the merge and
            // written back to the same row.
            WordEditorDetails wordEditorDetails = getWordEditorDetailsById(Long.parseLong(wordModelInfo.getDetailsId())).getData();
            // 如果sectionType为null，默认使用"remove"
            String mergeType = (sectionType != null) ? sectionType : "remove";

            try {
                // Any exception from merging or saving becomes a failure response carrying its
                // message.
                wordEditorDetails = MergeDocUtils.mergeDocuments(contentList, optionsList, wordEditorDetails, mergeType);
                wordEditorDetailsService.update(wordEditorDetails);
                return ApiResponse.success(targetDocId);
            } catch (Exception e) {
                return ApiResponse.fail("文档合并失败：" + e.getMessage());
            }
        }else{
            return ApiResponse.fail("必须传入至少一个文档id和用来合并的文档");
        }
    }

    @Override
    public ApiResponse<Long> mergeAreaDocument(MergeAreaDocumentRequest mergeRequest) {
        Long targetDocId = mergeRequest.getTargetDocId();
        List<Long> mergeIds = mergeRequest.getMergeIds();
        String jsonData = mergeRequest.getJsonData();
        String httpUrl = mergeRequest.getHttpUrl();

        // Both the target document and the documents to merge are needed; otherwise the request
        // fails at once.
        if (!(HussarUtils.isEmpty(targetDocId) || HussarUtils.isEmpty(mergeIds))) {
            WordModelInfo wordModelInfo = wordModelInfoService.getById(targetDocId);
            if (HussarUtils.isEmpty(wordModelInfo)) {
                return ApiResponse.fail("传入的targetDocId不正确，查询不到对应的WordModelInfo数据");
            }
            WordEditorDetails wordEditorDetails = wordEditorDetailsService.getWordEditorDetailsById(Long.parseLong(wordModelInfo.getDetailsId())).getData();
            try {
                // With no httpUrl the combine areas are read locally; with one, null is passed and
                // combineDocument works from the URL.
                JSONObject localCombineAreaData = StringUtils.isBlank(httpUrl) ? localCombineAreaData(mergeIds) : null;
                JSONObject mergedResult = MergeAreaDocUtils.combineDocument( mergeIds , wordEditorDetails, httpUrl, localCombineAreaData);
                String detailContent = mergedResult.get("detailContent").toString();
                String detailOptions = mergedResult.get("detailOptions").toString();
                if(StringUtils.isNotBlank(jsonData)){
                    // When data is given, the merged content and options go through the report
                    // script and its "content" and "options" replace them.
                    JSONObject result = JSExecutor.executeDealReportJS(detailContent, detailOptions, jsonData, true);
                    detailContent =  result.get("content").toString();
                    detailOptions = result.get("options").toString();
                }
                wordEditorDetails.setDetailContent(detailContent);
                wordEditorDetails.setDetailOptions(detailOptions);
                // The target details are saved through update, so the target keeps its details id.
                wordEditorDetailsService.update(wordEditorDetails);
                return ApiResponse.success(targetDocId);
            } catch (Exception e) {
                // Any failure while combining, rendering or saving becomes a failure response with
                // the exception message.
                e.printStackTrace();
                return ApiResponse.fail("合并文档失败：" + e.getMessage());
            }
        } else {
            return ApiResponse.fail("必须传入目标文档id和要合并的文档id");
        }
    }

    @Override
    public void changeHistoryDocNumById(Long detailId) {
        // Runs the same conversion as the batch job for one details id, content filled in by the
        // single read.
        WordEditorDetails wordEditorDetails = getWordEditorDetailsById(detailId).getData();
        processSingleRecord(wordEditorDetails);
    }

    @Override
    public void changeTableCellAttrs(List<Long> detailIds) {
        List<WordEditorDetails> wordEditorDetails = getDetailsByIds(detailIds);
        for (WordEditorDetails editorDetail : wordEditorDetails) {
            String detailContent = editorDetail.getDetailContent();
            // Each row's content is converted and written back alone; the update carries only id
            // and content.
            String resultContent = DocumentConverter.convertTableCellVisionCoordinate(detailContent);
            WordEditorDetails updateDetail = new WordEditorDetails();
            updateDetail.setId(editorDetail.getId());
            updateDetail.setDetailContent(resultContent);
            insertOrUpdate(updateDetail);
        }
    }

    @Override
    public WordEditorDetails getWordEditorDetailByDocId(Long docId) {
        // The document's detailsId links to the details row, read with its external content filled
        // in.
        String detailsId = wordModelInfoService.getById(docId).getDetailsId();
        WordEditorDetails wordEditorDetails = wordEditorDetailsService.getWordEditorDetailsById(HussarUtils.toLong(detailsId)).getData();
        return wordEditorDetails;
    }

    @Override
    public ApiResponse<List<WordCombineAreaVo>> getCombineAreaJson(Long docId) {
        String detailsId = wordModelInfoService.getById(docId).getDetailsId();
        WordEditorDetails wordEditorDetails = wordEditorDetailsService.getWordEditorDetailsById(HussarUtils.toLong(detailsId)).getData();
        if (HussarUtils.isNotEmpty(wordEditorDetails)) {
            String inputJson = wordEditorDetails.getDetailContent();
            // The map of area name to area JSON becomes one VO per entry, in the map's iteration
            // order.
            Map<String, String> resultMap = DocumentConverter.getCombineAreaJson(inputJson);
            List<WordCombineAreaVo> resultList = resultMap.entrySet().stream()
                    .map(entry -> new WordCombineAreaVo(entry.getKey(), entry.getValue()))
                    .collect(Collectors.toList());

            return ApiResponse.success(resultList);
        }

        // A document whose details cannot be read gives a failure response.
        return ApiResponse.fail("查询失败");
    }

    /**
     * 并行处理批次数据
     */
    private void processBatchInParallel(List<WordEditorDetails> batchList) {
        // 创建异步任务列表
        CompletableFuture<?>[] futures = batchList.stream()
                .map(detail -> CompletableFuture.runAsync(() -> {
                    // Each record is converted on the injected executor; processSingleRecord
                    // catches its own exceptions, so one bad record does not fail the join.
                    processSingleRecord(detail);
                }, taskExecutor))
                .toArray(CompletableFuture[]::new);
        // 等待所有任务完成
        CompletableFuture.allOf(futures).join();
    }

    /**
     * 处理单个记录
     */
    private void processSingleRecord(WordEditorDetails detail) {
        try {
            String originalContent = detail.getDetailContent();
            String detailOptions = detail.getDetailOptions();
            // Records with neither content nor options are logged and skipped; one of the two
            // missing still goes to the converter.
            if (HussarUtils.isEmpty(originalContent) && HussarUtils.isEmpty(detailOptions)) {
                logger.error("content 和options 为null，记录ID: " + detail.getId());
                return;
            }

            // 转换文档格式
            String resultContent = DocumentConverter.convertDocumentFormat(originalContent);
            String resultOptions = DocumentConverter.convertDocumentOptions(detailOptions);
            // 更新转换后的内容
            WordEditorDetails updateDetail = new WordEditorDetails();
            updateDetail.setId(detail.getId());
            updateDetail.setDetailContent(resultContent);
            updateDetail.setDetailOptions(resultOptions);
            // The update object holds only id, content and options, so other columns are not set
            // by this write.
            insertOrUpdate(updateDetail);
        } catch (Exception e) {
            // Errors are logged with the record id and swallowed, so the batch goes on with the
            // rest.
            logger.error("转换失败，记录ID: " + detail.getId() +
                    ", 错误: " + e.getMessage());
        }
    }

    /**
     * 复制Word编辑详情，返回新详情ID
     * @param oldWordEditorDetails 旧的Word编辑详情
     * @return 新的Word编辑详情ID
     */
    public Long copyEditorDetails(WordEditorDetails oldWordEditorDetails){
        // Only content and options are copied to a new snowflake id with no document id; null
        // input or a failed save returns null.
        if(HussarUtils.isNotEmpty(oldWordEditorDetails)){
            WordEditorDetails copyWordDetail = new WordEditorDetails();
            long detailId = IdUtil.getSnowflakeNextId();
            copyWordDetail.setId(detailId);
            copyWordDetail.setDocId(null);
            copyWordDetail.setDetailContent(oldWordEditorDetails.getDetailContent());
            copyWordDetail.setDetailOptions(oldWordEditorDetails.getDetailOptions());
            // The save goes through addWordEditorDetail, which keeps the preset id, so the
            // returned id is the one stored.
            ApiResponse<Integer> integerApiResponse = wordEditorDetailsService.addWordEditorDetail(copyWordDetail);
            if(integerApiResponse.isSuccess()){
                return detailId;
            }
        }
        return null;
    }

    /**
     * 根据给定的创建word编辑器详情的ID列表，获取相关联的编辑器详细信息列表。
     * @param detailIds 创建word编辑器详情ID列表
     * @return 编辑器详细信息列表，包含content和options
     */
    public List<WordEditorDetails> getDetailsByIds(List<Long> detailIds) {
        // An empty or null id list returns a new empty list without querying.
        if (HussarUtils.isEmpty(detailIds)) {
            return new ArrayList<>();
        }

        List<WordEditorDetails> wordEditorDetails = this.mapper.selectBatchIds(detailIds);
        // With external storage the rows' content is replaced from storage before they are
        // returned.
        fillStoredContent(wordEditorDetails);
        return wordEditorDetails;
    }

    private void fillStoredContent(List<WordEditorDetails> wordEditorDetails) {
        if (!"database".equals(DocumentStorageConfigUtil.getDocumentStorage())) {
            // One storage call fetches content for all ids; an id missing from the returned map
            // gets null content.
            Map<Long, String> detailContents = DocStorageUtil.getWordEditorDetailsByIds(
                    wordEditorDetails.stream().map(WordEditorDetails::getId).collect(Collectors.toList()));
            wordEditorDetails.forEach(detail -> detail.setDetailContent(detailContents.get(detail.getId())));
        }
    }

    /**
     * 根据ID删除Word编辑详情
     *
     * @param id 要删除的Word编辑详情的ID
     * @return 是否删除成功
     */
    public boolean deleteById(String id) {
        // The row is removed first; with external storage the stored content is deleted too and
        // both must succeed for true.
        boolean res = removeById(id);
        if (!"database".equals(DocumentStorageConfigUtil.getDocumentStorage())) {
            return DocStorageUtil.deleteById(id) && res;
        }
        return res;
    }

    /**
     * 根据detailIds获取对应的detailContent
     */
    @Override
    public List<WordEditorDetails> getContentListByIds(List<String> detailIdList) {
        // Delegates to the mapper's own query; no external-storage fill is applied to these rows.
        return baseMapper.getContentListByIds(detailIdList);
    }

    @Override
    public List<String> getDetailIdsByDocIdsAndTime(LocalDateTime startTime, LocalDateTime endTime, List<String> docIds) {
        // Delegates to the document service, which holds the document-to-details links.
        return wordModelInfoService.listDetailIds(startTime, endTime, docIds);
    }

    /**
     * The combine areas of the documents to merge, read here when no httpUrl names a service to
     * ask: the same answer combineAreaHttpTest gives, "content" with one map of area name to nodes
     * a document and "detailOptions" with each document's custom list marks, last document first.
     */
    private JSONObject localCombineAreaData(List<Long> mergeIds) {
        // Both arrays get one entry per document, so index i in "content" and "detailOptions" is
        // the same document.
        JSONArray areaJsonArray = new JSONArray();
        JSONArray detailJsonArray = new JSONArray();
        List<Long> orderedIds = new ArrayList<>(mergeIds);
        // Reversing a copy keeps the caller's list intact: mergeIds [A,B,C] are read as C, B, A.
        Collections.reverse(orderedIds);
        for (Long mergeId : orderedIds) {
            // One read serves the areas (as getCombineAreaJson gives them) and the options.
            WordEditorDetails mergeDetails = getWordEditorDetailByDocId(mergeId);
            JSONObject areaMap = new JSONObject();
            // A document without details still adds an empty area map, keeping the two arrays
            // aligned.
            if (mergeDetails != null) {
                DocumentConverter.getCombineAreaJson(mergeDetails.getDetailContent())
                        .forEach((name, areaContent) -> areaMap.put(name, JSON.parseArray(areaContent)));
            }
            areaJsonArray.add(areaMap);
            // Each step is null-checked, so missing options, listMarkOption or customListMark all
            // add an empty array.
            JSONObject optionObj = mergeDetails == null ? null : JSON.parseObject(mergeDetails.getDetailOptions());
            JSONObject listMarkOption = optionObj == null ? null : optionObj.getJSONObject("listMarkOption");
            JSONArray customListMark = listMarkOption == null ? null : listMarkOption.getJSONArray("customListMark");
            detailJsonArray.add(customListMark == null ? new JSONArray() : customListMark);
        }
        JSONObject result = new JSONObject();
        result.put("content", areaJsonArray);
        result.put("detailOptions", detailJsonArray);
        return result;
    }

    @Override
    public ApiResponse<Long> insertOrUpdateOnBFile(WordEditorDetails wordEditorDetails, byte[] outerFile) {
        // The bytes are the detail content as UTF-8 text; without any, the details are saved as given.
        if (outerFile != null && outerFile.length > 0) {
            wordEditorDetails.setDetailContent(new String(outerFile, StandardCharsets.UTF_8));
        }
        return insertOrUpdate(wordEditorDetails);
    }

    /**
     * Stores content converted from the legacy section layout, off the request thread; a failure
     * is only logged, the next load converts again.
     */
    public void saveConvertedLegacyDocAsync(Long detailsId, String detailContent) {
        HussarDocumentThreadUtil.executeDataTask(() -> {
            try {
                WordEditorDetails updateDetail = new WordEditorDetails();
                updateDetail.setId(detailsId);
                updateDetail.setDetailContent(detailContent);
                insertOrUpdate(updateDetail);
            } catch (Exception e) {
                logger.error("旧版文档结构转换结果保存失败, detailsId={}", detailsId, e);
            }
        });
    }

    /**
     * Fills the target document's sub-document areas with the documents that mergeDocIds names
     * (area title to document ids; an area named by several ids is repeated), leaves out the areas
     * named in hiddenChildDocNames, and renders the whole through the report flow for combined
     * documents. The result is saved to the target unless isSave is false.
     */
    @Override
    public ApiResponse<CombineDocGenerateReportVo> combineDocAndGenerateReport(CombineDocGenerateReportRequest request) {
        // A request without a target document id fails before any read.
        if (request == null || HussarUtils.isEmpty(request.getTargetDocId())) {
            return ApiResponse.fail("targetDocId不能为空");
        }
        WordModelInfo targetModel = wordModelInfoService.getById(request.getTargetDocId());
        if (targetModel == null) {
            return ApiResponse.fail("传入的targetDocId不正确，查询不到对应的WordModelInfo数据");
        }
        WordEditorDetails targetDetails = getWordEditorDetailsById(HussarUtils.toLong(targetModel.getDetailsId())).getData();
        // The target content is brought to the paragraph layout and parsed; content that is not a
        // doc node fails the request.
        JSONObject doc = flowDoc(targetDetails);
        if (doc == null) {
            return ApiResponse.fail("目标文档内容不是有效的 doc 节点");
        }
        JSONObject options = CombineDocGenerateReportUtils.parseObjectAttr(targetDetails.getDetailOptions());
        // A null input map becomes empty, so getDocInputParams below always has a map to read.
        Map<String, Object> inputParams = CombineDocGenerateReportUtils.emptyIfNull(request.getInputParams());
        List<String> hiddenChildDocNames = request.getHiddenChildDocNames() == null ? new ArrayList<>() : request.getHiddenChildDocNames();

        // Sub-document area nodes are copied per mergeDocIds before the content nodes are taken,
        // so the loop sees the repeated areas.
        CombineDocGenerateReportUtils.copySubDocumentNodes(doc, CombineDocGenerateReportUtils.emptyIfNull(request.getMergeDocIds()));
        JSONArray content = CombineDocGenerateReportUtils.getDocumentContentNodes(doc);
        // List keys are taken from the target before children are filled in; each child's list
        // keys are later unified against this map.
        Map<String, Object> listKeyMap = CombineDocGenerateReportUtils.collectListKeyMap(content, null);
        List<JSONObject> customListMarks = new ArrayList<>();
        JSONObject areaInputParams = new JSONObject();
        // The walk runs from the end, so removing node i leaves the indexes still to visit
        // unchanged: hiding areas at 1 and 3 removes 3 first, then 1.
        for (int i = content.size() - 1; i >= 0; i--) {
            JSONObject area = content.getJSONObject(i);
            if (area == null || !"subDocumentArea".equals(area.getString("type"))) {
                continue;
            }
            JSONObject areaAttrs = CombineDocGenerateReportUtils.ensureAttrs(area);
            // An area whose title is listed as hidden is removed from the content, along with its
            // child document.
            if (hiddenChildDocNames.contains(areaAttrs.getString("title"))) {
                content.remove(i);
                continue;
            }
            String childId = areaAttrs.getString("childId");
            // Without a childId, or with no such document, childDoc below is null and the area is
            // left as it is.
            WordModelInfo childModel = HussarUtils.isEmpty(childId) ? null : wordModelInfoService.getById(Long.valueOf(childId));
            WordEditorDetails childDetails = childModel == null ? null
                    : getWordEditorDetailsById(HussarUtils.toLong(childModel.getDetailsId())).getData();
            JSONObject childDoc = flowDoc(childDetails);
            if (childDoc == null) {
                continue;
            }
            JSONArray childNodes = CombineDocGenerateReportUtils.getDocumentContentNodes(childDoc);
            // Bookmarks are tagged with the child id and list keys unified with the target's,
            // before the nodes replace the area's content.
            CombineDocGenerateReportUtils.updateBookmarkAttrs(childNodes, childId);
            CombineDocGenerateReportUtils.unifyListKeyInContent(childNodes, listKeyMap);
            JSONObject childOptions = CombineDocGenerateReportUtils.parseObjectAttr(childDetails.getDetailOptions());
            // Custom list marks from every child are gathered here and appended to the target
            // options once after the loop.
            CombineDocGenerateReportUtils.collectCustomListMark(childOptions, customListMarks);
            area.put("content", childNodes);
            areaAttrs.put("detailOptions", childOptions.toJSONString());
            // childModel is non-null here, since a non-null childDoc needs child details, which
            // need a child model.
            ApiResponse<DocDataBindInfo> dataBind = documentDataBindService.getDataBindById(childModel.getId());
            String databindDetails = dataBind != null && dataBind.getData() != null ? dataBind.getData().getDataBindDetails() : null;
            // The report flow takes an area's parameters only as a JSON object.
            areaInputParams.put(childId, new JSONObject(CombineDocGenerateReportUtils.mergePageParams(databindDetails,
                    CombineDocGenerateReportUtils.getDocInputParams(inputParams, Long.valueOf(childId)))));
        }
        CombineDocGenerateReportUtils.appendCustomListMark(options, customListMarks);
        // Hiding the paging seal only blanks its image source, and only when the target options
        // hold settingInfo.pagingSeal.
        if (Boolean.TRUE.equals(request.getIsHidePagingSeal())) {
            JSONObject settingInfo = options.getJSONObject("settingInfo");
            JSONObject pagingSeal = settingInfo == null ? null : settingInfo.getJSONObject("pagingSeal");
            if (pagingSeal != null) {
                pagingSeal.put("imgSrc", "");
            }
        }
        // The result is saved unless isSave is explicitly false; null counts as save.
        return renderCombinedDocument(targetDetails, doc, options, areaInputParams, !Boolean.FALSE.equals(request.getIsSave()));
    }

    /**
     * Renders a combined document again with new parameters for its sub-document areas (child
     * document id to parameters) and saves it.
     */
    @Override
    public ApiResponse<CombineDocGenerateReportVo> generateReportSecondReplace(GenerateReportSecondReplaceRequest request) {
        // A request without a document id fails before any read.
        if (request == null || HussarUtils.isEmpty(request.getDocId())) {
            return ApiResponse.fail("docId不能为空");
        }
        WordModelInfo model = wordModelInfoService.getById(request.getDocId());
        if (model == null) {
            return ApiResponse.fail("传入的docId不正确，查询不到对应的WordModelInfo数据");
        }
        WordEditorDetails details = getWordEditorDetailsById(HussarUtils.toLong(model.getDetailsId())).getData();
        JSONObject doc = flowDoc(details);
        if (doc == null) {
            return ApiResponse.fail("文档内容不是有效的 doc 节点");
        }
        JSONObject inputParams = new JSONObject();
        // Each value, keyed by child document id, is parsed to a map and wrapped as a JSON object,
        // the form the report flow takes.
        for (Map.Entry<String, Object> entry : CombineDocGenerateReportUtils.emptyIfNull(request.getInputParams()).entrySet()) {
            inputParams.put(entry.getKey(), new JSONObject(CombineDocGenerateReportUtils.parseMapAttr(entry.getValue())));
        }
        // Unlike the first generation, this run always saves the rendered result.
        return renderCombinedDocument(details, doc, CombineDocGenerateReportUtils.parseObjectAttr(details.getDetailOptions()), inputParams, true);
    }

    /**
     * The details' content as a doc node in the paragraph layout; null without details or a doc.
     */
    private static JSONObject flowDoc(WordEditorDetails details) {
        // Null details give null; otherwise the content is converted out of the legacy section
        // layout if needed, then parsed as a doc node.
        return details == null ? null : CombineDocGenerateReportUtils.parseDocContent(
                LegacySectionToPageDocConverter.convertLegacySectionDocIfNeeded(details.getDetailContent(), false));
    }

    private ApiResponse<CombineDocGenerateReportVo> renderCombinedDocument(WordEditorDetails details, JSONObject doc, JSONObject options,
                                                                         JSONObject inputParams, boolean save) {
        // A null result from the report flow gives a failure response and nothing is saved.
        JSONObject result = DealReport.handleFirstReportByCombineDoc(doc, options, new JSONObject(), false, inputParams, false);
        if (result == null) {
            return ApiResponse.fail("合并文档生成报告失败");
        }
        Object content = result.get("content");
        CombineDocGenerateReportVo vo = new CombineDocGenerateReportVo();
        // The rendered content may come back as a string or a JSON structure; either way the VO
        // holds it as a string.
        vo.setContent(content instanceof String ? (String) content : JSON.toJSONString(content));
        vo.setOptions(result.getString("options"));
        vo.setInputParams(result.getJSONObject("inputParams"));
        // The save writes only id, content and options, through insertOrUpdate, so external
        // storage applies.
        if (save) {
            WordEditorDetails updateDetail = new WordEditorDetails();
            updateDetail.setId(details.getId());
            updateDetail.setDetailContent(vo.getContent());
            updateDetail.setDetailOptions(vo.getOptions());
            insertOrUpdate(updateDetail);
        }
        return ApiResponse.success(vo);
    }

    /**
     * Sets firstOpenAfterImport in the options of the given documents, so the editor lays them out
     * again when they are next opened.
     *
     * @return how many documents were changed
     */
    @Override
    public ApiResponse<Integer> batchSetFirstOpenAfterImport(List<String> docIds) {
        // An empty or null list fails; otherwise each document is handled in turn and the count of
        // changed ones returned.
        if (HussarUtils.isEmpty(docIds)) {
            return ApiResponse.fail("docIds不能为空");
        }
        int changed = 0;
        for (String docId : docIds) {
            // Blank ids are skipped; a non-numeric id throws NumberFormatException, which ends the
            // whole call.
            WordModelInfo model = HussarUtils.isEmpty(docId) ? null : wordModelInfoService.getById(Long.valueOf(docId.trim()));
            // Documents not found or without a detailsId are skipped without counting; e.g. 3 ids
            // with 1 unknown give 2 when both updates succeed.
            if (model != null && HussarUtils.isNotEmpty(model.getDetailsId()) && setFirstOpenAfterImport(Long.valueOf(model.getDetailsId()))) {
                changed++;
            }
        }
        return ApiResponse.success(changed);
    }

    /**
     * Sets firstOpenAfterImport on every document detail, off the request thread, and returns the
     * taskKey under which the progress can be asked for.
     */
    @Override
    public ApiResponse<Map<String, String>> batchSetFirstOpenAfterImportAll() {
        String taskKey = FIRST_OPEN_CACHE_KEY_PREFIX + "_" + UUID.randomUUID();
        // Only the id column is selected, so the list of all details ids is built without loading
        // content or options.
        List<Long> detailIds = list(new LambdaQueryWrapper<WordEditorDetails>().select(WordEditorDetails::getId))
                .stream().map(WordEditorDetails::getId).collect(Collectors.toList());
        WordFirstOpenRefreshProgressVo progress = new WordFirstOpenRefreshProgressVo(detailIds.size());
        progress.setMessage("任务已创建，等待执行");
        // The progress object is cached before the task starts, so a poll right after the call
        // finds it.
        HussarCacheUtil.put(FIRST_OPEN_CACHE_NAME, taskKey, progress);
        HussarDocumentThreadUtil.executeDataTask(() -> {
            for (Long detailId : detailIds) {
                try {
                    // A details row that is missing or not updated counts as failed, as does one
                    // that throws.
                    if (setFirstOpenAfterImport(detailId)) {
                        progress.setSuccess(progress.getSuccess() + 1);
                    } else {
                        progress.setFailed(progress.getFailed() + 1);
                    }
                } catch (Exception e) {
                    logger.error("设置首次打开标识失败, detailsId={}", detailId, e);
                    progress.setFailed(progress.getFailed() + 1);
                }
                progress.setProcessed(progress.getProcessed() + 1);
                // Integer percent of processed over total, e.g. 3 of 8 gives 300/8 = 37; the max
                // avoids dividing by zero.
                progress.setProgress(progress.getProcessed() * 100 / Math.max(progress.getTotal(), 1));
                // The progress is put again after each record, so a poll sees the current counts.
                HussarCacheUtil.put(FIRST_OPEN_CACHE_NAME, taskKey, progress);
            }
            // With no rows the loop never runs and the task reports 100 percent at once; error is
            // set when any record failed.
            progress.setFinish(true);
            progress.setError(progress.getFailed() > 0);
            progress.setProgress(100);
            progress.setMessage("任务完成：成功" + progress.getSuccess() + "篇，失败" + progress.getFailed() + "篇");
            HussarCacheUtil.put(FIRST_OPEN_CACHE_NAME, taskKey, progress);
        });
        // Only the task key goes back; the work goes on in the background after this returns.
        Map<String, String> result = new HashMap<>(2);
        result.put("taskKey", taskKey);
        return ApiResponse.success(result);
    }

    @Override
    public ApiResponse<WordFirstOpenRefreshProgressVo> getBatchSetFirstOpenAfterImportAllProgress(String cacheKey) {
        if (HussarUtils.isEmpty(cacheKey)) {
            return ApiResponse.fail("taskKey不能为空");
        }
        // The key is the taskKey from batchSetFirstOpenAfterImportAll; an unknown key gives a
        // failure response.
        WordFirstOpenRefreshProgressVo progress = HussarCacheUtil.get(FIRST_OPEN_CACHE_NAME, cacheKey, WordFirstOpenRefreshProgressVo.class);
        return progress == null ? ApiResponse.fail("未找到任务") : ApiResponse.success(progress);
    }

    private boolean setFirstOpenAfterImport(Long detailsId) {
        // The row is read directly, without an external content fill, since only options are
        // changed.
        WordEditorDetails details = mapper.selectById(detailsId);
        if (details == null) {
            return false;
        }
        // Missing options start from an empty object; other keys already in the options are kept.
        JSONObject options = HussarUtils.isEmpty(details.getDetailOptions()) ? new JSONObject() : JSON.parseObject(details.getDetailOptions());
        options.put("firstOpenAfterImport", true);
        WordEditorDetails updateDetail = new WordEditorDetails();
        updateDetail.setId(detailsId);
        updateDetail.setDetailOptions(options.toJSONString());
        // The update carries only id and options, and counts as done when a row was updated.
        return mapper.updateById(updateDetail) > 0;
    }
}
