/*
 * Stores and reads text values in the private "share_data" preferences file. put saves
 * String.valueOf of any value, so numbers and booleans come back from get as text, not as their
 * own types. get also turns the default into text, keeping a null default as null. Writes use
 * apply and are saved in the background.
 */
package com.xj.gobang2.tools;

import android.content.Context;
import android.content.SharedPreferences;

/** Values kept in the app's SharedPreferences, stored as text. */
public class AppSharedUtil {

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        sp(context).edit().putString(key, String.valueOf(value)).apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        return sp(context).getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public static boolean contains(Context context, String key) {
        return sp(context).contains(key);
    }

    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
