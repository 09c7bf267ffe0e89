/*
 * Converts stored Word document details from the paragraph-based structure back to the older
 * section-based structure, as a background job whose progress sits in a cache. rollbackContent
 * cleans the requested ids and saves an initial progress record under a random key. It then hands
 * executeRollback to a thread utility and returns the key at once. executeRollback handles each
 * document in turn through rollbackOneDocument, updating one shared progress object and writing it
 * back to the cache after every document. getRollbackProgress reads the same cache region, so
 * callers poll it with the returned key.
 */
package com.garnedor.document.word.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.common.tool.thread.TransmittableThreadLocalHolder;
import com.garnedor.document.common.util.HussarDocumentThreadUtil;
import com.garnedor.document.editor.core.word.util.LegacySectionToPageDocConverter;
import com.garnedor.document.editor.core.word.util.ParagraphDocToLegacySectionConverter;
import com.garnedor.document.word.dto.WordContentRollbackDto;
import com.garnedor.document.word.model.WordEditorDetails;
import com.garnedor.document.word.model.WordModelInfo;
import com.garnedor.document.word.service.WordContentRollbackService;
import com.garnedor.document.word.service.WordEditorDetailsService;
import com.garnedor.document.word.service.WordModelInfoService;
import com.garnedor.document.word.vo.WordContentRollbackProgressVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.cache.util.HussarCacheUtil;
import com.garnedor.hussar.support.datasource.annotations.HussarTokenDs;
import com.garnedor.hussar.support.security.integration.authentication.support.utils.HussarSecurityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 文档内容结构回退服务实现。
 */
@Service("com.garnedor.document.word.service.impl.WordContentRollbackServiceImpl")
@HussarTokenDs
public class WordContentRollbackServiceImpl implements WordContentRollbackService {

    private static final Logger LOGGER = LoggerFactory.getLogger(WordContentRollbackServiceImpl.class);
    /**
     * Each task key is this prefix, an underscore and a random UUID, so concurrent tasks never
     * share a progress entry.
     */
    private static final String ROLLBACK_CACHE_KEY_PREFIX = "word_content_rollback";

    @Resource
    private WordEditorDetailsService wordEditorDetailsService;
    @Resource
    private WordModelInfoService wordModelInfoService;

    @Override
    public ApiResponse<Map<String, String>> rollbackContent(WordContentRollbackDto rollbackDto) {
        // Ids are trimmed, blank ones dropped and duplicates removed, so an empty result here also
        // covers a list that held only blanks.
        List<String> docIds = normalizeDocIds(rollbackDto);
        if (docIds.isEmpty()) {
            return ApiResponse.fail("docIds不能为空");
        }
        // Set on the calling thread before the background task is submitted.
        TransmittableThreadLocalHolder.set("loginUserDetails", HussarSecurityUtils.getLoginUserDetails());
        String rollbackCacheKey = ROLLBACK_CACHE_KEY_PREFIX + "_" + UUID.randomUUID();
        WordContentRollbackProgressVo initialProgress = new WordContentRollbackProgressVo(docIds.size());
        initialProgress.setMessage("回退任务已创建，等待执行");
        // Saved before submission so a client polling right after this call finds a record instead
        // of "未找到回退任务".
        saveProgress(rollbackCacheKey, initialProgress);
        // Runs asynchronously, so the response only carries the cache key and never reflects
        // conversion results.
        HussarDocumentThreadUtil.executeDataTask(() -> executeRollback(rollbackCacheKey, docIds));
        Map<String, String> result = new HashMap<>(2);
        result.put("rollbackCacheKey", rollbackCacheKey);
        return ApiResponse.success(result);
    }

    @Override
    public ApiResponse<WordContentRollbackProgressVo> getRollbackProgress(String rollbackCacheKey) {
        if (isBlank(rollbackCacheKey)) {
            return ApiResponse.fail("rollbackCacheKey不能为空");
        }
        // Must use the same region name as saveProgress, or every lookup comes back null and
        // reports the task as missing.
        WordContentRollbackProgressVo progress = HussarCacheUtil.get(
                "content_data_migration_progress",
                rollbackCacheKey,
                WordContentRollbackProgressVo.class
        );
        if (progress == null) {
            return ApiResponse.fail("未找到回退任务");
        }
        return ApiResponse.success(progress);
    }

