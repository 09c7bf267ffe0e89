/*
 * Maps REST endpoints under /hussarDocument/document/info onto five services. The document info
 * service handles queries, blank documents, copies, screenshot upload and placeholder replacement.
 * The file service handles upload, download, file info and image display; the seal service serves
 * a paged table; the deal service resizes images; and a signature service is optional. Every
 * handler adapts request parameters and delegates, returning the service result as-is. The
 * exceptions are addBlankDocument and copyDocument, which turn a -1 id into a failure response.
 * The signature service starts as an empty anonymous implementation and is replaced through setter
 * injection when a bean exists.
 */
package com.garnedor.document.common.controller;

import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.common.dto.AttachmentInfoDto;
import com.garnedor.document.common.dto.FileInfoDto;
import com.garnedor.document.common.service.IDocumentDealService;
import com.garnedor.document.common.service.IDocumentInfoService;
import com.garnedor.document.common.service.IDocumentSignatureService;
import com.garnedor.document.common.service.IFileService;
import com.garnedor.document.common.service.ISealService;
import com.garnedor.document.common.vo.DocumentDetailsVo;
import com.garnedor.document.common.vo.DocumentSplitVo;
import com.garnedor.document.common.vo.ReplacePlaceholdersVo;
import com.garnedor.document.common.vo.TzglPageVO;
import com.garnedor.hussar.platform.core.annotation.Inner;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 文档详情信息表 前端控制器
 * </p>
 *
 */

@RestController("com.garnedor.document.common.controller.WordDocumentController")
@RequestMapping("/hussarDocument/document/info")
@AuditLog(moduleName = "文档详情信息")
@Api(tags = "图章查询及文档上传")
public class WordDocumentController {

    /**
     * Backs the detail and office queries, blank-document creation, copying, screenshot upload and
     * placeholder replacement.
     */
    @Resource
    private IDocumentInfoService documentInfoService;

    /**
     * Used only by hussarQueryPage.
     */
    @Resource
    private ISealService sealService;

    /**
     * Serves upload, byte download, streamed download, attachment and file-info lookup, and both
     * image endpoints.
     */
    @Resource
    private IFileService fileService;

    /**
     * Used only by dealImageSize.
     */
    @Resource
    private IDocumentDealService iDocumentDealService;

    /**
     * Fallback used when no signature bean exists: an anonymous class with no overridden methods.
     * It compiles only because the interface gives every method a default body, so calls return
     * whatever those defaults return.
     */
    private IDocumentSignatureService documentSignatureService = new IDocumentSignatureService() {
    };

    /**
     * With required = false the context starts without an IDocumentSignatureService bean; the
     * setter is then never called and the fallback above stays in place.
     */
    @Autowired(required = false)
    public void setDocumentSignatureService(IDocumentSignatureService documentSignatureService) {
        // Replaces the fallback with the injected bean, so every later call to
        // querySignaturePictureList reaches that bean.
        this.documentSignatureService = documentSignatureService;
    }

