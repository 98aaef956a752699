/*
 * A ViewPager whose swiping can be turned off with setPagingEnabled, while page changes made in
 * code still work. Touch events are refused when paging is off, when the pager has no children, or
 * when its adapter reports zero pages. Exceptions thrown by the base class during touch handling
 * or setCurrentItem are logged or swallowed rather than passed to the caller.
 */
package com.tech.weatherlive.ui.customviews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.utilities.AppLogger;

/**
 * Non-swipeable view pager
 */
public class NonSwipeViewPager extends ViewPager {

    /**
     * Starts as true, so the pager swipes normally until told otherwise.
     */
    private boolean pagingEnabled = true;

    public NonSwipeViewPager(Context context) {
        super(context);
    }

    public NonSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public void setCurrentItem(int item) {
        try {
            super.setCurrentItem(item);
        } catch (Exception e) {
            AppLogger.e(e);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        try {
            super.setCurrentItem(item, smoothScroll);
        } catch (Exception e) {
            AppLogger.e(e);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pagingEnabled) {
            try {
                // Returning false leaves the event unconsumed; a null adapter still passes this
                // check, and only an empty one blocks it.
                return getChildCount() != 0 && (getAdapter() == null || getAdapter().getCount() != 0) && super.onTouchEvent(event);
            } catch (Exception ignore) {
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (pagingEnabled) {
            try {
                // Returning false here lets child views keep the touch instead of the pager taking
                // it over.
                return getChildCount() != 0 && (getAdapter() == null || getAdapter().getCount() != 0) && super.onInterceptTouchEvent(event);
            } catch (Exception ignore) {
                return false;
            }
        }
        return false;
    }
}
