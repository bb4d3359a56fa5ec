// Stand-in for the ad SDK (com.anythink): native auto-refresh settings of a placement.
package com.anythink.nativead.api;

public class ATNativeOpenSetting {
    public boolean isAutoRefresh;
    public long autoRefreshTime;
}
