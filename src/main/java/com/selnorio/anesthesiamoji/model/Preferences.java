/*
 * Wraps one private SharedPreferences file, named by GlobalConstants.sAppName, in typed getters
 * and setters, so any Preferences built on the same context reads what another one wrote. Each
 * setter commits with apply(), which updates the in-memory values at once and writes to disk in
 * the background. A getter for a key that was never written returns its default: 0, false or an
 * empty string.
 */
package com.selnorio.anesthesiamoji.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * The app's shared preferences, read by the keyboard and the emoji browser alike.
 */
public class Preferences {
    private SharedPreferences preferences;

    public Preferences(Context context) {
        preferences = context.getSharedPreferences(GlobalConstants.sAppName, Context.MODE_PRIVATE);
    }

    public ArrayList<String> getListString(String key) {
        // A list is kept as one comma-joined string, so ["20001", "10000"] is stored as
        // "20001,10000". An unset key gives an empty list, and an item that holds a comma would
        // come back split in two.
        return new ArrayList<>(Arrays.asList(TextUtils.split(preferences.getString(key, ""), ",")));
    }

    public void putListString(String key, ArrayList<String> list) {
        preferences.edit().putString(key, TextUtils.join(",", list)).apply();
    }

    public int getCurrentEmojiSize() {
        return preferences.getInt(GlobalConstants.sCurrentSize, 0);
    }

    public void setCurrentEmojiSize(int size) {
        preferences.edit().putInt(GlobalConstants.sCurrentSize, size).apply();
    }

    public boolean getSizeAdjustmentEnableStatus() {
        return preferences.getBoolean(GlobalConstants.sSizeOn, false);
    }

    public void setSizeAdjustmentEnableStatus(boolean enabled) {
        preferences.edit().putBoolean(GlobalConstants.sSizeOn, enabled).apply();
    }

    public String getLastSavedFileName() {
        return preferences.getString(GlobalConstants.sLastSavedFileName, "");
    }

    public void setLastSavedFileName(String fileName) {
        preferences.edit().putString(GlobalConstants.sLastSavedFileName, fileName).apply();
    }

    public void setShiftKeyClickedTimeStamp() {
        // Stores wall-clock milliseconds, so any timing compared against it follows real time.
        preferences.edit().putLong(GlobalConstants.sLastShiftKeyClickedTimeStamp, new Date().getTime()).apply();
    }

    public long getPeriodKeyClickedTimeStamp() {
        return preferences.getLong(GlobalConstants.sLastPeriodKeyClickedTimeStamp, 0);
    }

    public void setPeriodKeyClickedTimeStamp() {
        preferences.edit().putLong(GlobalConstants.sLastPeriodKeyClickedTimeStamp, new Date().getTime()).apply();
    }
}
