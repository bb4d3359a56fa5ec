package com.vellarex.cyxbw.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import host.HostExample;
import host.SystemPart;
import host.Unity;
import standin.WeChatApi;
import standin.WeChatApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WXInterfaceTest {
    Activity activity;
    Application app;
    WeChatApi api;

    @Before
    public void setUp() throws Exception {
        activity = HostExample.startUp();
        app = RuntimeEnvironment.getApplication();
        api = WeChatApi.start();
        api.useAsProxy();
    }

    @After
    public void tearDown() {
        api.stop();
    }

    Intent sentToWeChat() {
        // The start can happen off the test thread, so the test polls peekNextStartedActivity,
        // which leaves the Intent in place, before taking it.
        assertTrue(SystemPart.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5000));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WeChatApp.PACKAGE, intent.getComponent().getPackageName());
        return intent;
    }

    @Test
    public void loginGivesTheGameTokenAndUserWithoutEmoji() throws Exception {
        WXInterface.sendAuthRequest();
        assertEquals("snsapi_userinfo", sentToWeChat().getStringExtra("_wxapi_sendauth_req_scope"));

        // The nickname holds an emoji surrogate pair, a single BMP symbol and another surrogate
        // pair. The expected nickname drops the first two and keeps the last, so filtering is not
        // just a removal of surrogate pairs.
        api.registerUser("code-1", "Lucky\uD83D\uDE00Star\u2600\uD842\uDFB7");
        WXInterface.onReceiveAuthCode("code-1");
        assertTrue(SystemPart.runUntil(() -> Unity.receivedStartingWith("OnWXBridgeUser:") != null, 10000));
        // Both messages are JSON after their prefix, and the token and the user must name the same
        // openid.
        JSONObject token = new JSONObject(Unity.receivedStartingWith("OnWXBridgeLogin:").substring("OnWXBridgeLogin:".length()));
        JSONObject user = new JSONObject(Unity.receivedStartingWith("OnWXBridgeUser:").substring("OnWXBridgeUser:".length()));
        assertEquals(token.getString("openid"), user.getString("openid"));
        assertEquals("LuckyStar\uD842\uDFB7", user.getString("nickname"));
    }

    @Test
    public void refusedCodeStopsAtLogin() throws Exception {
        WXInterface.onReceiveAuthCode("not-issued");
        assertTrue(SystemPart.runUntil(() -> Unity.receivedStartingWith("OnWXBridgeLogin:") != null, 10000));
        // The login message carries error code 40029 for the code that was never issued.
        assertTrue(Unity.receivedStartingWith("OnWXBridgeLogin:").contains("40029"));
        // The condition is always false, so this is a fixed 300 ms wait that gives a user request
        // time to show up before its absence is checked.
        SystemPart.runUntil(() -> false, 300);
        assertNull(Unity.receivedStartingWith("OnWXBridgeUser:"));
    }

    @Test
    public void unreachableServerStillAnswersTheGame() throws Exception {
        api.stop();
        WXInterface.onReceiveAuthCode("code-1");
        assertTrue(SystemPart.runUntil(() -> Unity.receivedStartingWith("OnWXBridgeLogin:") != null, 10000));
        // With the server gone, the game still gets a login message, with errcode -1.
        assertEquals(-1, new JSONObject(Unity.receivedStartingWith("OnWXBridgeLogin:").substring("OnWXBridgeLogin:".length())).getInt("errcode"));
    }

    @Test
    public void miniProgramRequestReachesWeChat() {
        WXInterface.sendMiniProgramRequest("gh_1a2b3c", "pages/index?from=game");
        assertTrue(WeChatApp.queries().contains("launchWXMiniprogram [YOUR_WX_APP_ID, gh_1a2b3c, pages/index?from=game, 0, ]"));
    }

    @Test
    public void sharesTakeTheIconFromDrawableOrFile() throws Exception {
        // A non-zero ID means the drawable named "shareicon" exists; the share with an empty icon
        // path below relies on it.
        assertNotEquals(0, WXInterface.getIconID("shareicon"));
        WXInterface.shareURLToWX("https://game.example/invite", "Come play", "Treasure waits", "");
        sentToWeChat();

        File icon = new File(activity.getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(icon)) {
            out.write(png());
        }
        // A non-empty path makes the share take its icon from that file instead.
        WXInterface.shareURLToWX("https://game.example/invite", "Come play", "Treasure waits", icon.getPath());
        sentToWeChat();
    }

    @Test
    public void imageShareDownloadsTheImage() throws Exception {
        byte[] png = png();
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/poster.png", ex -> {
            ex.sendResponseHeaders(200, png.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(png);
            }
        });
        images.start();
        try {
            // The image is served from a local server, so the share must download it before
            // starting the app.
            WXInterface.shareImageToWXPYQByUrl("http://127.0.0.1:" + images.getAddress().getPort() + "/poster.png");
            sentToWeChat();
        } finally {
            images.stop(0);
        }
    }

    static byte[] png() {
        // A 300 by 200 solid red PNG gives the shares a real image to work with.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
