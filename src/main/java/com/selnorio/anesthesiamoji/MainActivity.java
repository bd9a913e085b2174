/*
 * Shows a grid of emoji thumbnails paged by category, with page 0 holding recently tapped emojis,
 * and lets the user open one emoji large in a sliding pager, resize it with a seek bar and share
 * it as a PNG. onCreate looks up the views, builds a row of category buttons and the category
 * pager. Selecting a category page, by swiping or by a button, marks its button, scrolls the
 * button row and rebuilds the sliding pager for that category. Tapping a thumbnail records it in
 * the recent list kept in preferences, then swaps the grid for the sliding pager at the matching
 * page. Emoji identity travels in view tags of the form id:::slot, where id packs category and
 * index through GlobalScope.CATEGORY_DIVIDOR and slot is the page in the sliding pager; the
 * preferences, current category and category counts are shared through GlobalScope.
 */
package com.selnorio.anesthesiamoji;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.selnorio.anesthesiamoji.gifplay.GifMovieView;
import com.selnorio.anesthesiamoji.model.GlobalConstants;
import com.selnorio.anesthesiamoji.model.GlobalScope;
import com.selnorio.anesthesiamoji.model.Preferences;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Keeps no emoji model of its own: what is shown lives in the view fields below, in view tags, in
 * the recent list in preferences and in GlobalScope.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * The extended container is only ever hidden; the category container holds one button per
     * category including recent; the size administrator panel is visible while a single emoji is
     * open, and while it is visible taps on categories and thumbnails are ignored.
     */
    private RelativeLayout rltContainerExtendedEmojis, rltContainerEmojiCategories, rltContainerSizeAdministrator;

    private ImageView imvHelp;

    /**
     * viewPagerEmojis pages the thumbnail grids, one per category plus recent at 0;
     * viewPagerSlidingEmojis pages single large emojis of the current category and gets a new
     * adapter each time the category changes.
     */
    private ViewPager viewPagerEmojis, viewPagerSlidingEmojis;
    /**
     * Scrolled by showCurrentCategoryEmojiIcon so the selected category button stays on screen.
     */
    private HorizontalScrollView hscvContainerEmojiCategories;
    /**
     * Its progress is the stored emoji size; resizeEmojiView maps it linearly between the minimum
     * and full size dimensions, using getMax() as the top of the range.
     */
    private SeekBar seekBarContainerSize;
    // SeekBar for setting emoji size
    private int nCategoryBtnWidth;

    /**
     * First child of the sliding page last scrolled to; sendAdjustedEmoji captures it only when it
     * is a plain ImageView, and it stays null until the sliding pager first reports a scroll.
     */
    private View imvShowed;

    // Section 1 - Overrided Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before super.onCreate and setContentView, since window features must be set
        // before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Preferences must exist before the calls below: the category pager reads the recent list
        // and the seek bar reads the saved size. Fields are looked up first, and the category
        // buttons, which set nCategoryBtnWidth, are built before the pager, whose setPrimaryItem
        // uses them to mark and scroll to the current category.
        GlobalScope.preferences = new Preferences(MainActivity.this);
        // Load preferences

        arrangeUIComponents();
        // Group to find components

        setEmojiCategoryScrollView();
        // Category ScrollView

        setViewPagerForEmojis();
        // View Pager Setting for loading emojis

        arrangeStaticEvents();
        // Arrange Events for static UI components

        customizeStatusBarForEmojiPages();
    }
    // end onCreate()


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void customizeStatusBarForEmojiPages() {
        // Translucency is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set so setStatusBarColor
        // takes effect; clearing then re-adding the flag leaves the same window state whatever
        // came before. Pink is the colour for the thumbnail grid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPink));
        }
    }

    /**
     * Same window setup but black, used while a single emoji is open; closeEmojiSlidingView
     * switches back to pink.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void customizeStatusBarForSlidingView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }
    }

    /**
     * Detaches both pagers' adapters so their pages are dropped, opens the about screen with a
     * slide-left animation and finishes this activity so it leaves the back stack.
     * ActivityOptions.makeCustomAnimation needs API 16, hence the annotation.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void loadHelpView() {
        viewPagerEmojis.setAdapter(null);
        viewPagerSlidingEmojis.setAdapter(null);
        // Remove Emoji Pages
        Intent i = new Intent(getBaseContext(), AboutActivity.class);
        Bundle bndNavigation = ActivityOptions.makeCustomAnimation(getBaseContext(), R.animator.slide_in_left, R.animator.slide_out_left).toBundle();
        startActivity(i, bndNavigation);
        finish();
    }

    // Section 2 - Arrange Events for UI Component and Button Actions
    private void arrangeUIComponents() {
        // Must run before the other setup methods, which dereference these fields. The send button
        // uses a click listener, while the help and close images use touchListenerForButtons,
        // which calls arrangeEvents on release.
        hscvContainerEmojiCategories = findViewById(R.id.hscvContainerEmojiCategories);

        rltContainerExtendedEmojis = findViewById(R.id.rltContainerExtendedEmojis);
        rltContainerEmojiCategories = findViewById(R.id.rltContainerEmojiCategories);
        rltContainerSizeAdministrator = findViewById(R.id.rltContainerSizeAdministrator);
        Button btnSendContainerEmoji = findViewById(R.id.btnSendContainerEmoji);

        btnSendContainerEmoji.setOnClickListener(clickListenerForButtons);

        imvHelp = findViewById(R.id.imvHelp);
        imvHelp.setOnTouchListener(touchListenerForButtons);

        ImageView imvCloseContainerSizeAdministrator = findViewById(R.id.imvCloseContainerSizeAdministrator);
        imvCloseContainerSizeAdministrator.setOnTouchListener(touchListenerForButtons);

        viewPagerEmojis = findViewById(R.id.viewPagerEmojis);
        viewPagerSlidingEmojis = findViewById(R.id.viewPagerSlidingEmojis);

        seekBarContainerSize = findViewById(R.id.seekBarContainerSize);
    }
    // end of arrangeUIComponents()

    private void arrangeStaticEvents() {
        // Each progress change saves the size and resizes every emoji already attached in the
        // sliding pager. Each pager child is cast to RelativeLayout and only children whose exact
        // class is ImageView are resized, so a GifMovieView keeps the size it was given. Pages
        // built later read the saved size in instantiateItem instead.
        seekBarContainerSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean b) {
                GlobalScope.preferences.setCurrentEmojiSize(progresValue);
                for(int i = 0; i < viewPagerSlidingEmojis.getChildCount(); i++) {
                    RelativeLayout ithView = (RelativeLayout)viewPagerSlidingEmojis.getChildAt(i);
                    for(int j = 0; j < ithView.getChildCount(); j++) {
                        View imvEmoji = ithView.getChildAt(j);
                        if(imvEmoji.getClass().getName().equalsIgnoreCase("android.widget.ImageView"))
                            resizeEmojiView(imvEmoji, progresValue);
                    }
                }
                // resizeEmojis
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Set after the listener is attached, so when the saved value differs from the initial
        // progress onProgressChanged runs and stores it again. SeekBar clamps a saved value
        // outside its range, and the clamped value is what gets stored.
        seekBarContainerSize.setProgress(GlobalScope.preferences.getCurrentEmojiSize());

    }

    // Touch Listener for Single Control Button
    private View.OnTouchListener touchListenerForButtons = new View.OnTouchListener() {
        // Dims the view to half opacity while pressed and restores it on release or cancel; the
        // action runs only on ACTION_UP. Returning true consumes every event, so these views never
        // get click callbacks.
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                view.setAlpha(0.5f);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                view.setAlpha(1f);

                arrangeEvents(view.getId());
            } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                view.setAlpha(1f);
            }
            return true;
        }
    };

    /**
     * Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0 when it
     * is absent, and then 0 is returned, so the grid's content height is not reduced.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * try-with-resources closes the asset stream. If opening fails the image is left unchanged, so
     * a fresh ImageView keeps a null drawable, which loadRecentInifiniteSlidingView checks to fall
     * back to a GIF.
     */
    private void setAssetsImageDrawable(ImageView imv, String assetsImagePath) {
        Drawable d;
        try (InputStream ims = getAssets().open(assetsImagePath)) {
            d = Drawable.createFromStream(ims, null);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        imv.setImageDrawable(d);
    }

    // Touch Listener for each emoji
    private View.OnTouchListener touchListenerForEmojis = new View.OnTouchListener() {
        // On release the tag id:::slot is split: the id goes to the end of the recent list in
        // preferences, then the slot picks the page to open in the sliding pager. The list is
        // rewritten on every tap, including tap on the recent page itself.
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                view.setAlpha(0.5f);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                view.setAlpha(1f);
                String sTag = view.getTag().toString().split(":::")[0];
                ArrayList<String> arrRecentEmojis = GlobalScope.preferences.getListString(GlobalConstants.sFavoriteEmojis);
                // Removing an existing entry first keeps each id once and moves it to the end,
                // e.g. [a, b, c] and a tap on b gives [a, c, b]. Dropping index 0 when 75 are
                // stored keeps the list from growing past 75.
                if (arrRecentEmojis.contains(sTag))
                    arrRecentEmojis.remove(sTag);
                // Remove it if it is exists.
                if (arrRecentEmojis.size() >= 75)
                    arrRecentEmojis.remove(0);
                arrRecentEmojis.add(sTag);
                // Insert it into last of Recent Emoji List
                GlobalScope.preferences.putListString(GlobalConstants.sFavoriteEmojis, arrRecentEmojis);
                // Insert Recent Emoji List
                tappedEmoji(Integer.parseInt(view.getTag().toString().split(":::")[1]));
            } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                view.setAlpha(1f);
            }
            return true;
        }
    };

    /**
     * Builds the thumbnail pager: one page per category plus the recent page at 0, all inflated up
     * front and filled lazily in instantiateItem. Previous pages and page listeners are cleared
     * before the new ones are attached.
     */
    private void setViewPagerForEmojis() {
        int nPages = GlobalScope.nEmojiCategories + 1;
        // Extra category is recent category
        LayoutInflater mLi = LayoutInflater.from(this);
        final ArrayList<View> views = new ArrayList<>();
        for (int i = 0; i < nPages; i++) {
            View view = mLi.inflate(R.layout.view_emojis, null);
            views.add(view);
        }
        viewPagerEmojis.removeAllViews();
        viewPagerEmojis.clearOnPageChangeListeners();
        viewPagerEmojis.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int lastLoadedView = -1;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (lastLoadedView != position) {
                    lastLoadedView = position;
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // lastLoadedView is the current primary page; instantiateItem exempts it from eviction,
        // and setPrimaryItem compares against it to act only on a real change.
        PagerAdapter mPagerAdapter = new PagerAdapter() {
            private int lastLoadedView = -1;

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {

                // The category icon is refreshed only when the primary page actually changes.
                // setPrimaryItem is called repeatedly for the same page, and without this check
                // the icons and the sliding pager would be rebuilt each time. The first page
                // shown, even the recent one at 0, is a change.
                if (lastLoadedView != position) {
                    lastLoadedView = position;
                    // The recent page is rebuilt from the current list, as its sliding pager is
                    // below, so that each slot opens its own emoji.
                    if (position == 0) {
                        // instantiateItem adds the view back to the container itself, so its
                        // return value is not needed here.
                        container.removeView(views.get(0));
                        instantiateItem(container, 0);
                    }
                    // Also stores the category in GlobalScope and gives the sliding pager a new
                    // adapter for this category.
                    showCurrentCategoryEmojiIcon(position);
                }
            }

            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The view may already have been detached by the eviction loop in instantiateItem;
                // removeView on a view that is not a child does nothing.
                container.removeView(views.get(position));
            }

            // Besides building a page, this detaches every attached page more than one position
            // away, except the primary one. Example: with primary page 2, instantiating 5 detaches
            // 0, 1 and 3, keeping 2, 4, 5 and 6.
            @Override
            public Object instantiateItem(android.view.ViewGroup container, final int position) {
                int i;
                for (i = 0; i < views.size(); i++) {
                    if (i != lastLoadedView && Math.abs(i - position) > 1)
                        container.removeView(views.get(i));
                }
                // Only keep the current view, its neighbours and the last primary view.

                final View v = views.get(position);
                // A page that is still attached is reused as it is. Only a detached page is
                // rebuilt; setPrimaryItem detaches the recent page to show new taps.
                if (v.getParent() != container) {

                    // The tag mainpage<position> names the page, and old thumbnails are cleared so
                    // a rebuilt page does not hold duplicates. The last category page is drawn in
                    // a software layer; the others get no layer.
                    RelativeLayout rltEmojiPage = v.findViewById(R.id.rltEmojiPage);
                    rltEmojiPage.setTag("mainpage" + position);
                    rltEmojiPage.removeAllViews();
                    // Load inflate view
                    if(position == GlobalScope.nEmojiCategories)
                        rltEmojiPage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    else
                        rltEmojiPage.setLayerType(View.LAYER_TYPE_NONE, null);

                    // Three columns with 20 px outer margins and 10 px gaps; seven rows fix the
                    // cell height, and the page is made tall enough for all rows of a larger
                    // category.
                    int marginLeft = 20, marginTop = 20;
                    int nHorizontalSpace = 10, nVerticalSpace = 10;
                    int nColumns = 3, nRows = 7;
                    int nEmojis, nEmojiIndex, nCategory, nCount, nTag;
                    int c = 0, r = 0;
                    // Cell width is the screen width less both margins and another 20, split into
                    // 3: 1080 px gives (1080 - 40 - 20) / 3 = 340. A cell's left edge is (width +
                    // gap) * column + margin, so column 2 starts at 350 * 2 + 20 = 720.
                    int nWidth = (getWidthOfScreen() - marginLeft * 2 - 20) / nColumns;
                    // Usable height is the screen height less twice the banner height and the
                    // status bar height.
                    int contentHeight = (int) (getHeightOfScreen() - (getBaseContext().getResources().getDimension(R.dimen.banner_height)) * 2 - getStatusBarHeight());
                    // Cell height is the usable height less both margins and another 60, over 7
                    // rows: 1500 px usable gives (1500 - 40 - 60) / 7 = 200.
                    int nHeight = (contentHeight - marginTop * 2 - 60) / nRows;
                    String sEmojiPath;

                    // The recent page walks the stored list from its end, so the newest tap fills
                    // the first cell. Each id splits back into category (quotient) and index
                    // (remainder), and thumbnail files are numbered from 1.
                    if (position == 0) {
                        ArrayList<String> arrRecentEmojis = GlobalScope.preferences.getListString(GlobalConstants.sFavoriteEmojis);
                        nCount = arrRecentEmojis.size();
                        for (i = 0; i < nCount; i++) {
                            r = i / nColumns;
                            c = i % nColumns;

                            nTag = Integer.parseInt(arrRecentEmojis.get(nCount - 1 - i));
                            nCategory = nTag / GlobalScope.CATEGORY_DIVIDOR;
                            nEmojiIndex = nTag % GlobalScope.CATEGORY_DIVIDOR;
                            // Example: an id equal to 3 * CATEGORY_DIVIDOR + 4 gives category 3,
                            // index 4 and emojis/thumbnails/3_5.png.
                            sEmojiPath = "emojis/thumbnails/" + nCategory + "_" + (nEmojiIndex + 1) + ".png";

                            ImageView imvEmoji = new ImageView(getBaseContext());
                            imvEmoji.setLayoutParams(getLayout((nWidth + nHorizontalSpace) * c + marginLeft, (nHeight + nVerticalSpace) * r + marginTop, nWidth, nHeight));
                            setAssetsImageDrawable(imvEmoji, sEmojiPath);
                            // The slot i matches the recent sliding pager, which reads the list in
                            // the same reversed order, so tapping cell i opens page i there.
                            imvEmoji.setTag(arrRecentEmojis.get(nCount - 1 - i) + ":::" + i);
                            // Insert index for user choice of emojis
                            imvEmoji.setOnTouchListener(touchListenerForEmojis);

                            rltEmojiPage.addView(imvEmoji);
                        }
                        // r is left at the last row, so the height covers every row plus top and
                        // bottom margins: 7 emojis end on r = 2, giving (200 + 10) * 2 + 20 + 200
                        // + 20 = 660 with 200 px cells. An empty list leaves r at 0 and the height
                        // of one row.
                        rltEmojiPage.getLayoutParams().height = (nHeight + nVerticalSpace) * r + marginTop + nHeight + marginTop;

                    } else {
                        // The count for each category comes from GlobalScope.arrCategoryCounts
                        // indexed by page position, and thumbnail index i loads file
                        // <position>_<i+1>.png.
                        nEmojis = GlobalScope.arrCategoryCounts[position];
                        for (i = 0; i < nEmojis; i++) {
                            r = i / nColumns;
                            c = i % nColumns;

                            ImageView imvEmoji = new ImageView(getBaseContext());
                            imvEmoji.setTag((GlobalScope.CATEGORY_DIVIDOR * position + i) + ":::" + i);
                            // Category ID + Emoji Index = Real Image Index.
                            // Emoji Index for showing emoji in ImageView on sliding menu.
                            String imageName = "emojis/thumbnails/" + position + "_" + (i + 1) + ".png";
                            setAssetsImageDrawable(imvEmoji, imageName);
                            imvEmoji.setLayoutParams(getLayout((nWidth + nHorizontalSpace) * c + marginLeft, (nHeight + nVerticalSpace) * r + marginTop, nWidth, nHeight));
                            imvEmoji.setOnTouchListener(touchListenerForEmojis);
                            rltEmojiPage.addView(imvEmoji);
                            imvEmoji.setAlpha(1f);

                        }
                        rltEmojiPage.getLayoutParams().height = (nHeight + nVerticalSpace) * r + marginTop + nHeight + marginTop;
                    }
                    // The page adds itself to the container and is returned as its own key, which
                    // isViewFromObject compares by identity.
                    container.addView(v);
                }
                return v;
            }
        };
        viewPagerEmojis.setAdapter(mPagerAdapter);
        // Selecting the saved category makes the adapter's setPrimaryItem run the icon and sliding
        // pager update for it.
        viewPagerEmojis.setCurrentItem(GlobalScope.nCurrentEmojiCategory);
    }

    // Touch Listener for Control Button - Emoji's Category
    private View.OnTouchListener touchListenerForEmojiCategoryBtns = new View.OnTouchListener() {
        // Ignored while the size panel is open. Otherwise the button's tag, the category number
        // set in setEmojiCategoryScrollView, becomes the current category and loadEmojiView marks
        // it and moves the grid there.
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                view.setAlpha(0.5f);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                view.setAlpha(1f);
                if (rltContainerSizeAdministrator.getVisibility() == View.VISIBLE)
                    return true;
                int nRealCategory = Integer.parseInt(view.getTag().toString());

                GlobalScope.nCurrentEmojiCategory = nRealCategory;
                loadEmojiView();
                // Load Emoji Categroy's Page
            } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                view.setAlpha(1f);
            }
            return true;
        }
    };

    // Click Listener for the send button
    private View.OnClickListener clickListenerForButtons = new View.OnClickListener() {
        // Closing does not touch imvShowed, so the emoji last shown in the sliding pager is what
        // gets shared after the grid is restored.
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btnSendContainerEmoji) {
                closeEmojiSlidingView();
                sendAdjustedEmoji();
            }
        }
    };

    /**
     * Reverses tappedEmoji: pink status bar, grid visible and size panel hidden, which again lets
     * thumbnail and category taps through.
     */
    private void closeEmojiSlidingView() {
        customizeStatusBarForEmojiPages();

        viewPagerEmojis.setVisibility(View.VISIBLE);
        rltContainerSizeAdministrator.setVisibility(View.GONE);
    }

    /**
     * Dispatches released touches from touchListenerForButtons by view id; ids without a case do
     * nothing.
     */
    private void arrangeEvents(int id) {
        switch (id) {
            case R.id.imvHelp:
                loadHelpView();
                break;
            case R.id.imvCloseContainerSizeAdministrator:
                closeEmojiSlidingView();
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap sized by its layout params, so those must hold
     * explicit pixel sizes, as resizeEmojiView sets; layout() places the view at the origin with
     * that size before drawing.
     */
    public static Bitmap loadBitmapFromView(ImageView v) {
        Bitmap b = Bitmap.createBitmap(v.getLayoutParams().width, v.getLayoutParams().height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
        v.draw(c);
        return b;
    }

    /**
     * Creates DCIM/Camera under external storage when it does not exist, before the image is
     * inserted into the media store.
     */
    private void fixMediaDir()
    {
        File sdcard = Environment.getExternalStorageDirectory();
        if (sdcard != null) {
            File mediaDir = new File(sdcard, "DCIM/Camera");
            if(!mediaDir.exists())
            {
                mediaDir.mkdirs();
            }
        }
    }

    /**
     * Only a plain ImageView is captured, so a page showing a GifMovieView sends nothing.
     */
    private void sendAdjustedEmoji() {
        fixMediaDir();
        if(imvShowed.getClass().getName().equalsIgnoreCase("android.widget.ImageView")) {
            ImageView imvResult = (ImageView) imvShowed;
            // The white background is drawn behind the emoji for the capture, so transparent
            // pixels come out white, then reset to transparent for the view on screen.
            imvResult.setBackgroundColor(Color.WHITE);
            Bitmap b = loadBitmapFromView(imvResult);
            imvResult.setDrawingCacheEnabled(false);
            imvResult.setBackgroundColor(Color.TRANSPARENT);
            // insertImage writes the bitmap to the media store and returns its content URI as a
            // string, which is shared as image/png through a chooser.
            String path = MediaStore.Images.Media.insertImage(getBaseContext().getContentResolver(), b, "Title", null);
            Uri uri = Uri.parse(path);

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/png");
            share.putExtra(Intent.EXTRA_STREAM, uri);

            startActivity(Intent.createChooser(share, "Share This AnesthesiaMoji"));
        }
    }

    // Section 3 - Setting ViewPager and EmojiCategory Icon ScrollView
    private void resizeEmojiView(View imvResized, int nSize) {
        // Maps progress linearly onto a square between the minimum and full size dimensions;
        // multiplying before dividing keeps integer precision. Example: min 100, max 400, bar max
        // 100 and progress 50 give 100 + 300 * 50 / 100 = 250. The bar's max must be above zero.
        int minSize = (int)(getResources().getDimension(R.dimen.minimum_emoji_size)), maxSize = (int)(getResources().getDimension(R.dimen.full_emoji_size));
        int targetSize = minSize + (maxSize - minSize) * nSize / seekBarContainerSize.getMax();
        imvResized.getLayoutParams().width = targetSize;
        imvResized.getLayoutParams().height = targetSize;
        imvResized.requestLayout();
    }

    /**
     * Ignored while an emoji is already open. Otherwise it jumps without animation to the sliding
     * page for the tapped slot, turns the status bar black and swaps the grid for the size panel.
     */
    private void tappedEmoji(int nEmojiIndex) {
        if (rltContainerSizeAdministrator.getVisibility() == View.VISIBLE)
            return;
        viewPagerSlidingEmojis.setCurrentItem(nEmojiIndex, false);
        customizeStatusBarForSlidingView();
        rltContainerSizeAdministrator.setVisibility(View.VISIBLE);
        viewPagerEmojis.setVisibility(View.GONE);
    }

    /**
     * Stores the category, restyles every button (the selected one gets the _actived icon and the
     * arrow background), scrolls the row, then rebuilds the sliding pager. Both setPrimaryItem and
     * loadEmojiView come through here.
     */
    private void showCurrentCategoryEmojiIcon(int nCategory) {
        GlobalScope.nCurrentEmojiCategory = nCategory;

        for (int j = 0; j < rltContainerEmojiCategories.getChildCount(); j++) {
            ImageView imvCategory = (ImageView) rltContainerEmojiCategories.getChildAt(j);
            int i = Integer.parseInt(imvCategory.getTag().toString());
            // Drawable names are btn_category_icon<i> or btn_category_icon_actived<i>, found by
            // name at run time; a hyphen, as a negative number would give, becomes an underscore
            // because resource names cannot contain hyphens.
            String sCategoryIconPath = "btn_category_icon" + ((i == nCategory) ? "_actived" : "") + i;
            sCategoryIconPath = sCategoryIconPath.replace("-", "_");
            imvCategory.setBackgroundResource((i == nCategory) ? R.drawable.background_top_arrow : R.drawable.background_normal);

            imvCategory.setImageResource(getResources().getIdentifier(sCategoryIconPath, "drawable", getPackageName()));

        }
        // Buttons sit nCategoryBtnWidth apart, so this is the selected button's left edge within
        // the row.
        int xPosition = nCategoryBtnWidth * nCategory;
        int xOffset = hscvContainerEmojiCategories.getScrollX();
        int nWidth = getWidthOfScreen(), contentWidth = hscvContainerEmojiCategories.getChildAt(0).getWidth();

        // The row scrolls only when the button is not fully on screen, and then centres it.
        // Example: width 120, category 10, screen 1080, scroll 0, content 1800: the button ends at
        // 1320, past 1080, so x = 60 + 1200 - 540 = 720, and 720 + 1080 does not exceed 1800, so
        // the row scrolls to 720.
        if (xPosition < xOffset || nCategoryBtnWidth + xPosition > xOffset + nWidth) {
            xPosition = nCategoryBtnWidth / 2 + xPosition - nWidth / 2;
            // Clamps the scroll between 0 and the content width less the screen width; the right
            // edge is checked first.
            if (xPosition + nWidth > contentWidth)
                xPosition -= (xPosition + nWidth - contentWidth);
            else if (xPosition < 0)
                xPosition = 0;
            hscvContainerEmojiCategories.smoothScrollTo(xPosition, 0);
            // Common Shifting
        }
        loadInfiniteEmojiSlidingView(nCategory);
    }

    /**
     * Builds one button per category, 0 to nEmojiCategories inclusive, each nCategoryBtnWidth
     * apart with padding on both sides, then widens the container to hold them all. The tag holds
     * the category number read back by the touch listener and showCurrentCategoryEmojiIcon, and
     * nCategoryBtnWidth set here is the step used for scrolling.
     */
    private void setEmojiCategoryScrollView() {
        rltContainerEmojiCategories.removeAllViews();
        int nBottomBarHeight = (int) (getResources().getDimension(R.dimen.categorybar_height));
        int nPadding = (int) (getResources().getDimension(R.dimen.categorykey_padding));
        nCategoryBtnWidth = (int) (getResources().getDimension(R.dimen.categorykey_width));

        for (int i = 0; i <= GlobalScope.nEmojiCategories; i++) {
            String sCategoryIconPath = "btn_category_icon" + ((i == GlobalScope.nCurrentEmojiCategory) ? "_actived" : "") + i;

            sCategoryIconPath = sCategoryIconPath.replace("-", "_");

            ImageView imvithCategoryBtn = new ImageView((this));
            imvithCategoryBtn.setLayoutParams(getLayout(nCategoryBtnWidth * i + nPadding, 0, nCategoryBtnWidth - nPadding * 2, nBottomBarHeight));
            imvithCategoryBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imvithCategoryBtn.setBackgroundResource((i == GlobalScope.nCurrentEmojiCategory) ? R.drawable.background_top_arrow : R.drawable.background_normal);
            imvithCategoryBtn.setImageResource(getResources().getIdentifier(sCategoryIconPath, "drawable", getPackageName()));
            imvithCategoryBtn.setTag("" + i);
            // set Category Seq to Tag.
            imvithCategoryBtn.setOnTouchListener(touchListenerForEmojiCategoryBtns);

            rltContainerEmojiCategories.addView(imvithCategoryBtn);
        }
        rltContainerEmojiCategories.getLayoutParams().width = nCategoryBtnWidth * (GlobalScope.nEmojiCategories + 1);
        // All Category + Recent Category
    }

    // Section 4 - Setting Extended EmojiSliding View
    private void setExtendedView(int nCategory, int position) {
        // Hides the extended container each time a sliding pager reports a new page.
        rltContainerExtendedEmojis.setVisibility(View.GONE);
    }

    // Section 5 - Setting and Loading ViewPager for Sliding whole emojis in same category
    private void loadNormalInfiniteSlidingView(final int nCategory) {
        // Builds the sliding pager for a regular category: one page per emoji, inflated up front
        // and filled lazily with the large image, sized from the saved preference.
        int nPages = GlobalScope.arrCategoryCounts[nCategory];
        LayoutInflater mLi = LayoutInflater.from(this);
        final ArrayList<View> views = new ArrayList<>();
        for (int i = 0; i < nPages; i++) {
            View view = mLi.inflate(R.layout.view_sliding, null);
            views.add(view);
        }
        viewPagerSlidingEmojis.removeAllViews();
        viewPagerSlidingEmojis.clearOnPageChangeListeners();
        // On the first scroll report for a new position, imvShowed becomes the emoji on that page,
        // which is what the send button captures.
        viewPagerSlidingEmojis.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int lastLoadedView = -1;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (lastLoadedView != position) {
                    lastLoadedView = position;

                    imvShowed = ((RelativeLayout)views.get(position).findViewById(R.id.rltSlidingEmoji)).getChildAt(0);
                    setExtendedView(nCategory, position);
                }
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        PagerAdapter mPagerAdapter = new PagerAdapter() {
            // Starts at 0, so page 0 is the one exempt from eviction until setPrimaryItem reports
            // another page.
            private int lastLoadedView = 0;

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {

                if (lastLoadedView != position) {
                    lastLoadedView = position;
                }
            }

            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(views.get(position));
            }

            @Override
            public Object instantiateItem(android.view.ViewGroup container, final int position) {
                int i;
                // Same eviction as the category pager: pages more than one away from the new
                // position, other than the primary one, are detached.
                for (i = 0; i < views.size(); i++) {
                    if (i != lastLoadedView && Math.abs(i - position) > 1)
                        container.removeView(views.get(i));
                }
                // Only keep the current view, its neighbours and the last primary view.

                final View v = views.get(position);
                if (v.getParent() != container) {

                    RelativeLayout rltSlidingEmoji = v.findViewById(R.id.rltSlidingEmoji);
                    rltSlidingEmoji.removeAllViews();
                    // Load inflate view
                    ImageView imvEmoji = new ImageView(getBaseContext());

                    // Large images live directly under emojis/, numbered from 1; the path is also
                    // kept as the tag.
                    String sImagePath = "emojis/" + nCategory + "_" + (position + 1) + ".png";
                    imvEmoji.setTag(sImagePath);

                    setAssetsImageDrawable(imvEmoji, sImagePath);
                    rltSlidingEmoji.addView(imvEmoji);
                    // Sized from the saved preference, so pages built after a seek bar change
                    // match those resized in onProgressChanged.
                    resizeEmojiView(imvEmoji, GlobalScope.preferences.getCurrentEmojiSize());
                    container.addView(v);
                }
                return v;
            }
        };
        viewPagerSlidingEmojis.setAdapter(mPagerAdapter);
    }

    /**
     * Writes the message to the error log under a fixed tag.
     */
    void output(String message) {
        Log.e("WANG", message);
    }

    /**
     * Builds the sliding pager for the recent page, reading the stored list in reverse so page i
     * matches thumbnail slot i. The list is read once here, so the pager shows the list as it
     * stood when built.
     */
    private void loadRecentInifiniteSlidingView() {
        final ArrayList<String> arrRecentEmojis = GlobalScope.preferences.getListString(GlobalConstants.sFavoriteEmojis);
        final int nPages = arrRecentEmojis.size();
        LayoutInflater mLi = LayoutInflater.from(this);
        final ArrayList<View> views = new ArrayList<>();
        for (int i = 0; i < nPages; i++) {
            View view = mLi.inflate(R.layout.view_sliding, null);
            views.add(view);
        }
        viewPagerSlidingEmojis.removeAllViews();
        viewPagerSlidingEmojis.clearOnPageChangeListeners();
        viewPagerSlidingEmojis.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int lastLoadedView = -1;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (lastLoadedView != position) {
                    lastLoadedView = position;
                    // Splits the id as the thumbnail grid does: quotient is the category,
                    // remainder the index.
                    int nTag = Integer.parseInt(arrRecentEmojis.get(nPages - 1 - position));
                    imvShowed = ((RelativeLayout)views.get(position).findViewById(R.id.rltSlidingEmoji)).getChildAt(0);
                    setExtendedView(nTag / GlobalScope.CATEGORY_DIVIDOR, nTag % GlobalScope.CATEGORY_DIVIDOR);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        PagerAdapter mPagerAdapter = new PagerAdapter() {
            private int lastLoadedView = 0;

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {

                if (lastLoadedView != position) {
                    lastLoadedView = position;
                }
            }

            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView(views.get(position));
            }

            @Override
            public Object instantiateItem(android.view.ViewGroup container, final int position) {
                int i;
                for (i = 0; i < views.size(); i++) {
                    if (i != lastLoadedView && Math.abs(i - position) > 1)
                        container.removeView(views.get(i));
                }
                // Only keep the current view, its neighbours and the last primary view.

                final View v = views.get(position);
                if (v.getParent() != container) {


                    RelativeLayout rltSlidingEmoji = v.findViewById(R.id.rltSlidingEmoji);
                    rltSlidingEmoji.removeAllViews();
                    // Load inflate view
                    int nTag = Integer.parseInt(arrRecentEmojis.get(nPages - 1 - position));
                    // Example: an id of 2 * CATEGORY_DIVIDOR gives category 2, index 0 and
                    // emojis/2_1.png.
                    int nCategory = nTag / GlobalScope.CATEGORY_DIVIDOR, nEmojiIndex = nTag % GlobalScope.CATEGORY_DIVIDOR;
                    String sEmojiPath = "emojis/" + nCategory + "_" + (nEmojiIndex + 1) + ".png";
                    ImageView imvEmoji = new ImageView(getBaseContext());
                    imvEmoji.setTag(sEmojiPath);
                    setAssetsImageDrawable(imvEmoji, sEmojiPath);

                    // No drawable means the PNG could not be loaded, so the GIF of the same name
                    // under emojis/thumbnails/ is played instead: emojis/2_1.png becomes
                    // emojis/thumbnails/2_1.gif. Its page is drawn in a software layer.
                    if(imvEmoji.getDrawable() == null) {
                        rltSlidingEmoji.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                        InputStream stream = null;
                        try {
                            stream = getAssets().open(sEmojiPath.replace("png", "gif").replace("emojis/", "emojis/thumbnails/"));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        GifMovieView viewGif = new GifMovieView(getBaseContext(), stream, 0, 0);
                        viewGif.setTag(sEmojiPath.replace("png", "gif"));

                        rltSlidingEmoji.addView(viewGif);


                        // The GIF is shown at full size and is skipped by onProgressChanged, which
                        // resizes only plain ImageViews.
                        resizeEmojiView(viewGif, seekBarContainerSize.getMax());
                        // Display Gif's Emoji
                    }
                    else {
                        // PNG emojis follow the saved size, as in the regular category pager.
                        rltSlidingEmoji.addView(imvEmoji);
                        resizeEmojiView(imvEmoji, GlobalScope.preferences.getCurrentEmojiSize());
                    }
                    container.addView(v);
                }
                return v;
            }
        };
        viewPagerSlidingEmojis.setAdapter(mPagerAdapter);

    }

    /**
     * Page 0 is the recent list; every other page is a regular category.
     */
    private void loadInfiniteEmojiSlidingView(int nCategory) {
        if (nCategory == 0) {
            loadRecentInifiniteSlidingView();
        } else {
            loadNormalInfiniteSlidingView(nCategory);
        }
    }

    // Section 6 - Load Emoji View
    private void loadEmojiView() {
        // Marks the button and rebuilds the sliding pager, then moves the grid without animation;
        // if that page differs from the last primary one, setPrimaryItem runs the same update
        // again.
        showCurrentCategoryEmojiIcon(GlobalScope.nCurrentEmojiCategory);
        viewPagerEmojis.setCurrentItem(GlobalScope.nCurrentEmojiCategory, false);
    }

    // Section 7 - Layout Params
    private RelativeLayout.LayoutParams getLayout(int fMarginLeft, int fMarginTop, int fWidth, int fHeight) {
        // The MATCH_PARENT sizes given to the constructor are replaced by the explicit width and
        // height; only the left and top margins place the child in its RelativeLayout.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        params.setMargins(fMarginLeft, fMarginTop, 0, 0);
        params.width = fWidth;
        params.height = fHeight;
        return params;
    }

    // Section 8 - Get Screen Wdith using metrics function
    private int getWidthOfScreen() {
        // Pixel width of the display from the resources' metrics, used for cell widths and for
        // centring category buttons.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * Pixel height of the display, from which the grid subtracts the banners and the status bar.
     */
    private int getHeightOfScreen() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

}