    /**
     * 功能描述：根据文档id查询文档基本信息，文档基本内容。
     * @param docId
     * @return 文档基本信息，文档内容
     */
    @ApiOperation("根据文档ID查询文档信息")
    @AuditLog(moduleName = "文档详情信息表", eventDesc = "查询",eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    @GetMapping("/queryDocumentDetail")
    public ApiResponse<DocumentDetailsVo> queryDocumentDetail(@RequestParam("docId") String docId) {
        // The docId string goes to the service unchanged, and the service already returns it
        // wrapped in ApiResponse.
        return documentInfoService.queryDocumentDetail(docId);
    }

    /**
     * 功能描述：新增一个空白文档
     *
     * @param documentName 文档名称
     * @param type 文档类型
     * @return 新建文档ID
     */
    @ApiOperation("新建一个空白文档")
    @AuditLog(moduleName = "文档详情信息表", eventDesc = "新增",eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.INSERT)
    @PostMapping("/addBlankDocument")
    public ApiResponse<Long> addBlankDocument(@ApiParam("文档名称") @RequestParam String documentName, @ApiParam("文档类型") @RequestParam String type) {
        // The service reports a failed creation by returning -1 rather than throwing.
        Long id = documentInfoService.addBlankDocument(documentName, type);
        // Maps the result: -1 becomes fail("新建失败"), and any other id, such as 42, becomes
        // success(42).
        return id == -1 ? ApiResponse.fail("新建失败") : ApiResponse.success(id);
    }

    /**
     * 功能描述：根据文档ID复制文档
     *
     * @param docId 文档ID
     * @return 新文档ID
     */
    @ApiOperation("根据文档ID复制文档")
    @AuditLog(moduleName = "文档详情信息表", eventDesc = "复制",eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.INSERT)
    @PostMapping("/copyDocument")
    public ApiResponse<Long> copyDocument(@ApiParam("文档ID") @RequestParam Long docId) {
        // Uses the same -1 failure convention as addBlankDocument.
        Long id = documentInfoService.copyDocument(docId);
        // -1 yields the message 复制文档失败; otherwise the new id is returned, e.g. copying doc 7 that
        // produces id 15 returns success(15).
        return id ==  -1 ? ApiResponse.fail("复制文档失败") : ApiResponse.success(id);
    }

    /**
     * 文件下载
     *
     * @param fileId 文件id
     * @return 文件内容
     */
    @ApiOperation("文件下载")
    @PostMapping("/backgroundDownload")
    public ApiResponse<byte[]> backgroundDownload(@ApiParam("文件id") @RequestParam Long fileId) {
        // The file content comes back as one byte array inside the ApiResponse body, not streamed,
        // so the whole file is held in memory.
        return fileService.backgroundDownload(fileId);
    }

    /**
     * 根据id获取附件信息
     *
     * @param fileId 文件ID
     * @return 结果
     */
    @ApiOperation("根据id获取附件信息")
    @PostMapping("/getModelById")
    public AttachmentInfoDto getModelById(@RequestParam Long fileId) {
        // Returns the DTO directly, with no ApiResponse wrapper, unlike most endpoints here.
        return fileService.getModelById(fileId);
    }

    /**
     * 功能描述：根据文档id查询文档信息
     *
     * @param docId 文档id
     * @return 文档信息
     */
    @ApiOperation("根据文档ID查询文档信息")
    @AuditLog(moduleName = "文档详情信息表", eventDesc = "查询",eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    @GetMapping("/queryDocument")
    public ApiResponse<Object> queryDocument(@RequestParam("docId") String docId) {
        // Served under the queryDocument path by queryOffice; the result type is left as Object.
        return documentInfoService.queryOffice(docId);
    }

    /**
     * 功能描述：根据文档id查询文档信息
     * @param docId
     * @return 文档内容
     */
    @ApiOperation("根据文档ID查询文档信息")
    @AuditLog(moduleName = "文档详情信息表", eventDesc = "查询",eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    @GetMapping("/getDocumentById")
    public ApiResponse<DocumentSplitVo> getDocumentById(@RequestParam("docId") String docId) {
        // Unlike queryDocumentDetail, this returns a DocumentSplitVo for the same kind of docId.
        return documentInfoService.getDocumentById(docId);
    }

    /**
     * 文档上传
     *
     * @param file 文件
     * @return {@link ApiResponse<AttachmentInfoDto> }
     */
    @ApiOperation("文件上传")
    @PostMapping("/uploadDocument")
    public ApiResponse<AttachmentInfoDto> uploadDocument(@RequestParam("file") MultipartFile file) {
        // The multipart part must be named file; storing it and building the AttachmentInfoDto
        // happen in the file service.
        return fileService.upload(file);
    }

    /**
     * 接收截图上传，之后向 screenshotBackApi POST 推送上传结果（含 docId、fileId、callbackToken、timestamp）。
     *
     * @param file 截图文件
     * @param screenshotBackApi 回调地址（可选）
     * @param docId 所属文档id（可选）
     * @param callbackToken 回调鉴权标识，回调时原样回传（可选）
     * @return 附件 fileId
     */
    @ApiOperation(value = "截图上传并回调通知", notes = "上传截图后向回调地址POST推送上传结果（含docId、fileId、callbackToken、timestamp）")
    @PostMapping("/uploadScreenshot")
    public ApiResponse<Long> uploadScreenshot(@ApiParam("截图文件") @RequestParam("file") MultipartFile file,
                                             @ApiParam("回调地址") @RequestParam(value = "screenshotBackApi", required = false) String screenshotBackApi,
                                             @ApiParam("所属文档id") @RequestParam(value = "docId", required = false) String docId,
                                             @ApiParam("回调鉴权标识，回调时原样回传") @RequestParam(value = "callbackToken", required = false) String callbackToken) {
        // Optional parameters arrive as null when absent and are passed on unchanged; the callback
        // POST happens inside the service.
        return documentInfoService.uploadScreenshot(file, screenshotBackApi, docId, callbackToken);
    }

    /**
     * 根据附件id下载文件。
     *
     * @param response 响应对象
     * @param fileId 文件id
     */
    @ApiOperation(value = "文件下载", notes = "文件下载")
    @AuditLog(moduleName = "文件下载", eventDesc = "文件下载", eventGrade = AuditEventGrade.SYSTEM_LOG_TYPE, evnetType = AuditEventType.FILE)
    @GetMapping("/fileDownload")
    public void fileDownload(HttpServletResponse response,
                             @ApiParam("文件id") @RequestParam Long fileId) {
        // Returns void because the file service writes the content straight to the servlet
        // response.
        fileService.download(response, fileId);
    }

    /**
     * 根据id获取文件信息
     *
     * @param fileId 文件id
     * @return  {@link ApiResponse< FileInfoDto >} 文件信息
     */
    @ApiOperation(value = "文件下载", notes = "文件下载")
    @AuditLog(moduleName = "文件下载", eventDesc = "文件下载", eventGrade = AuditEventGrade.SYSTEM_LOG_TYPE, evnetType = AuditEventType.FILE)
    @GetMapping("/getFileInfo")
    public ApiResponse<FileInfoDto> getFileInfo(@ApiParam("文件id") @RequestParam Long fileId) {
        // Delegates to downloadFileById and returns its FileInfoDto wrapped in ApiResponse, giving
        // file information rather than streamed content.
        return fileService.downloadFileById(fileId);
    }

    /**
     * 显示图片
     *
     * @param id 文件ID
     * @param response 响应对象
     */
    @ApiOperation(value = "显示图片", notes = "显示图片")
    @GetMapping("/showPicture")
    @Inner
    public void showImage(@ApiParam("文件id") @RequestParam Long id, HttpServletResponse response) {
        // The image is written to the response by the service; this request parameter is named id,
        // not fileId.
        fileService.showImage(id, response);
    }

    /**
     * 显示图片
     *
     * @param id 文件ID
     * @param response 响应对象
     */
    @ApiOperation(value = "显示图片", notes = "显示图片")
    @GetMapping("/showPictureToCache")
    @Inner
    public void showImageToCache(@ApiParam("文件id") @RequestParam Long id, HttpServletResponse response) {
        // Takes the same inputs as showImage but delegates to showPictureToCache.
        fileService.showPictureToCache(id, response);
    }

    /**
     * 功能描述：  表格查询
     *
     * @return 分页数据
     */
    @AuditLog(moduleName = "图章管理", eventDesc = "表格查询", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    @PostMapping("/hussarQueryPage")
    public ApiResponse<TzglPageVO> hussarQueryPage() {
        // Takes no request parameters, so any paging or filtering is decided inside the seal
        // service.
        return sealService.hussarQueryPage();
    }

    /**
     * 数据替换文档占位符
     *
     * @param replacePlaceholdersVo 包括文档id、数据、是否全量替换
     * @return 替换生成结果
     */
    @ApiOperation(value = "数据替换文档占位符")
    @PostMapping("/generateReportWithData")
    public ApiResponse<JSONObject> generateReportWithData(@RequestBody ReplacePlaceholdersVo replacePlaceholdersVo) {
        // Unpacks the body into id, data and the fullReplace flag and passes them as three
        // separate arguments.
        return documentInfoService.replacePlaceholdersAndGenerate(replacePlaceholdersVo.getId(), replacePlaceholdersVo.getData(), replacePlaceholdersVo.isFullReplace());
    }

    /**
     * 处理报告中的图片大小
     *
     * @param docId 文件ID
     * @return {@link ApiResponse< Long >} 文档id
     */
    @ApiOperation(value = "处理报告中的图片大小", notes = "处理报告中的图片大小")
    @AuditLog(moduleName = "处理报告中的图片大小", eventDesc = "处理报告中的图片大小", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    @GetMapping("/dealImageSize")
    public ApiResponse<Long> dealImageSize(@ApiParam("文件id") @RequestParam Long docId) {
        // The parameter is named docId but documented as a file id; it is passed to dealImageSize
        // as-is.
        return iDocumentDealService.dealImageSize(docId);
    }

    /**
     * 查询签名图片列表
     *
     * @param param 查询参数（放在 body 中，可为空）
     * @return {@link ApiResponse< List<String> >} 签名图片列表
     */
    @ApiOperation(value = "查询签名图片列表", notes = "查询签名图片列表")
    @PostMapping("/querySignaturePictureList")
    public ApiResponse<List<String>> querySignaturePictureList(@RequestBody(required = false) Map<String, Object> param) {
        // A missing body binds as null and is swapped for an immutable empty map, so the service
        // never receives null; e.g. a POST with no body queries with {}.
        Map<String, Object> queryParam = param == null ? Collections.emptyMap() : param;
        // Calls whichever implementation is current: the injected bean or the empty fallback.
        return documentSignatureService.querySignaturePictureList(queryParam);
    }
}
