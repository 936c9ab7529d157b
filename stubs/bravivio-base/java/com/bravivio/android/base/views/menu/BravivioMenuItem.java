/* Stand-in for the maker's base library (not served): one item of a BravivioPopupMenu. */
package com.bravivio.android.base.views.menu;

import com.bravivio.android.base.listener.OnBravivioMenuClick;

public class BravivioMenuItem {
    final String title, subTitle;
    final int iconRes;
    final OnBravivioMenuClick listener;

    BravivioMenuItem(String title, String subTitle, int iconRes, OnBravivioMenuClick listener) {
        this.title = title;
        this.subTitle = subTitle;
        this.iconRes = iconRes;
        this.listener = listener;
    }

    public String getSubTitle() {
        return subTitle;
    }
}
