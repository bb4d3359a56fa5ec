// Stand-in for the ad SDK (com.anythink): tracking info of one loaded ad.
package com.anythink.core.common.d;

public class d {
    /** Unit id set when the ad is taken out of the cache. */
    public String z;

    private final String requestId;
    private final int networkFirmId;
    private final String placementId;

    public d(String requestId, int networkFirmId, String placementId) {
        this.requestId = requestId;
        this.networkFirmId = networkFirmId;
        this.placementId = placementId;
    }

    /** The request id. */
    public String u() {
        return requestId;
    }

    /** The network firm id. */
    public int E() {
        return networkFirmId;
    }

    /** The placement id. */
    public String g() {
        return placementId;
    }
}
