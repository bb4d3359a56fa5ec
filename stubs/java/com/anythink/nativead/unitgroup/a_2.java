// Stand-in for the ad SDK (com.anythink): the native ad object kept in the cache.
package com.anythink.nativead.unitgroup;

import com.anythink.core.common.d.d;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;

import java.util.List;

public class a_2 extends CustomNativeAd {
    private d trackingInfo;

    public a_2(String title, String descriptionText, String iconImageUrl, List<String> imageUrlList) {
        super(title, descriptionText, iconImageUrl, imageUrlList);
    }

    public void setTrackingInfo(d trackingInfo) {
        this.trackingInfo = trackingInfo;
    }
}
