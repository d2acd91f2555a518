/*
 * Reports whether the app currently holds a runtime permission by comparing ContextCompat's check
 * result with PERMISSION_GRANTED.
 */
package com.jalvitro.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionUtils {
    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
