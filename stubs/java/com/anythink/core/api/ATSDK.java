// Stand-in for the ad SDK (com.anythink): SDK entry point (init and channel settings).
package com.anythink.core.api;

import android.content.Context;
import android.text.TextUtils;

import com.anythink.core.common.b.h;

import java.util.Map;

public class ATSDK {
    private static volatile String channel;
    private static volatile String subChannel;
    private static volatile Map<String, Object> customMap;

    private ATSDK() {
    }

    /**
     * Succeeds when both ids are non-empty. The outcome of the latest call decides whether loads
     * fill: a failed init leaves the SDK not initialised. The listener is called on the main
     * looper.
     */
    public static void init(Context context, String appId, String appKey, final ATSDKInitListener listener) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            h.a().setContext(null);
            h.a().post(() -> {
                if (listener != null) {
                    listener.onFail("appId or appKey is empty");
                }
            });
            return;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        h.a().setContext(appContext);
        h.a().post(() -> {
            if (listener != null) {
                listener.onSuccess();
            }
        });
    }

    public static void setChannel(String value) {
        channel = value;
    }

    public static void setSubChannel(String value) {
        subChannel = value;
    }

    public static void initCustomMap(Map<String, Object> map) {
        customMap = map;
    }
}
