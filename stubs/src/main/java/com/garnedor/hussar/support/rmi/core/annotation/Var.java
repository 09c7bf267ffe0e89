/*
 * Stand-in for the host platform's RMI-API client (com.garnedor.hussar): the argument fills the
 * ${value} placeholder of the request URL.
 */
package com.garnedor.hussar.support.rmi.core.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Var {

    String value();
}
