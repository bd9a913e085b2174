/*
 * Binds the keyboard service to a fresh EditText for every check, as the system would, and drives
 * its input view through taps, long clicks and held touches. Results are read from the editor's
 * text, from the stored preferences and from the intents that Robolectric records. Each gesture
 * lays the board out at screen width first, because touch coordinates come from view sizes. Keys
 * and emojis are found by tag or by label. The editor's app can be made to accept images so that
 * sends start an activity. Timing checks mix real sleeps with idling the main looper's clock.
 */
package com.selnorio.anesthesiamoji.keyboard;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.selnorio.anesthesiamoji.R;
import com.selnorio.anesthesiamoji.gifplay.GifMovieView;
import com.selnorio.anesthesiamoji.model.GlobalConstants;
import com.selnorio.anesthesiamoji.model.GlobalScope;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The keyboard service bound to an editor of another app, driven through its input view.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTest {
    /**
     * The package name is written into the EditorInfo after startInput. The first check expects
     * GlobalScope.edtInfo to report it, and shares are aimed at this package.
     */
    static final String EDITOR_APP = "com.example.messenger";
    /**
     * The toast text expected when no activity of the editor's app accepts an image.
     */
    static final String NOT_SENT = "Cannot send image to this application! Application does not support image streaming.";
    final Application app = RuntimeEnvironment.getApplication();
    EditText editText;
    InputBoardView board;
    /**
     * Holds the last editor action id that the EditText received, where -1 means no action ran.
     */
    int performedAction = -1;

    @Before
    public void setUp() {
        // The default editor is multi-line text with a Done action, where return types a newline.
        open(EditorInfo.IME_ACTION_DONE, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    }

    /** Binds the service to a new editor, as the system does, and creates the input view. */
    void open(int imeOptions, int inputType) {
        editText = new EditText(app);
        editText.setInputType(inputType);
        editText.setImeOptions(imeOptions);
        editText.setOnEditorActionListener((view, actionId, event) -> {
            performedAction = actionId;
            // Returning true consumes the action, so the EditText does nothing further with it.
            return true;
        });
        EditorInfo editorInfo = new EditorInfo();
        // Each call creates a new service, so every check starts from a freshly built board.
        InputBoard inputBoard = Robolectric.setupService(InputBoard.class);
        ((InputMethod) inputBoard.onCreateInputMethodInterface()).startInput(editText.onCreateInputConnection(editorInfo), editorInfo);
        editorInfo.packageName = EDITOR_APP;
        // The input view is an InputBoardView, the root that holds the key and emoji containers.
        board = (InputBoardView) inputBoard.onCreateInputView();
    }

    /** Registers an activity of the editor's app that takes images. */
    void editorAppTakesImages() {
        ComponentName component = new ComponentName(EDITOR_APP, EDITOR_APP + ".Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, IntentFilter.create(Intent.ACTION_SEND, "image/*"));
    }

    void layout() {
        // The width is exact at the screen's width and the height is unspecified, so the board
        // takes the height its rows need.
        board.measure(View.MeasureSpec.makeMeasureSpec(app.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        board.layout(0, 0, board.getMeasuredWidth(), board.getMeasuredHeight());
    }

    void touch(View view, int action) {
        layout();
        // The event lands at the view's centre. Laying out first keeps the width and height from
        // being 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
    }

    /** The key of the shown board with this label, else with this tag. */
    View key(String label) {
        ViewGroup keys = board.findViewById(R.id.rltQWERTY);
        View tagged = null;
        for (int i = 0; i < keys.getChildCount(); i++) {
            View key = keys.getChildAt(i);
            // Press popups carry no tag, so a label match also requires a tag, which keeps a popup
            // from being mistaken for its key. A label match wins over any tag match, and among
            // tag matches the last child checked is used.
            if (key.getTag() != null && key instanceof Button && label.equals(((Button) key).getText().toString()))
                return key;
            if (label.equals(key.getTag()))
                tagged = key;
        }
        assertNotNull("no key " + label, tagged);
        return tagged;
    }

    /** Taps each key; a view that is not in a window runs a click listener only through performClick. */
    void type(String... labels) {
        for (String label : labels) {
            View key = key(label);
            // Keys with a click listener are clicked directly. Other keys react only to raw touch
            // events, so they get a down followed by an up.
            if (key.hasOnClickListeners())
                key.performClick();
            else
                tap(key);
        }
    }

    View child(int parentId, String tag) {
        return board.findViewById(parentId).findViewWithTag(tag);
    }

    View category(int category) {
        // Strip icons are tagged by number: -1 opens the letter board, 0 the recent page, and 1 to
        // 3 the categories.
        return child(R.id.rltEmojiCategories, "" + category);
    }

    View emoji(int id) {
        // Emoji views are tagged with their id as a string.
        return child(R.id.rltEmojiContent, "" + id);
    }

    int visibility(int id) {
        return board.findViewById(id).getVisibility();
    }

    String text() {
        return editText.getText().toString();
    }

    ArrayList<String> recent() {
        // Reads through GlobalScope.preferences, the store that the service set up.
        return GlobalScope.preferences.getListString(GlobalConstants.sFavoriteEmojis);
    }

    void idle(long millis) {
        // Advances Robolectric's main-looper clock by millis and runs the tasks that then fall
        // due. idle(0) runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void opensOnTheEmojiPanelOfTheFirstCategory() {
        assertSame(board, board.findViewById(R.id.rltQWERTY).getParent());
        assertEquals(View.VISIBLE, visibility(R.id.rltEmoji));
        assertEquals(EDITOR_APP, GlobalScope.edtInfo.packageName);
        // There is one icon per category plus the recent and letter icons: 3 + 2 = 5.
        assertEquals(GlobalScope.nEmojiCategories + 2, ((ViewGroup) board.findViewById(R.id.rltEmojiCategories)).getChildCount());
        assertEquals(4, ((ViewGroup) board.findViewById(R.id.rltEmojiContent)).getChildCount());
        assertTrue(((ImageView) emoji(10003)).getDrawable() != null);
    }

    @Test
    public void lettersStartWithOneCapitalAndShowAPopupWhilePressed() {
        tap(category(-1));
        assertEquals(View.GONE, visibility(R.id.rltEmoji));
        // The first letter comes out as a capital, so the key is found by the label H.
        type("H");
        touch(key("i"), MotionEvent.ACTION_DOWN);
        View popup = null;
        ViewGroup keys = board.findViewById(R.id.rltQWERTY);
        for (int i = 0; i < keys.getChildCount(); i++) {
            // The press popup is the one visible untagged Button, and it shows the pressed letter.
            if (keys.getChildAt(i).getVisibility() == View.VISIBLE && keys.getChildAt(i).getTag() == null && keys.getChildAt(i) instanceof Button)
                popup = keys.getChildAt(i);
        }
        assertEquals("i", ((Button) popup).getText().toString());
        touch(key("i"), MotionEvent.ACTION_UP);
        assertEquals(View.GONE, popup.getVisibility());
        // After one letter the board is lower case. A shift tap makes the next letter a capital
        // and then drops back, so the e key reads e again.
        type("shift.1", "H", "k");
        assertEquals("HiHk", text());
        assertEquals("e", ((Button) key("e")).getText().toString());
    }

    @Test
    public void shiftTogglesOnATapAndLocksOnADoubleTap() throws Exception {
        tap(category(-1));
        // A single shift tap followed by a wait past the double-tap interval toggles the case for
        // the next letter only. The 310 ms sleeps are real time and keep the taps apart.
        type("shift.0");
        Thread.sleep(310);
        type("q");
        assertEquals("q", text());
        type("shift.1");
        Thread.sleep(310);
        type("shift.0", "w", "e");
        assertEquals("qwe", text());
        Thread.sleep(310);
        // Two quick taps lock capitals, so both A and B come out as capitals and the shift key is
        // then found by the tag shift.2.
        type("shift.1", "shift.0", "A", "B");
        assertEquals("qweAB", text());
        assertNotNull(key("shift.2"));
    }

    @Test
    public void eachKeyOfTheNumberAndSignBoardsTypesItsLabel() {
        tap(category(-1));
        type("H", "123");
        StringBuilder typed = new StringBuilder("H");
        // split("") yields one string per character, each the label of a key on the number board.
        // The #+= key switches to the sign board and ABC switches back to letters.
        for (String label : "1234567890@#$%&*-=()!\"':;/?".split("")) {
            type(label);
            typed.append(label);
        }
        type("#+=");
        for (String label : "~±×÷•°`´{}©£€^®¥_+[]¡<>¢|\\¿".split("")) {
            type(label);
            typed.append(label);
        }
        type("ABC", "k");
        assertEquals(typed + "k", text());
    }

    @Test
    public void spaceAndReturnTypeTheirCharacters() {
        tap(category(-1));
        // The space and return keys are labelled by the characters they type. In a multi-line Done
        // editor, return types a newline and runs no editor action.
        type("O", " ", "k", "\n");
        assertEquals("O k\n", text());
        assertEquals(-1, performedAction);
    }

    @Test
    public void returnPerformsTheEditorsOwnActionInASearchOrGoEditor() {
        for (int imeOptions : new int[]{EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_GO}) {
            // In single-line Search and Go editors, return runs the editor's action and types
            // nothing. performedAction is reset before each round.
            open(imeOptions, InputType.TYPE_CLASS_TEXT);
            tap(category(-1));
            performedAction = -1;
            type("\n");
            assertEquals("", text());
            assertEquals(imeOptions, performedAction);
        }
    }

    @Test
    public void backspaceDeletesOnPressAndRepeatsWhileHeld() throws Exception {
        // The held key stops on its lift, and on a cancelled gesture too.
        for (int end : new int[]{MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL}) {
            // The first round uses the emoji panel's delete image. The second round opens the
            // letter board and uses its backspace key.
            View backspace = board.findViewById(R.id.imvDelete);
            if (end == MotionEvent.ACTION_CANCEL) {
                tap(category(-1));
                backspace = key("backspace");
            }
            // The text has 62 characters with the cursor at the end, so deletion starts from the
            // last character.
            editText.setText("abcdefghijklmnopqrstuvwxyz0123456789abcdefghijklmnopqrstuvwxyz");
            editText.setSelection(editText.length());
            touch(backspace, MotionEvent.ACTION_DOWN);
            // The press alone deletes one character: 62 - 1 = 61.
            assertEquals(61, editText.length());
            // A long click starts the repeat. After 300 ms of real time and a looper idle, more
            // than three further characters must be gone.
            backspace.performLongClick();
            Thread.sleep(300);
            idle(0);
            int held = editText.length();
            assertTrue(held < 58);
            touch(backspace, end);
            idle(0);
            // Once the gesture ends, no more characters are deleted, even after another 200 ms and
            // a looper idle.
            int released = editText.length();
            Thread.sleep(200);
            idle(0);
            assertEquals(released, editText.length());
            // Deletion never reached the first ten characters.
            assertEquals("abcdefghij", text().substring(0, 10));
        }
    }

    @Test
    public void periodKeyTypesAPeriodLateOrACommaOnADoubleTap() throws Exception {
        tap(category(-1));
        // One tap types nothing at once. The period appears only after 300 ms of looper time pass
        // with no second tap.
        type("O");
        type(".,");
        assertEquals("O", text());
        idle(300);
        assertEquals("O.", text());
        Thread.sleep(260);
        // Two quick taps type a comma instead, and no period follows it.
        type(".,", ".,");
        assertEquals("O.,", text());
        idle(300);
        assertEquals("O.,", text());
        Thread.sleep(260);
        // Taps 260 ms of real time apart count as separate, and each gives a late period, so "O.,"
        // becomes "O.,..".
        type(".,");
        Thread.sleep(260);
        type(".,");
        idle(300);
        assertEquals("O.,..", text());
    }

    @Test
    public void switchKeyCategoriesRecentAndGifPages() throws Exception {
        tap(category(-1));
        // The letter board's switch key returns to the emoji panel on category 1, which shows its
        // 4 emojis.
        type("switch_to_translation");
        assertEquals(View.VISIBLE, visibility(R.id.rltEmoji));
        assertEquals(4, ((ViewGroup) board.findViewById(R.id.rltEmojiContent)).getChildCount());
        tap(category(3));
        GifMovieView gif = (GifMovieView) emoji(30001);
        // Category 3 holds two emojis, and id 30001 is a GIF drawn by a GifMovieView.
        assertEquals(2, ((ViewGroup) board.findViewById(R.id.rltEmojiContent)).getChildCount());
        layout();
        // The centre pixel is redrawn every 100 ms, up to 20 times, until it changes, which shows
        // that the GIF animates.
        int first = draw(gif), later = first;
        for (int i = 0; i < 20 && later == first; i++) {
            Thread.sleep(100);
            later = draw(gif);
        }
        assertNotEquals(first, later);
        tap(category(0));
        // Nothing has been sent in this check, so the recent page is empty.
        assertEquals(0, ((ViewGroup) board.findViewById(R.id.rltEmojiContent)).getChildCount());
        tap(category(-1));
        assertEquals(View.GONE, visibility(R.id.rltEmoji));
        // Back on the letter board the first letter is a capital again, so the Q key is found.
        assertNotNull(key("Q"));
    }

    /** The centre pixel of the view drawn into a bitmap. */
    public static int draw(View view) {
        // The view must be laid out first, because a width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    @Test
    public void tappedEmojiJoinsRecentAndGoesStraightToTheEditorsApp() throws Exception {
        editorAppTakesImages();
        // Because the editor's app takes images, one tap sends a PNG straight to that package
        // without a chooser and adds the id to recent.
        tap(emoji(10002));
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(EDITOR_APP, share.getPackage());
        assertEquals("image/png", share.getType());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNear(0xFF2196F3, centre(image));
        assertEquals(Arrays.asList("10002"), recent());

        tap(category(0));
        assertNotNull(emoji(10002));
    }

    /** The gallery keeps a JPEG: its colours come back within a few steps. */
    public static void assertNear(int expected, int actual) {
        // Compares blue, green and red in turn (shifts 0, 8 and 16) and ignores alpha, and each
        // channel must differ by less than 12. Expected 0xFF2196F3 against 0xFF2298F0 passes, with
        // differences of 3, 2 and 1.
        for (int shift = 0; shift < 24; shift += 8)
            assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) < 12);
    }

    /** The centre pixel of the image behind the uri. */
    int centre(Uri image) throws Exception {
        Bitmap bitmap = BitmapFactory.decodeStream(app.getContentResolver().openInputStream(image));
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void gifTapSavesTheGifToTheGallery() throws Exception {
        editorAppTakesImages();
        // The copy saved before leaves the media store at the next save.
        Uri row = Uri.parse(MediaStore.Images.Media.insertImage(app.getContentResolver(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "Title", null));
        try (Cursor cursor = app.getContentResolver().query(row, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            GlobalScope.preferences.setLastSavedFileName(cursor.getString(0));
        }
        tap(category(3));
        // A GIF tap saves the asset to a file and sends it as image/gif to the editor's app once
        // the looper has idled.
        tap(emoji(30001));
        idle(0);
        // The row that was recorded before is gone from the media store.
        assertEquals(0, count(row));
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals("image/gif", share.getType());
        assertEquals(EDITOR_APP, share.getPackage());
        File saved = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The new file's path replaces the stored last saved name, and its length equals the byte
        // count that available() reports for the asset.
        assertEquals(saved.getPath(), GlobalScope.preferences.getLastSavedFileName());
        assertTrue(saved.getPath().contains("Pictures/anesthesiamoji/"));
        assertEquals(app.getAssets().open("emojis/3_2.gif").available(), saved.length());
        assertEquals(Arrays.asList("30001"), recent());
        tap(category(0));
        assertTrue(emoji(30001) instanceof GifMovieView);
    }

    @Test
    public void shareToAnAppThatTakesNoImagesShowsAToast() {
        tap(emoji(10000));
        // The editor's app takes no images here, so no activity starts and a toast shows instead.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(NOT_SENT, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recentListMovesTheTapToTheEndHoldsAtMost75AndShowsNewestFirst() {
        ArrayList<String> full = new ArrayList<>();
        for (int i = 0; i < 75; i++)
            full.add("" + (20000 + i));
        // 75 ids, 20000 to 20074, fill the list to its limit.
        GlobalScope.preferences.putListString(GlobalConstants.sFavoriteEmojis, full);
        tap(emoji(10000));
        // Adding 10000 to a full list drops the oldest id, 20000, and appends the new one, so the
        // list stays at 75.
        assertEquals(75, recent().size());
        assertEquals("10000", recent().get(74));
        assertEquals("20001", recent().get(0));
        tap(category(2));
        // Tapping an id that is already listed moves it to the end instead of adding a copy, so
        // 20002 becomes the oldest.
        tap(emoji(20001));
        assertEquals("20001", recent().get(74));
        assertEquals("20002", recent().get(0));
        tap(category(0));
        ViewGroup content = board.findViewById(R.id.rltEmojiContent);
        // The recent page shows entries newest first: 20001, then 10000.
        assertEquals("20001", content.getChildAt(0).getTag());
        assertEquals("10000", content.getChildAt(1).getTag());
    }

    @Test
    public void sizePanelResizesStoresAndSendsThroughAChooser() throws Exception {
        editorAppTakesImages();
        // Turning size adjustment on is stored and shown on the panel's second toggle as well.
        // With adjustment on, an emoji tap opens the size panel instead of sending.
        tap(board.findViewById(R.id.btnSizeOnOff));
        assertEquals("SIZE/ON", ((Button) board.findViewById(R.id.btnSizeOnOff2)).getText().toString());
        assertTrue(GlobalScope.preferences.getSizeAdjustmentEnableStatus());
        tap(emoji(10000));
        assertEquals(View.VISIBLE, visibility(R.id.rltSizeAdministrator));
        ((SeekBar) board.findViewById(R.id.seekBarSize)).setProgress(50);
        assertEquals(50, GlobalScope.preferences.getCurrentEmojiSize());
        int min = (int) app.getResources().getDimension(R.dimen.minimum_emoji_size), max = (int) app.getResources().getDimension(R.dimen.full_emoji_size);
        // Progress 50 gives the midpoint between the two dimensions. With min 100 and max 300
        // pixels, that is 100 + 200 / 2 = 200.
        assertEquals(min + (max - min) / 2, board.findViewById(R.id.imvResult).getLayoutParams().width);

        // Send closes the panel and opens a chooser that wraps a share aimed at the editor's app.
        // The image is as wide as the chosen size and sits on a white background.
        tap(board.findViewById(R.id.btnSend));
        assertEquals(View.GONE, visibility(R.id.rltSizeAdministrator));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(EDITOR_APP, share.getPackage());
        Bitmap sent = BitmapFactory.decodeStream(app.getContentResolver().openInputStream((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertEquals(min + (max - min) / 2, sent.getWidth());
        assertNear(0xFFFFFFFF, sent.getPixel(0, 0));

        tap(emoji(10002));
        // The close image hides the panel without sending. The second toggle then turns adjustment
        // off and updates the first button.
        tap(board.findViewById(R.id.imvClose));
        assertEquals(View.GONE, visibility(R.id.rltSizeAdministrator));
        tap(board.findViewById(R.id.btnSizeOnOff2));
        assertEquals("SIZE/OFF", ((Button) board.findViewById(R.id.btnSizeOnOff)).getText().toString());
        assertFalse(GlobalScope.preferences.getSizeAdjustmentEnableStatus());
    }

    int count(Uri row) {
        try (Cursor cursor = app.getContentResolver().query(row, null, null, null, null)) {
            // A removed row may come back as a null cursor or an empty one, and both count as 0.
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    @Test
    public void tapsAreIgnoredWhileAPanelIsOpen() {
        editorAppTakesImages();
        // While the variants panel is open, taps on other emojis and on the strip start nothing,
        // and tapping the background closes the panel. Later, while the size panel is open, a
        // strip tap leaves category 1 with its 4 emojis.
        emoji(10001).performLongClick();
        tap(emoji(10003));
        tap(category(2));
        assertNull(shadowOf(app).getNextStartedActivity());
        tap(board.findViewById(R.id.txvExtendedBackground));
        tap(board.findViewById(R.id.btnSizeOnOff));
        tap(emoji(10000));
        tap(category(2));
        assertEquals(4, ((ViewGroup) board.findViewById(R.id.rltEmojiContent)).getChildCount());
    }

    @Test
    public void longPressOpensTheVariantsThatAreSentOnATap() {
        editorAppTakesImages();
        // Emoji 10001 has three variants, shown as the panel's children. A touch down on one
        // variant sends it at once and closes the panel.
        emoji(10001).performLongClick();
        assertEquals(View.VISIBLE, visibility(R.id.rltExtendedEmojiView));
        ViewGroup variants = board.findViewById(R.id.rltExtendedEmojis);
        assertEquals(3, variants.getChildCount());
        assertEquals("emojis/1_2_2.png", variants.getChildAt(2).getTag());
        assertNotNull(((ImageView) variants.getChildAt(2)).getDrawable());
        touch(variants.getChildAt(2), MotionEvent.ACTION_DOWN);
        assertEquals(View.GONE, visibility(R.id.rltExtendedEmojiView));
        assertEquals(EDITOR_APP, shadowOf(app).getNextStartedActivity().getPackage());

        emoji(10001).performLongClick();
        // Tapping the background closes the panel, and a long press on 10000, which has no
        // variants, does not open it.
        tap(board.findViewById(R.id.txvExtendedBackground));
        assertEquals(View.GONE, visibility(R.id.rltExtendedEmojiView));
        emoji(10000).performLongClick();
        assertEquals(View.GONE, visibility(R.id.rltExtendedEmojiView));
    }

    @Test
    public void shareButtonTypesTheInvitation() {
        // The share button types an invitation into the editor that ends with the app's store
        // address.
        tap(board.findViewById(R.id.btnShare));
        assertTrue(text().startsWith("You need to get the AnesthesiaMoji app"));
        assertTrue(text().endsWith("https://play.google.com/store/apps/details?id=com.vanesthesia.anesthesiamoji"));
    }

    @Implements(InputMethodManager.class)
    public static class PickerShadow extends ShadowInputMethodManager {
        static boolean shown;

        @Implementation
        protected void showInputMethodPicker() {
            shown = true;
        }
    }

    @Test
    @Config(shadows = PickerShadow.class)
    public void globeOpensTheInputMethodPicker() {
        // shown is static, so it is cleared before the tap.
        PickerShadow.shown = false;
        tap(board.findViewById(R.id.imvGlobe));
        assertTrue(PickerShadow.shown);
    }
}
