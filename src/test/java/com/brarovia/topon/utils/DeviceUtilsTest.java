/*
 * Tests how device identifiers are gathered into DeviceUtils' static store and combined into a
 * device ID. Each test first clears storeMap so that IDs from an earlier init do not carry over,
 * then gives the device fake IDs through SystemPart. With permissions granted, the device ID is
 * the MD5 of oaid, imei, androidId and mac joined by dots; with none granted, only the OAID is
 * stored. With no usable IDs, a 32-character ID is written to a hidden file on external storage
 * and reused, and channel values come from the installed APK.
 */
package com.brarovia.topon.utils;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.provider.Settings;

import app.download.util.DownloadUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;

import host.SystemPart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {
    Activity activity;

    @Before
    public void setUp() {
        DeviceUtils.storeMap.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SystemPart.giveDeviceIds(activity);
    }

    @Test
    public void grantedPermissionsCollectIdsIntoTheDeviceId() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Map<String, String> store = DeviceUtils.init(activity);
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        assertNotNull(androidId);
        assertEquals(androidId, store.get("androidId"));
        assertNotNull(store.get("imei"));
        assertTrue(store.containsKey("mac"));
        String oaid = store.get("oaid");
        assertFalse(oaid.isEmpty());
        // The order is fixed: with an oaid X, imei Y, androidId Z and mac M, the hashed text is
        // "X.Y.Z.M".
        String expected = DownloadUtils.md5(oaid + "." + store.get("imei") + "." + androidId + "." + store.get("mac"));
        assertEquals(expected, DeviceUtils.getDeviceId());
    }

    @Test
    public void deniedPermissionsLeaveOnlyTheOaid() {
        Map<String, String> store = DeviceUtils.init(activity);
        // Without the grants, androidId is not stored, but the OAID still is.
        assertNull(store.get("androidId"));
        assertFalse(store.get("oaid").isEmpty());
    }

    @Test
    public void withNoIdsTheExternalFileIdIsKept() {
        File idFile = new File(Environment.getExternalStorageDirectory(), ".hubapp.id");
        // Deleting the file first forces a new ID to be made and written.
        idFile.delete();
        String first = DeviceUtils.getDeviceId();
        assertEquals(32, first.length());
        assertTrue(idFile.exists());
        // The second call must return the same ID as the first.
        assertEquals(first, DeviceUtils.getDeviceId());
        // The saved ID is not the hash of four nulls, so missing IDs are not simply joined and
        // hashed.
        assertNotEquals(first, DownloadUtils.md5("null.null.null.null"));
    }

    @Test
    public void channelsComeFromTheApk() throws Exception {
        SystemPart.installChannelApk(RuntimeEnvironment.getApplication(), "hh07", "002");
        Map<String, Object> channels = DeviceUtils.getChannels(activity);
        assertEquals("hh07", channels.get("channel"));
        assertEquals("002", channels.get("subChannel"));
        // getValue reads the same entries that getChannels returned.
        assertEquals("002", DeviceUtils.getValue("subChannel"));
    }
}
