// Stand-in for the ad SDK (com.anythink): init result callback.
package com.anythink.core.api;

public interface ATSDKInitListener {
    void onSuccess();

    void onFail(String errorMsg);
}
