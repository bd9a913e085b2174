/*
 * Callback for backspace; InputBoard deletes more text when isLongPressed is true.
 */
package com.selnorio.anesthesiamoji.keyboard;

public interface OnBackspacePressedListener {
    void backspacePressed(boolean isLongPressed);
}
