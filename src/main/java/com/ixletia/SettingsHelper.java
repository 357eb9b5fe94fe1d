/*
 * Static helpers that look up installed packages, build a store-page intent, hand a font to the
 * display settings, read the device's font-setting file and keep strings and booleans in the
 * default shared preferences. fontSettingFile is a mutable static, and getCurrentFont reads
 * whatever path it holds at the moment of the call, so a test can point it at a file of its own.
 * All preference helpers share one preferences file, so a key written by one caller is seen by
 * every other.
 */
package com.ixletia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Packages, the store, the device's font settings and the stored settings.
 */
public class SettingsHelper {

    /**
     * The device's font-setting file, which names the font in use.
     */
    public static String fontSettingFile = "/data/data/com.android.settings/app_fonts/sans.loc";

    public static PackageInfo getInstalledPackage(Context context, String packageName) {
        try {
            // Returns null rather than throwing when the package is absent; callers test for null.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static Intent getDownloadIntent(Context context, String packageName) {
        // The market scheme URI names the package's details page.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }

    /**
     * Hands the font to the device's font settings, which switch it on.
     */
    public static void applyFont(Activity activity, String name, String fontFile, int requestCode) {
        // The font's name and file travel as extras; requestCode comes back to the activity's
        // onActivityResult.
        Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
        intent.putExtra("name", name);
        intent.putExtra("fontFile", fontFile);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The text of the font-setting file, or "" for the default font when it can't be read.
     */
    public static String getCurrentFont() {
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(fontSettingFile));
            // Each line is appended with a newline, and the result is trimmed, so
            // "/data/fonts/DefaultEmoji.ttf\n" gives "/data/fonts/DefaultEmoji.ttf".
            for (String line; (line = reader.readLine()) != null; ) {
                text.append(line).append('\n');
            }
            reader.close();
        } catch (IOException e) {
            // A missing file raises FileNotFoundException, an IOException, so it also gives "".
            return "";
        }
        return text.toString().trim();
    }

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after sees the new value.
        preferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return preferences(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }
}
