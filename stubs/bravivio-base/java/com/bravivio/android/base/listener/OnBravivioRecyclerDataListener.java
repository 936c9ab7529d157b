/* Stand-in for the maker's base library (not served): data source and renderer of BravivioSwipeRefreshRecyclerView. */
package com.bravivio.android.base.listener;

import com.bravivio.android.base.views.control.BravivioViewHolder;

public interface OnBravivioRecyclerDataListener<T> {
    /** Load page (1 = first / refresh) into the list's getData(), then call callBack.loadDone(). */
    void getData(int page, PageDataCallBack<T> callBack);

    /** Layout resource of a row; itemData is null for fixed top rows. */
    int getItemViewLayout(T itemData, int position, int viewType);

    void onRenderView(T itemData, int position, int viewType, BravivioViewHolder holder);
}
