// Stand-in for the ad SDK (com.anythink): the ad info passed with show/click/close callbacks.
package com.anythink.core.api;

/**
 * The stand-in has no bidding, so ecpm is 0 and the currency is null. The network placement id is
 * the mediated adapter's id for reward video and the placement id for the other formats.
 */
public class ATAdInfo {
    private final String networkPlacementId;

    public ATAdInfo(String networkPlacementId) {
        this.networkPlacementId = networkPlacementId;
    }

    public double getEcpm() {
        return 0;
    }

    public String getCurrency() {
        return null;
    }

    public String getNetworkPlacementId() {
        return networkPlacementId;
    }

    @Override
    public String toString() {
        return "ATAdInfo{networkPlacementId=" + networkPlacementId + "}";
    }
}
