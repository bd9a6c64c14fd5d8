/*
 * Reads and writes single string values in one private preferences file, whose name comes from
 * SharedPreferenceKeys. setData saves through apply, which writes to disk asynchronously. getData
 * falls back to an empty string when the key was never set.
 */
package com.cyveria.data;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreference {

    public static void setData(Context context, String key, String val) {
        SharedPreferences preferences;
        preferences = context.getSharedPreferences(SharedPreferenceKeys.getPrefName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, val);
        editor.apply();
    }

    public static String getData(Context context, String key){
        SharedPreferences preferences;
        preferences = context.getSharedPreferences(SharedPreferenceKeys.getPrefName(), Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }
}
