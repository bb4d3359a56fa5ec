// Stand-in for the ad SDK (com.anythink): the native load handler.
package com.anythink.nativead.a;

import android.content.Context;

import com.anythink.core.common.d.d;
import com.anythink.core.common.f_2;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.unitgroup.api.CustomNativeAdapter;

import java.util.Collections;

/**
 * There is no ad network behind the stand-in, so the ad is made from the placement id: its title
 * is the placement id, and the description and image references name it too.
 */
public class b extends f_2 {
    /** Network firm id of the stand-in's own ads; matches no real network. */
    private static final int NETWORK_FIRM_ID = 0;

    /** Set by the manager. The manager reports the result itself, so the handler does not call it. */
    public ATNativeNetworkListener a;

    public b(Context context) {
        super(context);
    }

    @Override
    public com.anythink.core.common.d.b a(String placementId, String requestId) {
        d trackingInfo = new d(requestId, NETWORK_FIRM_ID, placementId);
        com.anythink.nativead.unitgroup.a_2 ad = new com.anythink.nativead.unitgroup.a_2(
                placementId,
                "Native ad for placement " + placementId,
                placementId + "/icon",
                Collections.singletonList(placementId + "/image"));
        return new com.anythink.core.common.d.b(ad, new CustomNativeAdapter(trackingInfo));
    }
}
