/*
 * Moves Word document content, either editor detail rows or saved version rows, into the
 * configured document storage. It works three rows at a time and reports progress through the
 * "content_data_migration_progress" cache region under a random per-run key. The asynchronous
 * entry point copies the login user and the key into a transmittable thread-local, submits
 * doMigration as a background task and returns the key at once; callers then poll the progress
 * method with it. doMigration parses the date range, builds a shared context and picks a strategy
 * by table type. Each strategy pages through ids, processBatch writes each row through the storage
 * strategy, and every batch overwrites the cached progress entry until a final summary replaces
 * it.
 */
package com.garnedor.document.word.service.impl;

import com.garnedor.document.common.storage.DocumentStorageStrategy;
import com.garnedor.document.common.tool.thread.TransmittableThreadLocalHolder;
import com.garnedor.document.common.util.DocumentStorageConfigUtil;
import com.garnedor.document.common.util.HussarDocumentThreadUtil;
import com.garnedor.document.common.vo.WordDocumentVo;
import com.garnedor.document.word.dto.WordContentDataMigrationDto;
import com.garnedor.document.word.model.WordEditSavedVersion;
import com.garnedor.document.word.model.WordEditorDetails;
import com.garnedor.document.word.model.WordModelInfo;
import com.garnedor.document.word.service.IWordEditSavedVersionService;
import com.garnedor.document.word.service.WordContentDataMigrationService;
import com.garnedor.document.word.service.WordEditorDetailsService;
import com.garnedor.document.word.service.WordModelInfoService;
import com.garnedor.document.word.vo.WordContentDataMigrationContext;
import com.garnedor.document.word.vo.WordContentDataMigrationStatsVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.cache.util.HussarCacheUtil;
import com.garnedor.hussar.support.datasource.annotations.HussarTokenDs;
import com.garnedor.hussar.support.security.integration.authentication.support.utils.HussarSecurityUtils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("com.garnedor.document.word.service.impl.WordContentDataMigrationServiceImpl")
@HussarTokenDs
@Slf4j
public class WordContentDataMigrationServiceImpl implements WordContentDataMigrationService {

    @Autowired
    private WordEditorDetailsService wordEditorDetailsService;

    @Autowired
    private WordModelInfoService wordModelInfoService;

    @Autowired
    private IWordEditSavedVersionService wordEditSavedVersionService;

    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /**
     * Table type code to strategy, filled once in initStrategies: "1" for detail rows and "2" for
     * saved version rows. The strategies are inner classes, so they reach this service's injected
     * services and helper methods.
     */
    private final Map<String, ContentDataMigrationStrategy> strategyMap = new ConcurrentHashMap<>();

    @PostConstruct
    public void initStrategies() {
        strategyMap.put("1", new DetailsMigrationStrategy());
        strategyMap.put("2", new VersionMigrationStrategy());
    }

    /**
     * Returns as soon as the task is submitted. The map holds only the cache key, and the
     * migration outcome is read later from the cache. The login user is stored before submission
     * so the background task can see it through the transmittable thread-local.
     */
    @Override
    public ApiResponse<Map<String, String>> wordContentDataMigration(WordContentDataMigrationDto wordContentDataMigrationDto) {
        // 登录用户放入可传递的线程上下文
        TransmittableThreadLocalHolder.set("loginUserDetails", HussarSecurityUtils.getLoginUserDetails());
        // The full prefixed string, including the UUID, is the entry key inside the progress cache
        // region. The same string is also the task flag used in every log line.
        String contentDataMigrationCacheKey = "content_data_migration_progress_" + UUID.randomUUID();
        TransmittableThreadLocalHolder.set("contentDataMigrationCacheKey", contentDataMigrationCacheKey);
        HussarDocumentThreadUtil.executeDataTask(() -> {
            try {
                contentDataMigration(wordContentDataMigrationDto, contentDataMigrationCacheKey);
            } catch (Throwable e) {
                String detailedMessage = e.getMessage();
                log.error("[{}] 迁移任务异步执行极端异常（内层未捕获）：{}", contentDataMigrationCacheKey, detailedMessage, e);
            }
        });
        Map<String, String> result = new HashMap<>();
        result.put("contentDataMigrationCacheKey", contentDataMigrationCacheKey);
        return ApiResponse.success(result);
    }

