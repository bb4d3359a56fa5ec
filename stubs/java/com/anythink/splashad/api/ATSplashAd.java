// Stand-in for the ad SDK (com.anythink): splash ad for one placement.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.common.b.h;

/**
 * show, on the main looper: onNoAdError when the load does not fill; otherwise onAdLoaded, then a
 * plain full-size view is added to the container and onAdShow is reported. Clicking that view
 * removes it and reports onAdDismiss. After onDestory no more callbacks are made.
 */
public class ATSplashAd {
    private final String placementId;
    private final ATSplashAdListener listener;
    private volatile boolean destroyed;
    private View adView;

    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void show(final Activity activity, final ViewGroup container) {
        final AdError error = h.a().checkLoad(placementId);
        h.a().post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (error != null) {
                listener.onNoAdError(error);
                return;
            }
            listener.onAdLoaded();
            final ATAdInfo info = new ATAdInfo(placementId);
            final View view = new View(activity);
            view.setOnClickListener(v -> {
                container.removeView(view);
                if (!destroyed) {
                    listener.onAdDismiss(info);
                }
            });
            adView = view;
            container.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onAdShow(info);
        });
    }

    public void onDestory() {
        destroyed = true;
        View view = adView;
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        adView = null;
    }
}
