/*
 * Stand-in for the host platform's audit log grades (com.garnedor.hussar).
 */
package com.garnedor.hussar.support.audit.core.enums;

public enum AuditEventGrade {
    SERVICE_LOG_TYPE, SYSTEM_LOG_TYPE
}