    /**
     * Reads the cached progress entry for the given key. If nothing is stored yet, it answers with
     * progress 1 and both flags false. An unknown key therefore gets the same placeholder as a
     * task that has not written its first entry.
     */
    @Override
    public ApiResponse<WordContentDataMigrationStatsVo> getWordContentDataMigrateProgress(String migrateCacheKey) {
        if (HussarUtils.isBlank(migrateCacheKey)) {
            log.warn("Invalid migrateCacheKey: {}", migrateCacheKey);
            return ApiResponse.fail("迁移缓存键不能为空");
        }
        return ApiResponse.success(HussarUtils.isNotEmpty(HussarCacheUtil.get("content_data_migration_progress", migrateCacheKey, WordContentDataMigrationStatsVo.class)) ? HussarCacheUtil.get("content_data_migration_progress", migrateCacheKey, WordContentDataMigrationStatsVo.class) : WordContentDataMigrationStatsVo.put(1, "正在迁移数据中", false, false));
    }

    /**
     * Runs doMigration on the caller's thread under a fresh key and then returns whatever entry
     * that run stored last. This is the no-data entry, the final summary or the exception entry.
     */
    @Override
    public ApiResponse<WordContentDataMigrationStatsVo> wordContentDataMigrationSync(WordContentDataMigrationDto wordContentDataMigrationDto) {
        // 同步执行
        String cacheKey = "content_data_migration_progress_" + UUID.randomUUID();
        doMigration(wordContentDataMigrationDto, cacheKey);
        return ApiResponse.success(HussarUtils.isNotEmpty(HussarCacheUtil.get("content_data_migration_progress", cacheKey, WordContentDataMigrationStatsVo.class)) ? HussarCacheUtil.get("content_data_migration_progress", cacheKey, WordContentDataMigrationStatsVo.class) : WordContentDataMigrationStatsVo.put(1, "正在迁移数据中", false, false));
    }

    private void contentDataMigration(WordContentDataMigrationDto wordContentDataMigrationDto, String contentDataMigrationCacheKey) {
        doMigration(wordContentDataMigrationDto, contentDataMigrationCacheKey);
    }

    /**
     * The first cache write marks the task as started with progress 1. Any Exception thrown by
     * parsing, context building or the strategy is caught here and stored with progress 0, the
     * first flag false and the second flag true, together with the exception message.
     */
    private void doMigration(WordContentDataMigrationDto dto, String taskFlag) {
        logTaskStart(taskFlag, dto);
        try {
            HussarCacheUtil.put("content_data_migration_progress", taskFlag,
                    WordContentDataMigrationStatsVo.put(1, "迁移任务初始化完成，开始加载数据", false, false)
            );
            // 1. 解析时间参数
            String createTimeStart = dto.getCreateTimeStart();
            String createTimeEnd = dto.getCreateTimeEnd();
            // A blank date gives null, which leaves that side of the range open. A date not in
            // yyyy-MM-dd form is logged and also becomes null, so it widens the range rather than
            // failing the task.
            LocalDateTime startTime = parseLocalDateTime(createTimeStart);
            // Only yyyy-MM-dd is accepted, and it becomes the start of that day. The end day is
            // included: rows created before the next day's start are taken.
            LocalDateTime endTime = parseLocalDateTime(createTimeEnd);
            endTime = endTime == null ? null : endTime.plusDays(1);

            // Resolved once per run from configuration and carried in the context, so every batch
            // writes to the same storage strategy.
            DocumentStorageStrategy storageStrategy = DocumentStorageConfigUtil.getDocStorageStrategyByConfig();

            WordContentDataMigrationContext context = new WordContentDataMigrationContext(taskFlag, startTime, endTime, dto.getDocIds(), storageStrategy);

            // 2. 执行迁移策略
            ContentDataMigrationStrategy strategy = getMigrationStrategy(dto.getTableType());
            strategy.execute(context);

        } catch (Exception e) {
            log.error("[{}] 迁移任务执行异常", taskFlag, e);
            if (HussarUtils.isNotEmpty(taskFlag)) {
                HussarCacheUtil.put("content_data_migration_progress", taskFlag,
                        WordContentDataMigrationStatsVo.put(0, "文档内容迁移任务时发生异常" + e.getMessage(), false, true));
            }
        }
    }

