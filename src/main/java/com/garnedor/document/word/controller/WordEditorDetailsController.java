/*
 * Serves the HTTP endpoints under /hussarDocument/word/editorDetails for editor-detail records of
 * Word documents: listing, adding and updating records, creating reports, merging documents,
 * rewriting stored values and refreshing the first-open-after-import flag. Most handlers pass
 * their bound arguments to the one WordEditorDetailsService and return its ApiResponse unchanged.
 * creatReportDocument is the exception: it maps the service's -1 id to a failure response. The
 * handlers that return void send no response body. The refresh-all endpoint hands back a map that
 * holds the taskKey the progress endpoint expects. The two test endpoints build a JSON object from
 * two arrays: "content", the combine-area config per document, and "detailOptions", the
 * customListMark array read from each record's detailOptions JSON.
 */
package com.garnedor.document.word.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.word.dto.CombineDocGenerateReportRequest;
import com.garnedor.document.word.dto.GenerateReportSecondReplaceRequest;
import com.garnedor.document.word.dto.MergeAreaDocumentRequest;
import com.garnedor.document.word.dto.WordEditorDetailsDto;
import com.garnedor.document.word.dto.WordFirstOpenAfterImportDto;
import com.garnedor.document.word.model.WordEditorDetails;
import com.garnedor.document.word.service.WordEditorDetailsService;
import com.garnedor.document.word.vo.CombineDocGenerateReportVo;
import com.garnedor.document.word.vo.WordCombineAreaVo;
import com.garnedor.document.word.vo.WordFirstOpenRefreshProgressVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;
import com.garnedor.hussar.support.exception.HussarException;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 编辑信息表 前端控制器
 * </p>
 *
 */
@RestController("com.garnedor.document.word.controller.wordEditorDetailsController")
@RequestMapping("/hussarDocument/word/editorDetails")
@AuditLog(moduleName = "编辑信息表")
@Api(tags = "编辑信息表控制器")
public class WordEditorDetailsController {

    /**
     * The single service that every handler delegates to; the controller keeps no other state
     * between requests.
     */
    @Autowired
    private WordEditorDetailsService wordEditorDetailsService;

    /**
     * 查询编辑信息表信息
     */
    @GetMapping(value = "/getList")
    @AuditLog(moduleName = "编辑信息表", eventDesc = "表格查询",eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,evnetType = AuditEventType.QUERY)
    @ApiOperation("查询编辑信息表信息")
    public ApiResponse<List<WordEditorDetails>> getList(@RequestParam Long id){
        // The id is a required request parameter, so Spring rejects a request without it before
        // the service is called.
        return wordEditorDetailsService.getList(id);
    }

    /**
     * 修改编辑信息表信息
     */
    @PostMapping(value = "/updateInfo")
    @AuditLog(moduleName = "编辑信息表", eventDesc = "修改",eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,evnetType = AuditEventType.UPDATE)
    @ApiOperation("修改编辑信息表信息")
    public ApiResponse<Integer> updateInfo(@RequestBody WordEditorDetails wordEditorDetails){
        // The record is bound from the JSON body and passed on as is; the service's response,
        // including an update count, is returned unchanged.
        return wordEditorDetailsService.update(wordEditorDetails);
    }

    /**
     * 新增编辑信息表信息
     */
    @PostMapping(value = "/addInfo")
    @AuditLog(moduleName = "编辑信息表", eventDesc = "新增",eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,evnetType = AuditEventType.INSERT)
    @ApiOperation("新增编辑信息表信息")
    public ApiResponse<Integer> addInfo(@RequestBody WordEditorDetails wordEditorDetails){
        // Same pass-through as updateInfo, but calls the service's add instead of update.
        return wordEditorDetailsService.add(wordEditorDetails);
    }

    /**
     * 创建报告
     */
    @PostMapping(value = "/creatReportDocument")
    @AuditLog(moduleName = "编辑信息表", eventDesc = "保存报告",eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,evnetType = AuditEventType.INSERT)
    @ApiOperation("保存报告")
    public ApiResponse<Long> creatReportDocument(@RequestBody WordEditorDetailsDto wordEditorDetailsDto) {
        // The service reports a failed save with the sentinel -1 rather than an exception.
        Long docId = wordEditorDetailsService.creatReportDocument(wordEditorDetailsDto);
        // A returned 42 becomes success(42), while -1 becomes a failure carrying the message 保存失败.
        return docId == -1L ? ApiResponse.fail("保存失败") : ApiResponse.success(docId);
    }

    /**
     * 通过detailId改写历史文档号
     */
    @GetMapping("/changeHistoryDocNumById")
    public void changeHistoryDocNumById(@RequestParam Long detailId) {
        // The endpoint returns void, so the caller gets an empty body on success, and any
        // exception from the service propagates to Spring.
        wordEditorDetailsService.changeHistoryDocNumById(detailId);
    }

    /**
     * 改写历史文档号
     */
    @GetMapping("/changeHistoryDocNum")
    public void changeHistoryDocNum() {
        // It takes no parameters, so the service alone decides which records are rewritten.
        wordEditorDetailsService.changeHistoryDocNum();
    }

