/*
 * Every read and write goes to the one preferences file named game_hall, fetched through
 * MyApplication on each call.
 */
package data;

import android.content.Context;
import android.content.SharedPreferences;

import com.smart.app.gameToOverseas.MyApplication;

/**
 * The app's one preferences file.
 */
public class SharedPrefs {

    private static SharedPreferences prefs() {
        // MyApplication.getInstance() must already be set, so these calls work only once the
        // application exists.
        return MyApplication.getInstance().getSharedPreferences("game_hall", Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        // apply updates memory at once and writes to disk later, so a read right after sees the
        // new value.
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
