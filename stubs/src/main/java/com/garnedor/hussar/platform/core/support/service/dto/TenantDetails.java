/*
 * Stand-in for the host platform's tenant (com.garnedor.hussar): its data-source name.
 */
package com.garnedor.hussar.platform.core.support.service.dto;

public class TenantDetails {
    private String connName;

    public String getConnName() {
        return connName;
    }
}
