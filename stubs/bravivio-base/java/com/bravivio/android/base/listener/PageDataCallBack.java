/* Stand-in for the maker's base library (not served): told by a list's data listener when a page has been loaded. */
package com.bravivio.android.base.listener;

public interface PageDataCallBack<T> {
    void loadDone();
}
