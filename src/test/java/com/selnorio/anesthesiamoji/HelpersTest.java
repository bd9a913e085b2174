/*
 * Robolectric checks of the intent helpers, the GIF web view, and the settings store that the
 * keyboard and the emoji browser share across restarts.
 */
package com.selnorio.anesthesiamoji;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.selnorio.anesthesiamoji.gifplay.GifWebView;
import com.selnorio.anesthesiamoji.keyboard.InputBoard;
import com.selnorio.anesthesiamoji.model.GlobalConstants;
import com.selnorio.anesthesiamoji.model.IntentUtils;
import com.selnorio.anesthesiamoji.model.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void storePageFallsBackToTheBrowserAndIntentsAreBuilt() {
        // Registers one activity that views https addresses and none for the store's own scheme.
        // With checkActivities(true), starting an intent that no activity resolves throws instead
        // of passing silently.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("https");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        shadowOf(app).checkActivities(true);

        // No handler exists here for the store intent, so openGooglePlay can only succeed by
        // falling back to the https store page in the browser.
        assertFalse(IntentUtils.canBeHandled(app, IntentUtils.newGooglePlayIntent(app.getPackageName(), 0)));
        assertTrue(IntentUtils.canBeHandled(app, IntentUtils.newBrowserIntent("https://example.com", 0)));
        IntentUtils.openGooglePlay(app, app.getPackageName(), Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), started.getDataString());
        IntentUtils.openNewTask(app, IntentUtils.newBrowserIntent("https://example.com", 0));
        // openNewTask adds FLAG_ACTIVITY_NEW_TASK to an intent built with flags 0, so the flags
        // end up equal to exactly that one flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, shadowOf(app).getNextStartedActivity().getFlags());

        Uri image = Uri.parse("content://media/external/images/media/1");
        Intent share = IntentUtils.newShareIntent("com.example.messenger", image, "image/png", 0);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.example.messenger", share.getPackage());
        assertEquals(image, share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Without a package argument, the share intent is bound to no single app.
        assertNull(IntentUtils.newShareIntent(image, "image/png", 0).getPackage());
    }

    @Test
    public void gifWebViewLoadsItsUrl() {
        GifWebView webView = new GifWebView(app, "file:///android_asset/emojis/3_1.gif");
        assertEquals("file:///android_asset/emojis/3_1.gif", shadowOf(webView).getLastLoadedUrl());
    }

    View keyboard() {
        // Each call starts a new service instance, so the second call below acts as a keyboard
        // restart that must reload the stored values.
        return Robolectric.setupService(InputBoard.class).onCreateInputView();
    }

    @Test
    public void keyboardAndBrowserShareTheStoreAcrossRestarts() {
        View keyboard = keyboard();
        ((SeekBar) keyboard.findViewById(R.id.seekBarSize)).setProgress(40);
        View sizeOnOff = keyboard.findViewById(R.id.btnSizeOnOff);
        // A lone ACTION_UP is enough to flip the size toggle, as the SIZE/ON check after the
        // restart expects.
        sizeOnOff.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        new Preferences(app).putListString(GlobalConstants.sFavoriteEmojis, new ArrayList<>(Arrays.asList("20001", "10000")));

        // The browser opens with the size of 40 set in the keyboard and then writes 60, which the
        // restarted keyboard must show.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(40, ((SeekBar) main.findViewById(R.id.seekBarContainerSize)).getProgress());
        ((SeekBar) main.findViewById(R.id.seekBarContainerSize)).setProgress(60);

        keyboard = keyboard();
        assertEquals("SIZE/ON", ((Button) keyboard.findViewById(R.id.btnSizeOnOff)).getText().toString());
        assertEquals(60, ((SeekBar) keyboard.findViewById(R.id.seekBarSize)).getProgress());
        Preferences preferences = new Preferences(app);
        assertEquals(Arrays.asList("20001", "10000"), preferences.getListString(GlobalConstants.sFavoriteEmojis));
        // Keys that were never written return their defaults: an empty string and 0.
        assertEquals("", preferences.getLastSavedFileName());
        assertEquals(0, preferences.getPeriodKeyClickedTimeStamp());
    }
}