    /**
     * A null or empty type selects "1". "2" selects the version strategy. Any other value, such as
     * "3", logs a warning and falls back to the detail strategy, so this never returns null.
     */
    private ContentDataMigrationStrategy getMigrationStrategy(String tableType) {
        String strategyKey = HussarUtils.isEmpty(tableType) ? "1" : tableType;
        ContentDataMigrationStrategy strategy = strategyMap.get(strategyKey);
        if (strategy == null) {
            log.warn("未找到表类型[{}]的迁移策略，使用默认详情表策略", tableType);
            strategy = strategyMap.get("1");
        }
        return strategy;
    }

    /**
     * Loads every matching detail id first, then fetches the content in slices of three. This
     * keeps at most three content bodies in memory at a time. Rows that vanished between the id
     * query and the content query are recorded with an "|Expire" suffix, and the remaining rows
     * are still migrated.
     */
    private class DetailsMigrationStrategy implements ContentDataMigrationStrategy {
        @Override
        public void execute(WordContentDataMigrationContext context) {
            List<String> allDetailIds = wordEditorDetailsService.getDetailIdsByDocIdsAndTime(
                    context.getStartTime(), context.getEndTime(), context.getDocIds());
            if (CollectionUtils.isEmpty(allDetailIds)) {
                logNoData(context);
                return;
            }

            WordContentDataMigrationStatsVo stats = new WordContentDataMigrationStatsVo(allDetailIds.size());
            MigrationFailResult failResult = MigrationFailResult.create();
            logMigrationStart(context, allDetailIds.size(), true);

            // With 7 ids the loop runs at i = 0, 3 and 6, giving slices of 3, 3 and 1 ids numbered
            // batches 1, 2 and 3.
            for (int i = 0; i < allDetailIds.size(); i += 3) {
                int end = Math.min(i + 3, allDetailIds.size());
                // The copy detaches the slice from the full id list before it is handed to the
                // service.
                List<String> batchIds = new ArrayList<>(allDetailIds.subList(i, end));
                int batchNo = i / 3 + 1;
                List<WordEditorDetails> batchData = null;
                try {
                    batchData = wordEditorDetailsService.getContentListByIds(batchIds);
                    if (CollectionUtils.isEmpty(batchData)) {
                        logNoDataBatChunk(context, batchNo);
                        // The finally block still runs on continue, but an empty result leaves
                        // nothing to clear.
                        continue;
                    }

                    // A smaller result means some ids no longer have rows. Those ids are listed as
                    // failures but are not passed to processBatch or added to the counts.
                    if (batchData.size() != batchIds.size()) {
                        handleIncompleteBatch(context, batchNo, batchIds, batchData, failResult);
                    }

                    BatchMigrationResult batchResult = processBatch(context, batchData, batchNo, true);
                    stats.accumulate(batchResult.getSuccess(), batchResult.getFail());
                    // 累计失败id
                    failResult.addFailIds(batchResult.getFailIds());
                    // 记录进度
                    logBatchProgress(context, batchNo, batchResult, stats);
                } finally {
                    //清空批次引用
                    if (CollectionUtils.isNotEmpty(batchData)) {
                        // Dropping each row's content after the batch is finished releases the
                        // large strings before the next slice is loaded.
                        batchData.forEach(detail -> detail.setDetailContent(null));
                        // 清空集合
                        batchData.clear();
                        batchData = null; // 置空引用
                    }
                }
            }

            logMigrationResult(context, stats, failResult);
        }
    }

