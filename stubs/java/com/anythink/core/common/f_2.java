// Stand-in for the ad SDK (com.anythink): base of a load handler that produces one ad.
package com.anythink.core.common;

import android.content.Context;

public abstract class f_2 {
    protected final Context context;

    protected f_2(Context context) {
        this.context = context;
    }

    /** Produces the ad for placementId as a cache item. Runs on the caller's thread. */
    public abstract com.anythink.core.common.d.b a(String placementId, String requestId);
}
