/*
 * Reads and writes ints in one private preferences file. Because setInt uses apply, a later getInt
 * sees the value at once, while the disk write finishes in the background.
 */
package mygame.plugin.util;

import android.content.Context;

/**
 * Small values kept across launches in the app's SharedPreferences.
 */
public class PreUtil {
    private static final String PREFS = "mygame_plugin";

    public static int getInt(Context context, String key, int defaultValue) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void setInt(Context context, String key, int value) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