    private void executeRollback(String rollbackCacheKey, List<String> docIds) {
        // A fresh progress object replaces the initial cached one; from here on this single
        // instance is mutated and re-saved.
        WordContentRollbackProgressVo progress = new WordContentRollbackProgressVo(docIds.size());
        progress.setMessage("开始回退文档内容");
        saveProgress(rollbackCacheKey, progress);
        try {
            for (String docId : docIds) {
                // Per-document errors are caught inside rollbackOneDocument and counted as
                // failures, so one bad id does not stop the loop.
                rollbackOneDocument(docId, progress);
                progress.setProcessed(progress.getProcessed() + 1);
                // Integer percentage with truncation: after 1 of 3 documents, 1*100/3 = 33. The
                // total is never zero because rollbackContent rejects empty id lists.
                progress.setProgress(progress.getProcessed() * 100 / progress.getTotal());
                progress.setMessage("已处理 " + progress.getProcessed() + "/" + progress.getTotal() + " 篇文档");
                saveProgress(rollbackCacheKey, progress);
            }
            progress.setFinish(true);
            // A finished task counts as an error if at least one document failed; skipped
            // documents do not count.
            progress.setError(progress.getFailed() > 0);
            progress.setProgress(100);
            progress.setMessage(buildFinishMessage(progress));
            saveProgress(rollbackCacheKey, progress);
        } catch (Exception e) {
            LOGGER.error("[{}] 文档结构回退任务执行异常", rollbackCacheKey, e);
            progress.setFinish(true);
            progress.setError(true);
            progress.setMessage("回退任务异常结束: " + e.getMessage());
            saveProgress(rollbackCacheKey, progress);
        }
    }

    private void rollbackOneDocument(String docId, WordContentRollbackProgressVo progress) {
        try {
            // A non-numeric id throws here and ends up in the catch below as a failed document.
            Long parsedDocId = Long.valueOf(docId);
            WordModelInfo wordModelInfo = wordModelInfoService.getBaseMapper().selectById(parsedDocId);
            if (wordModelInfo == null) {
                fail(progress, docId, "未找到文档信息");
                return;
            }
            if (isBlank(wordModelInfo.getDetailsId())) {
                fail(progress, docId, "文档未关联详情内容");
                return;
            }
            ApiResponse<WordEditorDetails> response = wordEditorDetailsService.getWordEditorDetailsById(Long.valueOf(wordModelInfo.getDetailsId()));
            WordEditorDetails details = response == null ? null : response.getData();
            if (details == null || isBlank(details.getDetailContent())) {
                fail(progress, docId, "未找到文档详情内容");
                return;
            }
            String detailContent = details.getDetailContent();
            // Content already in the section structure is counted as skipped, not failed, so
            // running the rollback again on it is harmless.
            if (LegacySectionToPageDocConverter.isLegacySectionDocument(detailContent)) {
                progress.setSkipped(progress.getSkipped() + 1);
                progress.getSkippedDocuments().put(docId, "已是doc-section结构");
                return;
            }
            // Only paragraph documents that the converter recognises can be converted; anything
            // else is recorded as a failure.
            if (!ParagraphDocToLegacySectionConverter.isParagraphSectionDocument(detailContent)) {
                fail(progress, docId, "不是包含sectPrMap的doc-para结构");
                return;
            }
            JSONObject legacyContent = ParagraphDocToLegacySectionConverter.convertParagraphDocToLegacySectionDoc(detailContent);
            // The update entity carries only the id and the converted content.
            WordEditorDetails updateEntity = new WordEditorDetails();
            updateEntity.setId(details.getId());
            updateEntity.setDetailContent(legacyContent.toJSONString());
            ApiResponse<Integer> updateResponse = wordEditorDetailsService.update(updateEntity);
            // Success needs a response that reports success and an affected-row count above zero;
            // a null response, null data or 0 rows all count as failure.
            if (updateResponse == null || !updateResponse.isSuccess() || updateResponse.getData() == null || updateResponse.getData() <= 0) {
                fail(progress, docId, "详情内容更新失败");
                return;
            }
            progress.setSuccess(progress.getSuccess() + 1);
        } catch (Exception e) {
            LOGGER.error("文档结构回退失败, docId={}", docId, e);
            // Some exceptions have no message, so the class simple name is used as the recorded
            // reason instead.
            fail(progress, docId, e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage());
        }
    }

    /**
     * Failure reasons are keyed by docId; ids were de-duplicated earlier, so each document holds
     * one entry.
     */
    private static void fail(WordContentRollbackProgressVo progress, String docId, String reason) {
        progress.setFailed(progress.getFailed() + 1);
        progress.getFailedDocuments().put(docId, reason);
    }

    private static String buildFinishMessage(WordContentRollbackProgressVo progress) {
        return "回退任务完成：成功" + progress.getSuccess() + "篇，跳过" + progress.getSkipped()
                + "篇，失败" + progress.getFailed() + "篇";
    }

    /**
     * Ids are trimmed and kept in first-seen order without duplicates: [" 12", "12", "", "7"]
     * becomes ["12", "7"]. A null dto or null list gives an empty mutable list.
     */
    private static List<String> normalizeDocIds(WordContentRollbackDto rollbackDto) {
        if (rollbackDto == null || rollbackDto.getDocIds() == null) {
            return new ArrayList<>();
        }
        LinkedHashSet<String> docIds = new LinkedHashSet<>();
        for (String docId : rollbackDto.getDocIds()) {
            if (!isBlank(docId)) {
                docIds.add(docId.trim());
            }
        }
        return new ArrayList<>(docIds);
    }

    /**
     * Whitespace-only strings count as blank, as does null.
     */
    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * The progress object is written again on every call, so the cache always holds its latest
     * state.
     */
    private static void saveProgress(String rollbackCacheKey, WordContentRollbackProgressVo progress) {
        HussarCacheUtil.put("content_data_migration_progress", rollbackCacheKey, progress);
    }
}
