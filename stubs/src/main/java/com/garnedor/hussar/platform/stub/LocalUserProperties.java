/*
 * Part of the host platform stand-in (com.garnedor.hussar): the one local user of this program,
 * from the settings (hussar.local-user.*), that the sign-in stand-ins answer with.
 */
package com.garnedor.hussar.platform.stub;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "hussar.local-user")
public class LocalUserProperties {
    private static LocalUserProperties current = new LocalUserProperties();

    private Long id = 1L;
    private String name = "admin";
    private Long deptId = 1L;
    private String deptName = "";
    private String postName = "";

    public LocalUserProperties() {
        current = this;
    }

    public static LocalUserProperties current() {
        return current;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getDeptId() {
        return deptId;
    }

    public void setDeptId(Long deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getPostName() {
        return postName;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }
}
