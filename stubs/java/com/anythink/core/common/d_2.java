// Stand-in for the ad SDK (com.anythink): base of a per-placement ad manager.
package com.anythink.core.common;

import android.content.Context;

import com.anythink.core.api.AdError;
import com.anythink.core.common.b.h;

public abstract class d_2 {
    /** The context the manager was created with. */
    protected Context b_3;
    /** The placement id. */
    protected String c_3;

    protected d_2(Context context, String placementId) {
        this.b_3 = context;
        this.c_3 = placementId;
    }

    /** Called on the main looper after a load has stored its ad in the cache. */
    public abstract void a(h_2 request);

    /** Called on the main looper when a load fails. */
    public abstract void a(h_2 request, AdError adError);

    /** The handler that produces the ad for this request. */
    public abstract f_2 b(h_2 request);

    /**
     * Loads synchronously through the handler from b(request), stores the result in the cache
     * under placementId and requestId, then posts a(request). Fails with a(request, AdError) when
     * the SDK is not initialised or the placement id is empty.
     */
    protected void a(Context context, String requestId, String placementId, final h_2 request) {
        final AdError error = h.a().checkLoad(placementId);
        if (error != null) {
            h.a().post(() -> a(request, error));
            return;
        }
        com.anythink.core.common.d.b cacheItem = b(request).a(placementId, requestId);
        a_2.a().a(placementId, requestId, cacheItem);
        h.a().post(() -> a(request));
    }
}
