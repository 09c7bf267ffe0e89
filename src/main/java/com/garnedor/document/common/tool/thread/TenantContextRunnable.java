/*
 * Wraps a task so it runs with the tenant and dynamic data source that were current in the thread
 * that created the wrapper. The constructor captures both, and run installs them around the
 * delegate. Afterwards the worker thread's previous tenant is restored and the pushed data source
 * key is popped.
 */
package com.garnedor.document.common.tool.thread;

import com.baomidou.dynamic.datasource.toolkit.DynamicDataSourceContextHolder;
import com.garnedor.hussar.platform.core.support.service.dto.TenantDetails;
import com.garnedor.hussar.platform.core.tenant.util.HussarTenantContextHolder;

/**
 * 在执行线程中恢复创建时的租户与数据源上下文
 */
public final class TenantContextRunnable implements Runnable {
    private final TenantDetails tenant;

    private final String dataSourceKey;

    private final Runnable delegate;

    private TenantContextRunnable(Runnable delegate) {
        this.delegate = delegate;
        this.tenant = HussarTenantContextHolder.getTenant();
        String dsKey = DynamicDataSourceContextHolder.peek();
        if (dsKey == null || dsKey.isEmpty()) {
            // When no data source is active, the tenant's connection name is used instead; an
            // empty result is stored as null so nothing is pushed.
            dsKey = tenant == null ? null : tenant.getConnName();
        }
        this.dataSourceKey = (dsKey == null || dsKey.isEmpty()) ? null : dsKey;
    }

    public static Runnable wrap(Runnable task) {
        if (task == null) {
            return null;
        }
        return new TenantContextRunnable(task);
    }

    @Override
    public void run() {
        TenantDetails originalTenant = HussarTenantContextHolder.getTenant();

        if (tenant != null) {
            HussarTenantContextHolder.setTenantDetails(tenant);
        }
        if (dataSourceKey != null) {
            DynamicDataSourceContextHolder.push(dataSourceKey);
        }
        try {
            delegate.run();
        } finally {
            if (dataSourceKey != null) {
                DynamicDataSourceContextHolder.poll();
            }
            HussarTenantContextHolder.setTenantDetails(originalTenant);
        }
    }
}
