// Stand-in for the ad SDK (com.anythink): the loaded-ad cache.
package com.anythink.core.common;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the latest loaded item per placement id. Reading does not remove it, so the same ad is
 * returned until a new load replaces it.
 */
public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    private final Map<String, com.anythink.core.common.d.b> items = new HashMap<>();

    public static a_2 a() {
        return INSTANCE;
    }

    /** The cached item for placementId, or null. */
    public synchronized com.anythink.core.common.d.b a(Context context, String placementId) {
        return items.get(placementId);
    }

    /** Stores item as the placement's latest ad. The request id is not part of the key. */
    public synchronized void a(String placementId, String requestId, com.anythink.core.common.d.b item) {
        items.put(placementId, item);
    }
}
