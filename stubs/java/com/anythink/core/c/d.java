// Stand-in for the ad SDK (com.anythink): a placement strategy (server-side placement settings).
package com.anythink.core.c;

public class d {
    private final int autoRefresh;
    private final long autoRefreshTime;

    public d(int autoRefresh, long autoRefreshTime) {
        this.autoRefresh = autoRefresh;
        this.autoRefreshTime = autoRefreshTime;
    }

    /** 1 when auto refresh is on. */
    public int C() {
        return autoRefresh;
    }

    /** Auto refresh interval. */
    public long D() {
        return autoRefreshTime;
    }
}
