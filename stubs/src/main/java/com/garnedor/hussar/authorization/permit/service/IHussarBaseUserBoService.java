/*
 * Stand-in for the host platform's user directory (com.garnedor.hussar); LocalUserDirectory
 * implements it.
 */
package com.garnedor.hussar.authorization.permit.service;

import com.garnedor.hussar.authorization.permit.model.SysUsers;

public interface IHussarBaseUserBoService {
    SysUsers getUser(Long userId);
}
