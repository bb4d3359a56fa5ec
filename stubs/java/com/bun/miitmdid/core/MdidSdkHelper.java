// Stand-in for the MSA OAID SDK (com.bun.miitmdid): answers an OAID made from the device's
// ANDROID_ID through the listener.
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdkHelper {
    private static final String TAG = "MdidSdk";
    /**
     * The SDK's code for "the result comes in the callback".
     */
    private static final int INIT_INFO_RESULT_DELAY = 1008614;

    /**
     * Calls the listener before returning, then returns INIT_INFO_RESULT_DELAY.
     */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String source = androidId != null ? androidId : Build.FINGERPRINT;
        final String oaid = UUID.nameUUIDFromBytes(("oaid:" + source).getBytes(StandardCharsets.UTF_8)).toString();
        if (isLogOn) {
            Log.i(TAG, "InitSdk oaid=" + oaid);
        }
        if (listener != null) {
            listener.OnSupport(true, new IdSupplier() {
                @Override
                public String getOAID() {
                    return oaid;
                }
            });
        }
        return INIT_INFO_RESULT_DELAY;
    }
}
