/*
 * Stand-in for the host platform's user details (com.garnedor.hussar).
 */
package com.garnedor.hussar.platform.core.support.service.dto;

import java.util.HashMap;
import java.util.Map;

public class UserDetails {
    private Long userId;
    private String userName;
    private Long deptId;
    private Map<String, Object> extendUserMap = new HashMap<>();

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Long getDeptId() {
        return deptId;
    }

    public void setDeptId(Long deptId) {
        this.deptId = deptId;
    }

    public Map<String, Object> getExtendUserMap() {
        return extendUserMap;
    }
}
