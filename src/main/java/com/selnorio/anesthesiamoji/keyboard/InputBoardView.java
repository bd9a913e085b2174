/*
 * Builds and drives an on-screen keyboard view for an input method: a letter, number and symbol
 * keyboard laid out key by key in code, and an emoji panel with a scrolling category bar, a
 * recents page, a long-press variant row and a size panel. Character, space and return keys end in
 * OnCharacterEnteredListener.characterEntered, and the delete keys end in
 * OnBackspacePressedListener. Emoji taps first update the recents list kept in
 * GlobalScope.preferences; tappedEmoji then shares the image with the editor's app or opens the
 * size panel. The listeners share mode fields such as nShiftStatus, nQWERTY and
 * nCurrentEmojiCategory, and every change of mode clears the panels and rebuilds them from scratch
 * through loadQWERTYView or loadEmojiView. onFinishInflate must run first because it creates the
 * preferences, theme and view bindings that everything else reads; the host must then set both
 * listeners, and inputBoard for sharing, before keys are used.
 */
package com.selnorio.anesthesiamoji.keyboard;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnorio.anesthesiamoji.R;
import com.selnorio.anesthesiamoji.gifplay.GifMovieView;
import com.selnorio.anesthesiamoji.model.GlobalConstants;
import com.selnorio.anesthesiamoji.model.GlobalScope;
import com.selnorio.anesthesiamoji.model.KeyboardTheme;
import com.selnorio.anesthesiamoji.model.Preferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class InputBoardView extends RelativeLayout {

	/**
	 * Context given at inflation; all asset reads, resource lookups, system services, toasts and
	 * share activities go through it.
	 */
	private Context inputViewContext;
	/**
	 * Read only by getTopActivity on API 21 and later, where the package of its current editor
	 * decides which app an emoji is shared with; the owner must set it before an emoji is sent.
	 */
	public InputBoard inputBoard;
	/**
	 * Supplies colors, font sizes, border and shadow widths and drawable names for the keys;
	 * created in onFinishInflate before the first layout is built.
	 */
	public KeyboardTheme theme;

	/**
	 * Pixel spacing set by setKeyLayoutParameters on every QWERTY rebuild. The key height formula
	 * also uses fLeftPadding as the margin below the last row.
	 */
	private int fLeftPadding;
	private int fTopPadding;
	private int fHorizontalSpace;
	private int fVerticalSpace;

	/**
	 * In the code, 1 makes letter keys show and type lower case, 0 types upper case once and then
	 * drops to 1, and 2 keeps upper case until shift is tapped again; a second shift tap within
	 * 300 ms sets 2.
	 */
	private int nShiftStatus; // 0 : shift, 1: shiftswitch, 2: shift-hold
	/**
	 * Chooses which builder loadQWERTYView runs; any value other than 0, 1 or 2 would leave the
	 * key area empty after a rebuild.
	 */
	private int nQWERTY; // 0 : default, 1: number, 2: other signs

	/**
	 * Running index over all character keys of the current layout, reset to 0 by loadQWERTYView;
	 * each key's tag is this index as a string and equals its popup's position in arrPopupKeys.
	 */
	private int nthKeyTag;
	/**
	 * Popup labels for character keys, replaced by a new list on every rebuild so stale popups are
	 * never indexed.
	 */
	private ArrayList<Button> arrPopupKeys;

	/**
	 * Replaced by a fresh ImageButton on every rebuild, so a reference read before a mode change
	 * points at a removed view afterwards.
	 */
	public ImageButton btnBackspaceKey;
	/**
	 * Only the alphabetical builder creates it; while the number or sign layout is showing it
	 * still points at the last shift key built.
	 */
	private ImageButton btnShift;
	/**
	 * The label text, "SIZE/ON" or "SIZE/OFF", is itself the state tappedEmoji reads;
	 * btnSizeOnOff2 always carries the same label.
	 */
	private Button btnSizeOnOff;
	private Button btnSizeOnOff2;
	/**
	 * Hidden on setup and again on every emoji page load; loadEmojiView only sizes it to the
	 * content.
	 */
	private Button btnPurchaseBackground;

	/**
	 * Wall-clock milliseconds of the previous shift tap; starting at 0 means the first tap can
	 * never count as a double tap.
	 */
	private long lastClickedShiftKeyTimeStamp = 0;

	// Key Events
	private OnCharacterEnteredListener mOnCharacterEnteredListener;
	/**
	 * Both listeners are called without null checks, so the setters must be called before any key
	 * is touched.
	 */
	private OnBackspacePressedListener mOnBackspacePressedListener;

	// Emoji keyboard variables
	private RelativeLayout rltQWERTY;
	/**
	 * Its visibility as inflated decides which panel switchKeyboard builds first; loadEmojiView
	 * shows it and loadQWERTYView hides it.
	 */
	private RelativeLayout rltEmoji;
	/**
	 * While this size panel is visible, emoji taps and category switches are ignored.
	 */
	private RelativeLayout rltSizeAdministrator;
	/**
	 * Holds the emoji grid; each loader sets its width to the right edge of the last cell so the
	 * enclosing horizontal scroll view can scroll through all columns.
	 */
	private RelativeLayout rltEmojiContent;
	private RelativeLayout rltEmojiCategories;
	/**
	 * Overlay for long-press variants; while it is visible, tappedEmoji and the category bar
	 * ignore input.
	 */
	private RelativeLayout rltExtendedEmojiView;
	private RelativeLayout rltExtendedEmojis;
	/**
	 * -1 stands for the QWERTY layout, 0 for the recents page, and any higher value indexes
	 * GlobalScope.arrCategoryCounts; the panel opens on category 1 by default.
	 */
	private int nCurrentEmojiCategory = 1;

	// Variables for size administrator
	private ImageView imvResult;
	private ImageView imvPreview;
	/**
	 * Its progress is persisted as the current emoji size, and its maximum is the denominator in
	 * resizeEmojiView.
	 */
	private SeekBar seekBarSize;
	private String currentFileAsset;

	//Variables for allow comma period key
	private boolean willTypeComma = false;

	/**
	 * The backspace repeat timer; startTimer builds a new Timer each time because a cancelled
	 * Timer cannot schedule again.
	 */
	MyTimerTask myTimerTask;
	private Timer timer;

	/**
	 * Keys are CATEGORY_DIVIDOR * category + the 1-based emoji number, and values are how many
	 * extra variant images exist; only emoji with a key here open the long-press variant row.
	 */
	private HashMap<Integer, Integer> map = new HashMap<>();

	private void setMap() {
		// Emoji 1_2 ships two variants, emojis/1_2_1.png and emojis/1_2_2.png.
		map.put(GlobalScope.CATEGORY_DIVIDOR + 2, 2);
	}

	/**
	 * Two-argument form used when the view is inflated from XML; it only stores the context
	 * because the child views do not exist until onFinishInflate.
	 */
	public InputBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inputViewContext = context;
	}

	@Override
	protected void onFinishInflate() {
		// Order matters: preferences come first because arrangeUIComponents reads the size flag
		// and seek bar value from them, and theme and map must exist before switchKeyboard builds
		// keys.
		super.onFinishInflate();

		// Each inflation replaces GlobalScope.preferences with a new instance; the rest of this
		// class reaches it only through GlobalScope.
		GlobalScope.preferences = new Preferences(inputViewContext.getApplicationContext());

		theme = new KeyboardTheme();
		setMap();
		arrangeUIComponents();
		switchKeyboard();
	}

	/**
	 * Binds the inflated child views, attaches listeners, and restores the saved size toggle and
	 * emoji size; it must run before either panel is built because the loaders use these fields.
	 */
	private void arrangeUIComponents() {
		rltQWERTY = findViewById(R.id.rltQWERTY);
		rltEmoji = findViewById(R.id.rltEmoji);

		rltSizeAdministrator = findViewById(R.id.rltSizeAdministrator);
		rltEmojiContent = findViewById(R.id.rltEmojiContent);
		rltEmojiCategories = findViewById(R.id.rltEmojiCategories);
		rltExtendedEmojiView = findViewById(R.id.rltExtendedEmojiView);
		rltExtendedEmojis = findViewById(R.id.rltExtendedEmojis);

		ImageView imvGlobe = findViewById(R.id.imvGlobe);
		ImageView imvDelete = findViewById(R.id.imvDelete);
		ImageView imvClose = findViewById(R.id.imvClose);

		imvResult = findViewById(R.id.imvResult);
		imvPreview = findViewById(R.id.imvPreview);
		btnSizeOnOff = findViewById(R.id.btnSizeOnOff);
		btnSizeOnOff2 = findViewById(R.id.btnSizeOnOff2);

		Button btnSend = findViewById(R.id.btnSend);
		Button btnShare = findViewById(R.id.btnShare);

		HorizontalScrollView hscvEmojiContent = findViewById(R.id.hscvEmojiContent);
		HorizontalScrollView hscvEmojiCategories = findViewById(R.id.hscvEmojiCategories);
		hscvEmojiContent.setHorizontalScrollBarEnabled(false);
		hscvEmojiCategories.setHorizontalScrollBarEnabled(false);

		// These controls share touchListenerForButtons, which on ACTION_UP dispatches by view id
		// in arrangeEvents.
		imvGlobe.setOnTouchListener(touchListenerForButtons);
		imvClose.setOnTouchListener(touchListenerForButtons);
		btnShare.setOnTouchListener(touchListenerForButtons);
		btnSizeOnOff.setOnTouchListener(touchListenerForButtons);
		btnSizeOnOff2.setOnTouchListener(touchListenerForButtons);

		btnPurchaseBackground = findViewById(R.id.purchase_background);
		btnPurchaseBackground.setVisibility(GONE);

		// Restores the label from the saved flag; other code compares these exact strings, so
		// label text and state change together.
		if (GlobalScope.preferences.getSizeAdjustmentEnableStatus()){
			btnSizeOnOff.setText("SIZE/ON");
			btnSizeOnOff2.setText("SIZE/ON");
		}else{
			btnSizeOnOff.setText("SIZE/OFF");
			btnSizeOnOff2.setText("SIZE/OFF");
		}
		btnSend.setOnTouchListener(touchListenerForButtons);
		// The emoji panel's delete key uses the same press-and-repeat listeners as the QWERTY
		// backspace key.
		imvDelete.setOnTouchListener(touchListenerForBackspaceKey);
		imvDelete.setOnLongClickListener(longClickListenerForBackspaceKey);

		seekBarSize = findViewById(R.id.seekBarSize);
		// The listener is attached before setProgress below, so restoring the saved value runs
		// through it and persists and applies the size.
		seekBarSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progresValue, boolean arg2) {
				GlobalScope.preferences.setCurrentEmojiSize(progresValue);
				resizeEmojiView(progresValue);
			}
		});
		// setProgress calls onProgressChanged only when the value changes, so the explicit
		// resizeEmojiView covers a saved value equal to the bar's current progress, such as 0 on a
		// fresh bar.
		seekBarSize.setProgress(GlobalScope.preferences.getCurrentEmojiSize());
		resizeEmojiView(GlobalScope.preferences.getCurrentEmojiSize());

		TextView txvExtendedBackground = findViewById(R.id.txvExtendedBackground);
		// Lifting a finger on the backdrop behind the variant row dismisses the row; returning
		// true for every action keeps those touches from reaching views underneath.
		txvExtendedBackground.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				} else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					rltExtendedEmojiView.setVisibility(GONE);
				} else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
				}
				return true;
			}
		});
	}

	/**
	 * Builds whichever panel the inflated layout shows, so the XML visibility of rltEmoji decides
	 * the first screen.
	 */
	private void switchKeyboard() {
		if (rltEmoji.getVisibility() == VISIBLE) {
			loadEmojiView();
		} else {
			loadQWERTYView();
		}
	}

	/**
	 * Treats the screen as portrait when height exceeds width, compares the longer side with the
	 * GlobalScope size thresholds converted to pixels, and sets the four spacing fields. Every
	 * threshold branch assigns the same values, so only orientation changes the result: 8, 4, 10
	 * and 6 dp in portrait, 6, 3, 7 and 5 dp in landscape.
	 */
	private void setKeyLayoutParameters() {
		DisplayMetrics dm = inputViewContext.getResources().getDisplayMetrics();
		int nWidthOfScreen = dm.widthPixels;
		int nSizeOfScreen = dm.heightPixels;
		boolean isPortrait;

		if (nSizeOfScreen > nWidthOfScreen) {
			isPortrait = true;
		} else {
			isPortrait = false;
		}

		// After this step nSizeOfScreen holds the longer side; a 1080 x 2340 screen gives 2340 in
		// either orientation.
		if (nWidthOfScreen > nSizeOfScreen) {
			nSizeOfScreen = nWidthOfScreen;
		}

		if (nSizeOfScreen >= dp2px(GlobalScope.SIZEOFIPHONE6PLUS)) {
			if (isPortrait) {
				fTopPadding = dp2px(8);
				fLeftPadding = dp2px(4);
				fVerticalSpace = dp2px(10);
				fHorizontalSpace = dp2px(6);
			} else {
				fTopPadding = dp2px(6);
				fLeftPadding = dp2px(3);
				fVerticalSpace = dp2px(7);
				fHorizontalSpace = dp2px(5);
			}
		} else if (nSizeOfScreen >= dp2px(GlobalScope.SIZEOFIPHONE6)) {
			if (isPortrait) {
				fTopPadding = dp2px(8);
				fLeftPadding = dp2px(4);
				fVerticalSpace = dp2px(10);
				fHorizontalSpace = dp2px(6);
			} else {
				fTopPadding = dp2px(6);
				fLeftPadding = dp2px(3);
				fVerticalSpace = dp2px(7);
				fHorizontalSpace = dp2px(5);
			}
		} else if (nSizeOfScreen >= dp2px(GlobalScope.SIZEOFIPHONE5)) {
			if (isPortrait) {
				fTopPadding = dp2px(8);
				fLeftPadding = dp2px(4);
				fVerticalSpace = dp2px(10);
				fHorizontalSpace = dp2px(6);
			} else {
				fTopPadding = dp2px(6);
				fLeftPadding = dp2px(3);
				fVerticalSpace = dp2px(7);
				fHorizontalSpace = dp2px(5);
			}
		} else if (nSizeOfScreen >= dp2px(GlobalScope.SIZEOFIPHONE4)) {
			if (isPortrait) {
				fTopPadding = dp2px(8);
				fLeftPadding = dp2px(4);
				fVerticalSpace = dp2px(10);
				fHorizontalSpace = dp2px(6);
			} else {
				fTopPadding = dp2px(6);
				fLeftPadding = dp2px(3);
				fVerticalSpace = dp2px(7);
				fHorizontalSpace = dp2px(5);
			}
		} else {
			if (isPortrait) {
				fTopPadding = dp2px(8);
				fLeftPadding = dp2px(4);
				fVerticalSpace = dp2px(10);
				fHorizontalSpace = dp2px(6);
			} else {
				fTopPadding = dp2px(6);
				fLeftPadding = dp2px(3);
				fVerticalSpace = dp2px(7);
				fHorizontalSpace = dp2px(5);
			}
		}
	}

	/**
	 * Builds a key face as two layers: a shadow-colored rectangle at full size and a face inset at
	 * the bottom by the shadow width, so a strip of shadow shows below the face. Each gradient
	 * gets two identical colors and so paints solid; with nShadowWidth 2 dp at density 3 the strip
	 * is 6 px tall.
	 */
	private LayerDrawable setLayerShadow() {
		int val_borderWidth = dp2px(theme.nBorderWidth);
		int val_borderRadius = dp2px(theme.nBorderRadius);
		int val_shadowWidth = dp2px(theme.nShadowWidth);

		int[] backColor = { Color.parseColor(theme.sKeyBackgroundColorCode), Color.parseColor(theme.sKeyBackgroundColorCode) };
		GradientDrawable frontShape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, backColor);
		frontShape.setCornerRadius(val_borderRadius);

		int[] backColor2 = { Color.parseColor(theme.sKeyShadowColorCode), Color.parseColor(theme.sKeyShadowColorCode) };
		GradientDrawable behindShape = new GradientDrawable(GradientDrawable.Orientation.BL_TR, backColor2);

		// The shadow's corners are rounder by the shadow width so its curve still shows around the
		// face's corners.
		behindShape.setCornerRadius(val_borderRadius + val_shadowWidth);
		behindShape.setStroke(val_borderWidth, Color.parseColor(theme.sKeyShadowColorCode));

		Drawable[] layers = new Drawable[] { behindShape, frontShape };
		LayerDrawable mLayerDrawable = new LayerDrawable(layers);
		mLayerDrawable.setLayerInset(0, 0, 0, 0, 0);
		mLayerDrawable.setLayerInset(1, 0, 0, 0, val_shadowWidth);

		return mLayerDrawable;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setBackgroundKey(RelativeLayout rltNumbers, LayoutParams par) {
		// Shrinks the key's touch area back to its visible size by half a gap on every side; touch
		// area left 100, width 110 and a 12 px gap give a face at left 106 with width 98.
		LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param.leftMargin = par.leftMargin + fHorizontalSpace / 2;
		param.topMargin = par.topMargin + fVerticalSpace / 2;
		param.width = par.width - fHorizontalSpace;
		param.height = par.height - fVerticalSpace;

		TextView btnBackgroundKey = new TextView(inputViewContext);
		btnBackgroundKey.setLayoutParams(param);
		btnBackgroundKey.setPadding(0, 0, 0, 0);

		btnBackgroundKey.setBackground(setLayerShadow());
		// Added before the caller adds the key button, so the transparent button stacks above this
		// face and receives the touches.
		rltNumbers.addView(btnBackgroundKey);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void registerPopKey(LayoutParams par_button, String sTitle) {
		// Places a popup over its key, nudged back on screen. A top margin of 0 or less moves the
		// popup to top 1, as -4 gives an offset of 5, and the left edge is handled the same way.
		int nTopOffset = par_button.topMargin;
		int nLeftOffset = par_button.leftMargin;
		int nRightEdge = par_button.leftMargin + par_button.width;

		if (nTopOffset > 0)
			nTopOffset = 0;
		else
			nTopOffset = 1 - nTopOffset;

		if (nLeftOffset > 0)
			nLeftOffset = 0;
		else
			nLeftOffset = 1 - nLeftOffset;

		// When the key reaches the right screen edge the popup is shifted left to end exactly
		// there: left 1000, width 100 on a 1080 px screen gives an offset of -20 and a left of
		// 980.
		if (nRightEdge >= getWidthOfScreen())
			nLeftOffset = getWidthOfScreen() - nRightEdge;

		LayoutParams par_popbutton = getLayout(par_button.leftMargin + nLeftOffset, par_button.topMargin + nTopOffset, par_button.width, par_button.height);

		par_popbutton.leftMargin = par_button.leftMargin + nLeftOffset;
		par_popbutton.topMargin = par_button.topMargin + nTopOffset;
		par_popbutton.width = par_button.width;
		par_popbutton.height = par_button.height;

		Button btnPopKey = new Button(inputViewContext);
		btnPopKey.setLayoutParams(par_popbutton);
		btnPopKey.setText(sTitle);

		GradientDrawable shape = new GradientDrawable();
		shape.setColor(hex2Rgb(theme.sPopupKeyBackgroundColorCode));
		shape.setCornerRadius(dp2px(theme.nBorderRadius));

		btnPopKey.setTextColor(hex2Rgb(theme.sPopupKeyForegroundColorCode));
		btnPopKey.setTextSize(theme.nPopupKeyFontSize);

		btnPopKey.setBackground(shape);

		// Must be appended in the same order as the key tags were assigned, because showPopKey and
		// hidePopKey index this list by tag.
		arrPopupKeys.add(btnPopKey);
		btnPopKey.setVisibility(GONE);
		// Added after its key so it draws above it, and kept GONE until the key's ACTION_DOWN.
		rltQWERTY.addView(btnPopKey);
	}

	private void showPopKey(int tag) {
		// The tag is the key's numeric index; an index past the list size throws
		// IndexOutOfBoundsException.
		arrPopupKeys.get(tag).setVisibility(VISIBLE);
	}

	private void hidePopKey(int tag) {
		arrPopupKeys.get(tag).setVisibility(GONE);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void loadSignKeyboard() {
		String[] strArrRow1 = { "~", "±", "×", "÷", "•", "°", "`", "´", "{", "}" };
		String[] strArrRow2 = { "©", "£", "€", "^", "®", "¥", "_", "+", "[", "]" };
		String[] strArrRow3 = { "¡", "<", ">", "¢", "|", "\\", "¿" };

		int nTotalHeight = rltQWERTY.getLayoutParams().height;
		int nTotalWidth = rltQWERTY.getLayoutParams().width;

		// Four rows share the height after the top padding, three row gaps and fLeftPadding below
		// the last row; a 720 px area with 24, 12 and 30 px spacing gives (720 - 24 - 12 - 90) / 4
		// = 148.
		int nKeyHeight = (nTotalHeight - fTopPadding - fLeftPadding - fVerticalSpace * 3) / 4;
		// All layouts derive the standard key width from a ten-key row: 1080 px width, 12 px side
		// padding and 18 px gaps give (1080 - 24 - 162) / 10 = 89.
		int nNormalKeyWidth = (nTotalWidth - fLeftPadding * 2 - (strArrRow1.length - 1) * fHorizontalSpace) / strArrRow1.length;
		// Centers the first row's leftover width: (1080 - 162 - 890) / 2 = 14 px on each side with
		// the figures above.
		int nHorizontalKeyPadding1 = (nTotalWidth - fHorizontalSpace * (strArrRow1.length - 1) - strArrRow1.length * nNormalKeyWidth) / 2;

		int nMarginTop = 0;

		int colorButtonForeground = hex2Rgb(theme.sKeyForegroundColorCode);
		int nFontSize = theme.nFontSize;

		GradientDrawable shape = new GradientDrawable();
		shape.setColor(Color.TRANSPARENT);

		for (int i = 0; i < strArrRow1.length; i++) {
			String sKeyLabel = strArrRow1[i];
			int nMarginLeft = nHorizontalKeyPadding1 + (fHorizontalSpace + nNormalKeyWidth) * i;
			nMarginTop = fTopPadding;

			// The touch area reaches half a gap past each side of the visible key, so neighbouring
			// keys' touch areas meet with no dead zone; the first key gets left 14 - 9 = 5 and
			// width 107.
			LayoutParams parKey = getLayout(nMarginLeft - (fHorizontalSpace / 2), nMarginTop - (fVerticalSpace / 2), fHorizontalSpace + nNormalKeyWidth,
					fVerticalSpace + nKeyHeight);

			Button btnKey = new Button(inputViewContext);
			btnKey.setLayoutParams(parKey);
			btnKey.setTransformationMethod(null);
			btnKey.setPadding(0, 0, 0, 0);
			btnKey.setTextColor(colorButtonForeground);
			btnKey.setTextSize(TypedValue.COMPLEX_UNIT_SP, nFontSize);
			btnKey.setText(sKeyLabel);

			setBackgroundKey(rltQWERTY, parKey);

			btnKey.setBackground(shape);
			btnKey.setTag("" + nthKeyTag);

			btnKey.setOnTouchListener(touchListenerForQWERTYKeys);
			rltQWERTY.addView(btnKey);

			registerPopKey(parKey, sKeyLabel);
			nthKeyTag++;
		}

		// This row also has ten keys, so its side padding equals the first row's.
		int nHorizontalKeyPadding2 = (nTotalWidth - fHorizontalSpace * (strArrRow2.length - 1) - strArrRow2.length * nNormalKeyWidth) / 2;

		for (int i = 0; i < strArrRow2.length; i++) {
			String sKeyLabel = strArrRow2[i];
			int nMarginLeft = nHorizontalKeyPadding2 + (fHorizontalSpace + nNormalKeyWidth) * i;
			nMarginTop = fTopPadding + nKeyHeight + fVerticalSpace;

			LayoutParams parKey = getLayout(nMarginLeft - (fHorizontalSpace / 2), nMarginTop - (fVerticalSpace / 2), fHorizontalSpace + nNormalKeyWidth,
					fVerticalSpace + nKeyHeight);

			Button btnKey = new Button(inputViewContext);
			btnKey.setLayoutParams(parKey);
			btnKey.setTransformationMethod(null);
			btnKey.setPadding(0, 0, 0, 0);
			btnKey.setTextColor(colorButtonForeground);
			btnKey.setTextSize(TypedValue.COMPLEX_UNIT_SP, nFontSize);
			btnKey.setText(sKeyLabel);

			setBackgroundKey(rltQWERTY, parKey);

			btnKey.setBackground(shape);
			btnKey.setTag("" + nthKeyTag);

			btnKey.setOnTouchListener(touchListenerForQWERTYKeys);
			rltQWERTY.addView(btnKey);

			registerPopKey(parKey, sKeyLabel);
			nthKeyTag++;
		}

		// Seven keys leave wider padding: (1080 - 108 - 623) / 2 = 174 px with the figures above.
		int nHorizontalKeyPadding3 = (nTotalWidth - fHorizontalSpace * (strArrRow3.length - 1) - strArrRow3.length * nNormalKeyWidth) / 2;

		for (int i = 0; i < strArrRow3.length; i++) {
			String sKeyLabel = strArrRow3[i];
			int nMarginLeft = nHorizontalKeyPadding3 + (fHorizontalSpace + nNormalKeyWidth) * i;
			nMarginTop = fTopPadding + nKeyHeight * 2 + fVerticalSpace * 2;

			LayoutParams parKey = getLayout(nMarginLeft - (fHorizontalSpace / 2), nMarginTop - (fVerticalSpace / 2), fHorizontalSpace + nNormalKeyWidth,
					fVerticalSpace + nKeyHeight);

			Button btnKey = new Button(inputViewContext);
			btnKey.setLayoutParams(parKey);
			btnKey.setTransformationMethod(null);
			btnKey.setPadding(0, 0, 0, 0);
			btnKey.setTextColor(colorButtonForeground);
			btnKey.setTextSize(TypedValue.COMPLEX_UNIT_SP, nFontSize);
			btnKey.setText(sKeyLabel);

			setBackgroundKey(rltQWERTY, parKey);

			btnKey.setBackground(shape);
			btnKey.setTag("" + nthKeyTag);

			btnKey.setOnTouchListener(touchListenerForQWERTYKeys);
			rltQWERTY.addView(btnKey);

			registerPopKey(parKey, sKeyLabel);
			nthKeyTag++;
		}

		// switch btn
		int nShiftKeyWidth = nHorizontalKeyPadding3 - nHorizontalKeyPadding1 - fHorizontalSpace;
		// nShiftKeyWidth fills the room left of the third row, from the first row's start to the
		// third row's start less one gap: 174 - 14 - 18 = 142 px.
		LayoutParams parKey = getLayout(nHorizontalKeyPadding1 - fHorizontalSpace / 2, nMarginTop - fVerticalSpace / 2, fHorizontalSpace + nShiftKeyWidth,
				fVerticalSpace + nKeyHeight);

		// Its tag "123" makes clickListenerForShiftKey switch to the number layout.
		Button btnSwitchToNumber = new Button(inputViewContext);
		btnSwitchToNumber.setLayoutParams(parKey);
		btnSwitchToNumber.setTransformationMethod(null);
		btnSwitchToNumber.setPadding(0, 0, 0, 0);
		btnSwitchToNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, nFontSize - 5);
		btnSwitchToNumber.setTextColor(hex2Rgb(theme.s123KeyForegroundColorCode));
		btnSwitchToNumber.setText("123");

		if (theme.specialKeyHasBackgroundKey)
			setBackgroundKey(rltQWERTY, parKey);

		btnSwitchToNumber.setBackground(shape);
		btnSwitchToNumber.setTag("123");
		btnSwitchToNumber.setOnClickListener(clickListenerForShiftKey);
		rltQWERTY.addView(btnSwitchToNumber);

		// Mirrors the left special key to the right of the third row: 1080 - 174 + 18 = 924 px
		// visible left, ending at 1066.
		parKey = getLayout(nTotalWidth - nHorizontalKeyPadding3 + fHorizontalSpace - fHorizontalSpace / 2, nMarginTop - fVerticalSpace / 2,
				fHorizontalSpace + nShiftKeyWidth, fVerticalSpace + nKeyHeight);

		btnBackspaceKey = new ImageButton(inputViewContext);
		btnBackspaceKey.setPadding(fHorizontalSpace / 2, fVerticalSpace / 2, fHorizontalSpace / 2, fVerticalSpace / 2);
		btnBackspaceKey.setLayoutParams(parKey);
		btnBackspaceKey.setImageResource(getResources().getIdentifier(theme.sDeleteKeyImageName, "drawable", inputViewContext.getPackageName()));
		btnBackspaceKey.setScaleType(ImageView.ScaleType.FIT_CENTER);

		if (theme.specialKeyHasBackgroundKey)
			setBackgroundKey(rltQWERTY, parKey);

		btnBackspaceKey.setBackground(shape);
		btnBackspaceKey.setTag("backspace");
		btnBackspaceKey.setOnTouchListener(touchListenerForBackspaceKey);
		btnBackspaceKey.setOnLongClickListener(longClickListenerForBackspaceKey);

		rltQWERTY.addView(btnBackspaceKey);

		// Top of the fourth row: the top padding plus three rows and three gaps.
		nMarginTop = fTopPadding + nKeyHeight * 3 + fVerticalSpace * 3;
		parKey = getLayout(nHorizontalKeyPadding1 - fHorizontalSpace / 2, nMarginTop - fVerticalSpace / 2, fHorizontalSpace + nShiftKeyWidth,
				fVerticalSpace + nKeyHeight);

		// Its tag "ABC" returns to the letter layout.
		Button btnABCKey = new Button(inputViewContext);
		btnABCKey.setLayoutParams(parKey);
		btnABCKey.setTransformationMethod(null);
		btnABCKey.setPadding(0, 0, 0, 0);
		btnABCKey.setTextSize(TypedValue.COMPLEX_UNIT_SP, nFontSize - 5);
		btnABCKey.setTextColor(hex2Rgb(theme.s123KeyForegroundColorCode));
		btnABCKey.setText("ABC");

		if (theme.specialKeyHasBackgroundKey)
			setBackgroundKey(rltQWERTY, parKey);

		btnABCKey.setBackground(shape);
		btnABCKey.setTag("ABC");
		btnABCKey.setOnClickListener(clickListenerForShiftKey);

		rltQWERTY.addView(btnABCKey);

		parKey = getLayout(nHorizontalKeyPadding1 + nShiftKeyWidth + fHorizontalSpace - fHorizontalSpace / 2, nMarginTop - fVerticalSpace / 2,
				fHorizontalSpace + nShiftKeyWidth, fVerticalSpace + nKeyHeight);

		// Its tag is cut to the five-character case "switc" in clickListenerForShiftKey, which
		// opens the emoji panel.
		ImageButton btnSwitchToTranslation = new ImageButton(inputViewContext);
		btnSwitchToTranslation.setPadding(fHorizontalSpace / 2, fVerticalSpace / 2, fHorizontalSpace / 2, fVerticalSpace / 2);
		btnSwitchToTranslation.setLayoutParams(parKey);
		btnSwitchToTranslation.setImageResource(getResources().getIdentifier(theme.sSwitchKeyImageName, "drawable", inputViewContext.getPackageName()));
		btnSwitchToTranslation.setScaleType(ImageView.ScaleType.FIT_CENTER);

		if (theme.specialKeyHasBackgroundKey)
			setBackgroundKey(rltQWERTY, parKey);

		btnSwitchToTranslation.setBackground(shape);
		btnSwitchToTranslation.setTag("switch_to_translation");
		btnSwitchToTranslation.setOnClickListener(clickListenerForShiftKey);
		rltQWERTY.addView(btnSwitchToTranslation);

		// The space key spans from after the second special key to just before the period key:
		// with the figures above it starts at 334 px and is 483 px wide including one gap, 465 px
		// visible.
		parKey = getLayout(nShiftKeyWidth * 2 + nHorizontalKeyPadding1 + fHorizontalSpace * 2 - fHorizontalSpace / 2, nMarginTop - fVerticalSpace / 2,
				nTotalWidth - nHorizontalKeyPadding1 * 2 - nShiftKeyWidth * 3 - fHorizontalSpace * 4 - nNormalKeyWidth + fHorizontalSpace, fVerticalSpace
						+ nKeyHeight);

		ImageButton btnSpaceKey = new ImageButton(inputViewContext);
		btnSpaceKey.setPadding(fHorizontalSpace / 2, fVerticalSpace / 2, fHorizontalSpace / 2, fVerticalSpace / 2);
		btnSpaceKey.setLayoutParams(parKey);
		btnSpaceKey.setImageResource(getResources().getIdentifier(theme.sSpaceKeyBackgroundImage, "drawable", inputViewContext.getPackageName()));
		btnSpaceKey.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// The space key always gets a face; the other special keys get one only when the theme
		// asks for it.
		setBackgroundKey(rltQWERTY, parKey);

		btnSpaceKey.setBackground(shape);
		// The tag is the text typed: touchListenerForSpecialQWERTYKeys passes it straight to
		// characterEntered.
		btnSpaceKey.setTag(" ");
		btnSpaceKey.setOnTouchListener(touchListenerForSpecialQWERTYKeys);

		rltQWERTY.addView(btnSpaceKey);

		// The period key is one standard key wide and sits left of the return key column: 1080 -
		// 14 - 18 - 89 - 142 = 817 px visible left.
		parKey = getLayout(nTotalWidth - nHorizontalKeyPadding1 - fHorizontalSpace - nNormalKeyWidth - nShiftKeyWidth - fHorizontalSpace / 2,
				nMarginTop - fVerticalSpace / 2, fHorizontalSpace + nNormalKeyWidth, fVerticalSpace + nKeyHeight);

		Button btnPeriods = new Button(inputViewContext);
		btnPeriods.setLayoutParams(parKey);
		btnPeriods.setTransformationMethod(null);
		btnPeriods.setPadding(0, 0, 0, 0);
		btnPeriods.setTextSize(TypedValue.COMPLEX_UNIT_SP, nFontSize);
		btnPeriods.setTextColor(hex2Rgb(theme.s123KeyForegroundColorCode));
		btnPeriods.setText(".,");

		if (theme.specialKeyHasBackgroundKey)
			setBackgroundKey(rltQWERTY, parKey);

		btnPeriods.setBackground(shape);
		btnPeriods.setTag(".,");
		btnPeriods.setOnClickListener(clickListenerForShiftKey);

		rltQWERTY.addView(btnPeriods);

		// Aligned with the backspace column above, so its visible right edge is 1066 px, the width
		// minus the row padding.
		parKey = getLayout(nTotalWidth - nHorizontalKeyPadding1 - nShiftKeyWidth - fHorizontalSpace / 2, nMarginTop - fVerticalSpace / 2,
				fHorizontalSpace + nShiftKeyWidth, fVerticalSpace + nKeyHeight);

		ImageButton btnReturnKey = new ImageButton(inputViewContext);
		btnReturnKey.setPadding(fHorizontalSpace / 2, fVerticalSpace / 2, fHorizontalSpace / 2, fVerticalSpace / 2);
		btnReturnKey.setLayoutParams(parKey);
		btnReturnKey.setImageResource(getResources().getIdentifier(theme.sReturnKeyImageName, "drawable", inputViewContext.getPackageName()));
		btnReturnKey.setScaleType(ImageView.ScaleType.FIT_CENTER);

		if (theme.specialKeyHasBackgroundKey) {
			setBackgroundKey(rltQWERTY, parKey);
		}
		btnReturnKey.setBackground(shape);
		// A newline is typed as the character "\n" rather than sent as a key event.
		btnReturnKey.setTag("\n");
		btnReturnKey.setOnTouchListener(touchListenerForSpecialQWERTYKeys);

		rltQWERTY.addView(btnReturnKey);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void loadNumberKeyboard() {
		String[] strArrRow1 = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0" };
		String[] strArrRow2 = { "@", "#", "$", "%", "&", "*", "-", "=", "(", ")" };
		String[] strArrRow3 = { "!", "\"", "'", ":", ";", "/", "?" };

		int nTotalHeight = rltQWERTY.getLayoutParams().height;
		int nTotalWidth = rltQWERTY.getLayoutParams().width;

		int nKeyHeight = (nTotalHeight - fTopPadding - fLeftPadding - fVerticalSpace * 3) / 4;
		int nNormalKeyWidth = (nTotalWidth - fLeftPadding * 2 - (strArrRow1.length - 1) * fHorizontalSpace) / strArrRow1.length;
		int nHorizontalKeyPadding1 = (nTotalWidth - fHorizontalSpace * (strArrRow1.length - 1) - strArrRow1.length * nNormalKeyWidth) / 2;

		int nMarginTop = 0;

		int colorButtonForeground = hex2Rgb(theme.sKeyForegroundColorCode);
		int nFontSize = theme.nFontSize;

		GradientDrawable shape = new GradientDrawable();
		shape.setColor(Color.TRANSPARENT);

		for (int i = 0; i < strArrRow1.length; i++) {
			String sKeyLabel = strArrRow1[i];
			int nMarginLeft = nHorizontalKeyPadding1 + (fHorizontalSpace + nNormalKeyWidth) * i;
			nMarginTop = fTopPadding;

			LayoutParams parKey = getLayout(nMarginLeft - (fHorizontalSpace / 2), nMarginTop - (fVerticalSpace / 2), fHorizontalSpace + nNormalKeyWidth,
					fVerticalSpace + nKeyHeight);

			Button btnKey = new Button(inputViewContext);
			btnKey.setLayoutParams(parKey);
			btnKey.setTransformationMethod(null);
			btnKey.setPadding(0, 0, 0, 0);
			btnKey.setTextColor(colorButtonForeground);
			btnKey.setTextSize(TypedValue.COMPLEX_UNIT_SP, nFontSize);
			btnKey.setText(sKeyLabel);

			setBackgroundKey(rltQWERTY, parKey);

			btnKey.setBackground(shape);
			btnKey.setTag("" + nthKeyTag);

			btnKey.setOnTouchListener(touchListenerForQWERTYKeys);
			rltQWERTY.addView(btnKey);

			registerPopKey(parKey, sKeyLabel);
			nthKeyTag++;
		}

		int nHorizontalKeyPadding2 = (nTotalWidth - fHorizontalSpace * (strArrRow2.length - 1) - strArrRow2.length * nNormalKeyWidth) / 2;

		for (int i = 0; i < strArrRow2.length; i++) {
			String sKeyLabel = strArrRow2[i];
			int nMarginLeft = nHorizontalKeyPadding2 + (fHorizontalSpace + nNormalKeyWidth) * i;
			nMarginTop = fTopPadding + nKeyHeight + fVerticalSpace;

			LayoutParams parKey = getLayout(nMarginLeft - (fHorizontalSpace / 2), nMarginTop - (fVerticalSpace / 2), fHorizontalSpace + nNormalKeyWidth,
					fVerticalSpace + nKeyHeight);

			Button btnKey = new Button(inputViewContext);
			btnKey.setLayoutParams(parKey);
			btnKey.setTransformationMethod(null);
			btnKey.setPadding(0, 0, 0, 0);
			btnKey.setTextSize(TypedValue.COMPLEX_UNIT_SP, nFontSize);
			btnKey.setTextColor(colorButtonForeground);
			btnKey.setText(sKeyLabel);

			setBackgroundKey(rltQWERTY, parKey);

			btnKey.setBackground(shape);
			btnKey.setTag("" + nthKeyTag);

			btnKey.setOnTouchListener(touchListenerForQWERTYKeys);
			rltQWERTY.addView(btnKey);

			registerPopKey(parKey, sKeyLabel);
			nthKeyTag++;
		}

		int nHorizontalKeyPadding3 = (nTotalWidth - fHorizontalSpace * (strArrRow3.length - 1) - strArrRow3.length * nNormalKeyWidth) / 2;

		for (int i = 0; i < strArrRow3.length; i++) {
			String sKeyLabel = strArrRow3[i];
			int nMarginLeft = nHorizontalKeyPadding3 + (fHorizontalSpace + nNormalKeyWidth) * i;
			nMarginTop = fTopPadding + nKeyHeight * 2 + fVerticalSpace * 2;

			LayoutParams parKey = getLayout(nMarginLeft - (fHorizontalSpace / 2), nMarginTop - (fVerticalSpace / 2), fHorizontalSpace + nNormalKeyWidth,
					fVerticalSpace + nKeyHeight);

			Button btnKey = new Button(inputViewContext);
			btnKey.setLayoutParams(parKey);
			btnKey.setTransformationMethod(null);
			btnKey.setPadding(0, 0, 0, 0);
			btnKey.setTextSize(TypedValue.COMPLEX_UNIT_SP, nFontSize);
			btnKey.setTextColor(colorButtonForeground);
			btnKey.setText(sKeyLabel);

			setBackgroundKey(rltQWERTY, parKey);

			btnKey.setBackground(shape);
			btnKey.setTag("" + nthKeyTag);

			btnKey.setOnTouchListener(touchListenerForQWERTYKeys);
			rltQWERTY.addView(btnKey);

			registerPopKey(parKey, sKeyLabel);
			nthKeyTag++;
		}

		// switch btn
		int nShiftKeyWidth = nHorizontalKeyPadding3 - nHorizontalKeyPadding1 - fHorizontalSpace;
		LayoutParams parKey = getLayout(nHorizontalKeyPadding1 - fHorizontalSpace / 2, nMarginTop - fVerticalSpace / 2, fHorizontalSpace + nShiftKeyWidth,
				fVerticalSpace + nKeyHeight);

		Button btnSwitchToSymbol = new Button(inputViewContext);
		btnSwitchToSymbol.setLayoutParams(parKey);
		btnSwitchToSymbol.setTransformationMethod(null);
		btnSwitchToSymbol.setPadding(0, 0, 0, 0);
		btnSwitchToSymbol.setTextSize(TypedValue.COMPLEX_UNIT_SP, nFontSize - 5);
		btnSwitchToSymbol.setTextColor(hex2Rgb(theme.s123KeyForegroundColorCode));
		// Tag and label "#+=" select the sign layout in clickListenerForShiftKey.
		btnSwitchToSymbol.setText("#+=");

		if (theme.specialKeyHasBackgroundKey)
			setBackgroundKey(rltQWERTY, parKey);

		btnSwitchToSymbol.setBackground(shape);

		btnSwitchToSymbol.setTag("#+=");
		btnSwitchToSymbol.setOnClickListener(clickListenerForShiftKey);
		rltQWERTY.addView(btnSwitchToSymbol);

		parKey = getLayout(nTotalWidth - nHorizontalKeyPadding3 + fHorizontalSpace - fHorizontalSpace / 2, nMarginTop - fVerticalSpace / 2,
				fHorizontalSpace + nShiftKeyWidth, fVerticalSpace + nKeyHeight);

		btnBackspaceKey = new ImageButton(inputViewContext);
		btnBackspaceKey.setPadding(fHorizontalSpace / 2, fVerticalSpace / 2, fHorizontalSpace / 2, fVerticalSpace / 2);
		btnBackspaceKey.setLayoutParams(parKey);
		btnBackspaceKey.setImageResource(getResources().getIdentifier(theme.sDeleteKeyImageName, "drawable", inputViewContext.getPackageName()));
		btnBackspaceKey.setScaleType(ImageView.ScaleType.FIT_CENTER);

		if (theme.specialKeyHasBackgroundKey)
			setBackgroundKey(rltQWERTY, parKey);

		btnBackspaceKey.setBackground(shape);
		btnBackspaceKey.setTag("backspace");
		btnBackspaceKey.setOnTouchListener(touchListenerForBackspaceKey);
		btnBackspaceKey.setOnLongClickListener(longClickListenerForBackspaceKey);

		rltQWERTY.addView(btnBackspaceKey);

		nMarginTop = fTopPadding + nKeyHeight * 3 + fVerticalSpace * 3;
		parKey = getLayout(nHorizontalKeyPadding1 - fHorizontalSpace / 2, nMarginTop - fVerticalSpace / 2, fHorizontalSpace + nShiftKeyWidth,
				fVerticalSpace + nKeyHeight);

		Button btnABCKey = new Button(inputViewContext);
		btnABCKey.setLayoutParams(parKey);
		btnABCKey.setTransformationMethod(null);
		btnABCKey.setPadding(0, 0, 0, 0);
		btnABCKey.setTextSize(TypedValue.COMPLEX_UNIT_SP, nFontSize - 5);
		btnABCKey.setTextColor(hex2Rgb(theme.s123KeyForegroundColorCode));
		btnABCKey.setText("ABC");

		if (theme.specialKeyHasBackgroundKey)
			setBackgroundKey(rltQWERTY, parKey);

		btnABCKey.setBackground(shape);
		btnABCKey.setTag("ABC");
		btnABCKey.setOnClickListener(clickListenerForShiftKey);
		rltQWERTY.addView(btnABCKey);

		parKey = getLayout(nHorizontalKeyPadding1 + nShiftKeyWidth + fHorizontalSpace - fHorizontalSpace / 2, nMarginTop - fVerticalSpace / 2,
				fHorizontalSpace + nShiftKeyWidth, fVerticalSpace + nKeyHeight);

		ImageButton btnSwitchToTranslation = new ImageButton(inputViewContext);
		btnSwitchToTranslation.setPadding(fHorizontalSpace / 2, fVerticalSpace / 2, fHorizontalSpace / 2, fVerticalSpace / 2);
		btnSwitchToTranslation.setLayoutParams(parKey);
		btnSwitchToTranslation.setImageResource(getResources().getIdentifier(theme.sSwitchKeyImageName, "drawable", inputViewContext.getPackageName()));
		btnSwitchToTranslation.setScaleType(ImageView.ScaleType.FIT_CENTER);

		if (theme.specialKeyHasBackgroundKey)
			setBackgroundKey(rltQWERTY, parKey);

		btnSwitchToTranslation.setBackground(shape);
		btnSwitchToTranslation.setTag("switch_to_translation");
		btnSwitchToTranslation.setOnClickListener(clickListenerForShiftKey);
		rltQWERTY.addView(btnSwitchToTranslation);

		parKey = getLayout(nShiftKeyWidth * 2 + nHorizontalKeyPadding1 + fHorizontalSpace * 2 - fHorizontalSpace / 2, nMarginTop - fVerticalSpace / 2,
				nTotalWidth - nHorizontalKeyPadding1 * 2 - nShiftKeyWidth * 3 - fHorizontalSpace * 4 - nNormalKeyWidth + fHorizontalSpace, fVerticalSpace
						+ nKeyHeight);

		ImageButton btnSpaceKey = new ImageButton(inputViewContext);
		btnSpaceKey.setPadding(fHorizontalSpace / 2, fVerticalSpace / 2, fHorizontalSpace / 2, fVerticalSpace / 2);
		btnSpaceKey.setLayoutParams(parKey);
		btnSpaceKey.setImageResource(getResources().getIdentifier(theme.sSpaceKeyBackgroundImage, "drawable", inputViewContext.getPackageName()));
		btnSpaceKey.setScaleType(ImageView.ScaleType.FIT_CENTER);

		setBackgroundKey(rltQWERTY, parKey);

		btnSpaceKey.setBackground(shape);
		btnSpaceKey.setTag(" ");
		btnSpaceKey.setOnTouchListener(touchListenerForSpecialQWERTYKeys);

		rltQWERTY.addView(btnSpaceKey);

		parKey = getLayout(nTotalWidth - nHorizontalKeyPadding1 - fHorizontalSpace - nNormalKeyWidth - nShiftKeyWidth - fHorizontalSpace / 2,
				nMarginTop - fVerticalSpace / 2, fHorizontalSpace + nNormalKeyWidth, fVerticalSpace + nKeyHeight);

		Button btnPeriods = new Button(inputViewContext);
		btnPeriods.setLayoutParams(parKey);
		btnPeriods.setTransformationMethod(null);
		btnPeriods.setPadding(0, 0, 0, 0);
		btnPeriods.setTextSize(TypedValue.COMPLEX_UNIT_SP, nFontSize);
		btnPeriods.setTextColor(hex2Rgb(theme.s123KeyForegroundColorCode));
		btnPeriods.setText(".,");

		if (theme.specialKeyHasBackgroundKey)
			setBackgroundKey(rltQWERTY, parKey);

		btnPeriods.setBackground(shape);
		btnPeriods.setTag(".,");
		btnPeriods.setOnClickListener(clickListenerForShiftKey);
		rltQWERTY.addView(btnPeriods);

		parKey = getLayout(nTotalWidth - nHorizontalKeyPadding1 - nShiftKeyWidth - fHorizontalSpace / 2, nMarginTop - fVerticalSpace / 2,
				fHorizontalSpace + nShiftKeyWidth, fVerticalSpace + nKeyHeight);

		ImageButton btnReturnKey = new ImageButton(inputViewContext);
		btnReturnKey.setPadding(fHorizontalSpace / 2, fVerticalSpace / 2, fHorizontalSpace / 2, fVerticalSpace / 2);
		btnReturnKey.setLayoutParams(parKey);
		btnReturnKey.setImageResource(getResources().getIdentifier(theme.sReturnKeyImageName, "drawable", inputViewContext.getPackageName()));
		btnReturnKey.setScaleType(ImageView.ScaleType.FIT_CENTER);

		if (theme.specialKeyHasBackgroundKey) {
			setBackgroundKey(rltQWERTY, parKey);
		}
		btnReturnKey.setBackground(shape);
		btnReturnKey.setTag("\n");
		btnReturnKey.setOnTouchListener(touchListenerForSpecialQWERTYKeys);

		rltQWERTY.addView(btnReturnKey);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void loadAlphabeticalKeyboard() {
		String[] strArrRow1 = { "Q", "W", "E", "R", "T", "Y", "U", "I", "O", "P" };
		String[] strArrRow2 = { "A", "S", "D", "F", "G", "H", "J", "K", "L" };
		String[] strArrRow3 = { "Z", "X", "C", "V", "B", "N", "M" };

		int nTotalHeight = rltQWERTY.getLayoutParams().height;
		int nTotalWidth = rltQWERTY.getLayoutParams().width;

		int nKeyHeight = (nTotalHeight - fTopPadding - fLeftPadding - fVerticalSpace * 3) / 4;
		int nNormalKeyWidth = (nTotalWidth - fLeftPadding * 2 - (strArrRow1.length - 1) * fHorizontalSpace) / strArrRow1.length;
		int nHorizontalKeyPadding1 = (nTotalWidth - fHorizontalSpace * (strArrRow1.length - 1) - strArrRow1.length * nNormalKeyWidth) / 2;

		int nMarginTop = 0;

		int colorButtonForeground = hex2Rgb(theme.sKeyForegroundColorCode);
		int nFontSize = theme.nFontSize;

		GradientDrawable shape = new GradientDrawable();
		shape.setColor(Color.TRANSPARENT);

		for (int i = 0; i < strArrRow1.length; i++) {
			String sKeyLabel;
			// Only status 1 shows lower case; 0 and 2 show upper case. touchListenerForQWERTYKeys
			// applies the same rule to the typed text.
			if (nShiftStatus == 1)
				sKeyLabel = strArrRow1[i].toLowerCase();
			else
				sKeyLabel = strArrRow1[i];
			int nMarginLeft = nHorizontalKeyPadding1 + (fHorizontalSpace + nNormalKeyWidth) * i;
			nMarginTop = fTopPadding;
			LayoutParams parKey = getLayout(nMarginLeft - (fHorizontalSpace / 2), nMarginTop - (fVerticalSpace / 2), fHorizontalSpace + nNormalKeyWidth,
					fVerticalSpace + nKeyHeight);

			Button btnKey = new Button(inputViewContext);
			btnKey.setLayoutParams(parKey);
			btnKey.setTransformationMethod(null);
			btnKey.setPadding(0, 0, 0, 0);
			btnKey.setTextColor(colorButtonForeground);
			btnKey.setTextSize(TypedValue.COMPLEX_UNIT_SP, nFontSize);
			btnKey.setText(sKeyLabel);

			setBackgroundKey(rltQWERTY, parKey);

			btnKey.setBackground(shape);
			btnKey.setTag("" + nthKeyTag);

			btnKey.setOnTouchListener(touchListenerForQWERTYKeys);
			rltQWERTY.addView(btnKey);

			registerPopKey(parKey, sKeyLabel);
			nthKeyTag++;
		}

		// A nine-key row is centered with more padding: (1080 - 144 - 801) / 2 = 67 px with the
		// figures above.
		int nHorizontalKeyPadding2 = (nTotalWidth - fHorizontalSpace * (strArrRow2.length - 1) - strArrRow2.length * nNormalKeyWidth) / 2;

		for (int i = 0; i < strArrRow2.length; i++) {
			String sKeyLabel;
			if (nShiftStatus == 1)
				sKeyLabel = strArrRow2[i].toLowerCase();
			else
				sKeyLabel = strArrRow2[i];
			int nMarginLeft = nHorizontalKeyPadding2 + (fHorizontalSpace + nNormalKeyWidth) * i;
			nMarginTop = fTopPadding + nKeyHeight + fVerticalSpace;

			LayoutParams parKey = getLayout(nMarginLeft - (fHorizontalSpace / 2), nMarginTop - (fVerticalSpace / 2), fHorizontalSpace + nNormalKeyWidth,
					fVerticalSpace + nKeyHeight);

			Button btnKey = new Button(inputViewContext);
			btnKey.setLayoutParams(parKey);
			btnKey.setTransformationMethod(null);
			btnKey.setPadding(0, 0, 0, 0);
			btnKey.setTextSize(TypedValue.COMPLEX_UNIT_SP, nFontSize);
			btnKey.setTextColor(colorButtonForeground);
			btnKey.setText(sKeyLabel);

			setBackgroundKey(rltQWERTY, parKey);

			btnKey.setBackground(shape);

			btnKey.setTag("" + nthKeyTag);

			btnKey.setOnTouchListener(touchListenerForQWERTYKeys);
			rltQWERTY.addView(btnKey);

			registerPopKey(parKey, sKeyLabel);
			nthKeyTag++;
		}

		int nHorizontalKeyPadding3 = (nTotalWidth - fHorizontalSpace * (strArrRow3.length - 1) - strArrRow3.length * nNormalKeyWidth) / 2;

		for (int i = 0; i < strArrRow3.length; i++) {
			String sKeyLabel;
			if (nShiftStatus == 1)
				sKeyLabel = strArrRow3[i].toLowerCase();
			else
				sKeyLabel = strArrRow3[i];
			int nMarginLeft = nHorizontalKeyPadding3 + (fHorizontalSpace + nNormalKeyWidth) * i;
			nMarginTop = fTopPadding + nKeyHeight * 2 + fVerticalSpace * 2;

			LayoutParams parKey = getLayout(nMarginLeft - (fHorizontalSpace / 2), nMarginTop - (fVerticalSpace / 2), fHorizontalSpace + nNormalKeyWidth,
					fVerticalSpace + nKeyHeight);

			Button btnKey = new Button(inputViewContext);
			btnKey.setLayoutParams(parKey);
			btnKey.setTransformationMethod(null);
			btnKey.setPadding(0, 0, 0, 0);
			btnKey.setTextSize(TypedValue.COMPLEX_UNIT_SP, nFontSize);
			btnKey.setTextColor(colorButtonForeground);
			btnKey.setText(sKeyLabel);

			setBackgroundKey(rltQWERTY, parKey);

			btnKey.setBackground(shape);
			btnKey.setTag("" + nthKeyTag);

			btnKey.setOnTouchListener(touchListenerForQWERTYKeys);
			rltQWERTY.addView(btnKey);

			registerPopKey(parKey, sKeyLabel);
			nthKeyTag++;
		}

		// Shift Btn
		int nShiftKeyWidth = nHorizontalKeyPadding3 - nHorizontalKeyPadding1 - fHorizontalSpace;
		LayoutParams parKey = getLayout(nHorizontalKeyPadding1 - fHorizontalSpace / 2, nMarginTop - fVerticalSpace / 2, fHorizontalSpace + nShiftKeyWidth,
				fVerticalSpace + nKeyHeight);

		btnShift = new ImageButton(inputViewContext);
		btnShift.setPadding(fHorizontalSpace / 2, fVerticalSpace / 2, fHorizontalSpace / 2, fVerticalSpace / 2);
		btnShift.setLayoutParams(parKey);

		// nShiftStatus indexes theme.arrShiftKeyBackgrounds, so that list needs an entry for each
		// of the three states.
		btnShift.setImageResource(getResources().getIdentifier(theme.arrShiftKeyBackgrounds.get(nShiftStatus), "drawable", inputViewContext.getPackageName()));
		btnShift.setScaleType(ImageView.ScaleType.FIT_CENTER);

		if (theme.specialKeyHasBackgroundKey)
			setBackgroundKey(rltQWERTY, parKey);
		btnShift.setBackground(shape);
		// The tag carries the current state, as in "shift.1", and the click listener reads it to
		// choose the next state.
		btnShift.setTag("shift." + nShiftStatus);

		btnShift.setOnClickListener(clickListenerForShiftKey);
		rltQWERTY.addView(btnShift);

		parKey = getLayout(nTotalWidth - nHorizontalKeyPadding3 + fHorizontalSpace - fHorizontalSpace / 2, nMarginTop - fVerticalSpace / 2,
				fHorizontalSpace + nShiftKeyWidth, fVerticalSpace + nKeyHeight);

		btnBackspaceKey = new ImageButton(inputViewContext);
		btnBackspaceKey.setPadding(fHorizontalSpace / 2, fVerticalSpace / 2, fHorizontalSpace / 2, fVerticalSpace / 2);
		btnBackspaceKey.setLayoutParams(parKey);
		btnBackspaceKey.setImageResource(getResources().getIdentifier(theme.sDeleteKeyImageName, "drawable", inputViewContext.getPackageName()));
		btnBackspaceKey.setScaleType(ImageView.ScaleType.FIT_CENTER);

		if (theme.specialKeyHasBackgroundKey)
			setBackgroundKey(rltQWERTY, parKey);

		btnBackspaceKey.setBackground(shape);
		btnBackspaceKey.setTag("backspace");
		btnBackspaceKey.setOnTouchListener(touchListenerForBackspaceKey);
		btnBackspaceKey.setOnLongClickListener(longClickListenerForBackspaceKey);
		rltQWERTY.addView(btnBackspaceKey);

		nMarginTop = fTopPadding + nKeyHeight * 3 + fVerticalSpace * 3;
		parKey = getLayout(nHorizontalKeyPadding1 - fHorizontalSpace / 2, nMarginTop - fVerticalSpace / 2, fHorizontalSpace + nShiftKeyWidth,
				fVerticalSpace + nKeyHeight);

		// 123
		Button btn123Key = new Button(inputViewContext);
		btn123Key.setLayoutParams(parKey);
		btn123Key.setTransformationMethod(null);
		btn123Key.setPadding(0, 0, 0, 0);
		btn123Key.setTextSize(TypedValue.COMPLEX_UNIT_SP, nFontSize - 5);
		btn123Key.setTextColor(hex2Rgb(theme.s123KeyForegroundColorCode));
		btn123Key.setText("?123");

		if (theme.specialKeyHasBackgroundKey)
			setBackgroundKey(rltQWERTY, parKey);

		btn123Key.setBackground(shape);
		// Same tag as the number layout's switch key, so both lead to the same case in the click
		// listener.
		btn123Key.setTag("123");
		btn123Key.setOnClickListener(clickListenerForShiftKey);
		rltQWERTY.addView(btn123Key);

		parKey = getLayout(nHorizontalKeyPadding1 + nShiftKeyWidth + fHorizontalSpace - fHorizontalSpace / 2, nMarginTop - fVerticalSpace / 2,
				fHorizontalSpace + nShiftKeyWidth, fVerticalSpace + nKeyHeight);

		// Switch to Translation Keyboard
		ImageButton btnSwitchToTranslation = new ImageButton(inputViewContext);
		btnSwitchToTranslation.setPadding(fHorizontalSpace / 2, fVerticalSpace / 2, fHorizontalSpace / 2, fVerticalSpace / 2);
		btnSwitchToTranslation.setLayoutParams(parKey);
		btnSwitchToTranslation.setImageResource(getResources().getIdentifier(theme.sSwitchKeyImageName, "drawable", inputViewContext.getPackageName()));
		btnSwitchToTranslation.setScaleType(ImageView.ScaleType.FIT_CENTER);

		if (theme.specialKeyHasBackgroundKey)
			setBackgroundKey(rltQWERTY, parKey);

		btnSwitchToTranslation.setBackground(shape);
		btnSwitchToTranslation.setTag("switch_to_translation");
		btnSwitchToTranslation.setOnClickListener(clickListenerForShiftKey);
		rltQWERTY.addView(btnSwitchToTranslation);

		parKey = getLayout(nShiftKeyWidth * 2 + nHorizontalKeyPadding1 + fHorizontalSpace * 2 - fHorizontalSpace / 2, nMarginTop - fVerticalSpace / 2,
				nTotalWidth - nHorizontalKeyPadding1 * 2 - nShiftKeyWidth * 3 - fHorizontalSpace * 4 - nNormalKeyWidth + fHorizontalSpace, fVerticalSpace
						+ nKeyHeight);

		// Space Btn
		ImageButton btnSpaceKey = new ImageButton(inputViewContext);
		btnSpaceKey.setPadding(fHorizontalSpace / 2, fVerticalSpace / 2, fHorizontalSpace / 2, fVerticalSpace / 2);
		btnSpaceKey.setLayoutParams(parKey);
		btnSpaceKey.setImageResource(getResources().getIdentifier(theme.sSpaceKeyBackgroundImage, "drawable", inputViewContext.getPackageName()));
		btnSpaceKey.setScaleType(ImageView.ScaleType.FIT_CENTER);

		setBackgroundKey(rltQWERTY, parKey);

		btnSpaceKey.setBackground(shape);
		btnSpaceKey.setTag(" ");
		btnSpaceKey.setOnTouchListener(touchListenerForSpecialQWERTYKeys);
		rltQWERTY.addView(btnSpaceKey);

		parKey = getLayout(nTotalWidth - nHorizontalKeyPadding1 - fHorizontalSpace - nNormalKeyWidth - nShiftKeyWidth - fHorizontalSpace / 2,
				nMarginTop - fVerticalSpace / 2, fHorizontalSpace + nNormalKeyWidth, fVerticalSpace + nKeyHeight);
		Button btnPeriods = new Button(inputViewContext);
		btnPeriods.setLayoutParams(parKey);
		btnPeriods.setTransformationMethod(null);
		btnPeriods.setPadding(0, 0, 0, 0);
		btnPeriods.setTextSize(TypedValue.COMPLEX_UNIT_SP, nFontSize);
		btnPeriods.setTextColor(hex2Rgb(theme.s123KeyForegroundColorCode));
		btnPeriods.setText(".,");

		if (theme.specialKeyHasBackgroundKey)
			setBackgroundKey(rltQWERTY, parKey);

		btnPeriods.setBackground(shape);
		btnPeriods.setTag(".,");
		btnPeriods.setOnClickListener(clickListenerForShiftKey);
		rltQWERTY.addView(btnPeriods);

		parKey = getLayout(nTotalWidth - nHorizontalKeyPadding1 - nShiftKeyWidth - fHorizontalSpace / 2, nMarginTop - fVerticalSpace / 2,
				fHorizontalSpace + nShiftKeyWidth, fVerticalSpace + nKeyHeight);

		ImageButton btnReturnKey = new ImageButton(inputViewContext);
		btnReturnKey.setPadding(fHorizontalSpace / 2, fVerticalSpace / 2, fHorizontalSpace / 2, fVerticalSpace / 2);
		btnReturnKey.setLayoutParams(parKey);
		btnReturnKey.setImageResource(getResources().getIdentifier(theme.sReturnKeyImageName, "drawable", inputViewContext.getPackageName()));
		btnReturnKey.setScaleType(ImageView.ScaleType.FIT_CENTER);

		if (theme.specialKeyHasBackgroundKey) {
			setBackgroundKey(rltQWERTY, parKey);
		}
		btnReturnKey.setBackground(shape);
		btnReturnKey.setTag("\n");
		btnReturnKey.setOnTouchListener(touchListenerForSpecialQWERTYKeys);

		rltQWERTY.addView(btnReturnKey);
	}

	/**
	 * Clears the emoji panel and rebuilds every key from scratch; every shift or layout change
	 * goes through here, so keys never keep state across a rebuild.
	 */
	private void loadQWERTYView() {
		rltEmoji.setVisibility(GONE);
		rltEmojiCategories.removeAllViews();
		rltEmojiContent.removeAllViews();

		rltQWERTY.removeAllViews();
		// The geometry reads width and height from these layout params, so the width is forced to
		// the current screen width first, and the height must be a pixel value from the layout.
		rltQWERTY.getLayoutParams().width = getWidthOfScreen();

		setKeyLayoutParameters();

		// The popup list and tag counter are reset together so the new keys' tags start at 0 and
		// match list positions.
		arrPopupKeys = new ArrayList<Button>();
		nthKeyTag = 0;

		if (nQWERTY == 0) {
			loadAlphabeticalKeyboard();
		} else if (nQWERTY == 1) {
			loadNumberKeyboard();
		} else if (nQWERTY == 2) {
			loadSignKeyboard();
		}
	}

	private void loadRecentEmojiView() {
		// The emoji area is the keyboard height less two category bar heights.
		int mHeight = (int) (this.getResources().getDimension(R.dimen.keyboard_height) - this.getResources().getDimension(R.dimen.categorybar_height) * 2.0f);
		int mRow = 3;
		int topPadding = this.dp2px(15);
		int leftPadding = this.dp2px(10);
		int vSpace = this.dp2px(10);
		// Three square cells per column, five columns per screen width: a 500 px area, 45 px top
		// padding and 30 px gaps give cells of (500 - 45 - 60) / 3 = 131 px and, on a 1080 px
		// screen with 30 px side padding, gaps of (1080 - 60 - 655) / 4 = 91 px.
		int emojiHeight = (mHeight - topPadding - vSpace * 2) / mRow;
		int emojiWidth = emojiHeight;
		int hSpace = (this.getWidthOfScreen() - leftPadding * 2 - emojiWidth * 5) / 4;
		ArrayList<String> RecentEmojiFiles = GlobalScope.preferences.getListString(GlobalConstants.sFavoriteEmojis);

		// A zero-sized placeholder so an empty recents list still yields a content width of
		// leftPadding below.
		LayoutParams paramEmoji = this.getLayout(0, 0, 0, 0);
		int nCount = RecentEmojiFiles.size();
		for (int i = 0; i < nCount; ++i) {
			// Cells fill column by column: i = 7 lands in row 1 of column 2.
			int r = i % mRow;
			int c = i / mRow;
			paramEmoji = this.getLayout(leftPadding + (emojiWidth + hSpace) * c, (emojiHeight + vSpace) * r, emojiWidth, emojiHeight);
			// Reads the stored list from its end, so the most recently used emoji appears first.
			int Tag = Integer.parseInt(RecentEmojiFiles.get(nCount - 1 - i));
			int nthCategory = Tag / GlobalScope.CATEGORY_DIVIDOR;
			int nthEmoji = Tag % GlobalScope.CATEGORY_DIVIDOR;

			// Tags store a 0-based index while asset file names use a 1-based number.
			String sEmojiPath = "emojis/thumbnails/" + nthCategory + "_" + (nthEmoji + 1) + ".png";

			// fall back to the gif thumbnail when no png exists
			Drawable d = null;
			try (InputStream stream = inputViewContext.getAssets().open(sEmojiPath)) {
				d = Drawable.createFromStream(stream, null);
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			// d stays null when the PNG thumbnail is missing or cannot be decoded, and then the
			// GIF thumbnail of the same name is used.
			if (d == null) {
				sEmojiPath = sEmojiPath.replace("png", "gif");
				rltEmoji.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

				InputStream openGifFileStream = null;
				try {
					openGifFileStream = inputViewContext.getAssets().open(sEmojiPath);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				GifMovieView viewGif = new GifMovieView(inputViewContext, openGifFileStream, paramEmoji.width, paramEmoji.height);
				viewGif.setLayoutParams(paramEmoji);

				// The view keeps the stored tag string itself, so a tap re-adds exactly that
				// string to the recents list.
				viewGif.setTag(RecentEmojiFiles.get(nCount - 1 - i));
				viewGif.setOnTouchListener(touchlistenerForGifs);
				rltEmojiContent.addView(viewGif);
			} else {
				ImageView imvEmoji = new ImageView(inputViewContext);
				imvEmoji.setLayoutParams(paramEmoji);
				imvEmoji.setImageDrawable(d);

				imvEmoji.setTag(RecentEmojiFiles.get(nCount - 1 - i));
				imvEmoji.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imvEmoji.setOnTouchListener(touchlistenerForEmojis);
				imvEmoji.setOnLongClickListener(longClickListenerForEmojiKey);
				rltEmojiContent.addView(imvEmoji);
			}

		}
		// With column-major filling the last element lies in the last column, so this is the right
		// edge of the grid plus padding.
		rltEmojiContent.getLayoutParams().width = paramEmoji.width + paramEmoji.leftMargin + leftPadding;

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void loadEmojiView() {
		// -1 means the QWERTY layout, so the emoji panel is not built.
		if (this.nCurrentEmojiCategory == -1) { // when open QWERTY keyboard.
			loadQWERTYView();
		} else {
			rltEmoji.setVisibility(VISIBLE);
			rltEmojiCategories.removeAllViews();
			rltEmojiContent.removeAllViews();

			rltQWERTY.removeAllViews();

			int nBottomBarHeight = (int) this.getResources().getDimension(R.dimen.categorybar_height);
			int nPadding = (int) this.getResources().getDimension(R.dimen.categorykey_padding);
			int nCategoryBtnWidth = (int) this.getResources().getDimension(R.dimen.categorykey_width);

			String sCategoryIconPath;
			ImageView imvithCategoryBtn;

			int i = -1;
			// Runs from -1 to nEmojiCategories inclusive, giving nEmojiCategories + 2 buttons; the
			// button for -1 sits in the first slot.
			while (i <= GlobalScope.nEmojiCategories) {
				sCategoryIconPath = "btn_category_icon" + (i == this.nCurrentEmojiCategory ? "_actived" : "") + i;
				// Android resource names cannot contain a hyphen, so the button for -1 looks up
				// "btn_category_icon_1"; selected category 2 looks up
				// "btn_category_icon_actived2".
				sCategoryIconPath = sCategoryIconPath.replace("-", "_");
				imvithCategoryBtn = new ImageView(inputViewContext);
				imvithCategoryBtn.setLayoutParams(this.getLayout(((i + 1) * nCategoryBtnWidth) + nPadding, nPadding, nCategoryBtnWidth - nPadding * 2,
						nBottomBarHeight - nPadding));
				imvithCategoryBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imvithCategoryBtn.setBackgroundResource(i == this.nCurrentEmojiCategory ? R.drawable.background_bottom_arrow
						: R.drawable.background_normal);
				imvithCategoryBtn.setImageResource(getResources().getIdentifier(sCategoryIconPath, "drawable", inputViewContext.getPackageName()));
				// The tag is the category number that touchListenerForEmojiCategoryBtns parses.
				imvithCategoryBtn.setTag(i + "");
				imvithCategoryBtn.setOnTouchListener(touchListenerForEmojiCategoryBtns);
				rltEmojiCategories.addView(imvithCategoryBtn);
				++i;
			}
			// Sized to hold every button so the category bar scrolls through all of them.
			rltEmojiCategories.getLayoutParams().width = (GlobalScope.nEmojiCategories + 2) * nCategoryBtnWidth;

			btnPurchaseBackground.setVisibility(GONE);

			// Category 0 shows the recents page; a category whose count is 0 is left empty.
			if (this.nCurrentEmojiCategory == 0) {
				this.loadRecentEmojiView();
			} else if (GlobalScope.arrCategoryCounts[this.nCurrentEmojiCategory] != 0) {

					int mHeight = (int) (this.getResources().getDimension(R.dimen.keyboard_height) - this.getResources().getDimension(R.dimen.categorybar_height) * 2.0f);
					int topPadding = this.dp2px(15);
					int leftPadding = this.dp2px(10);
					int vSpace = this.dp2px(10);
					int mRow = 3;
					int emojiHeight = (mHeight - topPadding - vSpace * 2) / mRow;
					int emojiWidth = emojiHeight;
					int hSpace = (this.getWidthOfScreen() - leftPadding * 2 - emojiWidth * 5) / 4;

					LayoutParams paramEmoji = null;
					String sEmojiPath = "";
					Drawable d = null;

					// A page uses hardware layers again unless one of its thumbnails is a GIF.
					rltEmoji.setLayerType(View.LAYER_TYPE_NONE, null);
					// i is reused from the category loop and restarts at 0 here.
					for (i = 0; i < GlobalScope.arrCategoryCounts[nCurrentEmojiCategory]; ++i) {
						int r = i % mRow;
						int c = i / mRow;
						paramEmoji = this.getLayout(leftPadding + (emojiWidth + hSpace) * c, (emojiHeight + vSpace) * r, emojiWidth, emojiHeight);

						// get resource image name
						sEmojiPath = "emojis/thumbnails/" + nCurrentEmojiCategory + "_" + (i + 1) + ".png";

						d = null;
						try (InputStream stream = inputViewContext.getAssets().open(sEmojiPath)) {
							d = Drawable.createFromStream(stream, null);
						} catch (IOException ex) {
							ex.printStackTrace();
						}

						if (d == null) { // if it is a gif file
							sEmojiPath = sEmojiPath.replace("png", "gif");
							rltEmoji.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
							InputStream openGifFileStream = null;
							try {
								openGifFileStream = inputViewContext.getAssets().open(sEmojiPath);
							} catch (IOException ex) {
								ex.printStackTrace();
							}
							GifMovieView viewGif = new GifMovieView(inputViewContext, openGifFileStream, paramEmoji.width, paramEmoji.height);
							viewGif.setLayoutParams(paramEmoji);
							// The tag encodes category and index as CATEGORY_DIVIDOR * category +
							// index; category 3, index 4 gives 3 * CATEGORY_DIVIDOR + 4 and
							// thumbnail 3_5. Decoding by division only works while a category's
							// count stays below CATEGORY_DIVIDOR.
							viewGif.setTag(GlobalScope.CATEGORY_DIVIDOR * this.nCurrentEmojiCategory + i + "");
							viewGif.setOnTouchListener(touchlistenerForGifs);
							rltEmojiContent.addView(viewGif);

						} else { // otherwise, it definitely a png file
							ImageView imvEmoji = new ImageView(inputViewContext);
							imvEmoji.setLayoutParams(paramEmoji);
							imvEmoji.setImageDrawable(d);
							imvEmoji.setTag(GlobalScope.CATEGORY_DIVIDOR * this.nCurrentEmojiCategory + i + "");
							imvEmoji.setScaleType(ImageView.ScaleType.FIT_CENTER);
							imvEmoji.setOnTouchListener(touchlistenerForEmojis);
							imvEmoji.setOnLongClickListener(longClickListenerForEmojiKey);
							rltEmojiContent.addView(imvEmoji);
						}
					}

					// The branch guarantees at least one cell, so paramEmoji holds the last cell
					// here.
					rltEmojiContent.getLayoutParams().width = paramEmoji.width + paramEmoji.leftMargin + leftPadding;
					// The hidden purchase background takes the very same params object and width,
					// so it covers the grid whenever it is shown.
					btnPurchaseBackground.setLayoutParams(rltEmojiContent.getLayoutParams());
					btnPurchaseBackground.setWidth(rltEmojiContent.getLayoutParams().width);
				}
			}
	}


	private void sendAdjustedEmoji() {
		// Shares the size panel's image with the editor's app, going through the media store and a
		// chooser.
		String packageName = getTopActivity();

		Intent share = new Intent(Intent.ACTION_SEND);
		// A white background makes transparent pixels come out white in the captured bitmap; it is
		// cleared again right after the capture.
		imvResult.setBackgroundColor(Color.WHITE);
		Bitmap b = loadBitmapFromView(imvResult);
		imvResult.setDrawingCacheEnabled(false);
		imvResult.setBackgroundColor(Color.TRANSPARENT);

		// The size panel's image is shared as drawn at the chosen size, on white, through the
		// media store.
		String path = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), b, "Title", null);
		Uri uri = Uri.parse(path);
		share.setType("image/png");
		share.putExtra(Intent.EXTRA_STREAM, uri);
		share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Looks up the activities that accept this send intent; only when the editor's app is
		// among them is the intent pinned to it with setPackage, otherwise a toast is shown
		// instead.
		List<ResolveInfo> resInfos = inputViewContext.getPackageManager().queryIntentActivities(share, 0);
		boolean resolved = false;
		for (ResolveInfo resInfo : resInfos) {
			if (packageName.equals(resInfo.activityInfo.packageName)) {
				share.setPackage(packageName);
				resolved = true;
				break;
			}
		}
		if (resolved) {
			Intent emoji_chooser = Intent.createChooser(share, "Share");
			// Activities started from this non-Activity context need FLAG_ACTIVITY_NEW_TASK.
			emoji_chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			emoji_chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			inputViewContext.startActivity(emoji_chooser);
		} else
			Toast.makeText(inputViewContext, "Cannot send image to this application! Application does not support image streaming.", Toast.LENGTH_SHORT).show();
	}

	private void resizeEmojiView(int nSize) {
		int minSize = (int) inputViewContext.getResources().getDimension(R.dimen.minimum_emoji_size);
		int maxSize = (int) inputViewContext.getResources().getDimension(R.dimen.full_emoji_size);
		// Maps progress linearly between the two dimensions; with 100 to 400 px, a max of 100 and
		// progress 50 this gives 100 + 300 * 50 / 100 = 250. Multiplying before dividing keeps the
		// integer result exact; the bar's max must be above zero.
		int targetSize = minSize + (maxSize - minSize) * nSize / seekBarSize.getMax();
		imvResult.getLayoutParams().width = targetSize;
		imvResult.getLayoutParams().height = targetSize;
		imvResult.requestLayout();
	}

	private void deleteFileIfExist(final String sFilePath) {
		// Finds the media store row whose DATA column equals the path and deletes it by id.
		// Posting with no delay runs this after the current work on this thread's looper, and the
		// path is captured at the call, not when the deletion runs.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				String[] projection = {MediaStore.Images.Media._ID};
				String selection = MediaStore.Images.Media.DATA + " = ?";
				String[] selectionArgs = {sFilePath};
				Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

				ContentResolver contentResolver = inputViewContext.getContentResolver();
				Cursor c = contentResolver.query(
						queryUri,
						projection,
						selection,
						selectionArgs,
						null);

				if (c.moveToFirst()) {
					long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
					Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
					contentResolver.delete(deleteUri, null, null);
				}
				c.close();
			}
		}, 0);
	}

	private String getFileName(){
		// A fixed future instant minus the current time, so each later millisecond yields a
		// smaller, different number ahead of a fixed suffix.
		Timestamp ts = Timestamp.valueOf("2200-01-01 10:10:10.0");
		return ts.getTime() - System.currentTimeMillis()  + "anesthesiamoji";
	}

	/**
	 * Copies an asset into a folder under the public Pictures directory so other apps can read it
	 * by file path, removing the previously saved copy first.
	 */
	private String saveAssetsGifToGallery(String sGifAssetsPath) {
		AssetManager assetManager = inputViewContext.getAssets();
		File rootsd = Environment.getExternalStorageDirectory();
		File dcim = new File(rootsd.getAbsolutePath() + "/Pictures/anesthesiamoji");

		if (!dcim.exists())
			dcim.mkdirs();

		String TARGET_BASE_PATH = dcim.toString() + File.separator;
		try {
			// Removes the previous save from the gallery; the old name is read here before being
			// overwritten below, so at most one saved copy stays indexed.
			deleteFileIfExist(GlobalScope.preferences.getLastSavedFileName());

			InputStream in = assetManager.open(sGifAssetsPath);
			String newFileName = TARGET_BASE_PATH + this.getFileName() + ".gif";
			Log.e("EmojiSave", newFileName);
			GlobalScope.preferences.setLastSavedFileName(newFileName);
			File file = new File(newFileName);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();

			OutputStream out = new FileOutputStream(newFileName);

			// Transfer bytes from in to out
			byte[] buffer = new byte[1024];
			int read;
			// Copies in 1 KB chunks until read returns -1 at end of stream.
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.flush();
			out.close();

			// Scanning lets the media store and gallery index the new file.
			MediaScannerConnection.scanFile(inputViewContext, new String[]{file.getPath()}, new String[]{"image/gif"}, null);

			return newFileName;

		} catch (Exception e) {
			Toast unsavedToast = Toast.makeText(inputViewContext, "Oops! Gif could not be saved.", Toast.LENGTH_SHORT);
			unsavedToast.show();
		}
		return "";
	}

	/**
	 * Same steps as the GIF copy, but with a .png name and PNG MIME type for the scan.
	 */
	private String saveAssetsPNGToGallery(String sGifAssetsPath) {
		AssetManager assetManager = inputViewContext.getAssets();
		File rootsd = Environment.getExternalStorageDirectory();
		File dcim = new File(rootsd.getAbsolutePath() + "/Pictures/anesthesiamoji");

		if (!dcim.exists())
			dcim.mkdirs();

		String TARGET_BASE_PATH = dcim.toString() + File.separator;
		try {
			deleteFileIfExist(GlobalScope.preferences.getLastSavedFileName());

			InputStream in = assetManager.open(sGifAssetsPath);
			String newFileName = TARGET_BASE_PATH + this.getFileName() + ".png";
			Log.e("EmojiSave", newFileName);
			GlobalScope.preferences.setLastSavedFileName(newFileName);
			File file = new File(newFileName);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();

			OutputStream out = new FileOutputStream(newFileName);

			// Transfer bytes from in to out
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.flush();
			out.close();

			MediaScannerConnection.scanFile(inputViewContext, new String[]{file.getPath()}, new String[]{"image/png"}, null);

			return newFileName;

		} catch (Exception e) {
			Toast unsavedToast = Toast.makeText(inputViewContext, "Oops! Gif could not be saved.", Toast.LENGTH_SHORT);
			unsavedToast.show();
		}
		return "";
	}

	private void tappedEmoji(String sEmojiAssetsPath) {
		// Taps are ignored while the variant row or the size panel is open.
		if (rltExtendedEmojiView.getVisibility() != VISIBLE && rltSizeAdministrator.getVisibility() != VISIBLE) {
			// GIFs, and PNGs with sizing off, are shared at once; a PNG with sizing on opens the
			// size panel instead.
			if(sEmojiAssetsPath.contains("gif") || !btnSizeOnOff.getText().toString().equals("SIZE/ON")){
				// The target package is read before any file is saved, so the share goes to the
				// editor active at tap time.
				String packageName = getTopActivity();

				Intent share = new Intent(Intent.ACTION_SEND);
				if (sEmojiAssetsPath.contains("gif")) {
					// save file
					String fileName = saveAssetsGifToGallery(sEmojiAssetsPath);
					// A GIF that could not be saved is not shared; the toast has told the user.
					if (fileName.isEmpty())
						return;
					File file = new File(fileName);
					// The GIF goes out as a file Uri pointing at the copy under Pictures.
					Uri uri = Uri.fromFile(file);
					share.setType("image/gif");
					share.putExtra(Intent.EXTRA_STREAM, uri);
				} else {
					// render the png through the preview view and store it in the gallery
					Drawable d = null;
					try (InputStream stream = inputViewContext.getAssets().open(sEmojiAssetsPath)) {
						d = Drawable.createFromStream(stream, null);
					} catch (IOException ex) {
						ex.printStackTrace();
					}
					// The preview is made visible only while it is drawn; loadBitmapFromView uses
					// its layout params, so the shared PNG has the preview's configured size.
					imvPreview.setVisibility(VISIBLE);
					imvPreview.setImageDrawable(d);
					imvPreview.setDrawingCacheEnabled(true);
					Bitmap b = loadBitmapFromView(imvPreview);
					imvPreview.setDrawingCacheEnabled(false);
					imvPreview.setVisibility(GONE);

					String path = MediaStore.Images.Media.insertImage(
							getContext().getContentResolver(), b, "Title", null);
					Uri uri = Uri.parse(path);
					share.setType("image/png");
					share.putExtra(Intent.EXTRA_STREAM, uri);
				}

				share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Same resolution check as sendAdjustedEmoji, but the intent is started directly
				// with no chooser.
				List<ResolveInfo> resInfos = inputViewContext.getPackageManager().queryIntentActivities(share, 0);
				boolean resolved = false;
				for (ResolveInfo resInfo : resInfos) {
					if (packageName.equals(resInfo.activityInfo.packageName)) {
						share.setPackage(packageName);
						resolved = true;
						break;
					}
				}
				if (resolved) {
					share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					inputViewContext.startActivity(share);
				} else
					Toast.makeText(inputViewContext, "Cannot send image to this application! Application does not support image streaming.", Toast.LENGTH_SHORT).show();
			}else{
				// Starts the result image at full size and lets resizeEmojiView apply the saved
				// size value.
				imvResult.getLayoutParams().width = (int) inputViewContext.getResources().getDimension(R.dimen.full_emoji_size);
				imvResult.getLayoutParams().height = (int) inputViewContext.getResources().getDimension(R.dimen.full_emoji_size);
				Drawable d = null;
				try (InputStream stream = inputViewContext.getAssets().open(sEmojiAssetsPath)) {
					d = Drawable.createFromStream(stream, null);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				imvResult.setImageDrawable(d);
				resizeEmojiView(GlobalScope.preferences.getCurrentEmojiSize());
				// currentFileAsset keeps the asset shown; Send shares imvResult as drawn, not this file.
				currentFileAsset = sEmojiAssetsPath;

				rltSizeAdministrator.setVisibility(VISIBLE);
			}
		}
	}

	/**
	 * Finds the largest power of two that keeps both halved dimensions above the request: 800 x
	 * 600 against 100 x 100 goes 1, 2, 4 and stops at 4 because 400 / 4 = 100 is not above 100.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG with a random-number name into the app's files
	 * directory and returns a file Uri; any exception is logged and null is returned.
	 */
	public Uri bitmapToUriConverter(Bitmap mBitmap) {
		Uri uri = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = calculateInSampleSize(options, 100, 100);
			options.inJustDecodeBounds = false;
			Bitmap newBitmap = Bitmap.createScaledBitmap(mBitmap, mBitmap.getWidth(), mBitmap.getHeight(), true);

			File file = new File(inputViewContext.getFilesDir(), "Image" + new Random().nextInt() + ".jpeg");
			FileOutputStream out = inputViewContext.openFileOutput(file.getName(), Context.MODE_WORLD_READABLE);
			newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			String realPath = file.getAbsolutePath();

			File f = new File(realPath);
			uri = Uri.fromFile(f);

		} catch (Exception e) {
			Log.e("Your Error Message", e.getMessage());
		}
		return uri;
	}

	private String getTopActivity() {
		ActivityManager am = (ActivityManager) inputViewContext.getSystemService(Context.ACTIVITY_SERVICE);
		// On API 21 and later the answer comes from the current editor through inputBoard. Only
		// API 20 falls in the middle branch, which takes the first running process, and older
		// versions take the top running task.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? inputBoard.getCurrentInputEditorInfo().packageName :
				Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ? am.getRunningAppProcesses().get(0).processName : am.getRunningTasks(1).get(0).topActivity.getPackageName();
	}

	public static Bitmap loadBitmapFromView(ImageView v) {
		// The bitmap size comes from the layout params, not the measured size, so they must be
		// positive pixel values. Calling layout moves the view to the origin until the next layout
		// pass.
		Bitmap b = Bitmap.createBitmap(v.getLayoutParams().width, v.getLayoutParams().height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
		v.draw(c);
		return b;
	}

	private void showInputMethodPicker() {
		// Opens the system keyboard picker, showing a toast if the service is unavailable.
		InputMethodManager imeManager = (InputMethodManager) inputViewContext.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (imeManager != null) {
			imeManager.showInputMethodPicker();
		} else {
			Toast.makeText(inputViewContext, "No supporting InputMethodPickerView", Toast.LENGTH_LONG).show();
		}
	}

	/* OnClickListener for shift, mode-switching and period keys */
	private View.OnClickListener clickListenerForShiftKey = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the first five characters select the case: "shift.2" becomes "shift" and
			// "switch_to_translation" becomes "switc", while shorter tags such as "123", "#+=" and
			// ".," pass whole.
			final String sTag = v.getTag().toString();
			String sID;
			boolean willTypePeriod = true;
			if(sTag.length()<5)
				sID = sTag;
			else
				sID = sTag.substring(0, 5); //get first 5 chars of String

			switch (sID) {
				case "shift":
					// A shift tap within 300 ms of the previous one turns on state 2. Otherwise
					// state 0 or 2 goes to 1 and state 1 goes to 0: from lower case, one tap gives
					// one capital, and a quick second tap locks capitals.
					long lLastShiftKeyClickedTimeStamp = lastClickedShiftKeyTimeStamp;
					GlobalScope.preferences.setShiftKeyClickedTimeStamp();

					lastClickedShiftKeyTimeStamp = new Date().getTime();

					if (lastClickedShiftKeyTimeStamp - lLastShiftKeyClickedTimeStamp < 300) {
						nShiftStatus = 2;
					} else if (sTag.equals("shift.0") || sTag.equals("shift.2")) {
						nShiftStatus = 1;
					} else if (sTag.equals("shift.1")) {
						nShiftStatus = 0;
					}
					// Shift always returns to the letter layout and rebuilds it so labels and the
					// shift icon show the new state.
					nQWERTY = 0;

					loadQWERTYView();
					break;
				case "123":
					nQWERTY = 1;
					loadQWERTYView();
					break;
				case "ABC":
					nQWERTY = 0;
					loadQWERTYView();
					break;
				case "#+=":
					nQWERTY = 2;
					loadQWERTYView();
					break;
				case "switc":
					loadEmojiView();
					break;
				case ".,":
					// Uses the persisted period timestamp: the first tap schedules "." for 300 ms
					// later, and a second tap within 250 ms types "," at once and sets
					// willTypeComma. Taps at 0 and 200 ms type only ",", while taps at 0 and 280
					// ms type two periods.
					long lLastPeriodKeyClickedTimeStamp = GlobalScope.preferences.getPeriodKeyClickedTimeStamp();
					GlobalScope.preferences.setPeriodKeyClickedTimeStamp();

					Date date = new Date();
					if(date.getTime()-lLastPeriodKeyClickedTimeStamp <250){
						willTypePeriod = false;
						mOnCharacterEnteredListener.characterEntered(",");
						willTypeComma=true;
					}
					if(willTypePeriod){
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								// Consumes the comma flag instead of typing, so the period
								// scheduled by the first tap is dropped after a comma.
								if(!willTypeComma)
									mOnCharacterEnteredListener.characterEntered(".");
								else
									willTypeComma = false;
							}
						}, 300);
					}
					break;
			}
		};
	};

	/* OnTouchListener for main QWERTY keys (alphabetical keys, number keys, and symbol keys) */
	private View.OnTouchListener touchListenerForQWERTYKeys = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Button btnKey = (Button) v;
			String character;
			// The typed case follows nShiftStatus rather than the label, so on number and sign
			// layouts symbols pass through toUpperCase unchanged.
			if (nShiftStatus == 1) {
				character = btnKey.getText().toString().toLowerCase();
			} else {
				character = btnKey.getText().toString().toUpperCase();
			}

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				btnKey.setAlpha(.3f);
				// The key's tag is its popup index, so the popup appears while the finger is down.
				showPopKey(Integer.parseInt(btnKey.getTag().toString()));
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Text is typed on ACTION_UP wherever the finger is lifted; this listener has no
				// bounds check, unlike the one for space and return.
				mOnCharacterEnteredListener.characterEntered(character);

				// A pending one-shot shift is used up by any typed key, even on the number or sign
				// layout: typing "H" in state 0 types "H" and rebuilds the letter layout in lower
				// case.
				if (nShiftStatus == 0) {
					nQWERTY = 0;
					nShiftStatus = 1;
					btnShift.setTag("shift." + nShiftStatus);
					loadQWERTYView();
				}
				btnKey.setAlpha(1f);
				// After a rebuild this index refers to the new popup list, whose popups start
				// hidden, and the old popup has already been removed with the old views.
				hidePopKey(Integer.parseInt(btnKey.getTag().toString()));
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {

			}
			// Returning false lets the Button's own touch handling continue.
			return false;
		}
	};

	/* OnTouchListener for some special keys (return key and space key) */
	private View.OnTouchListener touchListenerForSpecialQWERTYKeys = new View.OnTouchListener() {
		// The key's bounds in parent coordinates, captured at ACTION_DOWN and used to tell whether
		// the finger is still on the key.
		private Rect rect;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ImageButton btnKey = (ImageButton) v;
			String btnLabel = v.getTag().toString();

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
				btnKey.setAlpha(.3f);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// Event coordinates are relative to the view, so adding its left and top converts
				// them to the parent space of rect: a key at left 300 touched at x 20 tests x =
				// 320.
				if (!rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
					btnKey.setAlpha(1f);
				} else {
					btnKey.setAlpha(.3f);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Space or newline is typed only if the finger lifts inside the key, so sliding
				// off cancels the keystroke.
				if (rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
					mOnCharacterEnteredListener.characterEntered(btnLabel);

					if (nShiftStatus == 0) {
						nShiftStatus = 1;
						btnShift.setTag("shift." + nShiftStatus);
						nQWERTY = 0;
						loadQWERTYView();
					}
				}
				btnKey.setAlpha(1f);
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {

			}
			return false;
		}
	};

	private View.OnTouchListener touchlistenerForGifs = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				view.setAlpha(.5f);
			} else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
			} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
				view.setAlpha(1f);
				String sTag = view.getTag().toString();
				// Tags of grid and recents cells are numeric, encoding category and 0-based index.
				int nTag = Integer.parseInt(sTag);
				ArrayList<String> arrRecentEmojis = GlobalScope.preferences.getListString(GlobalConstants.sFavoriteEmojis);
				// The tapped emoji is moved to the end of the recent list, so the last element is
				// always the newest. Once the list holds 75 entries, the oldest one makes room for
				// a new tag.
				if (arrRecentEmojis.contains(sTag))
					arrRecentEmojis.remove(sTag);
				if (arrRecentEmojis.size() >= 75)
					arrRecentEmojis.remove(0);
				arrRecentEmojis.add(sTag);
				GlobalScope.preferences.putListString(GlobalConstants.sFavoriteEmojis, arrRecentEmojis);

				// Decodes the tag to the full-size asset: index 4 in category 3 gives
				// "emojis/3_5.png", or the .gif of the same name when no PNG can be decoded.
				int nCategory = nTag / GlobalScope.CATEGORY_DIVIDOR;
				int nEmojiIndex = nTag % GlobalScope.CATEGORY_DIVIDOR;
				String sEmojiPath = "emojis/" + nCategory + "_" + (nEmojiIndex+1) + ".png";
				Drawable d = null;
				try (InputStream stream = inputViewContext.getAssets().open(sEmojiPath)) {
					d = Drawable.createFromStream(stream, null);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				if (d == null) {
					sEmojiPath = "emojis/" + nCategory + "_" + (nEmojiIndex+1) + ".gif";
				}

				tappedEmoji(sEmojiPath);

			} else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
				view.setAlpha(1f);
			}
			// Consumes every action, so GIF cells never get a long press.
			return true;
		}
	};

	private View.OnTouchListener touchlistenerForEmojis = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				view.setAlpha(.5f);
			} else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
			} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
				view.setAlpha(1f);
				String sTag = view.getTag().toString();
				int nTag = Integer.parseInt(sTag);
				ArrayList<String> arrRecentEmojis = GlobalScope.preferences.getListString(GlobalConstants.sFavoriteEmojis);
				// Same recents update as for GIFs: a tapped tag moves to the end, and at 75
				// entries the oldest is dropped first.
				if (arrRecentEmojis.contains(sTag))
					arrRecentEmojis.remove(sTag);
				if (arrRecentEmojis.size() >= 75)
					arrRecentEmojis.remove(0);
				arrRecentEmojis.add(sTag);
				GlobalScope.preferences.putListString(GlobalConstants.sFavoriteEmojis, arrRecentEmojis);

				int nCategory = nTag / GlobalScope.CATEGORY_DIVIDOR;
				int nEmojiIndex = nTag % GlobalScope.CATEGORY_DIVIDOR;
				String sEmojiPath = "emojis/" + nCategory + "_" + (nEmojiIndex+1) + ".png";
				Drawable d = null;
				try (InputStream stream = inputViewContext.getAssets().open(sEmojiPath)) {
					d = Drawable.createFromStream(stream, null);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				if (d == null) {
					sEmojiPath = "emojis/" + nCategory + "_" + (nEmojiIndex+1) + ".gif";
				}

				tappedEmoji(sEmojiPath);

				// Only ACTION_UP is consumed; returning false on ACTION_DOWN lets the view detect
				// a long press for longClickListenerForEmojiKey.
				return true;
			} else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
				view.setAlpha(1f);
			}
			return false;
		}
	};

	private View.OnTouchListener touchListenerForEmojiCategoryBtns = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				view.setAlpha(.5f);
			} else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
			} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
				view.setAlpha(1f);
				// Category changes are ignored while the variant row or size panel is open.
				if (rltExtendedEmojiView.getVisibility() != VISIBLE && rltSizeAdministrator.getVisibility() != VISIBLE) {
					// Tag -1 opens the QWERTY layout without changing nCurrentEmojiCategory, so
					// the switch key later reopens the last emoji category.
					if (Integer.parseInt(view.getTag().toString()) == -1) {
						loadQWERTYView();
					} else {
						nCurrentEmojiCategory = Integer.parseInt(view.getTag().toString());
						loadEmojiView();
					}
				}
			} else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
				view.setAlpha(1f);
			}
			return true;
		}
	};

	private View.OnTouchListener touchListenerForButtons = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {

			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
				view.setAlpha(.5f);
			} else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
			} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
				view.setAlpha(1f);
				// ACTION_UP always runs the action, even when the finger has slid off the control.
				arrangeEvents(view.getId());
			} else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
				view.setAlpha(1f);
			}
			return true;
		}
	};

	private View.OnTouchListener touchListenerForBackspaceKey = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setAlpha(.5f);
				// One character is deleted immediately on press. Holding the key lets the long
				// click start the repeat timer, and releasing the key, or a cancelled gesture,
				// stops it.
				mOnBackspacePressedListener.backspacePressed(false);
			}
			// Releasing the key or a cancelled gesture stops repeat deletion.
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setAlpha(1f);
				cancelTimer();
			}
			// Returning false lets the view keep tracking the press so
			// longClickListenerForBackspaceKey can fire.
			return false;
		}
	};

	/**
	 * Created on the thread that builds this view; each message from the Timer thread deletes one
	 * character on this handler's thread.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mOnBackspacePressedListener.backspacePressed(false);
		}
	};

	private View.OnTouchListener touchlistenerForExtendedEmojis = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// Reacts to the first touch action it receives. The row is hidden first because
			// tappedEmoji ignores taps while it is visible, and the tag here is already an asset
			// path.
			rltExtendedEmojiView.setVisibility(GONE);
			tappedEmoji(view.getTag().toString());
			return false;
		}
	};

	private View.OnLongClickListener longClickListenerForEmojiKey = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			String sTag = view.getTag().toString();
			int nTag = Integer.parseInt(sTag);
			// A long press counts as a use and updates recents the same way as a tap.
			ArrayList<String> arrRecentEmojis = GlobalScope.preferences.getListString(GlobalConstants.sFavoriteEmojis);
			if (arrRecentEmojis.contains(sTag))
				arrRecentEmojis.remove(sTag);
			if (arrRecentEmojis.size() >= 75)
				arrRecentEmojis.remove(0);
			arrRecentEmojis.add(sTag);
			GlobalScope.preferences.putListString(GlobalConstants.sFavoriteEmojis, arrRecentEmojis);

			// Converts the 0-based index to the 1-based number used as the map key: category 1,
			// index 1 becomes CATEGORY_DIVIDOR + 2, which maps to 2 and gives "1_2.png",
			// "1_2_1.png" and "1_2_2.png".
			nTag++;
			if(map.get(nTag) != null) {
				rltExtendedEmojiView.setVisibility(VISIBLE);
				rltSizeAdministrator.setVisibility(GONE);
				ArrayList<String> arrEmojis = new ArrayList<String>();
				int nCategory = nTag / GlobalScope.CATEGORY_DIVIDOR;
				int nEmojiIndex = nTag % GlobalScope.CATEGORY_DIVIDOR;
				String sEmojiPath = "emojis/" + nCategory + "_" + nEmojiIndex;
				arrEmojis.add(sEmojiPath + ".png");
				for (int i=1; i <= map.get(nTag); i++) {
					arrEmojis.add(sEmojiPath + "_" + i + ".png");
				}
				// The row spans the screen less a semicircle radius on each side and is a full
				// circle radius tall.
				int WIDTH = (int) (getWidthOfScreen() - 2 * inputViewContext.getResources().getDimension(R.dimen.semi_circle_radius));
				int HEIGHT = (int) inputViewContext.getResources().getDimension(R.dimen.circle_radius);
				int marginLeft = (int) inputViewContext.getResources().getDimension(R.dimen.semi_circle_radius);
				int marginTop = 0;
				int space = 0;
				// Cells share the row evenly: a 1080 px screen with a 60 px radius gives (960 -
				// 120) / 3 = 280 px for three images.
				int widthEmoji = (WIDTH - marginLeft * 2 - (arrEmojis.size() - 1) * space) / arrEmojis.size();
				rltExtendedEmojis.removeAllViews();
				for (int i=0; i < arrEmojis.size(); i++) {
					ImageView imvEmoji = new ImageView(inputViewContext);
					imvEmoji.setLayoutParams(getLayout(marginLeft + (widthEmoji + space) * i, marginTop, widthEmoji, HEIGHT));
					imvEmoji.setTag(arrEmojis.get(i));

					Drawable d = null;
					try (InputStream stream = inputViewContext.getAssets().open(arrEmojis.get(i))) {
						d = Drawable.createFromStream(stream, null);
					} catch (IOException ex) {
						ex.printStackTrace();
					}
					imvEmoji.setImageDrawable(d);
					imvEmoji.setScaleType(ImageView.ScaleType.FIT_CENTER);
					imvEmoji.setOnTouchListener(touchlistenerForExtendedEmojis);
					rltExtendedEmojis.addView(imvEmoji);
				}
			}
			// Returning false means the following ACTION_UP still reaches touchlistenerForEmojis;
			// when the variant row opened, tappedEmoji ignores it, otherwise the emoji is shared
			// as on a tap.
			return false;
		}
	};

	private View.OnLongClickListener longClickListenerForBackspaceKey = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			// By now ACTION_DOWN has deleted one character; the timer keeps deleting until
			// release.
			startTimer();
			return false;
		}
	};

	/* OnClickListener for button other than QWERTY keys */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void arrangeEvents(int id) {
		switch (id) {
		case R.id.btnSizeOnOff:
		case R.id.btnSizeOnOff2:
			// Flips the shared label on both buttons and saves the flag together, so label and
			// preference stay in step.
			if (btnSizeOnOff.getText().toString().equals("SIZE/OFF")) {
				btnSizeOnOff.setText("SIZE/ON");
				btnSizeOnOff2.setText("SIZE/ON");
				GlobalScope.preferences.setSizeAdjustmentEnableStatus(true);
			} else {
				btnSizeOnOff.setText("SIZE/OFF");
				btnSizeOnOff2.setText("SIZE/OFF");
				GlobalScope.preferences.setSizeAdjustmentEnableStatus(false);
			}
			break;
		case R.id.btnShare:
			// Types a fixed message into the current editor.
			mOnCharacterEnteredListener.characterEntered("You need to get the AnesthesiaMoji app and see all these new emojis! https://play.google.com/store/apps/details?id=com.vanesthesia.anesthesiamoji");
			break;
		case R.id.imvGlobe:
			showInputMethodPicker();
			break;
		case R.id.imvClose:
			rltSizeAdministrator.setVisibility(GONE);
			break;
		case R.id.btnSend:
			// The size panel is hidden before the adjusted image is captured and shared.
			rltSizeAdministrator.setVisibility(GONE);
			sendAdjustedEmoji();
			break;
		}
	}
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's background thread and only posts to mHandler, so the deletion
			// happens on the view's thread.
			mHandler.obtainMessage().sendToTarget();
		}
	}
	private void startTimer() {
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		myTimerTask = new MyTimerTask();
		// No initial delay and a 50 ms period give about 20 deletions per second; any running
		// timer is cancelled first so two never run together.
		timer.schedule(myTimerTask, 0, 50);
	}

	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
		}
	}

	public void setOnCharacterEnteredListener(OnCharacterEnteredListener obj) {
		mOnCharacterEnteredListener = obj;
	}

	public void setOnBackspacePressedListener(OnBackspacePressedListener obj) {
		mOnBackspacePressedListener = obj;
	}

	private LayoutParams getLayout(int fMarginLeft, int fMarginTop, int fWidth, int fHeight) {
		// The FILL_PARENT size is overwritten at once, so only the left and top margins, width and
		// height count; with no rules the child sits at those margins from the top-left.
		LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		param.setMargins(fMarginLeft, fMarginTop, 0, 0);
		param.width = fWidth;
		param.height = fHeight;
		return param;
	}

	private int getWidthOfScreen() {
		// Current display width in pixels, which changes with rotation.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * Convert dip to px
	 */
	public int dp2px(int dip) {
		// Converts by the display density and truncates: 6 dp at density 2.625 is 15.75, which
		// becomes 15 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
	}

	public int hex2Rgb(String colorStr) {
		String sTempStr = colorStr;
		// Adds the "#" that Color.parseColor needs: "FF0000" becomes "#FF0000". An empty string
		// makes substring throw, and text that is not a color makes parseColor throw
		// IllegalArgumentException.
		if (!sTempStr.substring(0, 1).equals("#")) {
			sTempStr = "#" + sTempStr;
		}

		return Color.parseColor(sTempStr);
	}
}
