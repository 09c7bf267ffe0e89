/*
 * Saves a document uploaded as three text parts: a physical page file, a node-attribute map and a
 * section map. saveWordEditorPageDetailsPart reads the parts and rebuilds one paragraph-stream
 * JSON from them through PageDocumentJsonConverter. It then hands that JSON to
 * WordDetailOperationService as an ordinary detail save. Only when that save succeeds and reports
 * a detailsId does it store the raw three parts as a page snapshot through
 * WordEditorPageSnapshotService, keyed by that detailsId and the resolved docId. Each failing step
 * stops the flow and returns a failure response, while the private helpers build the save DTO,
 * read the parts and parse the docId.
 */
package com.garnedor.document.word.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.word.dto.WordEditorDetailsDto;
import com.garnedor.document.word.dto.WordEditorDetailsFileDto;
import com.garnedor.document.word.model.WordEditorDetails;
import com.garnedor.document.word.model.WordEditorPageSnapshot;
import com.garnedor.document.word.service.WordDetailOperationService;
import com.garnedor.document.word.service.WordEditorPageSaveService;
import com.garnedor.document.word.service.WordEditorPageSnapshotService;
import com.garnedor.document.word.utils.PageDocumentContentHash;
import com.garnedor.document.word.utils.PageDocumentJsonConverter;
import com.garnedor.document.word.vo.WordEditorDetailsVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.datasource.annotations.HussarTokenDs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * 前端上传物理分页新式保存实现。
 * 
 * <p>
 * 保存顺序固定为：先调用现有段落流保存接口，成功并拿到 detailsId 后再保存分页快照。
 * 开关关闭时只跳过分页快照保存，不改变新式上传接口对三份文件的必传要求。
 * 段落流保存失败直接返回失败结果，分页快照保存失败返回带段落流保存结果的失败提示。
 * </p>
 */
@Service("com.garnedor.document.word.service.impl.WordEditorPageSaveServiceImpl")
@HussarTokenDs
public class WordEditorPageSaveServiceImpl implements WordEditorPageSaveService {

    /**
     * 记录分页保存过程中的处理信息。
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(WordEditorPageSaveServiceImpl.class);

    /**
     * 分页快照保存开关，关闭时不写物理分页快照表。
     */
    @Value("${document.word-page-snapshot.enabled:true}")
    private boolean pageSnapshotEnabled = true;

    /**
     * 处理段落流保存。
     */
    @Resource
    private WordDetailOperationService wordDetailOperationService;

    /**
     * 处理分页快照保存。
     */
    @Resource
    private WordEditorPageSnapshotService wordEditorPageSnapshotService;

