/*
 * Reward video ad that throttles loads and tracks whether a load is still fresh and unshown.
 * load() skips calls that come within 3 seconds of the last load; otherwise it sets loaded and
 * stamps lastLoadTime. Either show() overload clears loaded, so isAvailable() is true only between
 * a load and the next show, and only within 5 seconds of that load.
 */
package app.ads.reward;

import android.app.Activity;
import android.content.Context;

import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.brarovia.topon.utils.AdLog;

import java.util.concurrent.TimeUnit;

public class TimedRewardVideoAd extends ATRewardVideoAd {
    public long lastLoadTime;
    public boolean loaded = true;

    @Override
    public void show(Activity activity) {
        super.show(activity);
        loaded = false;
    }


    @Override
    public void show(Activity activity, String scene) {
        super.show(activity, scene);
        loaded = false;
    }

    public TimedRewardVideoAd(Context context, String placementId) {
        super(context, placementId);
    }


    // not shown since the last load, and that load was less than 5 seconds ago
    public boolean isAvailable() {
        return loaded && System.currentTimeMillis() - lastLoadTime < TimeUnit.SECONDS.toMillis(5L);
    }

    @Override
    public void load() {
        AdLog.i("VideoAd", "load: video");
        // ignore loads within 3 seconds of the previous one
        if (System.currentTimeMillis() - lastLoadTime < TimeUnit.SECONDS.toMillis(3L)) {
            AdLog.w("VideoAd", "load: 时间过密");
            return;
        }
        loaded = true;
        super.load();
        // Stamped after super.load() returns, so both the 3 second and the 5 second windows count
        // from that moment.
        lastLoadTime = System.currentTimeMillis();
    }

}
