/* Stand-in for the maker's base library (not served): a title bar (back view, centred title tagged "title",
 * background colour with adjustable alpha, light/dark style) built in code. */
package com.bravivio.android.base.views.layout;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BravivioTabBarLayout extends FrameLayout {
    private final TextView navigationView, titleView;
    private int color, alpha = 255, barHeight;
    private boolean alphaTitle, initDone;
    private Runnable onInitDone;

    public BravivioTabBarLayout(Context context) {
        this(context, null);
    }

    public BravivioTabBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BravivioTabBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        setMinimumHeight(barHeight);
        navigationView = new TextView(context);
        navigationView.setText("\u2039");
        navigationView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        navigationView.setGravity(Gravity.CENTER);
        navigationView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context c = getContext();
                while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
                if (c instanceof Activity) ((Activity) c).finish();
            }
        });
        addView(navigationView, new LayoutParams(barHeight, barHeight, Gravity.START | Gravity.CENTER_VERTICAL));
        titleView = new TextView(context);
        titleView.setTag("title");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        lp.leftMargin = lp.rightMargin = barHeight;
        addView(titleView, lp);
        TypedValue tv = new TypedValue();
        if (getBackground() instanceof ColorDrawable) color = ((ColorDrawable) getBackground()).getColor();
        else if (context.getTheme().resolveAttribute(android.R.attr.colorPrimary, tv, true)
                && tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT) color = tv.data;
        else color = 0xFF333333;
        setLight(false);
    }

    /** The back view: finishes the activity when clicked. */
    public View getNavigationView() {
        return navigationView;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /** true: the title fades with the background alpha. */
    public void setAlphaTitle(boolean alphaTitle) {
        this.alphaTitle = alphaTitle;
        applyBackground();
    }

    /** Keeps the colour; the current background alpha is applied on top of it. */
    @Override
    public void setBackgroundColor(int color) {
        this.color = color;
        applyBackground();
    }

    /** 0 (transparent) .. 255 (opaque). */
    public void setBackgroundAlpha(int alpha) {
        this.alpha = Math.max(0, Math.min(255, alpha));
        applyBackground();
    }

    /** true: dark title and back on a white bar; false: white title and back on the bar colour. */
    public void setLight(boolean light) {
        int text = light ? 0xFF333333 : Color.WHITE;
        navigationView.setTextColor(text);
        titleView.setTextColor(text);
        if (light) color = Color.WHITE;
        applyBackground();
    }

    private void applyBackground() {
        super.setBackgroundColor((color & 0xFFFFFF) | (Color.alpha(color) * alpha / 255 << 24));
        titleView.setAlpha(alphaTitle ? alpha / 255f : 1f);
    }

    public int getBarHeight() {
        return getHeight() > 0 ? getHeight() : barHeight;
    }

    /** Runs r once the bar has been laid out (at once if it already has). */
    public void setOnInitDone(Runnable r) {
        onInitDone = r;
        if (initDone && r != null) r.run();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!initDone && getHeight() > 0) {
            initDone = true;
            if (onInitDone != null) post(onInitDone);
        }
    }
}
