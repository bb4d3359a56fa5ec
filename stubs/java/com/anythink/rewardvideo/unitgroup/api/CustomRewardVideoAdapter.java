// Stand-in for the ad SDK (com.anythink): base of a custom-network reward video adapter.
package com.anythink.rewardvideo.unitgroup.api;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * ATRewardVideoAd sets the two listeners before calling loadCustomNetworkAd. mUserId and
 * mUserData are left null: nothing in the app sets them.
 */
public abstract class CustomRewardVideoAdapter {
    public String mUserId;
    public String mUserData;
    public LoadListener mLoadListener;
    public ImpressionListener mImpressionListener;

    public abstract void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra);

    public abstract boolean isAdReady();

    public abstract void show(Activity activity);

    public abstract void destory();

    public abstract String getNetworkName();

    public abstract String getNetworkPlacementId();

    public abstract String getNetworkSDKVersion();

    public interface LoadListener {
        void onAdDataLoaded();

        void onAdCacheLoaded();

        void onAdLoadError(String code, String msg);
    }

    public interface ImpressionListener {
        void onRewardedVideoAdPlayStart();

        void onRewardedVideoAdPlayEnd();

        void onRewardedVideoAdPlayFailed(String code, String msg);

        void onRewardedVideoAdPlayClicked();

        void onReward();

        void onRewardedVideoAdClosed();
    }
}
