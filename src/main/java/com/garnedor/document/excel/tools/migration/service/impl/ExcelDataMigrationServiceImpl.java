/*
 * Migrates stored spreadsheet instances into report snapshots. Optional day bounds and ids select
 * the instances through ExcelInstanceService. They are processed in slices of 500, and each slice
 * looks up the report names for its ids. Each instance's content is converted by migrate into
 * workbook JSON and saved as a SnapShotVo. A failure in one instance is logged and counted, and
 * the run continues; totals and failed ids are reported only in the log.
 */
package com.garnedor.document.excel.tools.migration.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.common.model.WordDocTypeInfo;
import com.garnedor.document.common.service.impl.WordTypeInfoServiceImpl;
import com.garnedor.document.eln.back.util.JsonUtil;
import com.garnedor.document.eln.back.util.RandomStringUtil;
import com.garnedor.document.eln.back.vo.univer.IWorkbookDataVo;
import com.garnedor.document.excel.tools.core.migration.empty.LuckySheetConvertDataCtx;
import com.garnedor.document.excel.tools.core.migration.utils.LuckySheetConvertUniverUtil;
import com.garnedor.document.excel.tools.migration.model.ExcelInstance;
import com.garnedor.document.excel.tools.migration.service.ExcelDataMigrationService;
import com.garnedor.document.excel.tools.migration.service.ExcelInstanceService;
import com.garnedor.hussar.application.reportsnapshot.Vo.SnapShotVo;
import com.garnedor.hussar.application.reportsnapshot.service.ISysReportSnapShotService;
import com.garnedor.hussar.platform.core.utils.HussarUtils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * <p>
 *  excel历史数据迁移
 * </p>
 */
@Lazy(false)
@Service("com.garnedor.document.excel.tools.migration.service.impl.ExcelDataMigrationServiceImpl")
public class ExcelDataMigrationServiceImpl implements ExcelDataMigrationService {
    private static final Logger logger = LoggerFactory.getLogger(ExcelDataMigrationServiceImpl.class);

    @Resource
    private WordTypeInfoServiceImpl wordTypeInfoService;
    
    @Autowired
    private ExcelInstanceService instanceService;
    
    @Autowired
    private ISysReportSnapShotService reportSnapShotService;

    /**
     * excel 历史数据迁移
     * @param createTimeStart 开始日期（yyyy-MM-dd）
     * @param createTimeEnd 结束日期（yyyy-MM-dd）
     * @param docIds 文档id列表
     */
    @Override
    public void excelHistoryDataMigration(String createTimeStart, String createTimeEnd, List<String> docIds) {
        // The millisecond timestamp tags every log line of one run, so lines from runs that
        // overlap can be told apart.
        String taskFlag = "migrate-" + System.currentTimeMillis();
        logger.info("[{}]excelHistoryDataMigration历史数据迁移开始", taskFlag);

        int batchSize = 500;
        // Parsing happens before the try block, so a badly formatted date ends the call with an
        // exception instead of a logged error.
        LocalDateTime startTime = getLocalDateTime(createTimeStart);
        LocalDateTime endTime = getLocalDateTime(createTimeEnd);
        // The end day is included: rows created before the next day's start are taken.
        endTime = endTime == null ? null : endTime.plusDays(1);

        List<ExcelInstance> toolFormInstances = instanceService.getExcelInstanceList(startTime, endTime, docIds);
        // A null or empty result gives a total of 0, and the run then returns early before the
        // loop touches the list.
        int total = CollectionUtils.isEmpty(toolFormInstances) ? 0 : toolFormInstances.size();
        int totalSuccess = 0, totalFail = 0;
        StringBuilder failIds = new StringBuilder();

        try {
            if (total == 0) {
                logger.info("[{}]无迁移数据，任务结束", taskFlag);
                return;
            }
            logger.info("[{}]待迁移数据总数：{}，批次大小：{}", taskFlag, total, batchSize);

            for (int i = 0; i < toolFormInstances.size(); i += batchSize) {
                int end = Math.min(i + batchSize, toolFormInstances.size());
                // The subList is a view, and the slices do not overlap. For example, with 1200
                // rows the slices are 0-499, 500-999 and 1000-1199.
                List<ExcelInstance> batchList = toolFormInstances.subList(i, end);
                int batchSuccess = 0, batchFail = 0;

                logger.info("[{}]开始处理第{}批，范围：{}-{}，批次数量：{}",
                        taskFlag, (i / batchSize) + 1, i, end - 1, batchList.size());

                // Instance ids serve as the report ids for the name lookup, and each appears only
                // once.
                List<Long> reportIds = batchList.stream()
                        .map(ExcelInstance::getId)
                        .distinct()
                        .collect(Collectors.toList());
                List<WordDocTypeInfo> wordDocTypeInfos = wordTypeInfoService.getListByReportIds(reportIds);

                // For two infos with the same reportId the first one is kept. A null report name
                // is stored as null.
                Map<Long, String> nameMap = HussarUtils.isEmpty(wordDocTypeInfos) ? new HashMap<>() :
                        wordDocTypeInfos.stream().collect(HashMap::new, (m, w) -> m.putIfAbsent(w.getReportId(), w.getReportName()), HashMap::putAll);


                for (ExcelInstance instance : batchList) {
                    try {
                        // A missing or empty name falls back to the untitled default on the next
                        // lines.
                        String documentName = nameMap.get(instance.getId());
                        SnapShotVo snapshot = new SnapShotVo();
                        snapshot.setReportId(instance.getTemplateId());
                        snapshot.setSnapshotName(HussarUtils.isEmpty(documentName) ? "无标题文档" : documentName);
                        snapshot.setDesignInformation(migrate(instance));
                        // The snapshot id is the instance id, so each instance is written to one
                        // fixed snapshot id on every run.
                        snapshot.setSnapshotId(instance.getId());
                        snapshot.setCreateTime(instance.getCreateTime());
                        snapshot.setCreator(instance.getCreateId());
                        reportSnapShotService.saveOrUpdate(snapshot);
                        batchSuccess++;
                    } catch (Exception e) {
                        // The trailing comma is cut off when the final summary is built.
                        failIds.append(instance.getId()).append(",");
                        batchFail++;
                        logger.error("[{}]第{}批 迁移ID:{} 失败", taskFlag, (i / batchSize) + 1, instance.getId(), e);
                    }
                }

                totalSuccess += batchSuccess;
                totalFail += batchFail;
                // Progress counts the slice's full nominal size, so the value is capped at 100
                // below. For example, with a total of 1200 the second slice gives 1000*100/1200 =
                // 83.3, and the third gives 125, which is shown as 100.
                double progress = ((i + batchSize) * 100.0) / total;
                logger.info("[{}]第{}批处理完成 | 批次成功：{} | 批次失败：{} | 累计成功：{} | 累计失败：{} | 进度：{}%",
                        taskFlag, (i / batchSize) + 1, batchSuccess, batchFail, totalSuccess, totalFail, Math.min(progress, 100));
            }

            logger.info("[{}]excelHistoryDataMigration迁移任务完成！总数：{} | 成功：{} | 失败：{} | 失败ID：{}",
                    taskFlag, total, totalSuccess, totalFail,
                    failIds.length() > 0 ? failIds.substring(0, failIds.length() - 1) : "无");

        } catch (Exception e) {
            // Catches errors outside the per-instance handler, such as the name lookup,
            // and ends the run without rethrowing.
            logger.error("[{}]迁移任务异常终止！", taskFlag, e);
        }
    }

