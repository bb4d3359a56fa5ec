/*
 * Shared string constants: a network name, a version string, and the key names under which device
 * and channel identifiers are stored.
 */
package com.brarovia.topon.consts;

/**
 * 描述 常量配置
 **/
public interface AdConsts {

    String AD_NETWORD_NAME = "adest";
    String AD_VERSION = "0.1.0";

    String FIELD_ANDROIDID       = "androidId";
    String FIELD_MAC             = "mac";
    String FIELD_IMEI            = "imei";
    String FIELD_OAID            = "oaid";
    String FIELD_SERIAL          = "serial";
    String FIELD_SSID            = "ssid";
    String FIELD_CHANNEL         = "channel";
    String FIELD_SUBCHANNEL      = "subChannel";

}
