/*
 * Static facade over the ad SDK for splash, banner, interstitial, native and rewarded video ads.
 * init must run first: it stores the activity and three container layouts that every other method
 * reads. Interstitial, native and reward objects are kept in maps keyed by placement id. Load
 * methods create or reuse an object and request an ad. Show methods look the object up and display
 * it only when ready, and otherwise show a toast. Interstitials reload when closed and native ads
 * reload on impression, so the next show call usually has an ad. Only one splash ad is held at a
 * time, in splashAd.
 */
package com.brarovia.topon;

import app.ads.reward.TimedRewardVideoAd;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdListener;
import com.brarovia.topon.ads.NativeDemoRender;
import com.brarovia.topon.utils.AdLog;
import com.brarovia.topon.utils.DeviceUtils;
import com.brarovia.topon.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

public class AdBridge {
    public static final String TAG = "com.brarovia.topon.AdBridge";
    /**
     * Stays null until init runs. banner, interstitialLoad, newsfeedLoad and the others read it
     * directly.
     */
    public static Activity mActivity = null;
    public static ATSplashAd splashAd = null;
    public static ViewGroup splashLayout ;
    /**
     * Each map keeps at most one object per placement id. A later store for the same id replaces
     * the earlier object.
     */
    public static Map<String, TimedRewardVideoAd> mRewardVideoAd = new HashMap<>();
    public static Map<String, ATNative> nativeHashMap = new HashMap<>();
    public static Map<String, ATInterstitial> atInterstitialHashMap = new HashMap<>();
    public static ViewGroup newsfeedLayout;
    public static ViewGroup bannerLayout;

    /**
     * The banner fills the screen width, and its height is width divided by rate. For example, a
     * width of 1080 and a rate of 6.4 give 1080 / 6.4 = 168.75, which truncates to 168 px. Each
     * call adds another view to bannerLayout.
     */
    public static void banner(final String placementId, float rate) {
        final ATBannerView bannerView = new ATBannerView(mActivity);
        bannerView.setPlacementId(placementId);
        int width = mActivity.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, (int) (width / rate));

        bannerLayout.addView(bannerView,params);

