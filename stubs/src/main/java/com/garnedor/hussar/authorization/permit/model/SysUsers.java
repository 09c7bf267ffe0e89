/*
 * Stand-in for the host platform's user record (com.garnedor.hussar).
 */
package com.garnedor.hussar.authorization.permit.model;

public class SysUsers {
    private String userName;
    private String organName;
    private String postName;
    private String transStruName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOrganName() {
        return organName;
    }

    public void setOrganName(String organName) {
        this.organName = organName;
    }

    public String getPostName() {
        return postName;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }

    public String getTransStruName() {
        return transStruName;
    }

    public void setTransStruName(String transStruName) {
        this.transStruName = transStruName;
    }
}