    /**
     * Same paging as the detail strategy, with one difference. A slice that returns fewer rows
     * than ids is not checked, so those ids are neither counted nor listed as failures.
     */
    private class VersionMigrationStrategy implements ContentDataMigrationStrategy {
        @Override
        public void execute(WordContentDataMigrationContext context) {
            List<String> versionIds = wordEditSavedVersionService.getVersionIdsByDocIdsAndTime(
                    context.getStartTime(), context.getEndTime(), context.getDocIds());
            if (CollectionUtils.isEmpty(versionIds)) {
                logNoData(context);
                return;
            }

            WordContentDataMigrationStatsVo stats = new WordContentDataMigrationStatsVo(versionIds.size());
            MigrationFailResult failResult = MigrationFailResult.create();
            logMigrationStart(context, versionIds.size(), false);

            for (int i = 0; i < versionIds.size(); i += 3) {
                int end = Math.min(i + 3, versionIds.size());
                List<String> batchIds = new ArrayList<>(versionIds.subList(i, end));
                int batchNo = i / 3 + 1;
                List<WordEditSavedVersion> batchData = null;
                try {
                    batchData = wordEditSavedVersionService.getContentListByIds(batchIds);
                    if (CollectionUtils.isEmpty(batchData)) {
                        logNoDataBatChunk(context, batchNo);
                        continue;
                    }
                    BatchMigrationResult batchResult = processBatch(context, batchData, batchNo, false);
                    stats.accumulate(batchResult.getSuccess(), batchResult.getFail());
                    failResult.addFailIds(batchResult.getFailIds());
                    logBatchProgress(context, batchNo, batchResult, stats);
                } finally {
                    //清空批次引用
                    if (CollectionUtils.isNotEmpty(batchData)) {
                        batchData.forEach(detail -> detail.setDetailContent(null));
                        // 清空集合
                        batchData.clear();
                        batchData = null; // 置空引用
                    }
                }
            }
            logMigrationResult(context, stats, failResult);
        }
    }

    /**
     * Each row has its own try, so one failing write does not stop the rest of the batch. A row
     * with no resolvable doc id is counted as failed under its row id without touching storage. A
     * thrown exception is counted under the row's primary key from getRecordId.
     */
    private <T> BatchMigrationResult processBatch(WordContentDataMigrationContext context, List<T> batch, int batchNo, boolean isDetailsTable) {
        BatchMigrationResult result = BatchMigrationResult.create();
        logBatchStart(context, batchNo, batch.size());
        // Detail rows carry no doc id, so it is looked up in one query per batch. Version rows
        // carry their own doc id and need no map.
        Map<String, Long> detailToDocMap = isDetailsTable ? loadDetailToDocMap(batch) : Collections.emptyMap();

        for (T data : batch) {
            try {
                WordDocumentVo docVo = buildWordDocumentVo(data, isDetailsTable, detailToDocMap);
                // Only detail rows can reach this branch, when the map has no entry for the detail
                // id. For version rows a null doc id throws in buildWordDocumentVo and is counted
                // in the catch instead.
                if (HussarUtils.isEmpty(docVo.getDocId())) {
                    result.incrementFail(docVo.getExtendId());
                    continue;
                }

                if (isDetailsTable) {
                    context.getStorageStrategy().saveOrUpdateDetails(docVo);
                } else {
                    context.getStorageStrategy().insertOrUpdateSavedVersion(docVo);
                }

                result.incrementSuccess();
            } catch (Exception e) {
                Long recordId = getRecordId(data, isDetailsTable);
                result.incrementFail(recordId.toString());
                log.error("[{}] 第{}批 数据ID:{} 迁移失败", context.getTaskFlag(), batchNo, recordId, e);
            }
        }
        return result;
    }

    /**
     * Copies the content and sets extendId to the row's own id. For version rows, docId comes
     * straight from the row. For detail rows it comes from the batch map and is left unset when no
     * mapping exists.
     */
    private <T> WordDocumentVo buildWordDocumentVo(T data, boolean isDetailsTable, Map<String, Long> detailToDocMap) {
        WordDocumentVo vo = new WordDocumentVo();
        if (isDetailsTable) {
            WordEditorDetails detail = (WordEditorDetails) data;
            vo.setContent(detail.getDetailContent());
            // The map is keyed by the model info's details id values. It is matched against the
            // string form of the detail id.
            Long docId = detailToDocMap.get(detail.getId().toString());
            if (HussarUtils.isNotEmpty(docId)) {
                vo.setDocId(docId.toString());
            }
            vo.setExtendId(detail.getId().toString());
        } else {
            WordEditSavedVersion version = (WordEditSavedVersion) data;
            vo.setContent(version.getDetailContent());
            vo.setDocId(version.getDocId().toString());
            vo.setExtendId(version.getId().toString());
        }
        return vo;
    }