        bannerView.setBannerAdListener(new ATBannerListener() {
            @Override
            public void onBannerLoaded() {
            }

            @Override
            public void onBannerFailed(AdError adError) {
            }

            @Override
            public void onBannerClicked(ATAdInfo adInfo) {
            }

            @Override
            public void onBannerShow(ATAdInfo adInfo) {
            }

            @Override
            public void onBannerClose(ATAdInfo adInfo) {
                // Removing the view on close keeps bannerLayout from holding an empty banner slot.
                if (bannerView != null && bannerView.getParent() != null) {
                    ((ViewGroup) bannerView.getParent()).removeView(bannerView);
                }
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo adInfo) {
            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
            }
        });
        bannerView.loadAd();
    }

    /**
     * Unlike banner, this does not attach the view anywhere. The caller must add the returned view
     * to a layout.
     */
    public static ATBannerView bannerLayout(String placementId, ATBannerListener listener) {
        ATBannerView bannerView = new ATBannerView(mActivity);
        bannerView.setPlacementId(placementId);
        bannerView.setBannerAdListener(listener);
        bannerView.loadAd();
        return bannerView;
    }

    /**
     * Must be called before any other method, since they all rely on these static fields.
     */
    public static void init(Activity activity, ViewGroup newsfeedLayout, ViewGroup bannerLayout, ViewGroup splashLayout) {
        mActivity = activity;
        DeviceUtils.init(activity);
        AdBridge.newsfeedLayout = newsfeedLayout;
        AdBridge.bannerLayout = bannerLayout;
        AdBridge.splashLayout = splashLayout;
    }

    /**
     * Reuses the stored interstitial if there is one. Each call installs a new listener and calls
     * load, even when an ad is already loaded.
     */
    public static void interstitialLoad(final String placementId) {
        ATInterstitial interstitial = atInterstitialHashMap.get(placementId);
        if (interstitial == null) {
            interstitial = new ATInterstitial(mActivity, placementId);
            atInterstitialHashMap.put(placementId, interstitial);
        }
        interstitial.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                AdLog.i(AdBridge.TAG, "onInterstitialAdLoaded: ");
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                AdLog.i(AdBridge.TAG, "onInterstitialAdLoadFail: " + adError);
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo adInfo) {
                AdLog.i(AdBridge.TAG, "onInterstitialAdClicked: " + adInfo);
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo adInfo) {
                AdLog.i(AdBridge.TAG, "onInterstitialAdShow: " + adInfo);
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo adInfo) {
                AdLog.i(AdBridge.TAG, "onInterstitialAdClose: " + adInfo);
                // Reloading on close keeps an ad prepared for the next interstitialShow.
                interstitialLoad(placementId);
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo adInfo) {
                AdLog.i(AdBridge.TAG, "onInterstitialAdVideoStart: " + adInfo);
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo adInfo) {
                AdLog.i(AdBridge.TAG, "onInterstitialAdVideoEnd: " + adInfo);
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                AdLog.i(AdBridge.TAG, "onInterstitialAdVideoError: " + adError);
            }
        });
        interstitial.load();
    }

    /**
     * A missing entry means interstitialLoad was never called for this id. An ad that is not ready
     * gets only a toast, and no load is started here.
     */
    public static void interstitialShow(String placementId) {
        ATInterstitial interstitial = atInterstitialHashMap.get(placementId);
        if (interstitial == null) {
            AdLog.i(TAG, "interstitialShow: 请先初始化预加载插屏");
            toastDebug("请先初始化预加载插屏");
            return;
        }
        if (interstitial.isAdReady()) {
            interstitial.show(mActivity);
        } else {
            toast(mActivity, "插屏没有准备好", Toast.LENGTH_SHORT);
        }
    }

    /**
     * The ATNative is created once per placement id and reused. The sizes below are recomputed and
     * a request is made on every call.
     */
    public static void newsfeedLoad(final String placementId, final int dpHeight) {
        ATNative atNative = nativeHashMap.get(placementId);
        if (atNative == null) {
            atNative = new ATNative(mActivity, placementId, new ATNativeNetworkListener() {
                @Override
                public void onNativeAdLoaded() {
                    AdLog.i(AdBridge.TAG, "onNativeAdLoaded: ");
                }

                @Override
                public void onNativeAdLoadFail(AdError adError) {
                    AdLog.i(AdBridge.TAG, "onNativeAdLoadFail: " + adError);
                }
            });
            nativeHashMap.put(placementId, atNative);
        }
        int padding = ViewUtils.dip2px(mActivity,10);
        int screenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
        int horizontalPadding = padding * 2;
        // Padding p is dip2px(10), subtracted on both sides. Width is screenWidth - 2p and height
        // is dip2px(dpHeight) - 2p. For example, a screenWidth of 1080 with p of 30 gives a width
        // of 1020.
        int height = ViewUtils.dip2px(mActivity,dpHeight) - horizontalPadding;
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("key_width", screenWidth - horizontalPadding);
        hashMap.put("key_height", height);
        hashMap.put("tt_image_height", 0);
        hashMap.put("gdtad_height", -2);
        // The extras are set before makeAdRequest so that this request uses the sizes computed
        // above.
        atNative.setLocalExtra(hashMap);
        atNative.makeAdRequest();
    }

    /**
     * Displays whatever ad the stored ATNative currently holds. When getNativeAd returns null
     * nothing happens, and no request is started here.
     */
    public static void newsfeedShow(final String placementId, final int dpHeight) {
        if (newsfeedLayout == null) {
            toast(mActivity, "必须初始化信息流ViewGroup", Toast.LENGTH_LONG);
            return;
        }
        ATNative atNative = nativeHashMap.get(placementId);
        AdLog.i(TAG, "newsfeedShow: " + placementId);
        if (atNative == null) {
            AdLog.w(TAG, "newsfeedShow: newsfeedAd is null");
            return;
        }
        NativeAd nativeAd = atNative.getNativeAd();
        if (nativeAd != null) {
            ATNativeAdView adView = new ATNativeAdView(mActivity);
            nativeAd.setNativeEventListener(new ATNativeEventListener() {
                @Override
                public void onAdImpressed(ATNativeAdView view, ATAdInfo adInfo) {
                    AdLog.i(AdBridge.TAG, "native ad onAdImpressed:\n" + adInfo.toString());

                    // Each impression asks for the next ad with the same dpHeight, so a later
                    // newsfeedShow can display it.
                    newsfeedLoad(placementId, dpHeight);
                }

                @Override
                public void onAdClicked(ATNativeAdView view, ATAdInfo adInfo) {
                    AdLog.i(AdBridge.TAG, "native ad onAdClicked:\n" + adInfo.toString());
                }

                @Override
                public void onAdVideoStart(ATNativeAdView view) {
                    AdLog.i(AdBridge.TAG, "native ad onAdVideoStart");
                }

                @Override
                public void onAdVideoEnd(ATNativeAdView view) {
                    AdLog.i(AdBridge.TAG, "native ad onAdVideoEnd");
                }

                @Override
                public void onAdVideoProgress(ATNativeAdView view, int i) {
                    AdLog.i(AdBridge.TAG, "native ad onAdVideoProgress:" + i);
                }
            });
            // The view is rendered with NativeDemoRender first, then prepare registers the
            // render's click view, so the click view must exist by that point.
            NativeDemoRender nativeDemoRender = new NativeDemoRender(mActivity);
            nativeAd.renderAdView(adView, nativeDemoRender);
            nativeAd.prepare(adView, nativeDemoRender.getClickView(), null);
            // Clearing first keeps a single ad in the layout. It is added full width and dpHeight
            // dp tall.
            newsfeedLayout.removeAllViews();
            newsfeedLayout.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dip2px(mActivity,dpHeight)));
        }
    }

    /**
     * Destroys and clears the current splash ad. A second call finds null and does nothing.
     */
    public static void splashFinish() {
        if (splashAd != null) {
            splashAd.onDestory();
            splashAd = null;
        }
    }

    /**
     * Clears and shows splashLayout before creating the ad. The new ATSplashAd replaces the stored
     * reference, and splashFinish later destroys the one stored here.
     */
    public static void splashShow(String placementId, ATSplashAdListener splashAdListener) {
        if (splashLayout == null){
            AdLog.w(TAG, "splashShow:"+"splashLayout not null ");
            return;
        }
        splashLayout.removeAllViews();
        splashLayout.setVisibility(View.VISIBLE);
        splashAd = new ATSplashAd(mActivity, placementId, splashAdListener);
        splashAd.show(mActivity, splashLayout);
    }

    /**
     * The toast is posted rather than shown directly, so this returns before the toast appears.
     */
    public static void toast(final Context context, final String message, final int duration) {
        // callers may be on the game's or the ad SDK's threads
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, duration).show();
            }
        });
    }

    /**
     * Always uses mActivity as the context, so it depends on init having run.
     */
    public static void toastDebug(final String s) {
        toast(mActivity, s, Toast.LENGTH_SHORT);
    }

    /**
     * Checks only the latest object stored by videoLoad for this id.
     */
    public static boolean videoIsAdReady(String placementId) {
        ATRewardVideoAd rewardVideoAd = mRewardVideoAd.get(placementId);
        // Returns false when no ad was ever stored for placementId.
        return rewardVideoAd != null && rewardVideoAd.isAdReady();
    }

    public static void videoLoad(final String placementId, final ATRewardVideoListener listener) {
        // Every call builds a new ad object and replaces any one stored for placementId. Earlier
        // objects stay referenced only by their own listeners.
        TimedRewardVideoAd rewardVideoAd = new TimedRewardVideoAd(mActivity, placementId);
        // Each callback forwards to the caller's listener first, then logs or updates local state.
        rewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                listener.onRewardedVideoAdLoaded();
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                listener.onRewardedVideoAdFailed(adError);
                // loaded is cleared after a load failure, as it is after a play failure and a
                // close. A successful load does not touch it here.
                rewardVideoAd.loaded = false;
                AdLog.i(AdBridge.TAG, "onRewardedVideoAdFailed: " + adError);
                toast(mActivity, "激励加载失败" + adError.getCode() + ":" + adError.getDesc(), Toast.LENGTH_LONG);
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo adInfo) {
                listener.onRewardedVideoAdPlayStart(adInfo);
                AdLog.i(AdBridge.TAG, "onRewardedVideoAdPlayStart: " + adInfo);
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo adInfo) {
                listener.onRewardedVideoAdPlayEnd(adInfo);
                AdLog.i(AdBridge.TAG, "onRewardedVideoAdPlayEnd: " + adInfo);
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo adInfo) {
                listener.onRewardedVideoAdPlayFailed(adError, adInfo);
                rewardVideoAd.loaded = false;
                AdLog.i(AdBridge.TAG, "onRewardedVideoAdPlayFailed: " + adError + " " + adInfo);
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo adInfo) {
                listener.onRewardedVideoAdClosed(adInfo);
                rewardVideoAd.loaded = false;
                AdLog.i(AdBridge.TAG, "onRewardedVideoAdClosed: " + adInfo);
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo adInfo) {
                listener.onRewardedVideoAdPlayClicked(adInfo);
                AdLog.i(AdBridge.TAG, "onRewardedVideoAdPlayClicked: " + adInfo);
            }

            @Override
            public void onReward(ATAdInfo adInfo) {
                listener.onReward(adInfo);
                AdLog.i(AdBridge.TAG, "onReward: " + adInfo);
            }
        });
        // The object is stored before loading, so videoIsAdReady and videoPlay see it while the
        // load is still running.
        mRewardVideoAd.put(placementId, rewardVideoAd);
        // A load starts only when isAvailable reports false.
        if (!rewardVideoAd.isAvailable()) {
            rewardVideoAd.load();
        }
    }

    /**
     * Plays only a ready ad. Otherwise it starts a load when isAvailable is false and shows a
     * waiting toast, and the caller must call again later.
     */
    public static void videoPlay(String placementId) {
        TimedRewardVideoAd rewardVideoAd = mRewardVideoAd.get(placementId);
        if (rewardVideoAd == null) {
            AdLog.w(TAG, "videoPlay:atRewardVideoAd==null ");
            return;
        }
        if (rewardVideoAd.isAdReady()) {
            rewardVideoAd.show(mActivity);
        } else {
            if (!rewardVideoAd.isAvailable()) {
                rewardVideoAd.load();
            }
            toast(mActivity, "视频还在准备中，请稍等", Toast.LENGTH_SHORT);
        }
    }

}