    /**
     * 合并文档
     * @param mergeIds 合并对象
     * @param targetDocId 目标文档
     * @param mergeType 合并模式
     * @return 保存主键
     */
    @GetMapping("/mergeDocument")
    public ApiResponse<Long> mergeDocument(@RequestParam List<Long> mergeIds, @RequestParam Long targetDocId, @RequestParam String mergeType) {
        // Spring splits a comma-separated value into the list, so ?mergeIds=1,2&targetDocId=3
        // binds mergeIds as [1, 2].
        return wordEditorDetailsService.mergeDocument(mergeIds, targetDocId, mergeType);
    }

    /**
     * 根据模板合并指定的区域文档
     * @return 保存主键
     */
    @GetMapping("/mergeAreaDocument")
    public ApiResponse<Long> mergeAreaDocument(@ModelAttribute MergeAreaDocumentRequest mergeRequest) {
        // This is a GET without a body, so @ModelAttribute fills the request object's fields from
        // query parameters of the same names.
        return wordEditorDetailsService.mergeAreaDocument(mergeRequest);
    }

    /**
     * Combines the documents named in the JSON body and generates a report, returning the
     * service's result unchanged.
     */
    @PostMapping("/combineDocAndGenerateReport")
    @ApiOperation("合并文档并生成报告")
    public ApiResponse<CombineDocGenerateReportVo> combineDocAndGenerateReport(@RequestBody CombineDocGenerateReportRequest request) {
        return wordEditorDetailsService.combineDocAndGenerateReport(request);
    }

    /**
     * Returns the same CombineDocGenerateReportVo type as combineDocAndGenerateReport; the request
     * body is passed through without checks here.
     */
    @PostMapping("/generateReportSecondReplace")
    @ApiOperation("合并文档报告二次替换")
    public ApiResponse<CombineDocGenerateReportVo> generateReportSecondReplace(@RequestBody GenerateReportSecondReplaceRequest request) {
        return wordEditorDetailsService.generateReportSecondReplace(request);
    }

    /**
     * 改写表格单元格属性
     * @param detailIds 文档编辑详情ID
     */
    @GetMapping("/changeTableCellAttrs")
    public void changeTableCellAttrs(@RequestParam List<Long> detailIds) {
        // Each id in the list is a document editor-detail id; the endpoint returns void.
        wordEditorDetailsService.changeTableCellAttrs(detailIds);
    }

