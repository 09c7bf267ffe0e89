/*
 * Stand-in for the host platform's sign-in (com.garnedor.hussar): the signed-in user is always the
 * local user of the settings.
 */
package com.garnedor.hussar.support.security.integration.authentication.support.utils;

import com.garnedor.hussar.platform.core.support.service.dto.UserDetails;
import com.garnedor.hussar.platform.stub.LocalUserProperties;

public final class HussarSecurityUtils {
    private HussarSecurityUtils() {
    }

    public static UserDetails getLoginUserDetails() {
        LocalUserProperties local = LocalUserProperties.current();
        UserDetails details = new UserDetails();
        details.setUserId(local.getId());
        details.setUserName(local.getName());
        details.setDeptId(local.getDeptId());
        return details;
    }
}
