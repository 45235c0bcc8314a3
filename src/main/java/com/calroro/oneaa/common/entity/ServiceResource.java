/*
 * Groups a named service's open API list with its restricted resource list. restricted starts as
 * an empty list, so getRestricted returns non-null unless it is set to null, while open starts as
 * null.
 */
package com.calroro.oneaa.common.entity;

import java.util.ArrayList;
import java.util.List;

public class ServiceResource {
    private String name;
    private List<API> open;
    private List<Resource> restricted = new ArrayList<Resource>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<API> getOpen() {
        return open;
    }

    public void setOpen(List<API> open) {
        this.open = open;
    }

    public List<Resource> getRestricted() {
        return restricted;
    }

    public void setRestricted(List<Resource> restricted) {
        this.restricted = restricted;
    }
}
