/*
 * Exposes HTTP endpoints that read and save document detail records and manage split documents,
 * handing each request to one of four injected services. Most handlers forward their bound request
 * object unchanged. The two dataFile endpoints instead read an uploaded JSON file, check it, and
 * turn it into a WordEditorDetailsDto before calling the same save used by /saveWordEditorDetails.
 * The controller keeps no state beyond the injected services. Failures while reading or parsing an
 * uploaded file are rethrown as runtime exceptions rather than returned inside an ApiResponse.
 */
package com.garnedor.document.word.controller;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garnedor.document.word.dto.WordDocSplitItemWithoutContentDto;
import com.garnedor.document.word.dto.WordEditorDetailListDto;
import com.garnedor.document.word.dto.WordEditorDetailsDto;
import com.garnedor.document.word.dto.WordEditorDetailsFileDto;
import com.garnedor.document.word.dto.WordEditorDetailsNewDto;
import com.garnedor.document.word.dto.WordEditorPageSnapshotResponseDto;
import com.garnedor.document.word.dto.WordSplitDocAddDTO;
import com.garnedor.document.word.model.WordEditorDetails;
import com.garnedor.document.word.service.IWordSplitService;
import com.garnedor.document.word.service.WordDetailOperationService;
import com.garnedor.document.word.service.WordEditorPageSaveService;
import com.garnedor.document.word.service.WordEditorPageSnapshotQueryService;
import com.garnedor.document.word.vo.WordEditorDetailResponseVo;
import com.garnedor.document.word.vo.WordEditorDetailsVo;
import com.garnedor.document.word.vo.WordSplitDocQueryVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 文档详情信息表 前端控制器
 * </p>
 *
 */
@RestController("com.garnedor.document.word.controller.WordDetailOperationController")
@RequestMapping("/hussarDocument/word/detailOperation")
@AuditLog(moduleName = "文档详情信息")
@Api(tags = "文档详情操作控制器")
public class WordDetailOperationController {
    /**
     * Handles reading and saving a single detail record, batch saving, and the multipart save.
     * Both JSON-file endpoints end in its saveWordEditorDetail.
     */
    @Resource
    private WordDetailOperationService wordDetailOperationService;
    /**
     * Used only by the physical-page save endpoint, which needs the page file plus its two map
     * files.
     */
    @Resource
    private WordEditorPageSaveService wordEditorPageSaveService;
    /**
     * Used only by the page-snapshot query, keyed by a numeric docId.
     */
    @Resource
    private WordEditorPageSnapshotQueryService wordEditorPageSnapshotQueryService;
    /**
     * Backs every split-document endpoint, which identify the document by a String docId rather
     * than a Long.
     */
    @Resource
    private IWordSplitService wordSplitService;

    /**
     * Reads a detail record from a JSON body; the lookup criteria travel inside the DTO, so this
     * is a POST rather than a GET.
     */
    @ApiOperation("根据主键查询文档详情信息")
    @AuditLog(moduleName = "文档详情信息表",eventDesc = "查询",eventGrade = AuditEventGrade.SERVICE_LOG_TYPE , evnetType = AuditEventType.QUERY)
    @PostMapping(value = "/getWordEditorDetails")
    public ApiResponse<WordEditorDetailsVo> getWordEditorDetail(@RequestBody WordEditorDetailsDto wordEditorDetailsDto) {
        return wordDetailOperationService.getWordEditorDetail(wordEditorDetailsDto);
    }

    /**
     * Saves from a JSON request body. The two dataFile endpoints below end in this same service
     * call once they have built the DTO themselves.
     */
    @ApiOperation("根据主键保存文档详情信息")
    @AuditLog(moduleName = "文档详情信息表",eventDesc = "修改",eventGrade = AuditEventGrade.SERVICE_LOG_TYPE , evnetType = AuditEventType.UPDATE)
    @PostMapping(value = "/saveWordEditorDetails")
    public ApiResponse<WordEditorDetailsVo> saveWordEditorDetail(@RequestBody WordEditorDetailsDto wordEditorDetailsDto){
        return wordDetailOperationService.saveWordEditorDetail(wordEditorDetailsDto);
    }

