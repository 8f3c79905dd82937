package com.lorbeno.android.lorbeNo.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's settings. user_id, main_cat_id and main_cat_name are written at sign-in.
 */
public class PrefUtils {

    public static String getPref(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }
}