    /**
     * Builds an empty workbook and fills it from the instance's stored content. A top-level object
     * is converted as one sheet, and a top-level array has each element converted in order. All
     * conversions write into the same context, so the sheets build up in one workbook. Blank
     * content yields a workbook with no sheets.
     */
    public String migrate(ExcelInstance excelInstance) {
        String json = instanceService.getInstanceJson(excelInstance);
        LuckySheetConvertDataCtx ctx = new LuckySheetConvertDataCtx();
        IWorkbookDataVo workbookDataVo = new IWorkbookDataVo();
        // A new random id is made on each call, so migrating the same instance twice gives
        // different workbook ids.
        workbookDataVo.setId(RandomStringUtil.generateAlphanumeric(21));
        workbookDataVo.setAppVersion("0.7.0");
        workbookDataVo.setLocale("zhCN");
        workbookDataVo.setSheetOrder(new LinkedList<>());
        workbookDataVo.setSheets(new LinkedHashMap<>());
        workbookDataVo.setStyles(new LinkedHashMap<>());
        ctx.setWorkbookDataVo(workbookDataVo);
        if (StringUtils.isNotBlank(json)) {
            Object sheetObject = JSON.parse(json);
            if (sheetObject instanceof JSONObject) {
                JSONObject sheetJson = (JSONObject) sheetObject;
                LuckySheetConvertUniverUtil.convertLuckySheetDataToUniverData(ctx, sheetJson);
            } else if (sheetObject instanceof JSONArray) {
                JSONArray sheetJsons = (JSONArray) sheetObject;
                for (Object sheet : sheetJsons) {
                    // An array element that is not an object throws here; the caller counts the
                    // instance as failed.
                    JSONObject sheetJson = (JSONObject) sheet;
                    LuckySheetConvertUniverUtil.convertLuckySheetDataToUniverData(ctx, sheetJson);
                }
            }
        }
        return JsonUtil.asJSONString(workbookDataVo);
    }

    /**
     * Empty input gives null, which leaves that bound out of the query. Otherwise the result is
     * midnight of the given day.
     */
    public LocalDateTime getLocalDateTime(String createTime) {
        // A value that does not match the yyyy-MM-dd pattern makes LocalDate.parse throw a
        // DateTimeParseException.
        if (HussarUtils.isNotEmpty(createTime)) {
            DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            LocalDate startDate = LocalDate.parse(createTime, dateFormatter);
            return startDate.atStartOfDay();
        }
        return null;
    }


}
