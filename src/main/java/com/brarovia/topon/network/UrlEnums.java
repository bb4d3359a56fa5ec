/*
 * Names the promotion service endpoints as relative paths and builds full URLs by adding each path
 * to one shared host string. The switch methods reassign that host string.
 */
package com.brarovia.topon.network;

public enum UrlEnums {
    //推广信息请求接口
    RequestAd("/api/v2/ad/fetch"),
    //推广数据统计接口
    StatsInfo("/api/v2/ad/stats"),
    //检测接口是否OK
    IsOK("/api/v2/ad/isOK"),
    ;
    /**
     * One static field is shared by every constant, so a switch call changes the URL that every
     * later getUrl call returns.
     */
    public static String DOMAIN = "https://promo.example";

    public static void switchTest() {
        DOMAIN = "http://staging.example";
    }

    public static void switchWork() {
        DOMAIN = "http://192.168.8.125:8090";
    }

    public static void switchRelease() {
        DOMAIN = "https://promo.example";
    }

    public static void switchHome() {
        DOMAIN = "http://192.168.31.205:8090";
    }

    public final String path;

    UrlEnums(String path) {
        this.path = path;
    }

    public String getUrl() {
        // Reads DOMAIN at call time, so the result follows the most recent switch.
        return DOMAIN + path;
    }

    public UrlEnums addParam(String key, Object value) {
        return this;
    }

}
