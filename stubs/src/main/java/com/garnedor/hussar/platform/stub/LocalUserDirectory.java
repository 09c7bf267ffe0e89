/*
 * Part of the host platform stand-in (com.garnedor.hussar): the user directory, which knows the one
 * local user of the settings and no other.
 */
package com.garnedor.hussar.platform.stub;

import com.garnedor.hussar.authorization.permit.model.SysUsers;
import com.garnedor.hussar.authorization.permit.service.IHussarBaseUserBoService;

public class LocalUserDirectory implements IHussarBaseUserBoService {
    private final LocalUserProperties local;

    public LocalUserDirectory(LocalUserProperties local) {
        this.local = local;
    }

    @Override
    public SysUsers getUser(Long userId) {
        if (userId == null || !userId.equals(local.getId())) {
            return null;
        }
        SysUsers user = new SysUsers();
        user.setUserName(local.getName());
        user.setOrganName(local.getDeptName());
        user.setPostName(local.getPostName());
        user.setTransStruName(local.getDeptName());
        return user;
    }
}
