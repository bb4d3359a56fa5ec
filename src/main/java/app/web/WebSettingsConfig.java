/*
 * AgentWeb settings that keep the library's defaults: the constructor ignores its fragment,
 * bindAgentWebSupport does nothing, and the downloader hook defers to the base class.
 */
package app.web;

import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebListenerManager;

public class WebSettingsConfig extends AbsAgentWebSettings {

    public WebSettingsConfig(WebPageFragment webPageFragment) {

    }

    @Override
    public void bindAgentWebSupport(AgentWeb agentWeb) {

    }

    @Override
    public WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener) {
        return super.setDownloader(webView, downloadListener);
    }
}