    /**
     * 先保存段落流，再保存物理分页快照。
     *
     * @param fileDto 包含文档详情内容和文档DTO的对象
     * @param pageFile 物理分页内容文件
     * @param attrsMapFile 节点属性映射文件
     * @param sectPrMapFile 节信息映射文件
     * @return 操作结果，包含文档或详情信息
     * @throws RuntimeException 在处理过程中发生异常时抛出
     */
    @Override
    public ApiResponse<WordEditorDetailsVo> saveWordEditorPageDetailsPart(WordEditorDetailsFileDto fileDto, MultipartFile pageFile,
                                                                         MultipartFile attrsMapFile, MultipartFile sectPrMapFile) {
        // A null DTO is rejected before any part is read, because every log line below reads
        // detailsId from it.
        if (fileDto == null) {
            return ApiResponse.fail("docData不能为空");
        }
        String pageContent;
        try {
            // The parts are read in a fixed order: page, attributes, sections. The first one that
            // is missing, empty or blank ends the call, and the message of its
            // IllegalArgumentException, which names the field, becomes the response text.
            pageContent = readRequiredFile(pageFile, "pageFile");
        } catch (IllegalArgumentException | IOException e) {
            LOGGER.warn("读取pageFile失败，detailsId={}，docId={}", fileDto.getDetailsId(), extractDocId(fileDto), e);
            return ApiResponse.fail(e.getMessage());
        }
        String attrsMapContent;
        try {
            attrsMapContent = readRequiredFile(attrsMapFile, "attrsMapFile");
        } catch (IllegalArgumentException | IOException e) {
            LOGGER.warn("读取attrsMapFile失败，detailsId={}，docId={}", fileDto.getDetailsId(), extractDocId(fileDto), e);
            return ApiResponse.fail(e.getMessage());
        }
        String sectPrMapContent;
        try {
            sectPrMapContent = readRequiredFile(sectPrMapFile, "sectPrMapFile");
        } catch (IllegalArgumentException | IOException e) {
            LOGGER.warn("读取sectPrMapFile失败，detailsId={}，docId={}", fileDto.getDetailsId(), extractDocId(fileDto), e);
            return ApiResponse.fail(e.getMessage());
        }
        JSONObject mergedContent;
        try {
            // The page JSON is turned into the stored form in three chained steps, each feeding
            // the next: merge the page fragments, restore node attributes from the attribute map,
            // then attach the section map. A runtime error in any step returns a failure prefixed
            // with that step's name, and nothing has been written yet.
            mergedContent = PageDocumentJsonConverter.mergePageDoc(pageContent);
        } catch (RuntimeException e) {
            LOGGER.warn("物理分页断片合并失败，detailsId={}，docId={}", fileDto.getDetailsId(), extractDocId(fileDto), e);
            return ApiResponse.fail("物理分页断片合并失败：" + e.getMessage());
        }
        JSONObject restoredContent;
        try {
            restoredContent = PageDocumentJsonConverter.restorePageDocJsonAttrs(mergedContent, attrsMapContent);
        } catch (RuntimeException e) {
            LOGGER.warn("节点属性恢复失败，detailsId={}，docId={}", fileDto.getDetailsId(), extractDocId(fileDto), e);
            return ApiResponse.fail("节点属性恢复失败：" + e.getMessage());
        }
        JSONObject convertedContent;
        try {
            convertedContent = PageDocumentJsonConverter.attachSectPrMap(restoredContent, sectPrMapContent);
        } catch (RuntimeException e) {
            LOGGER.warn("节信息装配失败，detailsId={}，docId={}", fileDto.getDetailsId(), extractDocId(fileDto), e);
            return ApiResponse.fail("节信息装配失败：" + e.getMessage());
        }
        // The converted JSON is serialised back to a string, and only this string, not the raw
        // parts, goes into the paragraph-stream save.
        String mergedDetailContent = JSON.toJSONString(convertedContent);
        WordEditorDetailsDto saveDto = createSaveDto(fileDto, mergedDetailContent);
        ApiResponse<WordEditorDetailsVo> saveResponse;
        try {
            // Runtime errors thrown by the paragraph-stream save become a failure response. A
            // non-null response that reports failure is passed back unchanged below.
            saveResponse = wordDetailOperationService.saveWordEditorDetail(saveDto);
        } catch (RuntimeException e) {
            LOGGER.error("段落流保存失败，detailsId={}，docId={}", fileDto.getDetailsId(), extractDocId(fileDto), e);
            return ApiResponse.fail("段落流保存失败：" + e.getMessage());
        }
        if (saveResponse == null || !saveResponse.isSuccess()) {
            LOGGER.warn("段落流保存返回失败，detailsId={}，docId={}", fileDto.getDetailsId(), extractDocId(fileDto));
            return saveResponse == null ? ApiResponse.fail("段落流保存失败") : saveResponse;
        }
        // A success without a detailsId is still treated as failure, because the snapshot needs it
        // as its key. The returned data is kept in the failure response.
        if (saveResponse.getData() == null || saveResponse.getData().getDetailsId() == null) {
            return ApiResponse.fail(-1, saveResponse.getData(), "段落流保存未返回文档详情ID");
        }
        /*
         * detailsId 取自段落流保存结果，不取客户端 DTO 中的值。
         */
        Long savedDetailsId = saveResponse.getData().getDetailsId();
        /*
         * docId 优先取保存结果的扩展信息，其次取入参 params。
         */
        Long savedDocId = resolveSavedDocId(fileDto, saveResponse.getData());
        if (!pageSnapshotEnabled) {
            /*
             * 开关关闭时只保留段落流保存，不写物理分页快照表。
             */
            LOGGER.info("物理分页快照保存已关闭，仅保存段落流，detailsId={}，docId={}", savedDetailsId, savedDocId);
            return saveResponse;
        }
        WordEditorPageSnapshot pageDetails = new WordEditorPageSnapshot();
        pageDetails.setEditorDetailsId(savedDetailsId);
        pageDetails.setDocId(savedDocId);
        // The snapshot stores the three raw uploaded strings as they were before any merge or
        // conversion, together with the client's detail options.
        pageDetails.setPageContent(pageContent);
        pageDetails.setAttrsMap(attrsMapContent);
        pageDetails.setSectPrMap(sectPrMapContent);
        pageDetails.setDetailOptions(fileDto.getDetailOptions());
        // The hash covers the same three raw strings that are stored, so a reader of the snapshot
        // can check it against the stored values.
        pageDetails.setContentHash(PageDocumentContentHash.sha256(pageContent, attrsMapContent, sectPrMapContent));
        // The converter version is written as a fixed string, and the snapshot service rejects a
        // blank value.
        pageDetails.setConverterVersion("3");
        try {
            /*
             * 段落流保存与分页快照保存不在同一事务中，快照失败时段落流不会回滚。
             */
            int affectedRows = wordEditorPageSnapshotService.upsertLatest(pageDetails);
            // Zero affected rows counts as a failure and is routed into the same catch block as a
            // thrown error.
            if (affectedRows <= 0) {
                throw new IllegalStateException("数据库未更新任何分页快照记录");
            }
        } catch (RuntimeException e) {
            LOGGER.error("分页快照保存失败，段落流已保存，detailsId={}，docId={}", savedDetailsId, savedDocId, e);
            // This failure still carries the saved detail data, because the paragraph stream has
            // already been saved; the message asks the caller to retry.
            return ApiResponse.fail(-1, saveResponse.getData(), "段落流已保存，但分页快照保存失败，请重试：" + e.getMessage());
        }
        return saveResponse;
    }

