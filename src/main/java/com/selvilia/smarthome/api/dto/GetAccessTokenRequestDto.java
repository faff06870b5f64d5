/*
 * Request bean naming a user and an int flag, with constructors that either take the flag or fix
 * it at 0.
 */
package com.selvilia.smarthome.api.dto;

public class GetAccessTokenRequestDto {

    private String username;

    /**
     * Public, so callers can change it directly as well as through the getter and setter.
     */
    public int needUpdate;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(int needUpdate) {
        this.needUpdate = needUpdate;
    }

    public GetAccessTokenRequestDto(String username, int needUpdate) {
        super();
        this.username = username;
        this.needUpdate = needUpdate;
    }

    /**
     * Sets needUpdate to 0, the same value the no-argument constructor leaves through int's
     * default.
     */
    public GetAccessTokenRequestDto(String username) {
        super();
        this.username = username;
        this.needUpdate = 0;
    }

    public GetAccessTokenRequestDto() {
    }

}
