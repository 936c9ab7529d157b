/* Stand-in for the maker's base library (not served): base screen closed by a slide from the left edge. */
package com.bravivio.android.base.activity;

import android.view.MotionEvent;

import com.bravivio.android.base.AConfig;

public class BravivioBaseSlidingActivity extends BravivioBaseActivity {
    private float startX;
    private boolean tracking;

    /** A touch starting left of AConfig.getSlideMaxTouchX() that moves right by a third of the width closes the screen. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getRawX();
                tracking = startX < AConfig.getSlideMaxTouchX();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (tracking && ev.getRawX() - startX > getResources().getDisplayMetrics().widthPixels / 3f) {
                    tracking = false;
                    finish();
                    return true;
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) tracking = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
