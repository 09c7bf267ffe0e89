/*
 * Runs a processing step so that an exception does not stop the run. The exception is turned into
 * a DocumentProcessError, labelled with the context's process type and the given stage name, and
 * added to the context. run is for steps without a result and call is for steps with one.
 */
package com.garnedor.document.common.process.executor;

import com.garnedor.document.common.process.ctx.DocumentProcessContext;
import com.garnedor.document.common.process.model.DocumentProcessError;

import java.util.function.Supplier;

/**
 * 文档安全执行器，用于流程当中的函数执行
 * 异常不中断，不抛异常，可收集
 */
public class DocumentSafeExecutor {
    /**
     * 无返回值执行
     */
    public static void run(DocumentProcessContext ctx,String stage,
                           Runnable runnable){
        // Only Exception is caught, so Errors such as OutOfMemoryError still propagate.
        try{
            runnable.run();
        }catch (Exception e){
            ctx.collect(
                    DocumentProcessError.of(
                            ctx.getProcessType(),
                            stage,
                            e
                    )
            );
        }
    }
    /**
     * 带返回值执行，出错时返回null
     */
    public static <T> T call(DocumentProcessContext ctx,
                             String stage,
                             Supplier<T> supplier){
        try{
            return supplier.get();
        }catch (Exception e){
            ctx.collect(
                    DocumentProcessError.of(
                            ctx.getProcessType(),
                            stage,
                            e
                    )
            );
            // A supplier that legitimately yields null gives the same result, so a caller that
            // must tell the two apart has to check the context's collector.
            return null;
        }
    }
}
