/*
 * Covers ADInterface's banner, interstitial, feed, splash and failed video paths, plus the
 * AdBridge entry points, with the host started by HostExample and ads placed into AdBridge's
 * banner layout. Most calls post their work to the main thread, so tests idle the main looper
 * before checking views, toasts or messages sent to the game. Banner tests check frame size and
 * placement and when a banner returns; feed tests check the mark view and the layout; interstitial
 * tests check the toasts shown before loading and before the fill arrives.
 */
package com.vellarex.cyxbw.sdk;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.banner.api.ATBannerView;
import com.anythink.nativead.api.ATNativeAdView;
import com.brarovia.topon.AdBridge;
import com.vellarex.adlib.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import host.HostExample;
import host.SystemPart;
import host.Unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ADInterfaceTest {
    Activity activity;
    FrameLayout root;

    @Before
    public void setUp() throws Exception {
        activity = HostExample.startUp();
        // Banner and feed frames are added to this root, so the tests count its children.
        root = (FrameLayout) AdBridge.bannerLayout;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerFillsTheBottomAndIsRemoved() {
        ADInterface.showBannerAD("banner_mid");
        idle();
        assertTrue(NativeTest.logged("Umeng", "ad_onBannerShow_banner_mid"));
        FrameLayout frame = (FrameLayout) root.getChildAt(0);
        assertTrue(frame.getChildAt(0) instanceof ATBannerView);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frame.getLayoutParams();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, params.width);
        // Height keeps a 640:100 ratio to the screen width: a 1080 pixel wide screen gives 1080 /
        // 640 * 100 = 168.75, truncated to 168.
        assertEquals((int) (width / 640f * 100), params.height);
        assertEquals(0, params.leftMargin);
        assertEquals(0, params.bottomMargin);
        assertEquals(Gravity.LEFT | Gravity.BOTTOM, params.gravity);

        // a second show swaps the banner inside the same frame
        ADInterface.showBannerAD("banner_mid2");
        idle();
        // The new banner replaces the old one inside the existing frame, so both counts stay 1.
        assertEquals(1, root.getChildCount());
        assertEquals(1, frame.getChildCount());

        ADInterface.removeBannerAD();
        idle();
        assertEquals(0, root.getChildCount());

        // closed by the user, or cleared by a feed ad, a banner comes back on the next show
        ADInterface.showBannerAD("banner_mid");
        idle();
        ((ViewGroup) ((FrameLayout) root.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        assertEquals(0, root.getChildCount());
        ADInterface.showBannerAD("banner_mid");
        idle();
        // A show after a user close adds the frame again.
        assertEquals(1, root.getChildCount());
        ADInterface.playFeedAD("600", "300", "540", "400", "feed_mid");
        ADInterface.showBannerAD("banner_mid");
        idle();
        // The feed ad adds its own frame, so after another banner show the root holds two
        // children.
        assertEquals(2, root.getChildCount());
    }

    @Test
    public void bridgeBannerHeightFollowsRate() {
        AdBridge.banner("banner_rate", 6.4f);
        ATBannerView view = (ATBannerView) root.getChildAt(root.getChildCount() - 1);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // Height is the width divided by the rate, so 6.4 on a 1080 pixel screen gives 168.
        assertEquals((int) (width / 6.4f), view.getLayoutParams().height);
    }

    @Test
    public void interstitialLoadShowAndToasts() {
        assertEquals("false", ADInterface.getIsHasInterstitialAD("inter_mid"));
        ADInterface.interstitialShow("inter_mid");
        // Showing a placement that was never loaded gives one toast; showing one that is loading
        // but not yet filled gives another.
        assertEquals("请先初始化预加载插屏", ShadowToast.getTextOfLatestToast());

        ADInterface.interstitialLoad("inter_mid");
        // not filled before the SDK's callback
        ADInterface.interstitialShow("inter_mid");
        assertEquals("插屏没有准备好", ShadowToast.getTextOfLatestToast());
        idle();
        assertTrue(Unity.received("onVideoCacheFinish:INTERSTITIAL"));
        assertTrue(ADInterface.isHasInterstitialAD("inter_mid"));
        ADInterface.interstitialShow("inter_mid");
        // Showing consumes the ad, so it is no longer available afterwards.
        assertTrue(!ADInterface.isHasInterstitialAD("inter_mid"));
    }

    @Test
    public void bridgeToastsShowFromAnyThread() throws Exception {
        AdBridge.interstitialLoad("bridge_inter");
        // interstitialShow runs on a background thread, and the toast is checked only after the
        // main looper idles, so it has to be posted to the main thread rather than shown in place.
        Thread game = new Thread(() -> AdBridge.interstitialShow("bridge_inter"));
        game.start();
        game.join();
        idle();
        assertEquals("插屏没有准备好", ShadowToast.getTextOfLatestToast());
        AdBridge.interstitialShow("never_loaded");
        idle();
        assertEquals("请先初始化预加载插屏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedAdIsRenderedAndSentToTheGame() throws Exception {
        ADInterface.playFeedAD("600", "300", "540", "400", "feed_mid");
        // The feed needs two idle passes before its show message reaches the game.
        idle();
        idle();
        String message = Unity.receivedStartingWith("onFeedADShow:");
        assertNotNull(message);
        // The payload after the prefix is JSON, with the placement ID as its title.
        JSONObject feed = new JSONObject(message.substring("onFeedADShow:".length()));
        assertEquals("feed_mid", feed.getString("title"));
        // Polled rather than checked once, for up to a second.
        assertTrue(SystemPart.runUntil(() -> NativeTest.logged("ADInterface", "native ad onAdImpressed"), 1000));
        View frame = root.findViewWithTag("tag_newsfeed_mark");
        // the mark takes the tap on the ad and then hides
        View markView = frame.findViewById(R.id.feed_mark);
        markView.performClick();
        idle();
        assertEquals(View.GONE, markView.getVisibility());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frame.getLayoutParams();
        // The mark adds 80 dp rounded to pixels. At density 1.5 that is 80 * 1.5 + 0.5 = 120.5,
        // giving 120, so the frame is 300 + 120 = 420 pixels high.
        int mark = (int) (80 * activity.getResources().getDisplayMetrics().density + 0.5f);
        assertEquals(300 + mark, params.height);
        // The left margin is the third argument minus the second, 540 - 300 = 240.
        assertEquals(540 - 300, params.leftMargin);

        // an update with the values it was made with leaves the frame where it is
        ADInterface.updateRealSizeLayout((FrameLayout) frame, 600, 300, 540, 400);
        assertEquals(params.bottomMargin, ((FrameLayout.LayoutParams) frame.getLayoutParams()).bottomMargin);

        ADInterface.removeFeedAD();
        idle();
        // Feed frames are found by their tag, so after removal no view with that tag remains.
        assertNull(root.findViewWithTag("tag_newsfeed_mark"));
    }

    @Test
    public void bridgeNewsfeedShowsTheRenderedAd() {
        AdBridge.newsfeedLoad("bridge_feed", 120);
        idle();
        AdBridge.newsfeedShow("bridge_feed", 120);
        ATNativeAdView adView = (ATNativeAdView) AdBridge.newsfeedLayout.getChildAt(0);
        TextView title = adView.findViewById(R.id.hh_native_title);
        assertEquals("bridge_feed", title.getText().toString());
        // Height is 120 dp in pixels with +0.5 rounding, which is 120 at density 1.
        assertEquals((int) (120 * activity.getResources().getDisplayMetrics().density + 0.5f), adView.getLayoutParams().height);
    }

    @Test
    public void splashIsShownThenDismissed() {
        ADInterface.showSplashAD();
        idle();
        idle();
        assertTrue(Unity.received("onSplashADPresent:SPLASH"));
        ViewGroup splash = AdBridge.splashLayout;
        // Clicking the splash's last child ends it: the dismissed message follows and splashAd is
        // cleared.
        splash.getChildAt(splash.getChildCount() - 1).performClick();
        assertTrue(Unity.received("onSplashADDismissed:SPLASH"));
        assertNull(AdBridge.splashAd);
    }

    @Test
    public void failedVideoLoadTellsTheGame() {
        // An empty placement ID fails the load. That sends the no-ad message and a failure toast,
        // and availability stays "false".
        ADInterface.preLoadVideoAD("");
        idle();
        assertTrue(Unity.received("onVideoNoAD:REWARD"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("激励加载失败"));
        assertEquals("false", ADInterface.getIsHasVideoAD(""));
    }
}
