// Stand-in for the ad SDK (com.anythink): network-specific step run for one network firm.
package com.anythink.core.common.a;

import android.content.Context;
import android.util.Log;

/** There is no ad network in the stand-in, so both steps only log. */
public class a_2 {
    private static final String TAG = "anythink.a.a_2";

    public static void a() {
        Log.d(TAG, "a()");
    }

    public static void a(Context context, String placementId) {
        Log.d(TAG, "a(" + placementId + ")");
    }
}