    /**
     * Builds the detail-to-document mapping for a batch from WordModelInfo rows. It returns an
     * empty map when the batch or the lookup is empty, and every detail row then fails in
     * processBatch for lack of a doc id.
     */
    private <T> Map<String, Long> loadDetailToDocMap(List<T> batch) {
        if (CollectionUtils.isEmpty(batch)) return Collections.emptyMap();

        List<Long> detailIds = batch.stream()
                .map(t -> ((WordEditorDetails) t).getId())
                .collect(Collectors.toList());

        List<WordModelInfo> modelInfos = wordModelInfoService.getByWordDetailIds(detailIds);
        if (CollectionUtils.isEmpty(modelInfos)) return Collections.emptyMap();

        // If two model info rows share a details id, the merge function keeps the later one in
        // stream order.
        return modelInfos.stream()
                .collect(Collectors.toMap(WordModelInfo::getDetailsId, WordModelInfo::getId, (v1, v2) -> v2));
    }

    /**
     * Finds which requested ids are missing from the fetched rows. For example, requested ids 11,
     * 12 and 13 with rows 11 and 13 gives "12|Expire" in the global fail list. It then overwrites
     * the cached progress message with the batch number as its progress value.
     */
    private void handleIncompleteBatch(WordContentDataMigrationContext context, int batchNo, List<String> expectedIds, List<WordEditorDetails> actualData, MigrationFailResult failResult) {
        Set<Long> foundIds = new HashSet<>();
        foundIds = actualData.stream()
                .map(WordEditorDetails::getId)
                .collect(Collectors.toSet());

        // foundIds is assigned twice, so it is not effectively final. The lambda below needs this
        // final copy to capture it.
        Set<Long> finalFoundIds = foundIds;
        // Ids are parsed as Long to compare with the entity ids, because the expected ids arrive
        // as strings.
        List<String> missingIds = expectedIds.stream()
                .filter(id -> !finalFoundIds.contains(Long.parseLong(id)))
                .collect(Collectors.toList());

        if (!missingIds.isEmpty()) {
            for (String id : missingIds) {
                // Only the local variable changes. missingIds keeps the plain ids, which is what
                // the log and cache message at the end show.
                id += "|Expire";
                failResult.addFailIds(new StringBuilder(id));
            }
            logDataBatSizeNotEqual(context, batchNo, missingIds);
        }
    }

    private void logTaskStart(String taskFlag, WordContentDataMigrationDto dto) {
        log.info("[{}] 文档内容数据迁移任务启动 | 时间范围：{} ~ {} | 指定文档ID数：{} | 迁移表类型：{}",
                taskFlag, dto.getCreateTimeStart(), dto.getCreateTimeEnd(),
                CollectionUtils.size(dto.getDocIds()),
                HussarUtils.isEmpty(dto.getTableType()) ? "1" : dto.getTableType());
    }

    private void logNoData(WordContentDataMigrationContext context) {
        log.info("[{}] 无待迁移数据，任务直接结束", context.getTaskFlag());
        HussarCacheUtil.put("content_data_migration_progress", context.getTaskFlag(),
                WordContentDataMigrationStatsVo.put(100, "无待迁移数据，任务结束", true, false));
    }

    /**
     * Stores the batch number as the progress value, not a percentage.
     */
    private void logNoDataBatChunk(WordContentDataMigrationContext context, int batchNo) {
        log.info("[{}] 第{}批无数据，跳过", context.getTaskFlag(), batchNo);
        HussarCacheUtil.put("content_data_migration_progress", context.getTaskFlag(),
                WordContentDataMigrationStatsVo.put(batchNo, "第{}批无数据，跳过", false, false));
    }

