/*
 * Thin wrappers over the AndroidX permission calls, plus a check that every result of a permission
 * request was granted.
 */
package com.dortedex.acc.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionHelper {
    public static final int PERMISSION_GRANTED = PackageManager.PERMISSION_GRANTED;

    public boolean hasPermission(Context context, String permission) {
        // && binds before ||, so this is true when the permission is granted, or on API 29 and
        // later for WRITE_EXTERNAL_STORAGE whatever its grant state.
        return ContextCompat.checkSelfPermission(context, permission)
                == PERMISSION_GRANTED
                || Build.VERSION.SDK_INT > Build.VERSION_CODES.P
                && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission);
    }

    public void requestPermission(Activity activity, String permission, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    public boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public boolean wasPermissionsRequestGranted(String permissions[], int[] grantResults) {
        // An empty results array, as delivered when a request is interrupted, counts as not
        // granted.
        if (grantResults.length == 0) {
            return false;
        }
        // Results are paired with permissions by index, and one denied entry makes the whole
        // request fail.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
