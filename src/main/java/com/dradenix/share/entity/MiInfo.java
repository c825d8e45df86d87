/*
 * Holds the results of a login through the MI channel: user id, access token, security key,
 * expiry, nickname, avatar and MAC details, all set and read through plain accessors. The two
 * callback methods have empty bodies, so calling them changes no state.
 */
package com.dradenix.share.entity;

public class MiInfo {
    private String userId;
    private String accessToken;
    private String securityKey;
    /**
     * Stored exactly as passed to setExpiresIn; no conversion or time check is applied here.
     */
    private long expiresIn;
    
    /**
            * 获取userId
     */
    public String getUserId() {
        return userId;
    }
    
    /**
            * 获取accessToken
     */
    public String getAccessToken() {
        return accessToken;
    }
    
    /**
            * 获取securityKey
     */
    public String getSecurityKey() {
        return securityKey;
    }
    
    /**
            * 获取expiresIn
     */
    public long getExpiresIn() {
        return expiresIn;
    }
    
    /**
            * 设置userId
     *
     * @param userId userId
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
    
    /**
            * 设置accessToken
     *
     * @param accessToken accessToken
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
    
    /**
            * 设置securityKey
     *
     * @param securityKey securityKey
     */
    public void setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
    }
    
    /**
            * 设置expiresIn
     *
     * @param expiresIn expiresIn
     */
    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }
    
    /**
     * Empty body, so the error text passed in is dropped and no field changes.
     */
    public void onLoginError(String error) {
    
    }
    
    public void onLoginCancel(String cancel) {
    
    }

    private String nick;
    private String icon;
    private String macKey;
    private String macAlgorithm;

    /**
     * Numeric overload that stores the id as text, so 42 becomes "42" and getUserId returns a
     * String either way.
     */
    public void setUserId(long userId) {
        setUserId(String.valueOf(userId));
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setMacKey(String macKey) {
        this.macKey = macKey;
    }

    public void setMacAlgorithm(String macAlgorithm) {
        this.macAlgorithm = macAlgorithm;
    }
}
