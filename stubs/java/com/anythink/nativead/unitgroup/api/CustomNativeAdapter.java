// Stand-in for the ad SDK (com.anythink): the adapter that loaded a native ad.
package com.anythink.nativead.unitgroup.api;

import com.anythink.core.common.d.d;

public class CustomNativeAdapter {
    private final d trackingInfo;

    public CustomNativeAdapter(d trackingInfo) {
        this.trackingInfo = trackingInfo;
    }

    public d getTrackingInfo() {
        return trackingInfo;
    }
}
