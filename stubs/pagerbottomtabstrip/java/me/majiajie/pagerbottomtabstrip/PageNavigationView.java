/* Stand-in for pager-bottom-tab-strip (not served): the bottom tab bar; material() builds its tabs. */
package me.majiajie.pagerbottomtabstrip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A LinearLayout whose material() builder collects icon pairs and titles. build() hands them to a
 * NavigationController, which replaces the bar's children with the tabs.
 */
public class PageNavigationView extends LinearLayout {
    public PageNavigationView(Context context) {
        super(context);
    }

    public PageNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageNavigationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MaterialBuilder material() {
        return new MaterialBuilder();
    }

    public class MaterialBuilder {
        private final List<int[]> icons = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();
        private int color = 0xFF888888;

        /** Icons are drawable ids: normal and checked. */
        public MaterialBuilder addItem(int drawable, int checkedDrawable, String title) {
            icons.add(new int[]{drawable, checkedDrawable});
            titles.add(title);
            return this;
        }

        /** The colour of unchecked labels. */
        public MaterialBuilder setDefaultColor(int color) {
            this.color = color;
            return this;
        }

        public NavigationController build() {
            return new NavigationController(PageNavigationView.this, icons, titles, color);
        }
    }
}
