// Stand-in for the ad SDK (com.anythink): a loaded native ad handed to the app.
package com.anythink.nativead.api;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.common.b.h;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;

import java.util.List;

public class NativeAd {
    private final CustomNativeAd customNativeAd;
    private final int networkFirmId;
    private final ATAdInfo adInfo;
    private volatile ATNativeEventListener listener;

    NativeAd(CustomNativeAd customNativeAd, int networkFirmId, ATAdInfo adInfo) {
        this.customNativeAd = customNativeAd;
        this.networkFirmId = networkFirmId;
        this.adInfo = adInfo;
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        this.listener = listener;
    }

    /**
     * Has the renderer create and fill its view, then makes that view the only child of adView.
     */
    @SuppressWarnings("unchecked")
    public <T extends CustomNativeAd> void renderAdView(ATNativeAdView adView, ATNativeAdRenderer<T> renderer) {
        View view = renderer.createView(adView.getContext(), networkFirmId);
        renderer.renderAdView(view, (T) customNativeAd);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        adView.removeAllViews();
        adView.addView(view);
    }

    /**
     * Each non-null click view reports onAdClicked when clicked, and the impression is reported
     * once per call, when adView is on screen (now or once it is attached). layoutParams is not
     * used.
     */
    public void prepare(final ATNativeAdView adView, List<View> clickViews, FrameLayout.LayoutParams layoutParams) {
        if (clickViews != null) {
            for (View clickView : clickViews) {
                if (clickView != null) {
                    clickView.setOnClickListener(v -> h.a().post(() -> {
                        ATNativeEventListener l = listener;
                        if (l != null) {
                            l.onAdClicked(adView, adInfo);
                        }
                    }));
                }
            }
        }
        final Runnable impression = () -> {
            ATNativeEventListener l = listener;
            if (l != null) {
                l.onAdImpressed(adView, adInfo);
            }
        };
        if (adView.isAttachedToWindow()) {
            h.a().post(impression);
            return;
        }
        adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                adView.removeOnAttachStateChangeListener(this);
                h.a().post(impression);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
