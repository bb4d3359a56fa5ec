/*
 * Connects native ad loading to one manager instance per placement id. The static a(Context,
 * String) returns the instance held under that id, building and registering a new one when the
 * lookup gives null or another type. a(Context, ATNativeNetworkListener) packs the context and
 * listener into a c request and passes it to the superclass together with the fields b_3 and c_3.
 * The three overrides cast their argument back to c, so they expect that request type. c(String)
 * takes a cached entry for b_3 and c_3, and a(ATNativeOpenSetting, String) copies auto-refresh
 * values into a setting object.
 */
package com.anythink.nativead.a;

import android.content.Context;

import com.anythink.core.api.AdError;
import com.anythink.core.b.e_2;
import com.anythink.core.common.b.h;
import com.anythink.core.common.d.d;
import com.anythink.core.common.d_2;
import com.anythink.core.common.f_2;
import com.anythink.core.common.h_2;
import com.anythink.core.common.p;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.ATNativeOpenSetting;
import com.anythink.nativead.unitgroup.api.CustomNativeAdapter;

public class a_2 extends d_2

{
    /**
     * Holds the simple class name, for use as a tag.
     */
    public static final String a = a_2.class.getSimpleName();

    @Override
    public final void a(h_2 request) {
        c nativeRequest = (c) request;
        if (nativeRequest.b != null) {
            nativeRequest.b.onNativeAdLoaded();
        }
    }

    @Override
    public final void a(h_2 request, AdError adError) {
        c nativeRequest = (c) request;
        if (nativeRequest.b != null) {
            nativeRequest.b.onNativeAdLoadFail(adError);
        }
    }

    @Override
    public final f_2 b(h_2 request) {
        c nativeRequest = (c) request;
        b loadHandler = new b(nativeRequest.a);
        loadHandler.a = nativeRequest.b;
        return loadHandler;
    }


    /**
     * Because a new instance is registered under str, later calls with the same str get it back
     * instead of building another, unless the lookup yields an object of another type.
     */
    public static a_2 a(Context context, String str) {
        d_2 manager = p.a().a(str);
        if (manager == null || !(manager instanceof a_2)) {
            manager = new a_2(context, str);
            p.a().a(str, manager);
        }
        return (a_2) manager;
    }

    private a_2(Context context, String str) {
        super(context, str);
    }

    /**
     * Takes the cached native ad, attaches the given value to its tracking info and returns it.
     */
    public final com.anythink.core.common.d.b c(String unitid) {
        com.anythink.core.common.d.b cacheItem = com.anythink.core.common.a_2.a().a(super.b_3, super.c_3);
        // Returns null when nothing is cached or when the entry's h() or g() does not have the
        // expected native types, so callers must handle null.
        if (cacheItem == null || !(cacheItem.h() instanceof com.anythink.nativead.unitgroup.a_2) || !(cacheItem.g() instanceof CustomNativeAdapter)) {
            return null;
        }
        d trackingInfo = cacheItem.g().getTrackingInfo();
        trackingInfo.z = unitid;
        ((com.anythink.nativead.unitgroup.a_2) cacheItem.h()).setTrackingInfo(trackingInfo);
        // The updated entry is stored again, keyed by trackingInfo.u(), after the tracking info
        // has been changed.
        com.anythink.core.common.a_2.a().a(super.c_3, trackingInfo.u(), cacheItem);
        e_2.a().a(trackingInfo.u(), trackingInfo.E());
        // This extra step runs only when E() returns 66.
        if (trackingInfo.E() == 66) {
            com.anythink.core.common.a.a_2.a();
            com.anythink.core.common.a.a_2.a(h.a().c(), trackingInfo.g());
        }
        return cacheItem;
    }

    public final void a(Context context, ATNativeNetworkListener aTNativeNetworkListener) {
        c nativeRequest = new c();
        nativeRequest.a = context;
        nativeRequest.b = aTNativeNetworkListener;
        // The request's fields are filled first, so the overrides can read the listener and
        // context when they receive this request back.
        super.a(super.b_3, "0", super.c_3, nativeRequest);
    }

    /**
     * Same steps as b(h_2), but it takes a request that is already of type c.
     */
    private static f_2 a(c nativeRequest) {
        b loadHandler = new b(nativeRequest.a);
        loadHandler.a = nativeRequest.b;
        return loadHandler;
    }

    private static void b(c nativeRequest) {
        if (nativeRequest.b != null) {
            nativeRequest.b.onNativeAdLoaded();
        }
    }

    private static void a(c nativeRequest, AdError adError) {
        if (nativeRequest.b != null) {
            nativeRequest.b.onNativeAdLoadFail(adError);
        }
    }

    /**
     * When no strategy exists for str, aTNativeOpenSetting is left as it was. Otherwise
     * auto-refresh is on only when C() is 1, and the refresh time comes from D().
     */
    public final void a(ATNativeOpenSetting aTNativeOpenSetting, String str) {
        com.anythink.core.c.d placeStrategy = com.anythink.core.c.e.a(this.b_3).a(str);
        if (placeStrategy != null) {
            aTNativeOpenSetting.isAutoRefresh = placeStrategy.C() == 1;
            aTNativeOpenSetting.autoRefreshTime = placeStrategy.D();
        }
    }
}
