/* Stand-in for the maker's base library (not served): application base that keeps the global context and stored data. */
package com.bravivio.android.base;

import android.app.Application;
import android.content.Context;

import com.bravivio.android.base.utils.BaseAppUtils;

public class BaseApplication extends Application {
    public static Context GlobalContext;

    @Override
    public void onCreate() {
        super.onCreate();
        GlobalContext = this;
        BaseAppUtils.memoryDataInfo = getSharedPreferences("memoryDataInfo", MODE_PRIVATE);
    }
}
