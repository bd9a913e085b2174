/*
 * Callback for typed text; InputBoard commits it or runs the editor's action.
 */
package com.selnorio.anesthesiamoji.keyboard;

public interface OnCharacterEnteredListener {
    void characterEntered(String character);
}
