/*
 * Mutable login token data: token and userSecret are plain strings, and isDeline is a flag, each
 * with a getter and a setter.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 登录返回的令牌信息
 */
public class TokenInfo {
    private String token;
    private String userSecret;
    private boolean isDeline;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserSecret() {
        return userSecret;
    }

    public void setUserSecret(String userSecret) {
        this.userSecret = userSecret;
    }

    /**
     * The getter is named getIsDeline, not isDeline. As a primitive boolean, the flag reads false
     * when absent.
     */
    public boolean getIsDeline() {
        return isDeline;
    }

    public void setIsDeline(boolean isDeline) {
        this.isDeline = isDeline;
    }
}
