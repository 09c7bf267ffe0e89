/*
 * Records import and export progress in a shared cache by intercepting methods marked with the
 * progress annotations. Each advice looks up a cache key that the caller put into
 * TransmittableThreadLocalHolder under "exportCacheKey" or "importCacheKey"; without that key the
 * method just runs and nothing is cached. Export entries are written after the method returns, or
 * with the error flag when it throws. Import entries are written before the method runs and again
 * with the error flag if it fails. Each write replaces the status stored under the same key, so
 * the cache holds only the latest step.
 */
package com.garnedor.document.common.tool.aspect;

import com.garnedor.document.common.tool.annotation.ImportProgressCache;
import com.garnedor.document.common.tool.annotation.ProgressCache;
import com.garnedor.document.common.tool.thread.TransmittableThreadLocalHolder;
import com.garnedor.document.common.vo.ExportStatusVo;
import com.garnedor.document.common.vo.ImportStatusVo;
import com.garnedor.hussar.platform.core.utils.CollectionUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.cache.util.HussarCacheUtil;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 导入导出进度缓存AOP
 *
 */
@Lazy(false)
@Aspect
@Component("com.garnedor.document.common.tool.aspect.ProgressCacheAspect")
public class ProgressCacheAspect {

    /**
     * logger
     */
    private static Logger logger = LoggerFactory.getLogger(ProgressCacheAspect.class);

    /**
     * 导出进度缓存文件
     */
    public static final String EXPORT_CACHE_NAME = "export_progress";

    /**
     * 导出进度缓存key
     */
    public static final String EXPORT_CACHE_KEY = "export_progress";

    /**
     * 导入进度缓存文件
     */
    public static final String IMPORT_CACHE_NAME = "import_progress";

    /**
     * 导入进度缓存key
     */
    public static final String IMPORT_CACHE_KEY = "import_progress";

    /**
     * 方法执行成功后记录导出进度
     *
     * @param joinPoint  切点
     * @param annotation 拦截的固定注解参数
     * @return 执行结果
     */
    @Around(value = "execution(* *(..)) && @annotation(annotation)", argNames = "joinPoint,annotation")
    public Object around(ProceedingJoinPoint joinPoint, ProgressCache annotation) throws Throwable {
        logger.info("导出应用：{}", annotation.msg());
        // The method runs first, so an export status is cached only after it returns normally; a
        // thrown exception skips the code below and is handled by afterThrowing instead.
        Object result = joinPoint.proceed();

        // 仅在完成且返回 Long 时记录文件 id
        long fileId = 0L;
        if (annotation.finish() && result instanceof Long) {
            // For example, a finishing step that returns 42L caches file id 42, while a
            // non-finishing step, or one returning any other type, caches 0.
            fileId = Long.parseLong(String.valueOf(result));
        }

        String cacheKey = (String) TransmittableThreadLocalHolder.get("exportCacheKey");
        if (HussarUtils.isEmpty(cacheKey)) {
            return result;
        }

        HussarCacheUtil.put(EXPORT_CACHE_NAME, cacheKey,
                ExportStatusVo.put(annotation.status(), annotation.msg(), fileId, false));
        return result;
    }

    /**
     * 运行出错之后，异常缓存
     */
    @AfterThrowing(pointcut = "execution(* *(..)) && @annotation(annotation)", throwing = "exception")
    public void afterThrowing(ProgressCache annotation, Exception exception) {
        String cacheKey = (String) TransmittableThreadLocalHolder.get("exportCacheKey");
        if (HussarUtils.isEmpty(cacheKey)) {
            return;
        }

        // The error entry carries the exception message, file id 0 and the error flag true,
        // replacing any progress written by earlier steps.
        HussarCacheUtil.put(EXPORT_CACHE_NAME, cacheKey,
                ExportStatusVo.put(annotation.status(), exception.getMessage(), 0L, true));
    }

    /**
     * 记录导入进度，出错时缓存异常信息
     *
     * @param joinPoint  切点
     * @param annotation 拦截的固定注解参数
     * @return 执行结果
     */
    @Around(value = "execution(* *(..)) && @annotation(annotation)", argNames = "joinPoint,annotation")
    public Object around(ProceedingJoinPoint joinPoint, ImportProgressCache annotation) throws Throwable {
        logger.info("导入应用：{}", annotation.msg());
        String cacheKey = (String) TransmittableThreadLocalHolder.get("importCacheKey");
        if (CollectionUtil.isNotEmpty(cacheKey)) {
            // The status is cached before the method runs, so readers see this step as in progress
            // while it executes.
            HussarCacheUtil.put(IMPORT_CACHE_NAME, cacheKey,
                    ImportStatusVo.put(annotation.status(), annotation.msg(), annotation.finish(), false));
        }

        try {
            return joinPoint.proceed();
        } catch (Throwable throwable) {
            if (CollectionUtil.isNotEmpty(cacheKey)) {
                HussarCacheUtil.put(IMPORT_CACHE_NAME, cacheKey,
                        ImportStatusVo.put(annotation.status(), throwable.getMessage(), annotation.finish(), true));
            }
            // The throwable is rethrown after caching, so callers still see the original failure.
            throw throwable;
        }
    }
}
