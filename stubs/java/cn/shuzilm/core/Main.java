// Stand-in for the Shuzilm (Digital Union) fingerprint SDK (cn.shuzilm.core): logs its calls and
// answers a query id made from the device's ANDROID_ID.
package cn.shuzilm.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Main {
    private static final String TAG = "Shuzilm";

    public static void init(Context context, String apiKey) {
        Log.i(TAG, "init apiKey=" + apiKey);
    }

    /**
     * Answers through the listener before returning.
     */
    public static void getQueryID(Context context, String channel, String message, int option, Listener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String source = androidId != null ? androidId : Build.FINGERPRINT;
        String id = UUID.nameUUIDFromBytes(("shuzilm:" + source).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        Log.i(TAG, "getQueryID channel=" + channel + " message=" + message + " option=" + option + " id=" + id);
        if (listener != null) {
            listener.handler(id);
        }
    }
}
