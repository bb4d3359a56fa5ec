// Stand-in for AgentWeb's global config (com.just.agentweb): debug() turns on web contents debugging.
package com.just.agentweb;

import android.webkit.WebView;

public class AgentWebConfig {

    public static void debug() {
        WebView.setWebContentsDebuggingEnabled(true);
    }
}
