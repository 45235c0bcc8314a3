package com.calroro.oneaa.common.entity;

import java.util.List;

/**
 * A restricted resource of the policy and its privileges.
 */
public class Resource {
    private List<Privilege> privileges;

    public List<Privilege> getPrivileges() {
        return privileges;
    }

    public void setPrivileges(List<Privilege> privileges) {
        this.privileges = privileges;
    }
}
