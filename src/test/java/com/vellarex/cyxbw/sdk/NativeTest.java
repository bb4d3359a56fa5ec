/*
 * Tests Native's static helpers after HostExample starts the host: config and channel read at
 * start-up, device facts, clipboard copy, analytics events, the public IP lookup and the
 * fingerprint IDs. logged scans Robolectric's captured log for a tag and reports whether any
 * message contains the given text; ADInterfaceTest uses it too. The IP test routes HTTP through
 * local servers by setting the JVM proxy properties, and its finally block clears them and stops
 * the service.
 */
package com.vellarex.cyxbw.sdk;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.brarovia.topon.AdManage;
import com.sun.net.httpserver.HttpServer;
import com.vellarex.cyxbw.Const;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import host.HostExample;
import standin.IpService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NativeTest {
    Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = HostExample.startUp();
    }

    /**
     * Returns true at the first message under the tag that contains part, and false if none does
     * or the tag has no logs.
     */
    static boolean logged(String tag, String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) return true;
        }
        return false;
    }

    @Test
    public void startUpReadsConfigAndChannel() throws Exception {
        // getChannelId returns JSON whose init_cfg object holds the channel pair.
        JSONObject cfg = new JSONObject(Native.getChannelId()).getJSONObject("init_cfg");
        assertEquals("hh01", cfg.getString("firstChannelID"));
        assertEquals("001", cfg.getString("secondChannelID"));
        assertEquals("YOUR_WX_APP_ID", Const.WX_APP_ID);
        assertEquals("YOUR_AD_APP_ID", AdManage.getInstance().getAdhubId());
        assertEquals("YOUR_AD_APP_KEY", AdManage.getInstance().getAdHubSecret());
        assertEquals("1.0.0", Native.getApkVersion(""));
        // Umeng's init (which needs the channel pair) asks for the OAID
        assertFalse(Native.getOAID("").isEmpty());
    }

    @Test
    public void deviceFacts() {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        assertNotNull(androidId);
        assertEquals(androidId, Native.getAndroidId());
        assertEquals(Build.MODEL, Native.getSystemModel(""));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), Native.getBuildVerdion());
        assertEquals("1.0.2", Native.getSdkVersion());
        assertFalse(Native.getWebViewUA("").isEmpty());
        // The MAC must be six pairs of uppercase hex digits joined by colons, for example
        // 0A:1B:2C:3D:4E:5F.
        assertTrue(Native.getMac("").matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The IMEI is compared with slot 0 of the telephony service.
        assertNotNull(telephony.getImei(0));
        assertEquals(telephony.getImei(0), Native.getAndroidIMEI());
    }

    @Test
    public void luaCopyPutsTextOnClipboard() {
        Native.luaCopy("invite-code 42");
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-code 42", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void analyticsEventsReachUmeng() {
        Native.UMengDot("level_done", "3");
        // Both overloads, with and without a context, must log their event under the same tag.
        Native.UMengDot(activity, "shop_open", "gems");
        assertTrue(logged("Umeng", "level_done"));
        assertTrue(logged("Umeng", "shop_open"));
    }

    @Test
    public void publicIpComesFromTheIpService() throws Exception {
        IpService service = IpService.start();
        // The JVM-wide proxy sends the lookup through the local IP service, which answers with the
        // loopback address.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(service.port()));
        try {
            assertEquals("127.0.0.1", Native.getIpAddress(""));
            // Exactly one request reaches the service for the lookup.
            assertEquals(1, service.requests().size());

            // an answer without the JSON part gives no address, and no exception
            HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            busy.createContext("/", ex -> {
                // The 4 declared here is the length of the 4-byte body written below.
                ex.sendResponseHeaders(200, 4);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write("busy".getBytes());
                }
            });
            busy.start();
            System.setProperty("http.proxyPort", String.valueOf(busy.getAddress().getPort()));
            // A body without the JSON part makes getIpAddress return null instead of throwing.
            assertNull(Native.getIpAddress(""));
            busy.stop(0);
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            service.stop();
        }
    }

    @Test
    public void fingerprintIds() {
        Native.registerSHUMEI(activity);
        assertFalse(Native.getShumeiId().isEmpty());
        Native.registerSHUMENG(activity);
        // getShumengId returns the ID that registration stored in Const.
        assertEquals(Const.shuMengFingerPrintId, Native.getShumengId());
        assertFalse(Native.getShumengId().isEmpty());
        Native.InitReyun(activity);
        // This init is checked only through its log, which must contain the app key.
        assertTrue(logged("Reyun", "YOUR_REYUN_APP_KEY"));
    }
}
