/*
 * Static bridge that loads settings from the bundled config.json, merges in the channel IDs read
 * from the package, and starts the ad and analytics SDKs from them. init(Context) must run before
 * initAd, initUMeng and InitReyun can succeed, because they all read the shared configJson.
 * init(Activity) supplies mActivity, which the IMEI, user-agent, clipboard and two-argument event
 * methods rely on. The other getters return device identifiers, versions and the public IP as
 * strings, and fall back to an empty or fixed value when a lookup fails.
 */
package com.vellarex.cyxbw.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebSettings;

import app.download.util.ChannelReader;

import cn.shuzilm.core.Listener;
import cn.shuzilm.core.Main;

import com.brarovia.topon.AdManage;
import com.ishumei.smantifraud.SmAntiFraud;
import com.vellarex.cyxbw.Const;
import com.reyun.tracking.sdk.Tracking;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.listener.OnGetOaidListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Native {
    public static String TAG = "Native";
    /**
     * Set by init(Activity) and read directly by getIMEI, getWebViewUA, luaCopy and the
     * two-argument UMengDot, so it must be set before they run; only getAndroidIMEI checks it for
     * null.
     */
    public static Activity mActivity;

    /**
     * Whole parsed config.json, whose init_cfg object holds the SDK keys and gains the channel IDs
     * during init(Context); it is null until that call.
     */
    private static JSONObject configJson;
    /**
     * Default returned by getApkVersion until packageCode replaces it with the installed
     * versionName.
     */
    private static String apkVer = "1.0.0";
    private static String sdkVer = "1.0.2";
    /**
     * Filled asynchronously by the OAID callback in initUMeng, so getOAID returns an empty string
     * until that callback has fired.
     */
    private static String oaid = "";

    public static void init(Activity activity) {
        mActivity = activity;
        // Reads the Secure.ANDROID_ID key and caches it on Const, where getAndroidId later reads
        // it.
        Const.ANDRIOD_ID = android.provider.Settings.System.getString(mActivity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    public static void init(Context act) {
        // Makes the method run once: after a pass has stored init_cfg, later calls return before
        // re-reading assets or starting the SDKs again.
        if (configJson != null && configJson.has("init_cfg")) {
            return;
        }
        BufferedReader reader = null;
        InputStream inputStream = null;

        InputStreamReader isr = null;
        try {
            inputStream = act.getAssets().open("config.json");
            isr = new InputStreamReader(inputStream);
            reader = new BufferedReader(isr);
            String jsonString = "";
            StringBuilder builder = new StringBuilder();
            // readLine drops the line breaks, so the file is joined into one line, which JSON
            // parsing tolerates.
            while ((jsonString = reader.readLine()) != null) {
                builder.append(jsonString);
            }
            configJson = new JSONObject(builder.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (isr != null) {
                    isr.close();
                }
            } catch (IOException e) {
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
            }

        }

        if (configJson == null) {
            configJson = new JSONObject();
        }
        String[] channels = ChannelReader.readChannel(act);
        try {

            JSONObject object = configJson.optJSONObject("init_cfg");
            if (object == null) {
                object = new JSONObject();
            }
            // Channel IDs are applied only when the reader returns exactly two entries; otherwise
            // init_cfg keeps whatever channel keys config.json already had.
            if (channels != null && channels.length == 2) {
                object.put("firstChannelID", channels[0]);
                object.put("secondChannelID", channels[1]);

            }
            // Writes the object back so a freshly created init_cfg becomes part of configJson and
            // satisfies the guard at the top.
            configJson.put("init_cfg", object);

            Const.init(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // apkVer is refreshed before the SDKs start, and initAd and initUMeng both read the
        // init_cfg that was just merged.
        packageCode(act);

        initAd(act);
        initUMeng(act);
    }

    private static void initAd(Context act) {
        String appId = "";
        String appKey = "";
        String appAdIdAd = "";
        String appAdKeyAd = "";
        try {
            // getString throws if any of the four keys is missing; AdManage is then never
            // initialised and only a log line is written.
            JSONObject initObj = configJson.getJSONObject("init_cfg");
            appId = initObj.getString("toponAppId");
            appKey = initObj.getString("toponAppKey");
            appAdIdAd = initObj.getString("adAppId");
            appAdKeyAd = initObj.getString("adAppKey");
            AdManage.getInstance().init(act, appId, appKey, appAdIdAd, appAdKeyAd);
        } catch (JSONException e) {
            Log.i(Native.TAG, "initAd: fail");
            e.printStackTrace();
        }
    }

    /**
     * 集成Umeng统计组件
     */
    private static void initUMeng(Context act) {
        String umengAppId = "";
        try {
            JSONObject initObj = configJson.getJSONObject("init_cfg");
            umengAppId = initObj.getString("umAppId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A missing umAppId leaves the empty default, which skips analytics setup entirely.
        if (umengAppId.equals("")) {
            return;
        }
        try {
            // The channel is firstChannelID and secondChannelID joined by an underscore, e.g. "a"
            // and "b" give "a_b"; if either key is absent the exception is caught and analytics
            // stays uninitialised.
            UMConfigure.init(
                    act, umengAppId,
                    configJson.getJSONObject("init_cfg").getString("firstChannelID") + "_" + configJson.getJSONObject("init_cfg").getString("secondChannelID"),
                    UMConfigure.DEVICE_TYPE_PHONE, "");
            // The OAID arrives later through this callback and is cached in oaid for getOAID.
            UMConfigure.getOaid(act, new OnGetOaidListener() {
                @Override
                public void onGetOaid(String s) {
                    System.out.println("onGet:" + s);
                    oaid = s;
                }
            });
            Log.d(TAG, "UMENG INIT ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void UMengDot(Context act, String id, String str) {
        try {
            // Errors while recording an event are printed and swallowed, so callers never see an
            // exception.
            MobclickAgent.onEvent(act, id, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void UMengDot(String id, String str){
        try {
            // Uses the Activity saved by init(Activity) as the context.
            MobclickAgent.onEvent(mActivity, id, str);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void packageCode(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // String.valueOf turns a null versionName into the text "null" instead of failing.
            apkVer = String.valueOf(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void registerSHUMEI(Activity act) {
        try {

            SmAntiFraud.SmOption smOption = new SmAntiFraud.SmOption();
            //设置组织机构
            smOption.setOrganization("YOUR_SHUMEI_ORGANIZATION");

            //设置渠道号
            smOption.setChannel("zhubao");
            smOption.setAppId(Const.APP_ID);
            smOption.setAinfoKey(Const.shuMeiAnifokey);
            //设置小盾秘钥
            smOption.setPublicKey(Const.shuMeiPubliicKey);
            // The SDK is created on the application context with the options above; any exception
            // is only printed.
            SmAntiFraud.create(act.getApplicationContext(), smOption);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void registerSHUMENG(Activity act) {
        // Main.init sits outside the try, so an exception from it reaches the caller; only the
        // query below is guarded.
        Main.init(act, Const.shuMengApiKey);
        Const.ANDRIOD_ID = android.provider.Settings.System.getString(act.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        try {
            // The fingerprint arrives asynchronously; until the listener gets a non-null value,
            // Const.shuMengFingerPrintId keeps its earlier value.
            Main.getQueryID(act.getApplicationContext(), Const.shuMengChannelId, "testMessage", 1, new Listener() {
                @Override
                public void handler(String fp) {
                    Log.d(Native.TAG, "Digital Union query id: " + fp);
                    //fp可能为null
                    if (fp != null) {
                        Const.shuMengFingerPrintId = fp;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getShumeiId() {
        return SmAntiFraud.getDeviceId();
    }

    public static String getShumengId() {
        String s = "";
        try {
            // UTF-8 is a charset every JVM must support, so the catch is not expected to run and
            // the empty default is mainly a formality.
            s = URLEncoder.encode(Const.shuMengFingerPrintId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String getMac(String param) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                // Only the interface named wlan0 is examined, and the first one found ends the
                // search.
                if (!intf.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }

                byte[] mac = intf.getHardwareAddress();
                if (mac == null) {
                    // A wlan0 without a hardware address yields an empty string, not the fallback
                    // at the end.
                    return "";
                }

                StringBuilder buf = new StringBuilder();
                // Each byte becomes two uppercase hex digits and a colon, then the trailing colon
                // is removed, e.g. six bytes give 17 characters such as 0A:1B:2C:3D:4E:5F.
                for (int idx = 0; idx < mac.length; idx++)
                    buf.append(String.format("%02X:", mac[idx]));
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                return buf.toString();
            }
        } catch (Exception ex) {
        }
        // Returned when no wlan0 interface exists or enumerating interfaces throws.
        return "02:00:00:00:00:00";
    }

    public static String getOAID(String param) {
        System.out.println("getId:" + oaid);
        return oaid;
    }

    public static String getAndroidId() {
        return Const.ANDRIOD_ID;
    }


    public static String getSystemModel(String param) {
        return Build.MODEL;
    }

    public static String getWebViewUA(String param) {
        // Needs mActivity from init(Activity) as its context.
        return WebSettings.getDefaultUserAgent(mActivity);
    }

    public static String getAndroidIMEI() {
        String imei = "";
        if (mActivity != null) {
            imei = getIMEI();
        }
        return imei;
    }

    public static String getIMEI() {
        TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
        String tel = "";
        try {
            // Looks up getImei(int) by reflection and asks for slot 0; a null result becomes an
            // empty string.
            Method method = tm.getClass().getMethod("getImei", int.class);
            tel = (String) method.invoke(tm, 0);
            if (tel == null) tel = "";
        } catch (Exception e) {
            // Used only when the reflective call fails: on API 23 or later with READ_PHONE_STATE
            // granted it falls back to getDeviceId, otherwise the result stays empty.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (mActivity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        tel = tel + tm.getDeviceId();
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return tel;
    }

    public static String getChannelId() {
        if (configJson != null) {
            // Returns the whole serialized config rather than a single channel value, e.g.
            // {"init_cfg":{...,"firstChannelID":...}}.
            return configJson.toString();
        }
        return "";
    }

    public static String getApkVersion(String param) {
        return apkVer;
    }

    public static String getBuildVerdion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getSdkVersion() {
        return sdkVer;
    }

    public static void luaCopy(String param) {
        ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip gets an empty label; the text itself is param.
        ClipData mClipData = ClipData.newPlainText("", param);
        cm.setPrimaryClip(mClipData);
    }

    /**
     * Reyun sdk integration
     */
    public static void InitReyun(Activity act) {
        String reyunAppId = "";
        try {
            // init(Context) must run first: with configJson still null this line throws a
            // NullPointerException, which the JSONException handler does not catch.
            reyunAppId = configJson.getJSONObject("init_cfg").getString("reyunAppId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (reyunAppId.equals("")) {
            return;
        }
        try {
            // The channel passed here is the fixed "_default_", not the channel IDs from init_cfg.
            Tracking.initWithKeyAndChannelId(act.getApplication(), reyunAppId, "_default_");
            Log.d(TAG, "REYUN INIT ");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getIpAddress(String url) {
        URL infoUrl = null;
        InputStream inStream = null;
        String ipLine = "";
        HttpURLConnection httpConnection = null;
        try {
            infoUrl = new URL("http://pv.sohu.com/cityjson?ie=utf-8");
            httpConnection = (HttpURLConnection) infoUrl.openConnection();
            int responseCode = httpConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inStream = httpConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, "utf-8"));
                StringBuilder builder = new StringBuilder();
                while ((ipLine = reader.readLine()) != null) {
                    builder.append(ipLine + "\n");
                }
                inStream.close();
                // 返回信息举例：var returnCitySN = {"cip": "...", "cid": "010000", "cname": "\u5317\u4eac\u5e02"};
                int indexOfStart = builder.indexOf("{");
                // Takes the text from the first { through the first } inclusive; for the sample
                // reply this isolates the JSON object, and optString then gives the cip value, or
                // "" if the key is absent.
                int indexOfEnd = builder.indexOf("}");

                // 客户端IP、所在城市的城市代码、城市名
                String cip = indexOfStart >= 0 && indexOfEnd > indexOfStart ? builder.substring(indexOfStart, indexOfEnd + 1) : null;
                JSONObject jsonObject = null;
                if (cip != null) {
                    try {
                        jsonObject = new JSONObject(cip);
                        ipLine = jsonObject.optString("cip");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // If no braces were found or the JSON failed to parse, ipLine is still null from
                // the end of the read loop, so null is returned.
                return ipLine;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (httpConnection != null) {
                // Runs on every path, including the early return from inside the try.
                httpConnection.disconnect();
            }
        }
        // Reached on a non-200 response, where ipLine is still empty, or after an I/O error, where
        // it holds whatever the read loop last assigned.
        return ipLine;
    }
}
