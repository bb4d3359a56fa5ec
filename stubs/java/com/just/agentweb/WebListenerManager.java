// Stand-in for AgentWeb's listener-manager type (com.just.agentweb), what setDownloader returns.
package com.just.agentweb;

public interface WebListenerManager {
}
