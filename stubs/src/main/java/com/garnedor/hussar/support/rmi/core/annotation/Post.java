/*
 * Stand-in for the host platform's RMI-API client (com.garnedor.hussar): the method sends an HTTP
 * POST to url; ${name} placeholders in url are filled from the @Var arguments.
 */
package com.garnedor.hussar.support.rmi.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Post {

    String url();
}
