/*
 * Stand-in for the host platform's RMI-API client (com.garnedor.hussar): whether the client's
 * requests follow HTTP redirects (they do when the annotation is absent).
 */
package com.garnedor.hussar.support.rmi.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Redirection {

    boolean value() default true;
}
