// Stand-in for the ad SDK (com.anythink): base of a load request handed to a manager (d_2).
package com.anythink.core.common;

public abstract class h_2 {
}