    private void logDataBatSizeNotEqual(WordContentDataMigrationContext context, int batchNo, List<String> missingIds) {
        log.info("[{}] 第{}批数据不一致，不影响content数据内容表迁移,失效id{}", context.getTaskFlag(), batchNo, missingIds);
        HussarCacheUtil.put("content_data_migration_progress", context.getTaskFlag(), WordContentDataMigrationStatsVo.put(batchNo, "第" + batchNo + "数据不一致，不影响content数据内容表迁移失效id" + missingIds, false, false));
    }

    private void logMigrationStart(WordContentDataMigrationContext context, int total, boolean isDetailsTable) {
        log.info("[{}] 迁移任务开始 | 待迁移总数：{} | 批次处理大小：{} | 处理表类型：{}",
                context.getTaskFlag(), total, 3,
                isDetailsTable ? "详情表(WordEditorDetails)" : "版本表(WordEditSavedVersion)");
        // Resets cached progress to 0 once the total is known, before the first batch runs.
        HussarCacheUtil.put("content_data_migration_progress", context.getTaskFlag(), WordContentDataMigrationStatsVo.put(0, "开始分批次迁移数据，总数量：" + total, false, false));
    }

    private void logBatchStart(WordContentDataMigrationContext context, int batchNo, int batchSize) {
        log.info("[{}] 开始处理第{}批 | 批次数据量：{}", context.getTaskFlag(), batchNo, batchSize);
    }

    /**
     * Progress is processed times 100 over total. For example, 5 of 7 gives 71.43 in the log and
     * message, and the cast stores 71 as the progress value. The stats object is only created
     * after the empty-list return, with the list size as its argument.
     */
    private void logBatchProgress(WordContentDataMigrationContext context, int batchNo, BatchMigrationResult batchResult, WordContentDataMigrationStatsVo stats) {
        double progress = stats.getProcessed() * 100.0 / stats.getTotal();
        log.info("[{}] 第{}批处理完成 | 批次成功：{} | 批次失败：{} | 累计成功：{} | 累计失败：{} | 处理进度：{}%",
                context.getTaskFlag(), batchNo, batchResult.getSuccess(), batchResult.getFail(),
                stats.getTotalSuccess(), stats.getTotalFail(), progress);
        String msg = String.format(
                "第%d批处理完成，累计进度：%.2f%%，累计成功：%d，累计失败：%d", batchNo, progress, stats.getTotalSuccess(), stats.getTotalFail());
        HussarCacheUtil.put("content_data_migration_progress", context.getTaskFlag(),
                WordContentDataMigrationStatsVo.put((int) progress, msg, false, false));
    }

    /**
     * Writes the summary to the log and replaces the cache entry with the counts, progress 100 and
     * the first flag true. The second flag is true when at least one row failed. In the log an
     * empty fail list is shown as "无", while the cached message embeds the raw string.
     */
    private void logMigrationResult(WordContentDataMigrationContext context, WordContentDataMigrationStatsVo stats, MigrationFailResult result) {
        String msg = context.getTaskFlag() + "文档内容数据迁移任务完成！\n" + "├─ 待迁移总数：\n" + stats.getTotal()
                + "├─ 迁移成功数：\n" + stats.getTotalSuccess()
                + "├─ 迁移失败数：\n" + stats.getTotalFail()
                + "├─ 迁移成功率：%\n" + stats.getSuccessRate()
                + "└─ 失败数据ID："
                + result.getFailIds();
        log.info("[{}] 文档内容数据迁移任务完成！\n" +
                        "├─ 待迁移总数：{}\n" +
                        "├─ 迁移成功数：{}\n" +
                        "├─ 迁移失败数：{}\n" +
                        "├─ 迁移成功率：{}%\n" +
                        "└─ 失败数据ID：{}:备注id后存在Expire，代表详情无此数据，不影响",
                context.getTaskFlag(), stats.getTotal(),
                stats.getTotalSuccess(), stats.getTotalFail(), stats.getSuccessRate(),
                result.getFailIds().isEmpty() ? "无" : result.getFailIds());
        String finalMsg = String.format("迁移任务完成！成功率：%.2f%%，成功数：%d，失败数：%d,详情信息：%s", stats.getSuccessRate(), stats.getTotalSuccess(), stats.getTotalFail(), msg);
        HussarCacheUtil.put("content_data_migration_progress", context.getTaskFlag(), WordContentDataMigrationStatsVo.put(stats.getTotal(), stats.getTotalSuccess(), stats.getTotalFail(), 100, finalMsg, true, stats.getTotalFail() > 0));
    }

