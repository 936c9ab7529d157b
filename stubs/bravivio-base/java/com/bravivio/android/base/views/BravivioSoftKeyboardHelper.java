/* Stand-in for the maker's base library (not served): tells when the soft keyboard opens or closes, judged on each
 * layout from how much of the window's height the visible display frame has lost (open above 1/4). */
package com.bravivio.android.base.views;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

public class BravivioSoftKeyboardHelper implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View root;
    private final List<SoftKeyboardStateListener> listeners = new ArrayList<>();
    private boolean open;

    public BravivioSoftKeyboardHelper(View root) {
        this.root = root;
        root.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int height = root.getRootView().getHeight();
        int hidden = height - visible.bottom;
        if (height <= 0) return;
        if (!open && hidden > height / 4) {
            open = true;
            for (SoftKeyboardStateListener l : new ArrayList<>(listeners)) l.onSoftKeyboardOpened(hidden);
        } else if (open && hidden <= height / 4) {
            open = false;
            for (SoftKeyboardStateListener l : new ArrayList<>(listeners)) l.onSoftKeyboardClosed();
        }
    }

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeight);

        void onSoftKeyboardClosed();
    }
}
