/*
 * Stand-in for the host platform's signed-in user (com.garnedor.hussar): the local user.
 */
package com.garnedor.hussar.common.security;

public class SecurityUser {
    private Long id;
    private Long userId;
    private String userName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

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
}
