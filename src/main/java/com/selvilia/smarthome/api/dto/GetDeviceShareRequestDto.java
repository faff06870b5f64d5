/*
 * Request bean pairing the owner's mobile number with the recipient's; both are null until their
 * setters run, since only the implicit constructor exists.
 */
package com.selvilia.smarthome.api.dto;

/**
 * 自己分享出去的设备列表请求dto
 * 
 */
public class GetDeviceShareRequestDto {

    // 分享人手机号码
    private String ownerMobile;

    // 被分享人手机号码
    private String toUserMobile;

    public String getOwnerMobile() {
        return ownerMobile;
    }

    public void setOwnerMobile(String ownerMobile) {
        this.ownerMobile = ownerMobile;
    }

    public String getToUserMobile() {
        return toUserMobile;
    }

    public void setToUserMobile(String toUserMobile) {
        this.toUserMobile = toUserMobile;
    }

    /**
     * Lists toUserMobile before ownerMobile, the reverse of the field order.
     */
    @Override
    public String toString() {
        return "GetDeviceShareRequestDto [toUserMobile=" + toUserMobile + ", ownerMobile=" + ownerMobile + "]";
    }

}
