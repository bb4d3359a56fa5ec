// Stand-in for the nabinbhandari Android Permissions library: checks the permissions already
// granted and answers the handler; it shows no dialogs and requests nothing.
package com.nabinbhandari.android.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class Permissions {

    /**
     * Options for the request flow, which this stand-in does not have.
     */
    public static class Options {
    }

    /**
     * onGranted when every permission is granted, otherwise onDenied with the missing ones.
     * rationale and options are not used.
     */
    public static void check(Context context, String[] permissions, String rationale, Options options,
                             PermissionHandler handler) {
        ArrayList<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        if (deniedPermissions.isEmpty()) {
            handler.onGranted();
        } else {
            handler.onDenied(context, deniedPermissions);
        }
    }
}
