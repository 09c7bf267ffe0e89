package com.garnedor.document.word.service;

import com.garnedor.document.word.dto.WordContentDataMigrationDto;
import com.garnedor.document.word.vo.WordContentDataMigrationStatsVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;

import java.util.Map;

/**
 * word正文数据迁移服务接口
 *
 */
public interface WordContentDataMigrationService {

    /**
     * word正文数据迁移
     */
    ApiResponse<Map<String, String>> wordContentDataMigration(WordContentDataMigrationDto migrationDto);

    /**
     * 获取迁移的进度信息
     */
    ApiResponse<WordContentDataMigrationStatsVo> getWordContentDataMigrateProgress(String taskId);

    /**
     * 同步执行word正文数据迁移
     */
    ApiResponse<WordContentDataMigrationStatsVo> wordContentDataMigrationSync(WordContentDataMigrationDto migrationDto);
}
