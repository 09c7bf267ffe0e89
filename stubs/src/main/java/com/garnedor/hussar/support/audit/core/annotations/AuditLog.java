/*
 * Stand-in for the host platform's audit log annotation (com.garnedor.hussar): a marker; this
 * program keeps no audit log.
 */
package com.garnedor.hussar.support.audit.core.annotations;

import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface AuditLog {
    String moduleName() default "";

    String eventDesc() default "";

    AuditEventGrade eventGrade() default AuditEventGrade.SERVICE_LOG_TYPE;

    AuditEventType evnetType() default AuditEventType.QUERY;
}
