/* Stand-in for pager-bottom-tab-strip (not served): drives the tabs. Each tab is a child of the bar (selected
   state = checked) holding the icon, the label and a red dot view tagged "dot". */
package me.majiajie.pagerbottomtabstrip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener;

/**
 * Builds one tab per icon pair in the constructor and keeps the checked tab's index in selected,
 * which starts at 0. show() repaints every tab from that index, giving the checked tab its second
 * icon and CHECKED_COLOR and the others their first icon and color. select() ignores an index that
 * is out of range or already checked. Otherwise it moves the pager without animation and calls
 * each listener, over a copy of the list, with the new and old index. Clicking the checked tab
 * calls onRepeat instead.
 */
public class NavigationController {
    private static final int CHECKED_COLOR = 0xFF1E88E5;
    private final List<int[]> icons;
    private final int color;
    private final List<View> tabs = new ArrayList<>();
    private final List<OnTabItemSelectedListener> listeners = new ArrayList<>();
    private ViewPager pager;
    private int selected = 0;

    NavigationController(LinearLayout bar, List<int[]> icons, List<String> titles, int color) {
        this.icons = icons;
        this.color = color;
        Context c = bar.getContext();
        float dp = c.getResources().getDisplayMetrics().density;
        bar.removeAllViews();
        for (int i = 0; i < icons.size(); i++) {
            FrameLayout tab = new FrameLayout(c);
            LinearLayout column = new LinearLayout(c);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setGravity(Gravity.CENTER);
            column.setPadding(0, (int) (6 * dp), 0, (int) (4 * dp));
            column.addView(new ImageView(c), new LinearLayout.LayoutParams((int) (24 * dp), (int) (24 * dp)));
            TextView label = new TextView(c);
            label.setText(titles.get(i));
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            column.addView(label);
            tab.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            View dot = new View(c);
            GradientDrawable red = new GradientDrawable();
            red.setShape(GradientDrawable.OVAL);
            red.setColor(Color.RED);
            dot.setBackground(red);
            dot.setTag("dot");
            dot.setVisibility(View.GONE);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (8 * dp), (int) (8 * dp), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            lp.leftMargin = (int) (16 * dp);
            lp.topMargin = (int) (4 * dp);
            tab.addView(dot, lp);
            final int index = i;
            tab.setOnClickListener(v -> {
                if (index == selected) {
                    for (OnTabItemSelectedListener l : new ArrayList<>(listeners)) l.onRepeat(index);
                } else {
                    select(index);
                }
            });
            bar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            tabs.add(tab);
        }
        show();
    }

    /** Tab clicks set the pager's page; page changes select the tab. */
    public void setupWithViewPager(ViewPager viewPager) {
        pager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
    }

    public void addTabItemSelectedListener(OnTabItemSelectedListener listener) {
        listeners.add(listener);
    }

    public void setSelect(int index) {
        select(index);
    }

    /** Shows or hides the tab's red dot. */
    public void setHasMessage(int index, boolean hasMessage) {
        tabs.get(index).findViewWithTag("dot").setVisibility(hasMessage ? View.VISIBLE : View.GONE);
    }

    private void select(int index) {
        if (index < 0 || index >= tabs.size() || index == selected) return;
        int old = selected;
        selected = index;
        show();
        if (pager != null && pager.getCurrentItem() != index) pager.setCurrentItem(index, false);
        for (OnTabItemSelectedListener l : new ArrayList<>(listeners)) l.onSelected(index, old);
    }

    private void show() {
        for (int i = 0; i < tabs.size(); i++) {
            boolean on = i == selected;
            ViewGroup column = (ViewGroup) ((ViewGroup) tabs.get(i)).getChildAt(0);
            ((ImageView) column.getChildAt(0)).setImageResource(icons.get(i)[on ? 1 : 0]);
            ((TextView) column.getChildAt(1)).setTextColor(on ? CHECKED_COLOR : color);
            tabs.get(i).setSelected(on);
        }
    }
}
