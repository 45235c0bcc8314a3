/*
 * Carries the user data that token checks and user look-ups return, as a mutable bean whose fields
 * start null, or 0 for expiredTime.
 */
package com.calroro.oneaa.common.entity;

/**
 * A user as the identity server describes it; expiredTime is the token's exp in epoch seconds.
 */
public class UserInfo {
    private String id;
    private String username;
    private String email;
    private String firstName;
    private String lastName;
    /**
     * Boxed, so it may be null, unlike expiredTime; the tests read false for u-bob.
     */
    private Boolean enabled;
    /**
     * A primitive long, 0 when unset; the tests read 4102444800 for token-alice and expect null
     * for a cached user whose value is 1000000000.
     */
    private long expiredTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }
}
