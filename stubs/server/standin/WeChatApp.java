// Stand-in for the WeChat app (package com.tencent.mm) on the Robolectric device, as the WeChat
// open SDK looks for it: installed, signed with the signature the SDK checks, with its entry and
// launcher activities, and its provider. What the SDK sends it then shows as started activities.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WeChatApp {

    public static final String PACKAGE = "com.tencent.mm";
    /** Where sendReq sends SendAuth and SendMessageToWX requests. */
    public static final String ENTRY_ACTIVITY = "com.tencent.mm.plugin.base.stub.WXEntryActivity";
    /** Started through getLaunchIntentForPackage, e.g. before a mini program launch. */
    public static final String LAUNCHER_ACTIVITY = "com.tencent.mm.ui.LauncherUI";

    private WeChatApp() {
    }

    public static void install(Context context) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.signatures = new Signature[]{new Signature(sdkSignature())};
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        pm.installPackage(info);
        pm.addActivityIfNotPresent(new ComponentName(PACKAGE, ENTRY_ACTIVITY));
        ComponentName launcher = new ComponentName(PACKAGE, LAUNCHER_ACTIVITY);
        pm.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, main);
        QUERIES.clear();
        Robolectric.setupContentProvider(Provider.class, PROVIDER);
    }

    /** The SDK's calls on WeChat's provider, each "path [selection args]" (e.g. launchWXMiniprogram). */
    public static List<String> queries() {
        return QUERIES;
    }

    public static final String PROVIDER = "com.tencent.mm.sdk.comm.provider";
    static final List<String> QUERIES = new CopyOnWriteArrayList<>();

    /** WeChat's provider, through which the SDK sends mini program launches: it records them. */
    public static class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            QUERIES.add(uri.getLastPathSegment() + " " + Arrays.toString(selectionArgs));
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * The WeChat app's signing certificate (hex) that the SDK compares against when created with
     * checkSignature=true, read from the SDK itself.
     */
    private static String sdkSignature() {
        try {
            Field field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                    .getDeclaredField("WX_APP_SIGNATURE");
            field.setAccessible(true);
            return (String) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("WeChat SDK signature not found", e);
        }
    }
}
