/* Stand-in for the maker's base library (not served): click on a BravivioPopupMenu item. */
package com.bravivio.android.base.listener;

import android.view.View;

import com.bravivio.android.base.views.menu.BravivioMenuItem;

public interface OnBravivioMenuClick {
    void onClick(BravivioMenuItem item, View v);
}
