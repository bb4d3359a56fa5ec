// Stand-in for the ad SDK (com.anythink): process-wide SDK state.
package com.anythink.core.common.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.anythink.core.api.AdError;

/**
 * Holds the application context set by a successful ATSDK.init (null while not initialised),
 * the fill rule shared by all formats, and delivery of callbacks on the main looper.
 */
public class h {
    private static final h INSTANCE = new h();

    private volatile Context context;

    public static h a() {
        return INSTANCE;
    }

    /** The application context, or null when the SDK is not initialised. */
    public Context c() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** A load fills when the SDK is initialised and the placement id is not empty. */
    public AdError checkLoad(String placementId) {
        if (context == null) {
            return new AdError("not_initialized", "ATSDK.init has not succeeded");
        }
        if (TextUtils.isEmpty(placementId)) {
            return new AdError("empty_placement_id", "placement id is empty");
        }
        return null;
    }

    public void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
