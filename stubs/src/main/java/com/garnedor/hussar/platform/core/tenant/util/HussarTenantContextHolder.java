/*
 * Stand-in for the host platform's tenant context (com.garnedor.hussar): the tenant of the current
 * thread; this program has none unless one is set.
 */
package com.garnedor.hussar.platform.core.tenant.util;

import com.garnedor.hussar.platform.core.support.service.dto.TenantDetails;

public final class HussarTenantContextHolder {
    private static final ThreadLocal<TenantDetails> TENANT = new ThreadLocal<>();

    private HussarTenantContextHolder() {
    }

    public static TenantDetails getTenant() {
        return TENANT.get();
    }

    public static void setTenantDetails(TenantDetails tenant) {
        TENANT.set(tenant);
    }
}
