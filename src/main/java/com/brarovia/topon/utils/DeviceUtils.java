/*
 * Collects device identifiers into one static map and derives a device ID from them. init asks for
 * permissions, and once they are granted its handler stores ssid, mac, serial, imei and androidId;
 * an identifier helper callback stores oaid, and getChannels and put add further entries.
 * getDeviceId reads that map, so its result depends on which callbacks have already run. When none
 * of its four keys are set, it falls back to an ID kept in a file on external storage.
 */
package com.brarovia.topon.utils;

import app.download.util.ChannelReader;
import app.download.util.DownloadUtils;
import app.download.util.IdentifierHelper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.anythink.core.api.ATSDK;
import com.bun.supplier.IdSupplier;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DeviceUtils {
    public static final String TAG = "DeviceUtils";
    /**
     * Filled from callbacks that init starts, so what it holds at any moment depends on when those
     * callbacks have run.
     */
    public final static Map<String, String> storeMap = new HashMap<>();

    /**
     * Returns the first line of a hidden file on external storage. If the file is missing, it
     * creates the file holding a fresh UUID with the dashes stripped (32 hex characters). If the
     * file exists but is empty or unreadable, a new random ID is returned and not written back, so
     * repeated calls can give different values.
     */
    public static String readExternalId() {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), ".hubapp.id");
        if (file.exists()) {
            FileReader fileReader;
            try {
                fileReader = new FileReader(file);
                BufferedReader bfReader = new BufferedReader(fileReader);
                String id = bfReader.readLine();
                bfReader.close();
                if (id != null) return id;
            } catch (FileNotFoundException e) {
                AdLog.w(TAG, "FileNotFoundException readExternalId: ", e);
            } catch (IOException e) {
                e.printStackTrace();
                AdLog.w(TAG, "IOException readExternalId: ", e);
            }
            String id = UUID.randomUUID().toString().replaceAll("-", "");
            AdLog.i(TAG, "readExternalId: 随机生成一个id：" + id);
            return id;
        } else {
            String id = UUID.randomUUID().toString().replaceAll("-", "");
            // A failed write still returns the generated ID, but that ID will not be found by the
            // next call.
            try {
                file.createNewFile();
                FileWriter fileWriter = new FileWriter(file);
                fileWriter.write(id);
                fileWriter.flush();
                fileWriter.close();
            } catch (IOException e) {
                AdLog.w(TAG, "IOException readExternalId: ", e);
            }
            return id;
        }
    }

    public static void getAndroidId(Context context, Map<String, String> storeMap) {
        String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        storeMap.put("androidId", androidId);
    }

    /**
     * Hands the channel and sub-channel to the ad SDK and records them both in the returned map
     * and in the shared store. It expects at least two array elements, and it returns an empty map
     * when readChannel gives null.
     */
    public static Map<String, Object> getChannels(Context context) {
        Map<String, Object> hashMap = new HashMap<>();
        String[] channels = ChannelReader.readChannel(context);
        if (channels != null) {
            ATSDK.setChannel(channels[0]);
            ATSDK.setSubChannel(channels[1]);

            hashMap.put("channel", channels[0]);
            hashMap.put("subChannel", channels[1]);

            put("channel", channels[0]);
            put("subChannel", channels[1]);
        }
        return hashMap;
    }

    /**
     * Joins oaid, imei, androidId and mac with dots and hashes the result with MD5. Missing keys
     * become the text "null", so with only androidId "abc" the source is "null.null.abc.null". The
     * ID changes as more identifiers arrive.
     */
    public static String getDeviceId() {
        String oaId = storeMap.get("oaid");
        String imei = storeMap.get("imei");
        String mac = storeMap.get("mac");
        String androidId = storeMap.get("androidId");
        if (oaId == null && imei == null && androidId == null && mac == null) {
            return readExternalId();
        }
        String src = oaId + "." + imei + "." + androidId + "." + mac;
        AdLog.i(TAG, "getDeviceId: src=" + src);
        return DownloadUtils.md5(src);
    }

    /**
     * Stores nothing unless READ_PHONE_STATE is granted. Otherwise it stores the build serial,
     * using getSerial on API 26 and later, and then the telephony device ID.
     */
    public static void getIMEI(Context context, Map<String, String> storeMap) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        String serial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? Build.getSerial() : Build.SERIAL;
        storeMap.put("serial", serial);

        String imei = telephonyManager.getDeviceId();
        storeMap.put("imei", imei);
    }

    /**
     * On API 23 and later it first tries the wlan0 address from the network interfaces; if that is
     * empty, and on older levels, it uses WifiManager's connection info. Any throwable gives null.
     */
    public static String getMac(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String moreThanM = getMacMoreThanM(context);
                if (!TextUtils.isEmpty(moreThanM)) {
                    return moreThanM;
                }
            }
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wm.getConnectionInfo();
            if (wifiInfo != null) {
                return wifiInfo.getMacAddress();
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Formats each interface's hardware address as colon-separated upper-case hex, so bytes 0x02
     * and 0xAB give "02:AB". It returns only the wlan0 address, and null if there is none or a
     * SocketException occurs.
     */
    public static String getMacMoreThanM(Context context) {
        String macAddress = null;
        StringBuffer buf = new StringBuffer();
        NetworkInterface networkInterface = null;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                networkInterface = en.nextElement();
                byte[] mac = networkInterface.getHardwareAddress();

                if (mac == null) continue;
                if (mac.length == 0) continue;

                // Clears the buffer so one interface's bytes do not carry into the next.
                buf.delete(0, buf.length());
                for (byte aMac : mac) {
                    buf.append(String.format("%02X:", aMac));
                }
                if (buf.length() > 0) {
                    // Removes the trailing colon left by the format loop.
                    buf.deleteCharAt(buf.length() - 1);
                }
                String tempMac = buf.toString();
                if (networkInterface.getName().equals("wlan0")) {
                    macAddress = tempMac;
                    break;
                }
            }
        } catch (SocketException e) {
            return null;
        }
        return macAddress;
    }

    /**
     * Picks an SSID source by API level. API 27 reads the active network's extra info. API 26 and
     * below and API 28 read WifiManager, with quotes stripped from KitKat on. API 29 and above use
     * neither source. Any exception is only logged, so the fallback below still runs.
     */
    public static void getSSID(Context context, Map<String, String> storeMap) {
        String ssid = null;
        try {
            int androidVersion = Build.VERSION.SDK_INT;
            if (androidVersion > Build.VERSION_CODES.O && androidVersion != Build.VERSION_CODES.P) {
                if (androidVersion == Build.VERSION_CODES.O_MR1) {
                    NetworkInfo networkInfo = ((ConnectivityManager) context.getApplicationContext()
                            .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isConnected() && networkInfo.getExtraInfo() != null) {
                        ssid = networkInfo.getExtraInfo().replace("\"", "");
                    }
                }
            } else {
                WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wm.getConnectionInfo();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    ssid = wifiInfo.getSSID();
                } else {
                    ssid = wifiInfo.getSSID().replace("\"", "");
                }
            }
        } catch (Exception e) {
            AdLog.i(TAG, "getDevice: " + e);
        }
        // 如果上面的方法都不能成功获取到真实的SSID,则调用此方法
        if (ssid == null) {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wm.getConnectionInfo();
            if (wifiInfo != null) {
                int networkId = wifiInfo.getNetworkId();
                for (WifiConfiguration wifiConfiguration : wm.getConfiguredNetworks()) {
                    if (wifiConfiguration.networkId == networkId) {
                        ssid = wifiConfiguration.SSID;
                        break;
                    }
                }
            }
        }
        AdLog.i(TAG, "getSSID: " + ssid);
        String encode = null;
        try {
            // The value is URL-encoded before it is stored; only an unsupported-encoding failure
            // stores the raw SSID instead.
            encode = URLEncoder.encode(ssid, "UTF-8");
            storeMap.put("ssid", encode);
        } catch (UnsupportedEncodingException e) {
            storeMap.put("ssid", ssid);
        }
    }

    public static Map<String, String> getStoreMap() {
        // Returns a copy, so changes a caller makes to the returned map never reach the shared
        // store.
        return new HashMap<>(storeMap);
    }

    public static String getValue(String key) {
        return storeMap.get(key);
    }

    /**
     * Starts the permission request and the OAID lookup and then returns the live shared map at
     * once. Entries arrive later from the callbacks, so the returned map may still be incomplete.
     */
    public static Map<String, String> init(Activity activity) {
        Permissions.check(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.ACCESS_WIFI_STATE
                        , Manifest.permission.READ_PHONE_STATE
                        , Manifest.permission.ACCESS_FINE_LOCATION}, null, null, new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        // Each lookup has its own try, so one failing lookup does not stop the
                        // ones after it.
                        try {
                            DeviceUtils.getSSID(activity.getApplicationContext(), DeviceUtils.storeMap);
                        } catch (Throwable e) {
                            AdLog.w(TAG, "onGranted: ", e);
                        }
                        try {
                            DeviceUtils.storeMap.put("mac", DeviceUtils.getMac(activity.getApplicationContext()));
                        } catch (Throwable e) {
                            AdLog.w(TAG, "onGranted: ", e);
                        }
                        try {
                            DeviceUtils.getIMEI(activity.getApplicationContext(), DeviceUtils.storeMap);
                        } catch (Throwable e) {
                            AdLog.w(TAG, "onGranted: " + e.getMessage());
                        }
                        try {
                            DeviceUtils.getAndroidId(activity.getApplicationContext(), DeviceUtils.storeMap);
                        } catch (Throwable e) {
                            AdLog.w(TAG, "onGranted: ", e);
                        }
                    }
                });
        // Only Error is caught here, so an Exception from the helper reaches the caller of init.
        try {
            IdentifierHelper identifierHelper = new IdentifierHelper((IdSupplier supplier) -> {
                String oaId = supplier.getOAID();
                storeMap.put("oaid", oaId);
            });
            identifierHelper.initIdentifiers(activity.getApplication());
        } catch (Error e) {
            AdLog.e(TAG, "init MiitHelper: ", e);
        }

        return storeMap;
    }

    public static void put(String key, String value) {
        storeMap.put(key, value);
    }
}
