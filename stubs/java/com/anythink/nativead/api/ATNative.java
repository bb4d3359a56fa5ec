// Stand-in for the ad SDK (com.anythink): native ad loader for one placement.
package com.anythink.nativead.api;

import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.nativead.a.a_2;

import java.util.Map;

/**
 * Loads go through the placement's native manager (nativead.a.a_2): the listener gets
 * onNativeAdLoaded / onNativeAdLoadFail on the main looper, and getNativeAd returns the cached ad.
 */
public class ATNative {
    private final Context context;
    private final String placementId;
    private final ATNativeNetworkListener listener;
    private final ATNativeOpenSetting openSetting = new ATNativeOpenSetting();
    private Map<String, Object> localExtra;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    /** Kept with the loader; the stand-in's load does not read it. */
    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public void makeAdRequest() {
        a_2 manager = a_2.a(context, placementId);
        manager.a(openSetting, placementId);
        manager.a(context, listener);
    }

    /** The placement's cached ad, or null when none is loaded. */
    public NativeAd getNativeAd() {
        com.anythink.core.common.d.b cacheItem = a_2.a(context, placementId).c(placementId);
        if (cacheItem == null) {
            return null;
        }
        return new NativeAd(cacheItem.h(), cacheItem.g().getTrackingInfo().E(), new ATAdInfo(placementId));
    }
}