    /**
     * Accepts the save payload as an uploaded JSON file instead of a request body, then
     * deserialises it with Jackson into the same DTO the body-based save uses.
     */
    @ApiOperation("根据主键保存文档详情信息-使用MultipartFile传参")
    @AuditLog(moduleName = "文档详情信息表",eventDesc = "修改",eventGrade = AuditEventGrade.SERVICE_LOG_TYPE , evnetType = AuditEventType.UPDATE)
    @PostMapping(value = "/saveWordEditorDetailsByFile")
    public ApiResponse<WordEditorDetailsVo> saveWordEditorDetailsByFile(@RequestParam("dataFile") MultipartFile dataFile){
        try {
            // A null part or a zero-length upload is rejected before any bytes are read.
            if (dataFile == null || dataFile.isEmpty()) {
                throw new IllegalArgumentException("上传的文件不能为空");
            }

            // 将MultipartFile转换为WordEditorDetailsDto对象
            byte[] fileBytes = dataFile.getBytes();
            // The whole upload is held in memory and decoded as UTF-8, whatever charset the client
            // declared.
            String jsonContent = new String(fileBytes, StandardCharsets.UTF_8);

            // 验证JSON内容不为空
            if (jsonContent.trim().isEmpty()) {
                // Content made only of whitespace is rejected here, so the JSON parser never sees
                // an empty document.
                throw new IllegalArgumentException("文件内容不能为空");
            }

            // A fresh mapper is built on every call. Turning off FAIL_ON_UNKNOWN_PROPERTIES lets
            // the file carry keys the DTO lacks; they are skipped instead of failing the request.
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            WordEditorDetailsDto wordEditorDetailsDto = objectMapper.readValue(jsonContent, WordEditorDetailsDto.class);
            return wordDetailOperationService.saveWordEditorDetail(wordEditorDetailsDto);
        } catch (IOException e) {
            // Jackson's JsonProcessingException is a subclass of IOException. Malformed JSON
            // therefore becomes an IllegalArgumentException, while a failure to read the upload
            // becomes a plain RuntimeException.
            if (e instanceof JsonProcessingException) {
                throw new IllegalArgumentException("JSON格式错误: " + e.getMessage(), e);
            } else {
                throw new RuntimeException("文件处理失败: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Takes the metadata and the detail content as two separate multipart parts, both required,
     * and leaves combining them to the service.
     */
    @ApiOperation("根据主键保存文档详情信息-使用RequestPart传参")
    @AuditLog(moduleName = "文档详情信息表",eventDesc = "修改",eventGrade = AuditEventGrade.SERVICE_LOG_TYPE , evnetType = AuditEventType.UPDATE)
    @PostMapping(value = "/saveWordEditorDetailsPart")
    public ApiResponse<WordEditorDetailsVo> saveWordEditorDetailsPart(@RequestPart(value = "docData", required = true)  WordEditorDetailsFileDto fileDto,
                                                                      @RequestPart(value = "file", required = true)  MultipartFile detailContentFile){

        return wordDetailOperationService.saveWordEditorDetailsPart(fileDto, detailContentFile);
    }

    /**
     * The page layout, its attribute map and its section-properties map arrive as three separate
     * required files. All of them pass unchanged to the page-save service.
     */
    @ApiOperation("保存物理分页文档并转换为段落流")
    @AuditLog(moduleName = "文档详情信息表",eventDesc = "修改",eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    @PostMapping(value = "/saveWordEditorPageDetailsPart")
    public ApiResponse<WordEditorDetailsVo> saveWordEditorPageDetailsPart(@RequestPart(value = "docData", required = true) WordEditorDetailsFileDto fileDto,
                                                                          @RequestPart(value = "pageFile", required = true) MultipartFile pageFile,
                                                                          @RequestPart(value = "attrsMapFile", required = true) MultipartFile attrsMapFile,
                                                                          @RequestPart(value = "sectPrMapFile", required = true) MultipartFile sectPrMapFile) {
        return wordEditorPageSaveService.saveWordEditorPageDetailsPart(fileDto, pageFile, attrsMapFile, sectPrMapFile);
    }

    /**
     * Unlike the split-document queries below, this lookup takes a numeric docId.
     */
    @ApiOperation("查询无头导出使用的物理分页文档")
    @AuditLog(moduleName = "文档详情信息表",eventDesc = "查询",eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    @GetMapping(value = "/getWordEditorPageDetails")
    public ApiResponse<WordEditorPageSnapshotResponseDto> getWordEditorPageDetails(@RequestParam(value = "docId") Long docId) {
        return wordEditorPageSnapshotQueryService.getByDocId(docId);
    }

    /**
     * Same upload, validation and UTF-8 decoding as saveWordEditorDetailsByFile, but parsed with
     * fastjson so the nested wordEditorDetails node can be adjusted before mapping.
     */
    @ApiOperation("根据主键保存文档详情信息-使用MultipartFile传参")
    @AuditLog(moduleName = "文档详情信息表",eventDesc = "修改",eventGrade = AuditEventGrade.SERVICE_LOG_TYPE , evnetType = AuditEventType.UPDATE)
    @PostMapping(value = "/saveWordEditorDetailsByFileNew")
    public ApiResponse<WordEditorDetailsVo> saveWordEditorDetailsByFileNew(@RequestParam("dataFile") MultipartFile dataFile){
        try {
            // 输入验证
            if (dataFile == null || dataFile.isEmpty()) {
                throw new IllegalArgumentException("上传的文件不能为空");
            }

            // 将MultipartFile转换为JSON字符串
            byte[] fileBytes = dataFile.getBytes();
            String jsonContent = new String(fileBytes, StandardCharsets.UTF_8);

            // 验证JSON内容不为空
            if (jsonContent.trim().isEmpty()) {
                throw new IllegalArgumentException("文件内容不能为空");
            }

            // The file's root must be a JSON object; wordEditorDetails is read from it as a nested
            // object and may be absent, which gives null.
            JSONObject rootObject = JSONObject.parseObject(jsonContent);
            JSONObject wordEditorDetailsTemp = rootObject.getJSONObject("wordEditorDetails");

            // 对JSON中的非字符串字段进行处理
            if (wordEditorDetailsTemp != null) {
                // 处理detailContent字段，确保它以字符串形式存储
                if (wordEditorDetailsTemp.containsKey("detailContent")) {
                    // Only a non-string detailContent is rewritten. For example, a value of
                    // {"a":1} is replaced by the text {"a":1}, while a value that is already a
                    // string is left as it is.
                    Object detailContent = wordEditorDetailsTemp.get("detailContent");
                    if (!(detailContent instanceof String)) {
                        // 如果不是字符串类型，转换为JSON字符串
                        wordEditorDetailsTemp.put("detailContent", JSONObject.toJSONString(detailContent));
                    }
                }
            }

            // The root is first mapped into WordEditorDetailsNewDto and then wrapped by the
            // WordEditorDetailsDto constructor, so the rest of the save path sees the usual DTO
            // type.
            WordEditorDetailsNewDto wordEditorDetailsNewDto = rootObject.toJavaObject(WordEditorDetailsNewDto.class);
            WordEditorDetailsDto wordEditorDetailsDto = new WordEditorDetailsDto(wordEditorDetailsNewDto);
            if(wordEditorDetailsTemp != null) {
                // Overwrites whatever wordEditorDetails the constructor produced with one mapped
                // straight from the adjusted node. When the node is missing, the constructor's
                // value is kept.
                WordEditorDetails wordEditorDetails = wordEditorDetailsTemp.toJavaObject(WordEditorDetails.class);
                wordEditorDetailsDto.setWordEditorDetails(wordEditorDetails);
            }

            return wordDetailOperationService.saveWordEditorDetail(wordEditorDetailsDto);
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an exception, so it needs its own clause. It is
            // wrapped in a RuntimeException whose message suggests a smaller file.
            throw new RuntimeException("内存不足,文件可能过大,请尝试减小文件大小或增加服务器内存配置", e);
        } catch (IOException e) {
            // Here the IOException can only come from reading the upload, so in practice it takes
            // the RuntimeException branch.
            if (e instanceof JsonProcessingException) {
                throw new IllegalArgumentException("JSON格式错误: " + e.getMessage(), e);
            } else {
                throw new RuntimeException("文件处理失败: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Saves several split records in one call and returns one response object per saved record.
     */
    @ApiOperation("拆分文档批量保存")
    @AuditLog(moduleName = "文档详情信息表",eventDesc = "修改",eventGrade = AuditEventGrade.SERVICE_LOG_TYPE , evnetType = AuditEventType.UPDATE)
    @PostMapping(value = "/saveWordEditorDetailList")
    public ApiResponse<List<WordEditorDetailResponseVo>> saveWordEditorDetailList(@RequestBody WordEditorDetailListDto wordEditorDetailListDto){
        return wordDetailOperationService.saveWordEditorDetails(wordEditorDetailListDto);
    }

    /**
     * Takes the split items and their content in a JSON body and reports only success as a
     * Boolean.
     */
    @ApiOperation("拆分文档批量保存")
    @AuditLog(moduleName = "文档详情信息表",eventDesc = "修改",eventGrade = AuditEventGrade.SERVICE_LOG_TYPE , evnetType = AuditEventType.UPDATE)
    @PostMapping(value = "/addSplitDocuments")
    public ApiResponse<Boolean> addSplitDocuments(@RequestBody WordSplitDocAddDTO wordSplitDocAddDTO){
        return wordSplitService.addSplitDocuments(wordSplitDocAddDTO);
    }

    /**
     * Variant of addSplitDocuments in which the item list carries no content and the content
     * arrives as a zip part. All three parts are required.
     */
    @ApiOperation("拆分文档批量保存-使用requestPart传参")
    @AuditLog(moduleName = "文档详情信息表",eventDesc = "修改",eventGrade = AuditEventGrade.SERVICE_LOG_TYPE , evnetType = AuditEventType.UPDATE)
    @PostMapping(value = "/addSplitDocumentsByFile")
    public ApiResponse<Boolean> addSplitDocumentsByFile(@RequestPart(value = "docId", required = true) String docId,
                                                        @RequestPart(value = "itemList", required = true) List<WordDocSplitItemWithoutContentDto> itemList,
                                                        @RequestPart(value = "zipFile", required = true) MultipartFile zipFile) {
        return wordSplitService.addSplitDocumentsByFile(docId, itemList, zipFile);
    }

    /**
     * Removes the split documents of the given docId. It is mapped to GET, so the removal happens
     * on a GET request.
     */
    @ApiOperation("拆分文档批量保存")
    @AuditLog(moduleName = "文档详情信息表",eventDesc = "修改",eventGrade = AuditEventGrade.SERVICE_LOG_TYPE , evnetType = AuditEventType.UPDATE)
    @GetMapping(value = "/deleteSplitDocuments")
    public ApiResponse<Boolean> deleteSplitDocuments(@RequestParam String docId){
        return wordSplitService.deleteSplitDocuments(docId);
    }

    /**
     * Lists the split documents recorded for a docId.
     */
    @ApiOperation("拆分文档批量保存")
    @AuditLog(moduleName = "文档详情信息表",eventDesc = "修改",eventGrade = AuditEventGrade.SERVICE_LOG_TYPE , evnetType = AuditEventType.UPDATE)
    @GetMapping(value = "/querySplitDocuments")
    public ApiResponse<List<WordSplitDocQueryVo>> querySplitDocuments(@RequestParam String docId){
        return wordSplitService.querySplitDocuments(docId);
    }

    /**
     * Returns the detail of a split document, using the same result type as getWordEditorDetails.
     */
    @ApiOperation("根据主键查询文档详情信息")
    @AuditLog(moduleName = "文档详情信息表",eventDesc = "查询",eventGrade = AuditEventGrade.SERVICE_LOG_TYPE , evnetType = AuditEventType.QUERY)
    @GetMapping(value = "/getWordSplitDetail")
    public ApiResponse<WordEditorDetailsVo> getWordSplitDetail(@RequestParam(value = "docId") String docId) {
        return wordSplitService.getWordSplitDetail(docId);
    }

}
