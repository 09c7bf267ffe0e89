package com.garnedor.document.word.constant;

/**
 * <p>文档内容迁移常量类</p>
 */
public class WordContentDataMigrationConstant {

    /**
     * 每批次处理的数据量
     */
    public static final int BATCH_SIZE = 3;

    /**
     * 内容类型 - 详情内容
     */
    public static final String DETAIL_TYPE = "1";

    /**
     * 内容类型 - 历史版本内容
     */
    public static final String HISTORY_VERSION_TYPE = "2";

    /**
     * 缓存Key
     */
    public static final String CACHE_KEY = "contentDataMigrationCacheKey";

}
