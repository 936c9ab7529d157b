/* Stand-in for the maker's base library (not served): an auto-scrolling banner pager of ImageViews,
 * fed and rendered by an OnBravivioAdvertListener. */
package com.bravivio.android.base.views.layout;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravivio.android.base.listener.OnBravivioAdvertListener;

import java.util.ArrayList;
import java.util.List;

public class BravivioAdvertViewPageLayout extends FrameLayout {
    private final ViewPager viewPager;
    private final List<Object> data = new ArrayList<>();
    private OnBravivioAdvertListener<Object> listener;
    private int autoScrollTime = 3000;
    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            if (data.size() > 1) viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % data.size(), true);
            restartAutoScroll();
        }
    };

    public BravivioAdvertViewPageLayout(Context context) {
        this(context, null);
    }

    public BravivioAdvertViewPageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (listener != null) listener.onRenderAdvertView(data.get(position), position, imageView);
                container.addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        });
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Milliseconds between automatic page turns. */
    public void setAutoScrollTime(int autoScrollTime) {
        this.autoScrollTime = autoScrollTime;
        restartAutoScroll();
    }

    /** Sets the listener and asks it for the banners at once. */
    @SuppressWarnings("unchecked")
    public <T> void setOnBravivioAdvertListener(OnBravivioAdvertListener<T> listener) {
        this.listener = (OnBravivioAdvertListener<Object>) listener;
        listener.getAdvertData(new OnBravivioAdvertListener.AdvertCallBack<T>() {
            @Override
            public void loadData(List<T> list) {
                data.clear();
                if (list != null) data.addAll(list);
                viewPager.getAdapter().notifyDataSetChanged();
                restartAutoScroll();
            }
        });
    }

    private void restartAutoScroll() {
        removeCallbacks(autoScroll);
        if (isAttachedToWindow() && autoScrollTime > 0 && data.size() > 1) postDelayed(autoScroll, autoScrollTime);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoScroll);
        super.onDetachedFromWindow();
    }
}
