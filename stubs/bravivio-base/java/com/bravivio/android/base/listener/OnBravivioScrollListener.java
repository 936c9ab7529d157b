/* Stand-in for the maker's base library (not served): scroll callback of BravivioWebView. */
package com.bravivio.android.base.listener;

public interface OnBravivioScrollListener {
    void onScrollChanged(int l, int t, int oldl, int oldt);
}
