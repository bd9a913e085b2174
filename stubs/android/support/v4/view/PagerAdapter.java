package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's PagerAdapter, which no registry here serves: only the members
 * that the app calls, driven by the ViewPager stand-in beside it.
 */
public abstract class PagerAdapter {
    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    /**
     * Adds the page for position to the container and returns the object that stands for it.
     */
    public abstract Object instantiateItem(ViewGroup container, int position);

    /**
     * Abstract here; the library's default throws UnsupportedOperationException.
     */
    public abstract void destroyItem(ViewGroup container, int position, Object object);

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }
}
