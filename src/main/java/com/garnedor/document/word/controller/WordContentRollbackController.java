/*
 * Exposes endpoints for rolling back word document structure in batches. The POST starts an
 * asynchronous rollback and returns a map holding a rollbackCacheKey. The GET takes that key and
 * reports progress together with the successful, skipped and failed documents. Both handlers
 * delegate directly to WordContentRollbackService and return its ApiResponse unchanged.
 */
package com.garnedor.document.word.controller;

import com.garnedor.document.word.dto.WordContentRollbackDto;
import com.garnedor.document.word.service.WordContentRollbackService;
import com.garnedor.document.word.vo.WordContentRollbackProgressVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;

import io.swagger.annotations.ApiOperation;

import java.util.Map;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Word文档结构回退控制器
 *
 */
@RestController(value = "com.garnedor.document.word.controller.WordContentRollbackController")
@AuditLog(moduleName = "Word文档结构回退")
@RequestMapping("/document/word/content/rollback")
public class WordContentRollbackController {


    @Resource
    private WordContentRollbackService wordContentRollbackService;

    /**
     * 批量回退Word文档结构
     *
     * @param rollbackDto 回退参数
     * @return 回退结果，返回rollbackCacheKey用于查询进度
     */
    @PostMapping("/batch")
    @ApiOperation(value = "批量回退Word文档结构", notes = "异步执行，返回rollbackCacheKey用于查询进度")
    public ApiResponse<Map<String, String>> rollbackContent(
            @RequestBody WordContentRollbackDto rollbackDto) {
        // The handler returns once the task is started, so a successful response does not mean the
        // rollback has finished; poll the progress endpoint with the returned key.
        return wordContentRollbackService.rollbackContent(rollbackDto);
    }

    /**
     * 查询Word文档结构回退进度
     *
     * @param rollbackCacheKey 回退任务的cacheKey
     * @return 回退进度信息
     */
    @GetMapping("/progress")
    @ApiOperation(value = "查询Word文档结构回退进度", notes = "返回进度、成功、跳过和失败文档信息")
    public ApiResponse<WordContentRollbackProgressVo> getRollbackProgress(@RequestParam String rollbackCacheKey) {
        // rollbackCacheKey is a required request parameter, so a request without it fails before
        // reaching the service.
        return wordContentRollbackService.getRollbackProgress(rollbackCacheKey);
    }
}
