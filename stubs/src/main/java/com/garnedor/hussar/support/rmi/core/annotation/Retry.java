/*
 * Stand-in for the host platform's RMI-API client (com.garnedor.hussar): a failed request is sent
 * again up to maxRetryCount more times, waiting maxRetryInterval milliseconds between tries, while
 * condition says to retry.
 */
package com.garnedor.hussar.support.rmi.core.annotation;

import com.garnedor.hussar.support.rmi.core.callback.RetryWhen;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Retry {

    String maxRetryCount() default "0";

    String maxRetryInterval() default "0";

    Class<? extends RetryWhen> condition() default RetryWhen.class;
}
