/*
 * REST endpoints under /document/common/base/custom for listing, creating, deleting, copying,
 * downloading, importing, exporting and saving documents. Each handler only binds request
 * parameters and delegates to one of three injected services, and most handlers are recorded in
 * the audit log. Services that return a bare id use -1 to report failure, and the create and copy
 * handlers turn that into a failure response. The other handlers pass the service's ApiResponse
 * through unchanged. Download and batch export write directly to the servlet response and return
 * nothing.
 */
package com.garnedor.document.common.controller;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.document.common.dto.DocumentSaveDetailsDto;
import com.garnedor.document.common.service.IDocumentBaseService;
import com.garnedor.document.common.service.IDocumentInfoService;
import com.garnedor.document.common.service.ISysDocumentImpExpService;
import com.garnedor.document.common.vo.DocumentSaveDetailsVo;
import com.garnedor.document.common.vo.ImportStatusVo;
import com.garnedor.document.common.vo.WordDocTypeInfoQueryParamVo;
import com.garnedor.document.common.vo.WordDocTypeInfoVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 智能报告模块-公共基础信息前端控制器
 * </p>
 *
 */
@RestController(value = "com.garnedor.document.common.controller.DocBaseCustomController")
@RequestMapping("/document/common/base/custom")
@AuditLog(moduleName = "公共-基础信息")
@Api(tags = "公共-基础信息")
public class DocBaseCustomController {

    /**
     * Serves listing, single create, delete, the two copy variants, download and single import.
     */
    @Resource
    private IDocumentInfoService documentInfoService;

    /**
     * Serves batch export, batch import and import progress lookup.
     */
    @Resource
    private ISysDocumentImpExpService documentImpExpService;

    /**
     * Serves saving of the editor's document details.
     */
    @Resource
    private IDocumentBaseService documentBaseService;

    /**
     * 列表分页文档信息查询
     *
     * @param page 文档信息分页信息
     * @return
     */
    @ApiOperation("列表分页文档信息查询")
    @AuditLog(moduleName = "文档信息", eventDesc = "查询",
            eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,
            evnetType = AuditEventType.QUERY)
    @PostMapping("/queryTableList")
    public ApiResponse<Page<WordDocTypeInfoVo>> queryTableList(@RequestBody Page<WordDocTypeInfoQueryParamVo> page) {
        // The service builds the whole ApiResponse, so any error message for this query comes from
        // there.
        return documentInfoService.queryTableList(page);
    }

    /**
     * 列表分页文档信息查询，根据文档名称模糊查询
     *
     * @param page    文档信息分页信息
     * @param docName 文档名称
     * @return
     */
    @ApiOperation("列表分页文档信息查询-根据文档名称模糊查询")
    @AuditLog(moduleName = "文档信息", eventDesc = "查询",
            eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,
            evnetType = AuditEventType.QUERY)
    @PostMapping("/queryTableListByDocName")
    public ApiResponse<Page<WordDocTypeInfoVo>> queryTableListByDocName(@RequestBody Page<WordDocTypeInfoQueryParamVo> page,
                                                                        @RequestParam String docName) {
        // Paging comes from the body, but docName is a required query parameter. Spring rejects a
        // request without it before the service is reached.
        return documentInfoService.queryTableListByDocName(page, docName);
    }

    /**
     * 新建空白文档
     *
     * @param documentName
     * @return
     */
    @ApiOperation("新建空白文档")
    @AuditLog(moduleName = "文档信息", eventDesc = "新增",
            eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,
            evnetType = AuditEventType.INSERT)
    @PostMapping("/addBlankDocument")
    public ApiResponse<Long> addBlankDocument(@ApiParam("文档名称") @RequestParam String documentName,
                                  @ApiParam("文档类型") @RequestParam String type,
                                  @ApiParam("文档分组主键") @RequestParam(value = "groupId", required = false) String groupId) {
        // groupId is optional and reaches the service as null when omitted, while documentName and
        // type are required.
        Long id = documentInfoService.addBlankDocument(documentName,type,groupId);
        // The Long is unboxed and compared with -1, the service's failure marker. For example, a
        // returned 57 becomes success(57), and a returned -1 becomes a failure carrying the
        // create-failed message.
        return id == -1 ? ApiResponse.fail("新建失败") : ApiResponse.success(id);
    }

    /**
     * 删除文档
     *
     * @param docIds
     * @return
     */
    @ApiOperation("删除文档")
    @AuditLog(moduleName = "文档信息", eventDesc = "删除",
            eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,
            evnetType = AuditEventType.QUERY)
    @PostMapping("/batchDeleteDocument")
    public ApiResponse<Boolean> batchDeleteDocument(@ApiParam("文档ID集合") @RequestParam List<String> docIds) {
        // Spring binds docIds from repeated docIds parameters or from one comma-separated value,
        // for example docIds=1,2,3 gives three entries.
        return documentInfoService.batchDeleteDocument(docIds);
    }

