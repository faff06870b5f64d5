/*
 * Plain bean carrying the module a call was placed from and the phone number dialled; it is filled
 * either through the two-argument constructor or by setters after the empty constructor.
 */
package com.selvilia.smarthome.api.dto;

/**
 * 拨打电话统计
 * 
 */
public class CallPhoneStatisticsDto {

    // 呼叫模块
    private String visitModule;

    // 呼叫电话
    private String telNo;

    public String getVisitModule() {
        return visitModule;
    }

    public void setVisitModule(String visitModule) {
        this.visitModule = visitModule;
    }

    public String getTelNo() {
        return telNo;
    }

    public void setTelNo(String telNo) {
        this.telNo = telNo;
    }

    public CallPhoneStatisticsDto(String visitModule, String telNo) {
        super();
        this.visitModule = visitModule;
        this.telNo = telNo;
    }

    /**
     * Leaves both fields null until the setters are called.
     */
    public CallPhoneStatisticsDto() {
    }

}
