// Stand-in for AgentWeb's WebViewClient (com.just.agentweb): the plain android.webkit one.
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}
