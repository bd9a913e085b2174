/*
 * Application subclass whose onCreate only calls super; it also holds public static strings, each
 * built from sAppName plus a fixed suffix, and the DIVIDOR number.
 */
package com.selnorio.anesthesiamoji.model;

import android.app.Application;

public class GlobalConstants extends Application {
    public static String sAppName = "PetEmoji";
    /**
     * These read sAppName when the class loads, so they keep their built values even if the
     * non-final sAppName is reassigned later.
     */
    public static String sLastSavedFileName = sAppName + "_last_saved_file_name";
    public static String sLastShiftKeyClickedTimeStamp = sAppName + ".last_shift_key_clicked_time_stamp";
    public static String sLastPeriodKeyClickedTimeStamp = sAppName + ".last_period_key_clicked_time_stamp";
    public static String sFavoriteEmojis = sAppName + ".favorite_emojis";
    public static String sSizeOn = sAppName + ".emoji_size_adjustment_enabled";
    public static String sCurrentSize = sAppName + ".current_emoji_size";
    public static int DIVIDOR = 10000;

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
