// Stand-in for the Shuzilm (Digital Union) fingerprint SDK's result callback (cn.shuzilm.core).
package cn.shuzilm.core;

public interface Listener {

    void handler(String id);
}
