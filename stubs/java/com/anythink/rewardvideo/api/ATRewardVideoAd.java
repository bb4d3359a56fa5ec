// Stand-in for the ad SDK (com.anythink): reward video ad for one placement.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.core.common.b.h;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;

import java.util.HashMap;

/**
 * Every reward placement is mediated to the app's custom network adapter. Each load creates a
 * new adapter and runs its loadCustomNetworkAd on a background thread; readiness and show are
 * the adapter's. All listener calls are made on the main looper.
 */
public class ATRewardVideoAd {
    private static final String TAG = "ATRewardVideoAd";
    private static final String ADAPTER_CLASS = "com.brarovia.topon.BraroviaRewardVideo";

    private final Context context;
    private final String placementId;
    private volatile ATRewardVideoListener listener;
    private volatile CustomRewardVideoAdapter adapter;

    public ATRewardVideoAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        AdError error = h.a().checkLoad(placementId);
        if (error != null) {
            deliverFailed(error);
            return;
        }
        final CustomRewardVideoAdapter newAdapter;
        try {
            newAdapter = (CustomRewardVideoAdapter) Class.forName(ADAPTER_CLASS).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            deliverFailed(new AdError("adapter_error", String.valueOf(e)));
            return;
        }
        newAdapter.mLoadListener = new CustomRewardVideoAdapter.LoadListener() {
            @Override
            public void onAdDataLoaded() {
            }

            @Override
            public void onAdCacheLoaded() {
                deliver(l -> l.onRewardedVideoAdLoaded());
            }

            @Override
            public void onAdLoadError(String code, String msg) {
                deliverFailed(new AdError(code, msg));
            }
        };
        newAdapter.mImpressionListener = new CustomRewardVideoAdapter.ImpressionListener() {
            @Override
            public void onRewardedVideoAdPlayStart() {
                // ATAdInfo is built from the adapter's network placement id alone, while the SDK's
                // ATAdInfo also reports fields such as the network firm and eCPM.
                final ATAdInfo info = new ATAdInfo(newAdapter.getNetworkPlacementId());
                deliver(l -> l.onRewardedVideoAdPlayStart(info));
            }

            @Override
            public void onRewardedVideoAdPlayEnd() {
                final ATAdInfo info = new ATAdInfo(newAdapter.getNetworkPlacementId());
                deliver(l -> l.onRewardedVideoAdPlayEnd(info));
            }

            @Override
            public void onRewardedVideoAdPlayFailed(String code, String msg) {
                final ATAdInfo info = new ATAdInfo(newAdapter.getNetworkPlacementId());
                final AdError adError = new AdError(code, msg);
                deliver(l -> l.onRewardedVideoAdPlayFailed(adError, info));
            }

            @Override
            public void onRewardedVideoAdPlayClicked() {
                final ATAdInfo info = new ATAdInfo(newAdapter.getNetworkPlacementId());
                deliver(l -> l.onRewardedVideoAdPlayClicked(info));
            }

            @Override
            public void onReward() {
                final ATAdInfo info = new ATAdInfo(newAdapter.getNetworkPlacementId());
                deliver(l -> l.onReward(info));
            }

            @Override
            public void onRewardedVideoAdClosed() {
                final ATAdInfo info = new ATAdInfo(newAdapter.getNetworkPlacementId());
                deliver(l -> l.onRewardedVideoAdClosed(info));
            }
        };
        adapter = newAdapter;
        // Both extras maps are empty here, while the SDK passes the placement's configured network
        // parameters as serverExtra and the app's local settings as localExtra.
        new Thread(() -> newAdapter.loadCustomNetworkAd(context, new HashMap<>(), new HashMap<>()),
                "anythink-reward-load").start();
    }

    public boolean isAdReady() {
        CustomRewardVideoAdapter current = adapter;
        return current != null && current.isAdReady();
    }

    public void show(Activity activity) {
        showAdapter(activity);
    }

    /** The scene is not used by the stand-in. */
    public void show(Activity activity, String scene) {
        showAdapter(activity);
    }

    private void showAdapter(Activity activity) {
        CustomRewardVideoAdapter current = adapter;
        if (current == null) {
            Log.w(TAG, "show: nothing loaded for " + placementId);
            return;
        }
        current.show(activity);
    }

    private void deliverFailed(final AdError adError) {
        deliver(l -> l.onRewardedVideoAdFailed(adError));
    }

    private void deliver(final Callback callback) {
        h.a().post(() -> {
            ATRewardVideoListener l = listener;
            if (l != null) {
                callback.call(l);
            }
        });
    }

    private interface Callback {
        void call(ATRewardVideoListener listener);
    }
}
