/* Stand-in for the maker's base library (not served): plain entry point over real Glide (no generated API). */
package com.bravivio.android.base.extend.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public final class GlideApp {
    public static RequestManager with(Context context) { return Glide.with(context); }
}
