// Stand-in for the ad SDK (com.anythink): placement strategies by placement id.
package com.anythink.core.c;

import android.content.Context;

/** No server serves strategies to the stand-in, so no placement has one. */
public class e {
    private static final e INSTANCE = new e();

    public static e a(Context context) {
        return INSTANCE;
    }

    /** The strategy for placementId, or null when there is none (always, in the stand-in). */
    public d a(String placementId) {
        return null;
    }
}
