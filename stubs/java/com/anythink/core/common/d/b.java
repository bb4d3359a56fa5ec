// Stand-in for the ad SDK (com.anythink): one cache entry, an ad and its adapter.
package com.anythink.core.common.d;

import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.anythink.nativead.unitgroup.api.CustomNativeAdapter;

public class b {
    private final CustomNativeAd ad;
    private final CustomNativeAdapter adapter;

    public b(CustomNativeAd ad, CustomNativeAdapter adapter) {
        this.ad = ad;
        this.adapter = adapter;
    }

    /** The ad. */
    public CustomNativeAd h() {
        return ad;
    }

    /** The adapter that loaded it. */
    public CustomNativeAdapter g() {
        return adapter;
    }
}
