// Stand-in for the ad SDK (com.anythink): interstitial ad for one placement.
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.common.b.h;

/**
 * load reports onInterstitialAdLoaded (the ad is then ready) or onInterstitialAdLoadFail. show
 * uses up the ready ad: it adds a plain full-size view over the activity's content and reports
 * onInterstitialAdShow; clicking that view removes it and reports onInterstitialAdClose. All
 * listener calls are made on the main looper.
 */
public class ATInterstitial {
    private static final String TAG = "ATInterstitial";

    private final String placementId;
    private volatile ATInterstitialListener listener;
    private volatile boolean ready;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        final AdError error = h.a().checkLoad(placementId);
        h.a().post(() -> {
            if (error == null) {
                ready = true;
            }
            ATInterstitialListener l = listener;
            if (l == null) {
                return;
            }
            if (error == null) {
                l.onInterstitialAdLoaded();
            } else {
                l.onInterstitialAdLoadFail(error);
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void show(Activity activity) {
        if (!ready) {
            Log.w(TAG, "show: nothing loaded for " + placementId);
            return;
        }
        ready = false;
        final ATAdInfo info = new ATAdInfo(placementId);
        View adView = new View(activity);
        adView.setOnClickListener(v -> {
            if (v.getParent() instanceof ViewGroup) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            h.a().post(() -> {
                ATInterstitialListener l = listener;
                if (l != null) {
                    l.onInterstitialAdClose(info);
                }
            });
        });
        activity.addContentView(adView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        h.a().post(() -> {
            ATInterstitialListener l = listener;
            if (l != null) {
                l.onInterstitialAdShow(info);
            }
        });
    }
}
