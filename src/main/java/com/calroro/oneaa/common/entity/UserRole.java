/*
 * One user, tenant and role triple as the tests read it: addRolesByUserId writes such rows per
 * user and tenant, and deleteUserRole and the sync remove them.
 */
package com.calroro.oneaa.common.entity;

/**
 * One role held by a user in one tenant.
 */
public class UserRole {
    private String userId;
    private String tenantId;
    private String roleId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }
}
