// Stand-in for the Reyun tracking SDK (com.reyun.tracking.sdk): writes its init to the log.
package com.reyun.tracking.sdk;

import android.app.Application;
import android.util.Log;

public class Tracking {
    private static final String TAG = "Reyun";

    public static void initWithKeyAndChannelId(Application application, String appKey, String channelId) {
        Log.i(TAG, "initWithKeyAndChannelId appKey=" + appKey + " channelId=" + channelId);
    }
}
