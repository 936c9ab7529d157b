/* Stand-in for the maker's base library (not served): row kinds of BravivioSwipeRefreshRecyclerView. */
package com.bravivio.android.base.views.list;

public enum BravivioViewTypeEnum {
    /** A fixed row above the data (rendered with itemData null). */
    FinalTopView,
    /** A row of getData(). */
    DataView
}
