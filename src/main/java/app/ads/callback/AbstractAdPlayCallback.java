/*
 * Base for ad playback callbacks. It holds the video's info and a per-instance map, so that each
 * event key can be flagged as reported the first time it is seen.
 */
package app.ads.callback;

import com.brarovia.topon.model.AdVideoInfo;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractAdPlayCallback implements AdPlayCallback {

    public final AdVideoInfo videoInfo;

    public AbstractAdPlayCallback(AdVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    /**
     * Holds only true values, because a key's presence alone is what marks it as reported.
     */
    public Map<String, Boolean> reportedKeys = new HashMap<>();

    // returns false the first time a key is seen, true afterwards
    public boolean markOnce(String key) {
        if (!reportedKeys.containsKey(key)) {
            reportedKeys.put(key, true);
            return false;
        }
        return true;
    }
}
