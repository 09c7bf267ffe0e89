/*
 * Exposes HTTP endpoints under /hussarDocument/word/docGroup for reading, adding, updating and
 * deleting document group records. Each handler passes its bound request value straight to
 * WordDocGroupInfoService and returns that service's ApiResponse unchanged. The class-level
 * @AuditLog names the module, and every handler adds its own @AuditLog whose event type matches
 * its operation.
 */
package com.garnedor.document.word.controller;

import com.garnedor.document.word.dto.WordDocGroupInfoDto;
import com.garnedor.document.word.model.WordDocGroupInfo;
import com.garnedor.document.word.service.WordDocGroupInfoService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiParam;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 文档分组树控制器
 */
@RestController("com.garnedor.document.word.controller.wordDocGroupInfoController")
@RequestMapping("/hussarDocument/word/docGroup")
@AuditLog(moduleName = "文档分组")
@Api(tags = "文档分组树操作控制器")
public class WordDocGroupInfoController {

    /**
     * Injected by field; every handler in this class goes through this one service.
     */
    @Autowired
    private WordDocGroupInfoService wordDocGroupInfoService;

    /**
     * 查询文档分组表树形结构
     */
    @GetMapping("/getList")
    @AuditLog(moduleName = "文档分组表", eventDesc = "树查询", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    public ApiResponse<List<WordDocGroupInfo>> getList(@ApiParam("主键") @RequestParam Long id) {
        // The id request parameter is required, so Spring rejects a request that omits it before
        // the service runs.
        return this.wordDocGroupInfoService.getList(id);
    }

    /**
     * 更新文档分组表信息
     */
    @PostMapping("/updateInfo")
    @AuditLog(moduleName = "文档分组表", eventDesc = "修改", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    public ApiResponse<Integer> updateInfo(@RequestBody WordDocGroupInfo wordDocGroupInfo) {
        // Updates bind the JSON body straight to the WordDocInfo entity type WordDocGroupInfo,
        // while inserts below go through WordDocGroupInfoDto instead.
        return this.wordDocGroupInfoService.update(wordDocGroupInfo);
    }

    /**
     * 新增文档分组表信息
     */
    @PostMapping("/addInfo")
    @AuditLog(moduleName = "文档分组表", eventDesc = "新增", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.INSERT)
    public ApiResponse<Integer> addInfo(@RequestBody WordDocGroupInfoDto wordDocGroupInfoDto) {
        return this.wordDocGroupInfoService.add(wordDocGroupInfoDto);
    }

    /**
     * 删除文档分组表信息
     */
    @PostMapping("/deleteInfo")
    @AuditLog(moduleName = "文档分组表", eventDesc = "删除", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.DELETE)
    public ApiResponse<Integer> deleteInfo(@RequestParam Long id) {
        // Deletion is a POST that carries id as a request parameter rather than in a body; the
        // Integer result comes from the service.
        return this.wordDocGroupInfoService.delete(id);
    }
}
