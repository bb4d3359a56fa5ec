// Stand-in for the Shumei anti-fraud SDK (com.ishumei.smantifraud): logs its options and answers a
// device id made from the device's ANDROID_ID.
package com.ishumei.smantifraud;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class SmAntiFraud {
    private static final String TAG = "Shumei";

    private static volatile String deviceId = "";

    public static class SmOption {
        private String organization;
        private String channel;
        private String appId;
        private String ainfoKey;
        private String publicKey;

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setAinfoKey(String ainfoKey) {
            this.ainfoKey = ainfoKey;
        }

        public void setPublicKey(String publicKey) {
            this.publicKey = publicKey;
        }

        @Override
        public String toString() {
            return "organization=" + organization + " channel=" + channel + " appId=" + appId
                    + " ainfoKey=" + ainfoKey + " publicKey=" + publicKey;
        }
    }

    public static void create(Context context, SmOption option) {
        Log.i(TAG, "create " + option);
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String source = androidId != null ? androidId : Build.FINGERPRINT;
        deviceId = UUID.nameUUIDFromBytes(("shumei:" + source).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
    }

    /**
     * Empty until create has run.
     */
    public static String getDeviceId() {
        return deviceId;
    }
}
