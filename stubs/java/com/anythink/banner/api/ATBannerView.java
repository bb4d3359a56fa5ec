// Stand-in for the ad SDK (com.anythink): banner view for one placement.
package com.anythink.banner.api;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.common.b.h;

/**
 * loadAd reports onBannerLoaded then onBannerShow, or onBannerFailed, on the main looper. A shown
 * banner has a close button, its first child, that reports onBannerClose.
 */
public class ATBannerView extends FrameLayout {
    private volatile String placementId;
    private volatile ATBannerListener listener;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final String id = placementId;
        final AdError error = h.a().checkLoad(id);
        h.a().post(() -> {
            ATBannerListener l = listener;
            if (l == null) {
                return;
            }
            if (error != null) {
                l.onBannerFailed(error);
                return;
            }
            l.onBannerLoaded();
            TextView close = new TextView(getContext());
            close.setText("X");
            close.setOnClickListener(v -> l.onBannerClose(new ATAdInfo(id)));
            addView(close);
            l.onBannerShow(new ATAdInfo(id));
        });
    }
}
