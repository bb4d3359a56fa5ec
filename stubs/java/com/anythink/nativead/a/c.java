// Stand-in for the ad SDK (com.anythink): a native load request.
package com.anythink.nativead.a;

import android.content.Context;

import com.anythink.core.common.h_2;
import com.anythink.nativead.api.ATNativeNetworkListener;

public class c extends h_2 {
    public Context a;
    public ATNativeNetworkListener b;
}
