// Stand-in for the ad SDK (com.anythink): registry of ad managers by placement id.
package com.anythink.core.common;

import java.util.HashMap;
import java.util.Map;

public class p {
    private static final p INSTANCE = new p();

    private final Map<String, d_2> managers = new HashMap<>();

    public static p a() {
        return INSTANCE;
    }

    public synchronized d_2 a(String placementId) {
        return managers.get(placementId);
    }

    public synchronized void a(String placementId, d_2 manager) {
        managers.put(placementId, manager);
    }
}
