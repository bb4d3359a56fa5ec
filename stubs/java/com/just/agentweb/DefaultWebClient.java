// Stand-in for AgentWeb's DefaultWebClient (com.just.agentweb), here only its OpenOtherPageWays enum.
package com.just.agentweb;

public class DefaultWebClient {

    public enum OpenOtherPageWays {
        ASK
    }
}