    /**
     * 在新式保存失败场景提取docId，避免空指针影响错误响应。
     *
     * @param fileDto 包含文档详情内容和文档DTO的对象
     * @return docId；未传入params时返回null
     */
    private static Object extractDocId(WordEditorDetailsFileDto fileDto) {
        // Used only for log lines. It returns the raw params value, which may be of any type or
        // absent, without conversion.
        if (fileDto == null || fileDto.getParams() == null) {
            return null;
        }
        return fileDto.getParams().get("docId");
    }

    /**
     * 复用现有段落流保存时的数据集清理语义。
     *
     * @param fileDto 包含文档详情内容和文档DTO的对象
     * @param detailContent 处理后的文档详情内容
     * @return 处理后的文档详情保存DTO
     */
    private WordEditorDetailsDto createSaveDto(WordEditorDetailsFileDto fileDto, String detailContent) {
        WordEditorDetailsDto saveDto = new WordEditorDetailsDto();
        saveDto.setDetailsId(fileDto.getDetailsId());
        saveDto.setDatabindDetails(fileDto.getDatabindDetails());
        // The string "[]" for the data set is stored as null. Any other value, including null or
        // blank, passes through unchanged.
        saveDto.setWordDataSet("[]".equals(fileDto.getWordDataSet()) ? null : fileDto.getWordDataSet());
        saveDto.setInterFaceName(fileDto.getInterFaceName());
        saveDto.setDatabindFieldNum(fileDto.getDatabindFieldNum());
        saveDto.setParams(fileDto.getParams());
        // The converted content and the client's detail options reach the save inside a nested
        // WordEditorDetails object.
        WordEditorDetails details = new WordEditorDetails();
        details.setDetailOptions(fileDto.getDetailOptions());
        details.setDetailContent(detailContent);
        saveDto.setWordEditorDetails(details);
        return saveDto;
    }

    /**
     * 按UTF-8读取必传的分片文件。
     *
     * @param file 要处理的文件对象
     * @param fieldName 字段名称，用于错误提示
     * @return 文件内容
     * @throws IOException 当读取文件时发生I/O错误
     */
    private static String readRequiredFile(MultipartFile file, String fieldName) throws IOException {
        // A missing part and a zero-length part are both rejected before any bytes are read.
        if (file == null || file.isEmpty()) {
            throw new IllegalArgumentException(fieldName + "不能为空");
        }
        // Bytes are always decoded as UTF-8.
        String content = new String(file.getBytes(), StandardCharsets.UTF_8);
        // Content made only of whitespace is rejected too, so a file holding just spaces or
        // newlines fails with the content message rather than the missing-file message.
        if (StringUtils.isBlank(content)) {
            throw new IllegalArgumentException(fieldName + "内容不能为空");
        }
        return content;
    }

    /**
     * 把值解析为正整数ID。
     *
     * @param value 要解析的ID值
     * @param fieldName ID字段的名称，用于错误提示
     * @return 解析成功的长整型ID，值为空时返回null
     * @throws IllegalArgumentException 当ID格式无效或非正整数时抛出
     */
    private static Long positiveId(Object value, String fieldName) {
        if (value == null || StringUtils.isBlank(String.valueOf(value))) {
            return null;
        }
        try {
            long id = Long.parseLong(String.valueOf(value));
            if (id <= 0) {
                throw new NumberFormatException();
            }
            return id;
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(fieldName + "必须是正整数");
        }
    }

    /**
     * 统一把段落流保存返回或入参中的docId转换为Long。
     *
     * <p>只按整数文本转换，例如1.5会明确失败而不是被截断。</p>
     *
     * @param fileDto 包含文档详情内容和文档DTO的对象
     * @param saveResult 保存结果包装对象，包含文档ID和其他信息
     * @return 解析出的文档ID，未提供时返回null
     */
    private static Long resolveSavedDocId(WordEditorDetailsFileDto fileDto, WordEditorDetailsVo saveResult) {
        // extendResult may be null, in which case the docId comes only from the request params.
        Map<String, Object> extendResult = saveResult.getExtendResult();
        Object docId = extendResult == null ? null : extendResult.get("docId");
        // The request params are consulted only when the save result has no docId or a null one,
        // so a value from the save result always wins.
        if (docId == null && fileDto.getParams() != null) {
            docId = fileDto.getParams().get("docId");
        }
        // A docId whose text form is blank is treated as absent and gives null rather than an
        // error.
        if (docId == null || StringUtils.isBlank(String.valueOf(docId))) {
            return null;
        }
        try {
            // Parsing goes through the text form, so a Long, an Integer or the string "42" all
            // give 42, while any non-integer text throws IllegalStateException.
            return Long.valueOf(String.valueOf(docId));
        } catch (NumberFormatException e) {
            throw new IllegalStateException("段落流保存返回的docId不是有效数字", e);
        }
    }
}
