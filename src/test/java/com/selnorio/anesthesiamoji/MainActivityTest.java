/*
 * Drives the emoji browser under Robolectric through touch events and clicks. It checks the
 * category strip, the pages, the full-size viewer with its size bar, sending, the help screen and
 * the recent page. start seeds the recent list before the activity is built. layout measures the
 * whole window at screen size before each gesture, because the touch coordinates and the
 * shown-page search both depend on laid-out sizes and positions. Views are found by tag:
 * "mainpageN" marks a category page, "id:::index" an emoji, and the asset path the viewer's emoji.
 */
package com.selnorio.anesthesiamoji;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.selnorio.anesthesiamoji.gifplay.GifMovieView;
import com.selnorio.anesthesiamoji.model.GlobalConstants;
import com.selnorio.anesthesiamoji.model.GlobalScope;
import com.selnorio.anesthesiamoji.model.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

import static com.selnorio.anesthesiamoji.keyboard.KeyboardTest.assertNear;
import static com.selnorio.anesthesiamoji.keyboard.KeyboardTest.draw;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The emoji browser as Robolectric starts it, driven through its views.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity main;

    @Before
    public void setUp() {
        // nCurrentEmojiCategory is a static that the browser changes and that one check sets to 0,
        // so each check starts again from the first category.
        GlobalScope.nCurrentEmojiCategory = 1;
    }

    void start(String... recent) {
        // The list is written before the activity is built so that onCreate reads it. With no
        // arguments, an empty list is stored.
        new Preferences(RuntimeEnvironment.getApplication()).putListString(GlobalConstants.sFavoriteEmojis, new ArrayList<>(Arrays.asList(recent)));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    void layout() {
        View decor = main.getWindow().getDecorView();
        // The window is measured exactly at screen size so views get real widths and positions.
        // Without this, getWidth would return 0 and every touch would land at x 0.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getResources().getDisplayMetrics().heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
    }

    void touch(View view, int action, float x) {
        // The event time and the down time are both 0, and y is the view's vertical centre.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, view.getHeight() / 2f, 0));
    }

    void tap(View view) {
        layout();
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f);
        touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f);
    }

    void swipeLeft(int pagerId) {
        View pager = main.findViewById(pagerId);
        layout();
        // Drags from 80% to 20% of the width, a leftward move of 60% of the page, which these
        // checks expect to turn to the next page.
        touch(pager, MotionEvent.ACTION_DOWN, pager.getWidth() * 0.8f);
        touch(pager, MotionEvent.ACTION_MOVE, pager.getWidth() * 0.2f);
        touch(pager, MotionEvent.ACTION_UP, pager.getWidth() * 0.2f);
    }

    /** The page that the pager shows. */
    ViewGroup shown(int pagerId) {
        layout();
        ViewPager pager = main.findViewById(pagerId);
        // The pager keeps neighbouring pages as children too. The child whose left edge is 0 is
        // taken as the shown page, and if none matches the check fails.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == 0)
                return (ViewGroup) pager.getChildAt(i);
        }
        throw new AssertionError("no page shown");
    }

    ViewGroup emojiPage() {
        return shown(R.id.viewPagerEmojis).findViewById(R.id.rltEmojiPage);
    }

    View shownEmoji() {
        return shown(R.id.viewPagerSlidingEmojis).getChildAt(0);
    }

    View category(int category) {
        // Strip icons are tagged with their category number as a string, and 0 is the recent page.
        return main.findViewById(R.id.rltContainerEmojiCategories).findViewWithTag("" + category);
    }

    void assertHighlighted(int category) {
        assertEquals(R.drawable.background_top_arrow, shadowOf(category(category).getBackground()).getCreatedFromResId());
        // Active icons are expected at consecutive resource ids starting from
        // btn_category_icon_actived1, so category 3 expects actived1 + 2. The other category
        // checked is 2 when category 1 is highlighted, and 1 otherwise.
        assertEquals(R.drawable.btn_category_icon_actived1 - 1 + category, shadowOf(((ImageView) category(category)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.background_normal, shadowOf(category(category == 1 ? 2 : 1).getBackground()).getCreatedFromResId());
    }

    int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    @Test
    public void categoryStripSwitchesThePagesAndHighlightsTheIcon() {
        start();
        // There is one icon per category plus the recent icon: 3 + 1 = 4.
        assertEquals(GlobalScope.nEmojiCategories + 1, ((ViewGroup) main.findViewById(R.id.rltContainerEmojiCategories)).getChildCount());
        assertEquals("mainpage1", emojiPage().getTag());
        // Page sizes follow arrCategoryCounts {0, 4, 3, 2}: category 1 holds 4 emojis and category
        // 2 holds 3.
        assertEquals(4, emojiPage().getChildCount());
        assertHighlighted(1);
        tap(category(2));
        assertEquals("mainpage2", emojiPage().getTag());
        assertEquals(3, emojiPage().getChildCount());
        assertHighlighted(2);
        swipeLeft(R.id.viewPagerEmojis);
        assertEquals("mainpage3", emojiPage().getTag());
        assertHighlighted(3);
    }

    @Test
    public void tappedEmojiJoinsRecentAndOpensTheViewer() {
        start();
        tap(emojiPage().findViewWithTag("10001:::1"));
        // The tap stores only the id, not the ":::index" part of the tag.
        assertEquals(Arrays.asList("10001"), new Preferences(main).getListString(GlobalConstants.sFavoriteEmojis));
        assertEquals(View.VISIBLE, visibility(R.id.rltContainerSizeAdministrator));
        assertEquals(View.GONE, visibility(R.id.viewPagerEmojis));
        // The status bar turns opaque black while the viewer is open and returns to colorPink when
        // it closes.
        assertEquals(0xFF000000, main.getWindow().getStatusBarColor());
        // The viewer opens on the tapped emoji, where id 10001 pairs with emojis/1_2.png, and a
        // left swipe moves to the next emoji in the category.
        assertEquals("emojis/1_2.png", shownEmoji().getTag());
        swipeLeft(R.id.viewPagerSlidingEmojis);
        assertEquals("emojis/1_3.png", shownEmoji().getTag());

        tap(category(2));
        // Strip taps are ignored while the viewer is open, so both the category and the highlight
        // stay at 1.
        assertEquals(1, GlobalScope.nCurrentEmojiCategory);
        assertHighlighted(1);
    }

    @Test
    public void viewerSeekBarResizesTheEmojiAndStoresTheSize() {
        start();
        tap(emojiPage().findViewWithTag("10000:::0"));
        ((SeekBar) main.findViewById(R.id.seekBarContainerSize)).setProgress(30);
        assertEquals(30, new Preferences(main).getCurrentEmojiSize());
        int min = (int) main.getResources().getDimension(R.dimen.minimum_emoji_size), max = (int) main.getResources().getDimension(R.dimen.full_emoji_size);
        // The width is interpolated between the two dimensions. With min 100 and max 300 pixels,
        // progress 30 gives 100 + 200 * 30 / 100 = 160. Both the layout parameter and the laid-out
        // width must match.
        assertEquals(min + (max - min) * 30 / 100, shownEmoji().getLayoutParams().width);
        assertEquals(min + (max - min) * 30 / 100, shownEmoji().getWidth());
    }

    @Test
    public void sendDrawsTheEmojiOnWhiteAndOpensAShareChooser() throws Exception {
        start();
        tap(emojiPage().findViewWithTag("10001:::1"));
        main.findViewById(R.id.btnSendContainerEmoji).performClick();
        assertEquals(View.GONE, visibility(R.id.rltContainerSizeAdministrator));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        Bitmap sent = BitmapFactory.decodeStream(main.getContentResolver().openInputStream((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)));
        // The corner pixel is the white background and the centre pixel is the emoji's own colour.
        // assertNear allows a small drift in each colour channel.
        assertNear(0xFFFFFFFF, sent.getPixel(0, 0));
        assertNear(0xFF4CAF50, sent.getPixel(sent.getWidth() / 2, sent.getHeight() / 2));
    }

    @Test
    public void closeButtonHidesTheViewer() {
        start();
        tap(emojiPage().findViewWithTag("10000:::0"));
        tap(main.findViewById(R.id.imvCloseContainerSizeAdministrator));
        assertEquals(View.GONE, visibility(R.id.rltContainerSizeAdministrator));
        assertEquals(View.VISIBLE, visibility(R.id.viewPagerEmojis));
        assertEquals(main.getColor(R.color.colorPink), main.getWindow().getStatusBarColor());
        // After closing, a new tap opens the viewer at the newly tapped emoji rather than the
        // previous one.
        tap(emojiPage().findViewWithTag("10002:::2"));
        assertEquals("emojis/1_3.png", shownEmoji().getTag());
    }

    @Test
    public void helpOpensAboutActivityWhichLeadsBack() {
        start();
        tap(main.findViewById(R.id.imvHelp));
        ShadowActivity.IntentForResult help = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AboutActivity.class.getName(), help.intent.getComponent().getClassName());
        // The help screen is started for a result with a slide-in-left enter animation in its
        // options bundle, and the browser finishes itself.
        assertEquals(R.animator.slide_in_left, help.options.getInt("android:activity.animEnterRes"));
        assertTrue(main.isFinishing());

        // The About screen is built from the same intent that the browser started.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, help.intent).setup().get();
        about.findViewById(R.id.btnBackToEmojis).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        assertTrue(about.isFinishing());
    }

    @Test
    public void recentPageAndItsViewerRunNewestFirstWithTheGifFallback() throws Exception {
        // Recent is stored oldest first, 10000 and then 30001. The tap below appends 10002, and
        // the recent page lists entries newest first, so 30001 sits in the middle at index 1.
        start("10000", "30001");
        // The recent page beside the first category was built before this tap.
        tap(emojiPage().findViewWithTag("10002:::2"));
        tap(main.findViewById(R.id.imvCloseContainerSizeAdministrator));
        tap(category(0));
        assertEquals("mainpage0", emojiPage().getTag());
        assertEquals("10002:::0", emojiPage().getChildAt(0).getTag());
        assertEquals("10000:::2", emojiPage().getChildAt(2).getTag());
        tap(emojiPage().getChildAt(1));
        // Tapping a recent emoji moves its id to the end of the stored list, so [10000, 30001,
        // 10002] becomes [10000, 10002, 30001].
        assertEquals(Arrays.asList("10000", "10002", "30001"), new Preferences(main).getListString(GlobalConstants.sFavoriteEmojis));
        // A GIF id opens in a GifMovieView, whose centre pixel must show the GIF's colour. Swiping
        // on reaches the next older entry, 10000, shown as emojis/1_1.png.
        GifMovieView gif = (GifMovieView) shownEmoji();
        assertEquals("emojis/3_2.gif", gif.getTag());
        assertEquals(0xFFCDDC39, draw(gif));
        swipeLeft(R.id.viewPagerSlidingEmojis);
        assertEquals("emojis/1_1.png", shownEmoji().getTag());
    }

    @Test
    public void recentPageRestoredAtStartOpensAndSendsItsEmojis() {
        // The category is set before start so the browser opens straight on the recent page, which
        // is built from the stored list rather than from taps made in this session.
        GlobalScope.nCurrentEmojiCategory = 0;
        start("10001");
        tap(emojiPage().getChildAt(0));
        assertEquals("emojis/1_2.png", shownEmoji().getTag());
        main.findViewById(R.id.btnSendContainerEmoji).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
    }
}
