/*
 * Holds process-wide ad configuration in a lazily created singleton. init stores the ad-server id
 * and secret and the application context. It then starts ATSDK with the app id and key, logging
 * success or failure from its listener, writes the package name and a fixed app version into
 * DownloadUtils static fields, and hands device channel data to ATSDK as a custom map. Other
 * classes read these values back through getInstance and the getters. user stays null until
 * setUser is called.
 */
package com.brarovia.topon;

import app.download.util.DownloadUtils;

import android.content.Context;

import com.anythink.core.api.ATSDK;
import com.anythink.core.api.ATSDKInitListener;
import com.brarovia.topon.utils.AdLog;
import com.brarovia.topon.utils.DeviceUtils;

import java.util.Map;

public class AdManage {
    public static final String TAG = AdManage.class.getName();
    public String adAppId;
    public String adAppSecret;

    public static volatile AdManage sAdManage = null;
    public final static Object lock = new Object();
    public Context context;
    public String user;

    public void init(Context context, String appId, String appKey, String adAppId, String adAppSecret) {
        this.adAppId = adAppId;
        this.adAppSecret = adAppSecret;
        // Keeping the application context rather than the caller's avoids holding an Activity for
        // the life of the singleton.
        this.context = context.getApplicationContext();
        ATSDK.init(this.context, appId, appKey, new ATSDKInitListener() {
            @Override
            public void onSuccess() {
                AdLog.i(TAG, "init success ");
            }

            @Override
            public void onFail(String s) {
                AdLog.e(TAG, "init failure "+s);
            }
        });

        // package name and app version sent with ad requests
        DownloadUtils.appPackage = this.context.getPackageName();
        DownloadUtils.appVersion ="1.0";
        Map<String, Object> channelMap = DeviceUtils.getChannels(this.context);

        ATSDK.initCustomMap(channelMap);
    }

    public static AdManage getInstance() {
        // The second null check inside the lock, together with the volatile field, ensures at most
        // one instance is created when threads race here.
        if (sAdManage == null) {
            synchronized (lock) {
                if (sAdManage == null) {
                    sAdManage = new AdManage();
                }
            }
        }
        return sAdManage;
    }

    public String getAdHubSecret() {
        return adAppSecret;
    }
    public String getAdhubId() {
        return adAppId;
    }

    public Context getContext() {
        return context;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
