/*
 * Stand-in for the host platform's inner-call marker (com.garnedor.hussar): a marker.
 */
package com.garnedor.hussar.platform.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Inner {
}
