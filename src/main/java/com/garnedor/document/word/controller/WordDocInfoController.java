/*
 * Serves /hussarDocument/word/docInfo with paged search, lookup by id, add, update and delete of
 * document records, all delegated to WordDocInfoService, plus a copy endpoint that calls
 * WordCommonDocumentImpl directly. The service calls already return ApiResponse and are passed
 * through as they are; only the copy result is wrapped here with ApiResponse.success. Every
 * handler except the copy carries a method-level @AuditLog.
 */
package com.garnedor.document.word.controller;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.document.word.bean.PageRequestBody;
import com.garnedor.document.word.dto.WordDocInfoDto;
import com.garnedor.document.word.model.WordDocInfo;
import com.garnedor.document.word.service.WordDocInfoService;
import com.garnedor.document.word.service.impl.WordCommonDocumentImpl;
import com.garnedor.document.word.vo.WordDocInfoSearchVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 文档基本信息表 前端控制器
 */
@RestController("com.garnedor.document.word.controller.wordDocInfoController")
@RequestMapping("/hussarDocument/word/docInfo")
@AuditLog(moduleName = "文档基本信息")
@Api(tags = "文档基本信息操作控制器")
public class WordDocInfoController {

    @Autowired
    private WordDocInfoService wordDocInfoService;

    /**
     * A concrete implementation class injected by type; in this class it is used only by
     * copyDocument.
     */
    @Autowired
    private WordCommonDocumentImpl wordCommonDocument;

    @ApiOperation("查询文档基本信息表分页信息")
    @AuditLog(moduleName = "文档基本信息表", eventDesc = "表格查询", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    @RequestMapping("/hussarQueryPage")
    public ApiResponse<Page<WordDocInfo>> hussarQueryPage(@RequestBody PageRequestBody<WordDocInfo> page) {
        return wordDocInfoService.hussarQueryPage(page);
    }

    @ApiOperation("查询文档基本信息表信息")
    @AuditLog(moduleName = "文档基本信息表", eventDesc = "详情查询", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    @GetMapping("/getWordDocInfoById")
    public ApiResponse<WordDocInfoSearchVo> getWordDocInfoById(@RequestParam Long id) {
        return this.wordDocInfoService.getWordDocInfoById(id);
    }

    /**
     * Add and update both take a WordDocInfoDto and return a Long produced by the service.
     */
    @ApiOperation("更新文档基本信息表信息")
    @AuditLog(moduleName = "文档基本信息表", eventDesc = "修改", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    @PostMapping("/updateInfo")
    public ApiResponse<Long> updateInfo(@RequestBody WordDocInfoDto wordDocInfoDto) {
        return this.wordDocInfoService.update(wordDocInfoDto);
    }

    @ApiOperation("新增文档基本信息表信息")
    @AuditLog(moduleName = "文档基本信息表", eventDesc = "新增", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.INSERT)
    @PostMapping("/addInfo")
    public ApiResponse<Long> addInfo(@RequestBody WordDocInfoDto wordDocInfoDto) {
        return this.wordDocInfoService.add(wordDocInfoDto);
    }

    @ApiOperation("删除文档基本信息表信息")
    @AuditLog(moduleName = "文档基本信息表", eventDesc = "删除", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.DELETE)
    @PostMapping("/deleteInfo")
    public ApiResponse<Boolean> deleteInfo(@RequestParam Long id) {
        // Unlike add and update, delete yields a Boolean.
        return this.wordDocInfoService.delete(id);
    }

    @ApiOperation("文档复制")
    @PostMapping("/copyDocument")
    public ApiResponse<Long> copyDocument(@RequestParam("docId") String docId) {
        // docId arrives as a String and is parsed here, so a non-numeric value throws
        // NumberFormatException before any copy starts. The two trailing arguments are passed as
        // null, and the Long returned by copyDocument is wrapped as a success.
        return ApiResponse.success(wordCommonDocument.copyDocument(Long.parseLong(docId), null, null));
    }

}
