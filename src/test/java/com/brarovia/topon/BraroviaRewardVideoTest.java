/*
 * Runs the rewarded video flow end to end against a local ad server started from a JSON inventory;
 * each test points the SDK's domain at it first and stops it afterwards. loadAndPlay preloads a
 * placement, waits for the cache-finished message to the game, checks availability and plays,
 * returning the Intent meant for VideoActivity. Tests build that activity themselves and advance
 * the main looper to drive playback. Messages to the game are checked through Unity.received, and
 * the stats posted to the server are read back as type and code pairs.
 */
package com.brarovia.topon;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.download.util.DownloadUtils;

import com.brarovia.topon.activity.VideoActivity;
import com.brarovia.topon.model.AdVideoInfo;
import com.brarovia.topon.network.UrlEnums;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vellarex.adlib.R;
import com.vellarex.cyxbw.sdk.ADInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.HostExample;
import host.SystemPart;
import host.Unity;
import standin.AdServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BraroviaRewardVideoTest {
    AdServer server;
    Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = HostExample.startUp();
        // Storage permission is granted up front because caching the video needs it;
        // videoThatCannotBeCachedFailsTheLoad denies it to get error 10007.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server = AdServer.start(new File("stubs/server/ad-inventory.json"));
        // DOMAIN is a static field, so each test repoints it at the current server's URL, and
        // restartServer does the same.
        UrlEnums.DOMAIN = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The stats posted so far, each as "typeName:errCode". */
    List<String> stats() {
        List<String> out = new ArrayList<>();
        for (String body : server.stats()) {
            // Each posted body is a JSON array whose first element holds the stat. Only typeName
            // and errCode are kept, giving entries such as "StatsView:0".
            JsonObject stat = JsonParser.parseString(body).getAsJsonArray().get(0).getAsJsonObject();
            out.add(stat.get("typeName").getAsString() + ":" + stat.get("errCode").getAsInt());
        }
        return out;
    }

    Intent loadAndPlay(String mid) {
        ADInterface.preLoadVideoAD(mid);
        // Caching runs in the background, so the test polls for up to 10 seconds for the REWARD
        // cache-finished message before asking whether an ad is available.
        assertTrue(SystemPart.runUntil(() -> Unity.received("onVideoCacheFinish:REWARD"), 10000));
        // getIsHasVideoAD answers with the string "true", not a boolean.
        assertEquals("true", ADInterface.getIsHasVideoAD(mid));
        ADInterface.playVideoAD(mid);
        // Playing starts VideoActivity from the host activity. The test takes that Intent from the
        // shadow instead of letting it run.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void rewardVideoIsFetchedCachedPlayedAndReported() {
        // A user ID and server params set before loading are expected as request headers on the
        // first call to the server, next to the app ID.
        ADInterface.setUserID("u42");
        ADInterface.addServerParam("level", "9");
        Intent intent = loadAndPlay("video_mid");
        Map<String, List<String>> headers = server.headers().get(0);
        assertEquals("u42", headers.get("userId").get(0));
        assertEquals("9", headers.get("level").get(0));
        assertEquals("YOUR_AD_APP_ID", headers.get("adHubId").get(0));

        AdVideoInfo info = intent.getParcelableExtra("videoInfo");
        // The cache file's location is derived from the video URL, and the file is expected to
        // hold all 4096 bytes.
        File cached = DownloadUtils.getCacheFile(info.getVideoUrl());
        assertEquals(4096, cached.length());
        // Registering the file as 3000 ms of media lets the shadow player open it;
        // playerErrorIsReported skips this to make opening fail.
        SystemPart.registerMedia(cached.getPath(), 3000);
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // After 100 ms the show message is out but playback is not done. After another 4 seconds,
        // past the 3000 ms length, completion and reward have been sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(Unity.received("onVideoShow:REWARD"));
        assertFalse(Unity.received("onVideoCompleted:0.0@sample-reward-1"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(Unity.received("onVideoCompleted:0.0@sample-reward-1"));
        assertTrue(Unity.received("onVideoAdReward:sample-reward-1"));
        assertFalse(Unity.received("onVideoClose:REWARD"));
        // The close message comes only from the close tap, not from the end of playback.
        player.findViewById(R.id.hh_video_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Unity.received("onVideoClose:REWARD"));

        // only the request stat carries a code
        assertTrue(SystemPart.runUntil(() -> stats().size() >= 5, 5000));
        assertEquals(List.of("StatsRequest:20000", "StatsView:0", "StatsFinish:0", "StatsReward:0", "StatsClose:0"), stats());
    }

    @Test
    public void tapAndEarlyCloseAreReportedOnce() {
        Intent intent = loadAndPlay("video_mid2");
        AdVideoInfo info = intent.getParcelableExtra("videoInfo");
        SystemPart.registerMedia(DownloadUtils.getCacheFile(info.getVideoUrl()).getPath(), 3000);
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // At 1 second the 3000 ms video is still playing, so both taps and the close happen before
        // completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        player.findViewById(R.id.hh_video_surface).performClick();
        // The repeated tap must not post a second click stat; exactly one StatsClick is counted
        // below.
        player.findViewById(R.id.hh_video_surface).performClick();
        player.findViewById(R.id.hh_video_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
        assertTrue(Unity.received("onVideoBarClick:REWARD"));
        assertTrue(Unity.received("onVideoClose:REWARD"));
        assertFalse(Unity.received("onVideoCompleted:0.0@sample-reward-1"));
        assertFalse(Unity.received("onVideoAdReward:sample-reward-1"));
        assertTrue(SystemPart.runUntil(() -> stats().size() >= 5, 5000));
        List<String> stats = stats();
        assertEquals(1, stats.stream().filter(s -> s.startsWith("StatsClick")).count());
        // A reward stat is still posted on early close, though no reward message goes to the game.
        assertTrue(stats.contains("StatsReward:0"));
        assertTrue(stats.contains("StatsClose:0"));
    }

    @Test
    public void playerErrorIsReported() {
        Intent intent = loadAndPlay("video_mid3");
        // no media registered: the player cannot open the file
        Robolectric.buildActivity(VideoActivity.class, intent).setup();
        assertTrue(Unity.received("onVideoError:REWARD"));
        assertTrue(SystemPart.runUntil(() -> stats().contains("StatsRequest:1"), 5000));
    }

    @Test
    public void onlineVideoPlaysAsSoonAsItIsLoaded() {
        // The online variant starts VideoActivity once loading finishes, with no separate play
        // call.
        ADInterface.playVideoADOnline("video_online", "3");
        assertTrue(SystemPart.runUntil(() -> Unity.received("onVideoCacheFinish:REWARD"), 10000));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
    }

    /**
     * Replaces the server with one serving the given inventory from a temporary file, and repoints
     * DOMAIN because the new server has a new URL.
     */
    void restartServer(String inventory) throws Exception {
        server.stop();
        File file = File.createTempFile("inventory", ".json");
        Files.writeString(file.toPath(), inventory);
        server = AdServer.start(file);
        UrlEnums.DOMAIN = server.url();
    }

    @Test
    public void noAdFromTheServerIsReportedAsFailedRequest() throws Exception {
        // An empty array holds no ad of any type, so the request stat carries 10000 and the toast
        // shows the server's message for ad type 1.
        restartServer("[]");
        ADInterface.preLoadVideoAD("video_none");
        assertTrue(SystemPart.runUntil(() -> stats().contains("StatsRequest:10000"), 10000));
        assertFalse(ADInterface.isHasVideoAD("video_none"));
        assertTrue(SystemPart.runUntil(() -> ShadowToast.showedToast("激励加载失败10000:no ad for adType 1"), 5000));
        assertTrue(Unity.received("onVideoNoAD:REWARD"));
    }

    @Test
    public void videoThatCannotBeCachedFailsTheLoad() throws Exception {
        // Denying storage makes caching fail with 10007 and the storage message before any video
        // is saved.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ADInterface.preLoadVideoAD("video_denied");
        assertTrue(SystemPart.runUntil(() -> ShadowToast.showedToast("激励加载失败10007:no storage permission"), 10000));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // no videoBytes: the server cannot send the video
        restartServer("[{\"adId\": \"broken\", \"adType\": 1}]");
        ADInterface.preLoadVideoAD("video_broken");
        assertTrue(SystemPart.runUntil(() -> ShadowToast.showedToast("激励加载失败10007:load data err"), 10000));
        assertFalse(Unity.received("onVideoCacheFinish:REWARD"));
    }

    @Test
    public void unreachableServerFailsTheLoad() {
        // With the server stopped, the request itself fails and gives the same 10007 "load data
        // err" as a failed download.
        server.stop();
        ADInterface.preLoadVideoAD("video_down");
        // Playing through the bridge before anything is cached shows the still-preparing toast
        // instead of starting the player.
        AdBridge.videoPlay("video_down");
        assertTrue(SystemPart.runUntil(() -> ShadowToast.showedToast("激励加载失败10007:load data err"), 10000));
        assertTrue(ShadowToast.showedToast("视频还在准备中，请稍等"));
        assertTrue(Unity.received("onVideoNoAD:REWARD"));
    }
}
