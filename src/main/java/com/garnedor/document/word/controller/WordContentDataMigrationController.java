/*
 * Exposes REST endpoints for moving word document content data under the migration base path. One
 * POST starts an asynchronous migration, and its response carries a cacheKey. A GET endpoint takes
 * that key back as migrateCacheKey and returns the progress and statistics. Another POST runs the
 * same migration synchronously and returns the statistics directly. Every handler passes its input
 * to WordContentDataMigrationService and returns that service's ApiResponse unchanged.
 */
package com.garnedor.document.word.controller;

import com.garnedor.document.word.dto.WordContentDataMigrationDto;
import com.garnedor.document.word.service.WordContentDataMigrationService;
import com.garnedor.document.word.vo.WordContentDataMigrationStatsVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;

import io.swagger.annotations.ApiOperation;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * word文档内容数据迁移控制器
 *
 */
@RestController("com.garnedor.document.word.controller.WordContentDataMigrationController")
@AuditLog(moduleName = "Word报告-文档内容数据迁移")
@RequestMapping("/document/word/update/content/migration/")
public class WordContentDataMigrationController {

    /**
     * This is the only collaborator. All migration logic and progress tracking live behind it.
     */
    @Autowired
    private WordContentDataMigrationService wordContentDataMigrationService;


    /**
     * Use the async endpoint for large migrations. The client must keep the returned cacheKey to
     * poll the progress endpoint.
     */
    @PostMapping("/wordContentDataMigration")
    @ApiOperation(value = "Word文档内容数据迁移", notes = "异步执行，返回cacheKey用于查询进度")
    public ApiResponse<Map<String, String>> wordContentDataMigration(
            @RequestBody WordContentDataMigrationDto wordContentDataMigrationDto) {
        // The service builds the response map, including the cacheKey, so this handler adds
        // nothing to it.
        return wordContentDataMigrationService.wordContentDataMigration(wordContentDataMigrationDto);
    }

    /**
     * 根据cacheKey查询迁移进度和结果
     *
     * @param migrateCacheKey 迁移任务的cacheKey
     * @return 迁移进度信息
     */
    @GetMapping("/data_progress")
    @ApiOperation(value = "Word文档内容数据迁移-查询进度", notes = "根据cacheKey查询迁移进度/结果")
    public ApiResponse<WordContentDataMigrationStatsVo> getWordContentDataMigrateProgress(
            @RequestParam String migrateCacheKey) {
        // The key must be the one returned by the async endpoint. What an unknown or expired key
        // returns is up to the service.
        return wordContentDataMigrationService.getWordContentDataMigrateProgress(migrateCacheKey);
    }

    /**
     * word文档内容数据迁移（同步执行）
     */
    @PostMapping("/wordContentDataMigrationSync")
    @ApiOperation(value = "Word文档内容数据迁移", notes = "同步")
    public ApiResponse<WordContentDataMigrationStatsVo> wordContentDataMigrationSync(
            @RequestBody WordContentDataMigrationDto wordContentDataMigrationDto) {
        // The request thread is held until the whole migration finishes, and the same stats type
        // as the progress query is returned.
        return wordContentDataMigrationService.wordContentDataMigrationSync(wordContentDataMigrationDto);
    }
}
