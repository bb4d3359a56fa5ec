/*
 * Holds app-wide ids and keys as static strings that start empty; init overwrites them from a JSON
 * config object, and the Shumeng fingerprint id is filled in later by the query callback.
 */
package com.vellarex.cyxbw;

import org.json.JSONObject;

/**
 * App-wide ids and keys. init fills them from the init_cfg of assets/config.json.
 */
public class Const {
    public static String WX_APP_ID = "";
    public static String WX_APP_SECRET = "";
    public static String APP_ID = "";
    public static String ANDRIOD_ID = "";

    public static String shuMeiAnifokey = "";
    public static String shuMeiPubliicKey = "";

    public static String shuMengApiKey = "";
    public static String shuMengChannelId = "";
    // set by the Shumeng query callback; empty until then
    public static String shuMengFingerPrintId = "";

    /**
     * optString keeps the current value for any missing key, so a partial config changes only what
     * it names; ANDRIOD_ID and shuMengFingerPrintId are not set here.
     */
    public static void init(JSONObject cfg) {
        WX_APP_ID = cfg.optString("wxAppId", WX_APP_ID);
        WX_APP_SECRET = cfg.optString("wxAppSecret", WX_APP_SECRET);
        APP_ID = cfg.optString("appId", APP_ID);
        shuMeiAnifokey = cfg.optString("shuMeiAinfoKey", shuMeiAnifokey);
        shuMeiPubliicKey = cfg.optString("shuMeiPublicKey", shuMeiPubliicKey);
        shuMengApiKey = cfg.optString("shuMengApiKey", shuMengApiKey);
        shuMengChannelId = cfg.optString("shuMengChannelId", shuMengChannelId);
    }
}
