/*
 * Records migration progress in a cache around each method that carries
 * WordContentMigrateProgressCache. The around advice logs the annotation message and reads the
 * cache key from the thread-local holder. If that key is set, it stores a stats value built from
 * the annotation's status, message and finish flag, with false as the last argument, and then runs
 * the method. If the method throws an Exception, afterThrowing writes the same cache entry using
 * the exception message and true as the last argument. Progress is recorded only if a caller put
 * "contentDataMigrationCacheKey" into the holder before the annotated methods run.
 */
package com.garnedor.document.word.aspect;

import com.garnedor.document.common.tool.thread.TransmittableThreadLocalHolder;
import com.garnedor.document.word.annotation.WordContentMigrateProgressCache;
import com.garnedor.document.word.vo.WordContentDataMigrationStatsVo;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.cache.util.HussarCacheUtil;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * <p>
 * 文档内容迁移进度统计切面
 * </p>
 */
@Aspect
@Component("com.garnedor.document.word.aspect.ProgressCacheAspect")
public class WordProgressCacheAspect {

    private static final Logger logger = LoggerFactory.getLogger(WordProgressCacheAspect.class);

    /**
     * 文档内容迁移缓存名称
     */
    public static final String CONTENT_DATA_MIGRATION_CACHE_NAME = "content_data_migration_progress";

    /**
     * 文档内容迁移缓存KEY
     */
    public static final String CONTENT_DATA_MIGRATION_CACHE_KEY = "content_data_migration_progress";

    /**
     * 定义环绕通知
     */
    @Around(value = "execution(* *(..)) && @annotation(annotation)", argNames = "joinPoint,annotation")
    public Object around(ProceedingJoinPoint joinPoint, WordContentMigrateProgressCache annotation) throws Throwable {
        // The message is logged even when no cache key is set, so progress still shows in the logs
        // when nothing is cached.
        logger.info("【文档内容迁移】进度埋点：{}", annotation.msg());
        // Both advices read the key under the same holder name, so a step's start entry and its
        // failure entry go to the same cache key.
        String contentDataMigrationCacheKey = (String) TransmittableThreadLocalHolder.get("contentDataMigrationCacheKey");
        if (HussarUtils.isNotEmpty(contentDataMigrationCacheKey)) {
            // The entry is written before proceed, so it describes the step as entered, not as
            // completed. The finish flag is taken from the annotation, not from the method's
            // result.
            HussarCacheUtil.put(CONTENT_DATA_MIGRATION_CACHE_NAME, contentDataMigrationCacheKey,
                    WordContentDataMigrationStatsVo.put(
                            annotation.status(),
                            annotation.msg(),
                            annotation.finish(),
                            false
                    ));
        }
        // The return value and any exception pass through unchanged. Because afterThrowing
        // declares Exception, it does not run when an Error is thrown.
        return joinPoint.proceed();
    }

    /**
     * 定义后置异常通知
     * 处理所有异常情况，确保进度状态正确更新并保持异常
     */
    @AfterThrowing(pointcut = "execution(* *(..)) && @annotation(annotation)", throwing = "exception")
    public void afterThrowing(WordContentMigrateProgressCache annotation, Exception exception) {
        
        // 获取缓存KEY
        String contentDataMigrationCacheKey = (String) TransmittableThreadLocalHolder.get("contentDataMigrationCacheKey");
        
        // With no key there is nowhere to record the failure. The method returns without logging
        // the error, and the exception still reaches the caller.
        if (HussarUtils.isEmpty(contentDataMigrationCacheKey)) {
            logger.warn("【文档内容迁移】进度缓存Key为空，跳过异常状态更新");
            return;
        }
        
        // 更新为异常状态
        HussarCacheUtil.put(CONTENT_DATA_MIGRATION_CACHE_NAME, contentDataMigrationCacheKey,
                WordContentDataMigrationStatsVo.put(
                        annotation.status(),
                        exception.getMessage(),
                        annotation.finish(),
                        true
                ));
        
        // 记录异常日志
        logger.error("【文档内容迁移】进度埋点异常，缓存Key：{}，异常信息：{}", contentDataMigrationCacheKey, exception.getMessage(), exception);
    }
}
