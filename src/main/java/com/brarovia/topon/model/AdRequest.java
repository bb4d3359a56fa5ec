/*
 * Mutable request body for an ad fetch: public fields describe the ad slot, app, device, user,
 * location and network type, and the extraInfo map carries any further key-value pairs. Every
 * setter and addExtraInfo return the same instance, so a request can be built in one chained
 * expression. The getters return fields as stored. Because the fields are public, callers can also
 * assign them directly without going through the setters.
 */
package com.brarovia.topon.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述 请求体
 **/
public class AdRequest {

    //广告类型
    public int    adType;
    //广告key
    public String key;
    //系统类型
    public int    system = 1;
    //应用包名
    public String appPackage;
    //应用版本号
    public String appVersion;
    //SDK版本号
    public String sdkVersion;
    //设备ID
    public String deviceId;
    //用户ID
    public String userId;
    //位置信息
    public String location;
    //网络类型
    public int    networkType;
    //扩展字段
    public Map<String, Object> extraInfo = new HashMap<>();

    /**
     * Writes into the map this request owns, so a repeated key overwrites the earlier value, and
     * HashMap accepts null keys and values. For example, new
     * AdRequest().setKey(k).addExtraInfo(AdConsts.FIELD_OAID, oaid) builds a request with one
     * extra entry.
     */
    public AdRequest addExtraInfo(String key, Object value) {
        this.extraInfo.put(key, value);
        return this;
    }

    public int getAdType() {
        return adType;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Returns the map itself, not a copy, so changes made by the caller alter this request.
     */
    public Map<String, Object> getExtraInfo() {
        return extraInfo;
    }

    public String getKey() {
        return key;
    }

    public String getLocation() {
        return location;
    }

    public int getNetworkType() {
        return networkType;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public int getSystem() {
        return system;
    }

    public String getUserId() {
        return userId;
    }

    public AdRequest setAdType(int adType) {
        this.adType = adType;
        return this;
    }

    public AdRequest setAppPackage(String appPackage) {
        this.appPackage = appPackage;
        return this;
    }

    public AdRequest setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public AdRequest setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public AdRequest setKey(String key) {
        this.key = key;
        return this;
    }

    public AdRequest setLocation(String location) {
        this.location = location;
        return this;
    }

    public AdRequest setNetworkType(int networkType) {
        this.networkType = networkType;
        return this;
    }

    public AdRequest setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        return this;
    }

    /**
     * Replaces the field initializer's default of 1, which applies whenever this setter is not
     * called.
     */
    public AdRequest setSystem(int system) {
        this.system = system;
        return this;
    }

    public AdRequest setUserId(String userId) {
        this.userId = userId;
        return this;
    }
}
