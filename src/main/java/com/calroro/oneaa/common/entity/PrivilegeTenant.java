package com.calroro.oneaa.common.entity;

import java.util.List;

/**
 * The privilege names that a user holds through the roles in one tenant.
 */
public class PrivilegeTenant {
    private String tenantId;
    private List<String> privileges;

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public List<String> getPrivileges() {
        return privileges;
    }

    public void setPrivileges(List<String> privileges) {
        this.privileges = privileges;
    }
}
