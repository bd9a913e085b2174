package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Stand-in for the support library's ViewPager, which no registry here serves: only the members
 * that the app calls. It keeps the current page and its two neighbours instantiated through the
 * adapter, shows the current page over its whole size, and turns a page on a horizontal swipe,
 * without animation.
 */
public class ViewPager extends ViewGroup {
    private PagerAdapter mAdapter;
    private int mCurItem;
    private final SparseArray<Object> mItems = new SparseArray<>();
    private final ArrayList<OnPageChangeListener> mListeners = new ArrayList<>();
    private final int mTouchSlop;
    private float mDownX;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            for (int i = 0; i < mItems.size(); i++)
                mAdapter.destroyItem(this, mItems.keyAt(i), mItems.valueAt(i));
        }
        mItems.clear();
        mAdapter = adapter;
        mCurItem = 0;
        // As in the real pager, one that was never laid out waits, so that the current item set
        // next is its first primary page.
        if (isLaidOut())
            populate();
        else
            requestLayout();
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * smoothScroll is ignored; the library's pager animates the turn when it is true.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mAdapter != null)
            mCurItem = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        populate();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.add(listener);
    }

    public void clearOnPageChangeListeners() {
        mListeners.clear();
    }

    private void populate() {
        if (mAdapter == null || mAdapter.getCount() == 0)
            return;
        for (int i = mItems.size() - 1; i >= 0; i--) {
            if (Math.abs(mItems.keyAt(i) - mCurItem) > 1) {
                mAdapter.destroyItem(this, mItems.keyAt(i), mItems.valueAt(i));
                mItems.removeAt(i);
            }
        }
        // A page that an adapter took out of the pager by itself is instantiated again.
        int[] positions = {mCurItem, mCurItem - 1, mCurItem + 1};
        for (int position : positions) {
            if (position >= 0 && position < mAdapter.getCount() && pageView(mItems.get(position)) == null)
                mItems.put(position, mAdapter.instantiateItem(this, position));
        }
        mAdapter.setPrimaryItem(this, mCurItem, mItems.get(mCurItem));
        for (OnPageChangeListener listener : new ArrayList<>(mListeners)) {
            // Scroll-state changes are never sent here, unlike the library's swipes.
            listener.onPageScrolled(mCurItem, 0, 0);
            // onPageSelected fires on every populate, even for an unchanged page; the library's
            // pager sends it only when the page changes.
            listener.onPageSelected(mCurItem);
        }
        requestLayout();
        invalidate();
    }

    private View pageView(Object object) {
        for (int i = 0; object != null && i < getChildCount(); i++) {
            if (mAdapter.isViewFromObject(getChildAt(i), object))
                return getChildAt(i);
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec), height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        // Each page lies beside the current one at its distance, outside the pager's bounds.
        for (int i = 0; i < mItems.size(); i++) {
            View page = pageView(mItems.valueAt(i));
            if (page != null) {
                int left = (mItems.keyAt(i) - mCurItem) * width;
                page.layout(left, 0, left + width, b - t);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
            mDownX = event.getX();
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - mDownX) > mTouchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
            mDownX = event.getX();
        else if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(event.getX() - mDownX) > mTouchSlop)
            setCurrentItem(mCurItem + (event.getX() < mDownX ? 1 : -1));
        return true;
    }
}