    /**
     * 批量将文档详情配置中的firstOpenAfterImport设置为true
     *
     * @param request 批量设置请求DTO
     * @return 执行结果
     */
    @PostMapping("/batchSetFirstOpenAfterImport")
    @AuditLog(moduleName = "编辑信息表", eventDesc = "批量修改首次打开标识", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    @ApiOperation("批量将文档详情配置中的firstOpenAfterImport设置为true")
    public ApiResponse<Integer> batchSetFirstOpenAfterImport(@RequestBody WordFirstOpenAfterImportDto request) {
        // A missing body would otherwise throw a NullPointerException on getDocIds, so it is
        // forwarded as a null id list and the service decides the outcome.
        return wordEditorDetailsService.batchSetFirstOpenAfterImport(request == null ? null : request.getDocIds());
    }

    /**
     * 刷新全部文档详情的 firstOpenAfterImport 标识。
     *
     * @return 返回包含 taskKey 的 ApiResponse，客户端可用于查询进度
     */
    @PostMapping("/batchSetFirstOpenAfterImportAll")
    @AuditLog(moduleName = "编辑信息表", eventDesc = "全量刷新首次打开标识", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    @ApiOperation("异步全量将文档详情配置中的firstOpenAfterImport设置为true，返回taskKey用于查询进度")
    public ApiResponse<Map<String, String>> batchSetFirstOpenAfterImportAll() {
        // The map in the response carries the taskKey that the progress endpoint below takes as
        // its parameter.
        return wordEditorDetailsService.batchSetFirstOpenAfterImportAll();
    }

    /**
     * 查询全量刷新 firstOpenAfterImport 任务的进度。
     *
     * @param taskKey 由 batchSetFirstOpenAfterImportAll 返回的任务 key
     * @return 任务进度
     */
    @GetMapping("/batchSetFirstOpenAfterImportAll/progress")
    @ApiOperation("查询全量刷新firstOpenAfterImport任务的进度")
    public ApiResponse<WordFirstOpenRefreshProgressVo> getBatchSetFirstOpenAfterImportAllProgress(@RequestParam String taskKey) {
        // The taskKey is required and is passed to the service without checks.
        return wordEditorDetailsService.getBatchSetFirstOpenAfterImportAllProgress(taskKey);
    }

    /**
     * 获取合并文档区域的配置
     */
    @GetMapping("/getCombineAreaJson")
    public ApiResponse<List<WordCombineAreaVo>> getCombineAreaJson(@RequestParam Long docId) {
        // The docId is required; the list holds one name/content entry per combine area.
        return wordEditorDetailsService.getCombineAreaJson(docId);
    }

    /**
     * 查看自定义列表配置
     */
    @GetMapping("/test")
    public ApiResponse<JSONObject> localTest(@RequestParam String mergeDocIds) {
        // Rejects a null or empty parameter before any splitting or parsing happens.
        if (HussarUtils.isEmpty(mergeDocIds)){
            throw new HussarException("参数不能为空");
        }
        // Splits on bare commas, so "1,2" gives ["1","2"]; a space or any non-numeric part makes
        // Long.parseLong throw NumberFormatException.
        String[] split = mergeDocIds.split(",");
        JSONObject jsonObject = new JSONObject();
        // 自定义列表配置
        JSONArray detailJsonArray = new JSONArray();
        // 区域元素配置
        JSONArray areaJsonArray = new JSONArray();
        for (String docId : split) {
            ApiResponse<List<WordCombineAreaVo>> areaJson = wordEditorDetailsService.getCombineAreaJson(Long.parseLong(docId));
            // A map is added only when the area lookup succeeds with data, so "content" can be
            // shorter than "detailOptions" and their indexes may not match.
            if (areaJson.isSuccess() && HussarUtils.isNotEmpty(areaJson.getData())) {
                Map<String, JSONArray> map = new HashMap<>();
                for (WordCombineAreaVo jsonDatum : areaJson.getData()) {
                    // Maps each area name to its content parsed as a JSON array; when two areas
                    // share a name, the later one wins.
                    map.put(jsonDatum.getName(), JSON.parseArray(jsonDatum.getContent()));
                }
                areaJsonArray.add(map);
            }
            // Each following step dereferences the previous result directly, so a missing record,
            // detailOptions or listMarkOption ends the request with an exception.
            WordEditorDetails wordEditorDetail = wordEditorDetailsService.getWordEditorDetailByDocId(Long.parseLong(docId));
            String detailOptions = wordEditorDetail.getDetailOptions();
            JSONObject optionObj = JSON.parseObject(detailOptions);
            JSONObject listMarkOptionObj = optionObj.getJSONObject("listMarkOption");
            JSONArray customListMarkArray = listMarkOptionObj.getJSONArray("customListMark");
            detailJsonArray.add(customListMarkArray);
        }
        jsonObject.put("content", areaJsonArray);
        jsonObject.put("detailOptions", detailJsonArray);
        return ApiResponse.success(jsonObject);
    }

    /**
     * 查看自定义列表配置
     * @param mergeIds 合并文档ID集合
     * @return JSONObject
     */
    @PostMapping("/combineAreaHttpTest")
    public JSONObject combineAreaHttpTest(@RequestBody List<Long> mergeIds) {
        // Returns a plain JSONObject rather than an ApiResponse, holding the same "content" and
        // "detailOptions" keys as localTest.
        JSONObject result = new JSONObject();
        JSONArray areaJsonArray = new JSONArray();
        JSONArray detailJsonArray = new JSONArray();

        // Reverses the request list in place, so ids [5, 7, 9] are processed and reported as 9, 7,
        // 5.
        Collections.reverse(mergeIds);
        for (Long mergeId : mergeIds) {
            ApiResponse<List<WordCombineAreaVo>> areaJson = wordEditorDetailsService.getCombineAreaJson(mergeId);
            if (areaJson.isSuccess() && HussarUtils.isNotEmpty(areaJson.getData())) {
                Map<String, JSONArray> map = new HashMap<>();
                for (WordCombineAreaVo jsonDatum : areaJson.getData()) {
                    map.put(jsonDatum.getName(), JSON.parseArray(jsonDatum.getContent()));
                }
                areaJsonArray.add(map);
            } else {
                // An empty map stands in for a document without areas, so index i of "content"
                // always matches index i of "detailOptions".
                areaJsonArray.add(new HashMap<>());
            }
            WordEditorDetails wordEditorDetail = wordEditorDetailsService.getWordEditorDetailByDocId(mergeId);
            // A missing record adds an empty array rather than throwing, which keeps the two
            // arrays aligned.
            if (null != wordEditorDetail) {
                String detailOptions = wordEditorDetail.getDetailOptions();
                // The optionObj null check below covers detailOptions that parse to no object.
                JSONObject optionObj = JSON.parseObject(detailOptions);
                // The default stays empty when listMarkOption or customListMark is absent.
                JSONArray customListMarkArray = new JSONArray();
                //获取 listMarkOption
                if (null != optionObj && optionObj.containsKey("listMarkOption")) {
                    JSONObject listMarkOptionObj = optionObj.getJSONObject("listMarkOption");
                    if (null != listMarkOptionObj && listMarkOptionObj.containsKey("customListMark")) {
                        customListMarkArray = listMarkOptionObj.getJSONArray("customListMark");
                    }
                }
                detailJsonArray.add(customListMarkArray);
            } else {
                // A placeholder that keeps this document's slot in "detailOptions".
                detailJsonArray.add(new JSONArray());
            }
        }
        result.put("content", areaJsonArray);
        result.put("detailOptions", detailJsonArray);
        return result;
    }
}
