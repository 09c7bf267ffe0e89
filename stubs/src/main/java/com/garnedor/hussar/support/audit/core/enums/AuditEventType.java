/*
 * Stand-in for the host platform's audit event types (com.garnedor.hussar).
 */
package com.garnedor.hussar.support.audit.core.enums;

public enum AuditEventType {
    QUERY, INSERT, UPDATE, DELETE, FILE
}