    /**
     * 复制文档
     *
     * @param docId
     * @return
     */
    @ApiOperation("复制文档")
    @AuditLog(moduleName = "文档信息", eventDesc = "复制",
            eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,
            evnetType = AuditEventType.QUERY)
    @PostMapping("/copyDocument")
    public ApiResponse<Long> copyDocument(@ApiParam("文档ID") @RequestParam("docId") String docId) {
        // docId arrives as text and is parsed here, so a non-numeric value throws
        // NumberFormatException before the service is called.
        Long id = documentInfoService.copyDocument(Long.valueOf(docId));
        // Uses the same -1 failure convention as creation, and any other value is returned as the
        // success data.
        return id == -1 ? ApiResponse.fail("复制文档失败") : ApiResponse.success(id);
    }

    /**
     * 复制文档
     *
     * @param docId
     * @return
     */
    @ApiOperation("复制文档-可自定义文档名称")
    @AuditLog(moduleName = "文档信息", eventDesc = "复制",
            eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,
            evnetType = AuditEventType.QUERY)
    @PostMapping("/copyDocumentChangeName")
    public ApiResponse<Long> copyDocumentChangeName(@ApiParam("文档ID") @RequestParam("docId") String docId,
                                      @RequestParam("docName") String docName,
                                      @RequestParam("docGroupId") String docGroupId) {
        // Unlike the plain copy, docName and docGroupId are both required here. docGroupId is
        // passed on as text, while docId is parsed into a Long.
        Long id = documentInfoService.copyDocumentChangeName(Long.valueOf(docId), docName, docGroupId);
        return id == -1 ? ApiResponse.fail("复制文档失败") : ApiResponse.success(id);
    }

    /**
     * 下载文档
     *
     * @param docId
     */
    @ApiOperation("下载文档")
    @AuditLog(moduleName = "文档信息", eventDesc = "下载",
            eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,
            evnetType = AuditEventType.QUERY)
    @GetMapping("/downDocument")
    public void downDocument(HttpServletResponse response, @ApiParam("文档ID") @RequestParam("docId") String docId) {
        // The service writes the output to the response itself, so nothing is returned and no
        // ApiResponse wraps it.
        documentInfoService.downDocument(response, Long.valueOf(docId));
    }

    /**
     * 导入文档
     *
     * @param file
     * @return
     */
    @ApiOperation("导入文档")
    @AuditLog(moduleName = "文档信息", eventDesc = "导入文件",
            eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,
            evnetType = AuditEventType.QUERY)
    @PostMapping("/importDocument")
    public ApiResponse<Long> importDocument(@ApiParam("文件") @RequestParam("file") MultipartFile file,
                                 @ApiParam("文件名称") @RequestParam(value = "docName", required = false) String docName,
                                 @ApiParam("分组主键") @RequestParam(value = "groupId", required = false) Long groupId,
                                 @ApiParam("类型") @RequestParam(value = "type", required = false) String type) {
        // Only the file part is required, and docName, groupId and type may arrive as null.
        // groupId is bound as a Long, so a non-numeric value fails binding.
        return documentInfoService.importDocument(file, docName, groupId, type);
    }

    /**
     * 文档批量导出
     *
     * @param docIds   文档id集合
     * @param response
     */
    @ApiOperation("批量导出文档")
    @GetMapping("/batchExportDocument")
    public void batchExportDocument(@RequestParam("docIds") String docIds, HttpServletResponse response) {
        // docIds is a single string passed on unparsed, so the export service decides how to split
        // it. It also writes the export directly to the response.
        documentImpExpService.exportDocument(docIds, response);
    }

    /**
     * 批量导入接口
     *
     * @param files
     * @return
     */
    @PostMapping("/batchImportDocument")
    @ApiOperation(value = "批量导入", notes = "批量导入")
    public ApiResponse<Map<String, String>> batchImportDocument(@RequestParam List<MultipartFile> files) {
        // Every uploaded part named files is collected into the list, and the map the service
        // returns is passed through as is.
        return documentImpExpService.batchImportDocument(files);
    }


    /**
     * 获取导入的进度点
     *
     * @param importCacheKey
     * @return
     */
    @GetMapping("/import_progress")
    @ApiOperation(value = "获取导入文档进度", notes = "获取导入文档进度")
    public ApiResponse<ImportStatusVo> getImportProgress(@RequestParam String importCacheKey) {
        // Looks up the status for the given importCacheKey through the import and export service.
        return documentImpExpService.getImportProgress(importCacheKey);
    }

    /**
     * 文档保存
     *
     * @param documentSaveDetailsDto
     * @return
     */
    @ApiOperation("文档保存")
    @AuditLog(moduleName = "文档相关表", eventDesc = "修改",
            eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,
            evnetType = AuditEventType.UPDATE)
    @PostMapping("/saveDocumentDetail")
    public ApiResponse<DocumentSaveDetailsVo> saveWordEditorDetail(@RequestBody DocumentSaveDetailsDto documentSaveDetailsDto){
        // The whole DTO is handed to the base service, which builds the response. Note that the
        // mapped path saveDocumentDetail differs from the Java method name.
        return documentBaseService.saveWordEditorDetail(documentSaveDetailsDto);
    }
}
