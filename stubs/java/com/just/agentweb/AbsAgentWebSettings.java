// Stand-in for AgentWeb's settings base class (com.just.agentweb), applied once when the web view is created.
package com.just.agentweb;

import android.webkit.DownloadListener;
import android.webkit.WebView;

public abstract class AbsAgentWebSettings implements WebListenerManager {

    public abstract void bindAgentWebSupport(AgentWeb agentWeb);

    /**
     * Sets the listener on the web view and returns this settings object.
     */
    public WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener) {
        webView.setDownloadListener(downloadListener);
        return this;
    }
}
