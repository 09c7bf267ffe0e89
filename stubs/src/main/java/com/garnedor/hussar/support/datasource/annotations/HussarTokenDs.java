/*
 * Stand-in for the host platform's tenant data-source switch (com.garnedor.hussar): a marker; this
 * program runs on one data source.
 */
package com.garnedor.hussar.support.datasource.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface HussarTokenDs {
}
