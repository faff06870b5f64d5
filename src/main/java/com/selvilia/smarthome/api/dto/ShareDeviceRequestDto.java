/*
 * Mutable bean describing one device share: the device, share type, recipient, title, end date and
 * a weekly window of weekdays with daily start and end times. All values, dates and times
 * included, are kept as raw Strings with no parsing or format check. It is built either by the
 * eight-argument constructor or by setters after the empty constructor.
 */
package com.selvilia.smarthome.api.dto;

/**
 * 分享设备
 * 
 */
public class ShareDeviceRequestDto {

    // 设备ID
    private String deviceId;

    /** 分享类型 */
    private String sharedType;

    /**
     * 分享给
     */
    private String beSharedTo;

    /**
     * 被分享人用户号码
     */
    private String toUserMobile;

    /**
     * 被分享人用户名
     */
    private String toUsername;

    /** 分享标题 */
    private String title;

    /** 分享结束时间 */
    private String shareEndDt;

    /** 星期几分享 */
    private String weekdays;

    /** 生效开始时间 **/
    private String dayStartTime;

    /** 生效结束时间 **/
    private String dayEndTime;

    /**
     * createDt is declared further down, which Java allows; neither constructor sets it, so it
     * stays null until setCreateDt is called.
     */
    public String getCreateDt() {
        return createDt;
    }

    public void setCreateDt(String createDt) {
        this.createDt = createDt;
    }

    public String getToUserMobile() {
        return toUserMobile;
    }

    public void setToUserMobile(String toUserMobile) {
        this.toUserMobile = toUserMobile;
    }

    /** 创建时间 */
    private String createDt;

    public String getToUsername() {
        return toUsername;
    }

    public void setToUsername(String toUsername) {
        this.toUsername = toUsername;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShareEndDt() {
        return shareEndDt;
    }

    public void setShareEndDt(String shareEndDt) {
        this.shareEndDt = shareEndDt;
    }

    public String getWeekdays() {
        return weekdays;
    }

    public void setWeekdays(String weekdays) {
        this.weekdays = weekdays;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getSharedType() {
        return sharedType;
    }

    public void setSharedType(String sharedType) {
        this.sharedType = sharedType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getBeSharedTo() {
        return beSharedTo;
    }

    public void setBeSharedTo(String beSharedTo) {
        this.beSharedTo = beSharedTo;
    }

    public String getDayStartTime() {
        return dayStartTime;
    }

    public void setDayStartTime(String dayStartTime) {
        this.dayStartTime = dayStartTime;
    }

    public String getDayEndTime() {
        return dayEndTime;
    }

    public void setDayEndTime(String dayEndTime) {
        this.dayEndTime = dayEndTime;
    }

    /**
     * The argument order differs from the field order, so callers must pass title after
     * toUserMobile and the weekday string before the two day times.
     */
    public ShareDeviceRequestDto(String deviceId, String sharedType, String toUserMobile, String title,
            String shareEndDt, String weekdays, String dayStartTime, String dayEndTime) {
        super();
        this.deviceId = deviceId;
        this.sharedType = sharedType;
        // beSharedTo is filled from toUserMobile, so both hold the same number after construction;
        // for example, passing a given mobile sets beSharedTo and toUserMobile to it. The two
        // setters can later change them independently.
        this.beSharedTo = toUserMobile;
        // toUsername and createDt are not constructor arguments and stay null here.
        this.toUserMobile = toUserMobile;
        this.title = title;
        this.shareEndDt = shareEndDt;
        this.weekdays = weekdays;
        this.dayStartTime = dayStartTime;
        this.dayEndTime = dayEndTime;
    }

    /**
     * Leaves every field null until its setter is called.
     */
    public ShareDeviceRequestDto() {
        super();
    }

    /**
     * Includes every field except createDt, so a set creation time does not appear in the output.
     */
    @Override
    public String toString() {
        return "ShareDeviceRequestDto [deviceId=" + deviceId + ", sharedType=" + sharedType + ", beSharedTo="
                + beSharedTo + ", toUserMobile=" + toUserMobile + ", toUsername=" + toUsername + ", title=" + title
                + ", shareEndDt=" + shareEndDt + ", weekdays=" + weekdays + ", dayStartTime=" + dayStartTime
                + ", dayEndTime=" + dayEndTime + "]";
    }

}
