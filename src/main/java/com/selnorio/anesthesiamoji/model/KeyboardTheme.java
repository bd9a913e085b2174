/*
 * Holds a keyboard's look as public mutable fields with defaults: hex color codes, font file
 * names, sizes and drawable names. Several defaults copy other fields at construction, so they
 * must stay below the fields they read.
 */
package com.selnorio.anesthesiamoji.model;

import java.util.ArrayList;
import java.util.Arrays;

public class KeyboardTheme {
        public boolean isUsingBackgroundImage;
        public String backgroundImageName;
        public String lightFontName;
        public String sFontName = "SF-UI-Display-Regular.otf";
        /**
         * Copied from sFontName when the object is built; changing sFontName afterwards does not
         * change this.
         */
        public String sPopupKeyFontName = sFontName;
        public int nBorderWidth = 0;
        public int nShadowWidth = 1;
        public String sKeyForegroundColorCode = "#000000";
        public String sPopupKeyForegroundColorCode = "#000000";
        public int nBorderRadius = 5;
        public int nFontSize = 15;
        /**
         * Evaluates to 16 with the default size of 15, fixed at construction.
         */
        public int nPopupKeyFontSize = nFontSize + 1;
        public String sSpaceKeyBorderColorCode = "#ffffff";
        public String sKeyShadowColorCode = "#d3d3d3";
        public String sKeyBackgroundColorCode = "#ffffff";
        public String sKeyboardBackgroundColorCode = "#c8cbd2";
        public String sKeyBorderColorCode = "#ffffff";
        public String sPopupKeyBackgroundColorCode = "#7f8b8f";
        public String sPopupKeyBorderColorCode = "#7f8b8f";
        public String sSpecialKeyHighlighedColorCode = "#484d4f";
        public String sPredictionLabelBackgroundColor = "#e4e7e9";
        public String sPredictionLabelForegroundColor = "#37474f";
        /**
         * Three shift drawable names, in the order plain, active, locked.
         */
        public ArrayList<String> arrShiftKeyBackgrounds = new ArrayList<>(Arrays.asList("sym_keyboard_shift", "sym_keyboard_shift_active", "sym_keyboard_shift_locked"));
        /**
         * Takes the default key foreground, #000000, at construction.
         */
        public String sSpecialKeyForgroundColorCode = sKeyForegroundColorCode;
        public String sSpecialKeyBackgroundColorCode = "#aeb3be";
        public String sReturnKeyImageName = "return_icon";
        public String sDeleteKeyImageName = "delete_icon";
        public String sSwitchKeyImageName = "emoji_icon";
        public String associatedBannerColor = "#2f3e4a";
        public String associatedBannerTextColor = "#ffffff";
        public String fullTransTextColor = "#ffffff";
        public String fullTransBackColor = "#0b8ef8";
        public String bannerBackgroundColor = "#f9f9f9";
        public String bannerTextColor = "#8d8d8d";
        public String bannerTextFont = "SF-UI-Display-Regular.otf";
        public int  bannerFontSize = 18;

    public String first_degree_color = "#c4e0f6";
    public String second_degree_color = "#a5d1f5";
    public String third_degree_color = "#91c7f3";
    public String fourth_degree_color = "#5cb1f6";

    /**
     * The text colors are the four degree colors in reverse, so the lightest background gets the
     * darkest text.
     */
    public String first_degree_text_color = "#5cb1f6";
    public String second_degree_text_color = "#91c7f3";
    public String third_degree_text_color = "#a5d1f5";
    public String fourth_degree_text_color = "#c4e0f6";

    public boolean specialKeyHasBackgroundKey = true;

    /**
     * Also copied from sKeyForegroundColorCode, so it starts as #000000.
     */
    public String s123KeyForegroundColorCode = sKeyForegroundColorCode;

    public String sSpaceKeyBackgroundImage = "space_icon";
}
