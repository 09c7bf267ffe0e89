/*
 * Stand-in for the host platform's sign-in (com.garnedor.hussar): the current user is always the
 * local user of the settings.
 */
package com.garnedor.hussar.common.security;

import com.garnedor.hussar.platform.stub.LocalUserProperties;

public final class BaseSecurityUtil {
    private BaseSecurityUtil() {
    }

    public static SecurityUser getUser() {
        LocalUserProperties local = LocalUserProperties.current();
        SecurityUser user = new SecurityUser();
        user.setId(local.getId());
        user.setUserId(local.getId());
        user.setUserName(local.getName());
        return user;
    }
}
