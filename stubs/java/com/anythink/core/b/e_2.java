// Stand-in for the ad SDK (com.anythink): records which request an ad shown came from.
package com.anythink.core.b;

import android.util.Log;

/** The stand-in reports nothing anywhere, so the record is only logged. */
public class e_2 {
    private static final String TAG = "anythink.e_2";
    private static final e_2 INSTANCE = new e_2();

    public static e_2 a() {
        return INSTANCE;
    }

    public void a(String requestId, int networkFirmId) {
        Log.d(TAG, "ad taken: request " + requestId + ", network firm " + networkFirmId);
    }
}
