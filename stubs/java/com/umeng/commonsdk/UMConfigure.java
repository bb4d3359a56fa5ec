// Stand-in for Umeng's common SDK setup (com.umeng.commonsdk): logs init and answers an OAID made
// from the device's ANDROID_ID.
package com.umeng.commonsdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.umeng.commonsdk.listener.OnGetOaidListener;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class UMConfigure {
    private static final String TAG = "Umeng";

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i(TAG, "init appKey=" + appKey + " channel=" + channel + " deviceType=" + deviceType);
    }

    /**
     * Answers through the listener before returning. The OAID is derived the same way as the OAID
     * SDK stand-in's, so both report the same value on one device.
     */
    public static void getOaid(Context context, OnGetOaidListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String source = androidId != null ? androidId : Build.FINGERPRINT;
        String oaid = UUID.nameUUIDFromBytes(("oaid:" + source).getBytes(StandardCharsets.UTF_8)).toString();
        Log.i(TAG, "getOaid " + oaid);
        if (listener != null) {
            listener.onGetOaid(oaid);
        }
    }
}