    /**
     * Used in processBatch's catch to name the failed row by its primary key, whichever table it
     * came from.
     */
    private <T> Long getRecordId(T data, boolean isDetailsTable) {
        if (isDetailsTable) return ((WordEditorDetails) data).getId();
        return ((WordEditSavedVersion) data).getId();
    }

    /**
     * Accepts only yyyy-MM-dd and returns the start of that day. Blank input or a format error
     * returns null instead of throwing.
     */
    private LocalDateTime parseLocalDateTime(String dateStr) {
        if (HussarUtils.isEmpty(dateStr)) {
            return null;
        }
        try {
            LocalDate localDate = LocalDate.parse(dateStr, DATE_FORMATTER);
            return localDate.atStartOfDay();
        } catch (DateTimeParseException e) {
            log.error("日期格式解析失败，入参：{}，要求格式：yyyy-MM-dd", dateStr, e);
            return null;
        }
    }

    /**
     * Collects failed ids across all batches of one run into a single comma-joined string, capped
     * at 10000 characters.
     */
    private static class MigrationFailResult {
        private StringBuilder failIds = new StringBuilder();
        private static final int GLOBAL_FAIL_IDS_MAX = 10000; // 全局失败ID总最大长度

        public static MigrationFailResult create() {
            return new MigrationFailResult();
        }

        public String getFailIds() {
            return failIds.toString();
        }

        /**
         * Empty or null input is ignored, and a trailing comma is trimmed before joining. The +1
         * reserves room for the separator. For example, 9995 stored characters plus a 5-character
         * batch string gives 10001, so only the overflow marker is appended. The check runs on
         * every call, so each overflowing call appends the marker again.
         */
        public void addFailIds(StringBuilder failId) {
            if (failId == null || failId.length() == 0) {
                return;
            }
            String batchFailIdStr = failId.toString();
            // 去掉末尾多余的逗号
            if (batchFailIdStr.endsWith(",")) {
                batchFailIdStr = batchFailIdStr.substring(0, batchFailIdStr.length() - 1);
            }
            if (failIds.length() + batchFailIdStr.length() + 1 > GLOBAL_FAIL_IDS_MAX) {
                if (failIds.length() > 0) {
                    failIds.append(",");
                }
                failIds.append("...(全局失败ID超过最大长度，停止追加)");
                return;
            }
            if (failIds.length() > 0) {
                failIds.append(",");
            }
            failIds.append(batchFailIdStr);
        }
    }

    /**
     * Per-batch tally of successes, failures and failed ids. The ids are comma-joined and capped
     * at 2000 characters.
     */
    private static class BatchMigrationResult {
        private int success = 0;
        private int fail = 0;
        private StringBuilder failIds = new StringBuilder();
        private static final int BATCH_FAIL_IDS_MAX = 2000; // 批次内失败ID最大长度

        public static BatchMigrationResult create() {
            return new BatchMigrationResult();
        }

        public int getSuccess() {
            return success;
        }

        public int getFail() {
            return fail;
        }

        public StringBuilder getFailIds() {
            return failIds;
        }

        public void incrementSuccess() {
            this.success++;
        }

        /**
         * A blank id is not counted at all. The failure count is raised before the length check,
         * so the count stays exact even after the id list has been cut off with the marker.
         */
        public void incrementFail(String failId) {
            if (HussarUtils.isEmpty(failId)) {
                return;
            }
            this.fail++;
            if (failIds.length() + failId.length() + 1 > BATCH_FAIL_IDS_MAX) {
                failIds.append(",...(超过最大长度，停止追加)");
                return;
            }
            if (failIds.length() > 0) {
                failIds.append(",");
            }
            failIds.append(failId);
        }
    }

    /**
     * Common entry point for both table strategies. Each implementation reads its filters and
     * storage target from the context and writes its own progress and summary to the cache.
     */
    private interface ContentDataMigrationStrategy {
        void execute(WordContentDataMigrationContext context);
    }
}
