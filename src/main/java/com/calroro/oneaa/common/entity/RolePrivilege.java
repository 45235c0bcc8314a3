/*
 * Plain data holder pairing a role id with a privilege name, with getters and setters and no
 * validation or behaviour of its own.
 */
package com.calroro.oneaa.common.entity;

public class RolePrivilege {
    private String roleId;
    private String privilegeName;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getPrivilegeName() {
        return privilegeName;
    }

    public void setPrivilegeName(String privilegeName) {
        this.privilegeName = privilegeName;
    }
}
