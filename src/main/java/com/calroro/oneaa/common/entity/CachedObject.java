/*
 * Holds a cached object together with a timestamp in seconds and an optional token;
 * CachedServiceImpl stores the moment of caching in expiresAt and adds its cache duration.
 */
package com.calroro.oneaa.common.entity;

public class CachedObject {
	private final long expiresAt;
    private final Object object;
    private String token;

    public CachedObject(long expiresAt, Object object) {
    	this.expiresAt = expiresAt;
        this.object = object;
    }

    public long getExpiresAt() {
		return expiresAt;
	}

	public Object getObject() {
		return object;
	}
	
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
