/* Stand-in for the maker's base library (not served): data source and renderer of BravivioAdvertViewPageLayout. */
package com.bravivio.android.base.listener;

import android.widget.ImageView;

import java.util.List;

public interface OnBravivioAdvertListener<T> {
    /** Asked when the listener is set; hand the banners to callBack.loadData. */
    void getAdvertData(AdvertCallBack<T> callBack);

    /** Fill imageView for data at position; the return value is not used. */
    boolean onRenderAdvertView(T data, int position, ImageView imageView);

    interface AdvertCallBack<D> {
        void loadData(List<D> data);
    }
}
