/*
 * Runs an input method whose view is inflated from the input_board layout and wired to two
 * callbacks. Entered text is committed at the cursor, except a newline in a search or go field,
 * which fires that editor action instead. Backspace deletes one code point, or on a long press
 * whatever the connection returns before the cursor, up to 10000 chars.
 */
package com.selnorio.anesthesiamoji.keyboard;

import android.inputmethodservice.InputMethodService;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.selnorio.anesthesiamoji.R;
import com.selnorio.anesthesiamoji.model.GlobalScope;

public class InputBoard extends InputMethodService {
    public InputBoardView mInputboardView;

    @Override
    public void onWindowShown() {
        super.onWindowShown();
    }

    @Override
    public View onCreateInputView() {
        // The editor info goes into shared static state only here, when the input view is built,
        // while the listener below reads it fresh on each key.
        GlobalScope.edtInfo = getCurrentInputEditorInfo();
        InputBoardView vwKeyboard = (InputBoardView) getLayoutInflater().inflate(R.layout.input_board, null);

        // The view gets a back-reference to this service before its listeners are set.
        vwKeyboard.inputBoard = this;

        vwKeyboard.setOnCharacterEnteredListener(new OnCharacterEnteredListener() {
            @Override
            public void characterEntered(String text) {

                EditorInfo editorInfo = getCurrentInputEditorInfo();
                int imeOptions = editorInfo.imeOptions;

                // Newline triggers the editor's search/go action unless the editor disabled it
                if (text.equals("\n") && ((imeOptions & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_SEARCH || (imeOptions & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_GO) && ((imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0)) {
                    // Only the action bits are passed, e.g. IME_ACTION_SEARCH with the other flags
                    // stripped, so the editor runs its search rather than receiving a line break.
                    getCurrentInputConnection().performEditorAction(imeOptions & EditorInfo.IME_MASK_ACTION);
                } else {
                    insertText(text);
                }
            }
        });

        vwKeyboard.setOnBackspacePressedListener(new OnBackspacePressedListener() {
            @Override
            public void backspacePressed(boolean isLongPressed) {
                if (isLongPressed) {
                    deleteLastWord();
                } else {
                    // A short press removes one code point before the cursor, so a surrogate-pair
                    // emoji goes whole.
                    getCurrentInputConnection().deleteSurroundingTextInCodePoints(1, 0);
                }
            }
        });

        mInputboardView = vwKeyboard;
        return vwKeyboard;
    }

    private void insertText(String text) {

        InputConnection inputConnection = getCurrentInputConnection();
        // With newCursorPosition 1 the cursor ends just after the inserted text.
        inputConnection.commitText(text, 1);
    }

    private void deleteLastWord() {

        // Fetches up to 10000 UTF-16 chars before the cursor and deletes that many, so with less
        // text than that everything before the cursor goes; length counts chars, the same unit
        // deleteSurroundingText uses.
        String textBeforeCursor = getCurrentInputConnection().getTextBeforeCursor(10000, 0).toString();
        int nLengthToDelete = textBeforeCursor.length();
        getCurrentInputConnection().deleteSurroundingText(nLengthToDelete, 0);
    }
}
