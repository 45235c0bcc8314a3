package com.calroro.oneaa.common.entity;

import java.util.List;

/**
 * A named privilege of a resource: the privilege it depends on and the APIs it grants.
 */
public class Privilege {
    private String name;
    private String dependency;
    private List<API> apis;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDependency() {
        return dependency;
    }

    public void setDependency(String dependency) {
        this.dependency = dependency;
    }

    public List<API> getApis() {
        return apis;
    }

    public void setApis(List<API> apis) {
        this.apis = apis;
    }
}
