/*
 * Holds a tenant's id, name and description as a plain bean with no logic beyond its accessors;
 * each field stays null until its setter runs.
 */
package com.calroro.oneaa.common.entity;

/**
 * A tenant (a project of the identity server).
 */
public class Tenant {
    private String tenantId;
    private String tenantName;
    /**
     * In the tests getTenantByTenantId fills this, for example "The blue team" for p-blue.
     */
    private String description;

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getTenantName() {
        return tenantName;
    }

    public void setTenantName(String tenantName) {
        this.tenantName = tenantName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
