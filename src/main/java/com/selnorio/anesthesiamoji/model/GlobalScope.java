package com.selnorio.anesthesiamoji.model;

import android.view.inputmethod.EditorInfo;

/**
 * State shared by the keyboard and the emoji browser.
 */
public class GlobalScope {
    public static EditorInfo edtInfo;
    public static Preferences preferences;

    /**
     * Index 0 is the recent page and is not counted from here.
     */
    public static int nEmojiCategories = 3;
    /**
     * One count per page, with index 0 for the recent page. Categories 1 to 3 hold 4, 3 and 2
     * emojis, so the length must stay nEmojiCategories + 1.
     */
    public static int[] arrCategoryCounts = {0, 4, 3, 2};
    public static int nCurrentEmojiCategory = 1;
    public static int CATEGORY_DIVIDOR = GlobalConstants.DIVIDOR;

    // Screen-size thresholds in dp.
    public static int SIZEOFIPHONE4 = 480;
    public static int SIZEOFIPHONE5 = 568;
    public static int SIZEOFIPHONE6 = 667;
    public static int SIZEOFIPHONE6PLUS = 736;
}
