// Stand-in for AgentWeb's permission interceptor (com.just.agentweb).
package com.just.agentweb;

public interface PermissionInterceptor {

    boolean intercept(String url, String[] permissions, String action);
}
