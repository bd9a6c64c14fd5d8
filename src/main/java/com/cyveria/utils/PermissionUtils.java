/*
 * Stores per-permission flags in SharedPreferences to tell when the user has chosen never ask
 * again. setShouldShowStatus records true under the permission name, and neverAskAgainSelected
 * compares that flag with the system's current shouldShowRequestPermissionRationale.
 */
package com.cyveria.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PermissionUtils {

    public static boolean neverAskAgainSelected(Activity activity, final String prefsKey, final String permission) {
        final boolean prevShouldShowStatus = getRationaleDisplayStatus(activity,prefsKey, permission);
        final boolean currShouldShowStatus =  activity.shouldShowRequestPermissionRationale(permission);
        // Any mismatch counts: stored true with current false returns true, and so does stored
        // false with current true.
        return prevShouldShowStatus != currShouldShowStatus;
    }

    public static void setShouldShowStatus(Context context, final String prefsKey, final String permission) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(prefsKey, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(permission, true);
        editor.apply();
    }

    static boolean getRationaleDisplayStatus(Context context, final String prefsKey, final String permission) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(prefsKey, Context.MODE_PRIVATE);

        // Defaults to false until setShouldShowStatus has run for this permission.
        return sharedPrefs.getBoolean(permission, false);
    }

}
