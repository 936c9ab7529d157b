/* Stand-in for the maker's base library (not served): a ViewPager whose swiping can be locked. */
package com.bravivio.android.base.views.control;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BravivioViewPager extends ViewPager {
    private boolean locked;

    public BravivioViewPager(Context context) {
        super(context);
    }

    public BravivioViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** true: pages change only through setCurrentItem, not by swiping. */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !locked && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !locked && super.onTouchEvent(ev);
    }
}
