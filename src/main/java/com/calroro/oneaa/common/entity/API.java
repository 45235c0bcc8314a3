package com.calroro.oneaa.common.entity;

/**
 * One API of the policy: a path and an HTTP method. A {name} segment of the path stands for any
 * one segment of a requested url.
 */
public class API {
    private String api;
    private String method;

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * The method must be equal ignoring case, and the url must have as many segments as the api,
     * each equal to the api's segment unless that one is a {name} placeholder.
     */
    public boolean matches(String url, String method) {
        if (api == null || url == null || this.method == null || !this.method.equalsIgnoreCase(method)) {
            return false;
        }
        String[] apiSegs = api.split("/", -1);
        String[] urlSegs = url.split("/", -1);
        if (apiSegs.length != urlSegs.length) {
            return false;
        }
        for (int i = 0; i < apiSegs.length; i++) {
            boolean any = apiSegs[i].startsWith("{") && apiSegs[i].endsWith("}") && !urlSegs[i].isEmpty();
            if (!any && !apiSegs[i].equals(urlSegs[i])) {
                return false;
            }
        }
        return true;
    }
}
