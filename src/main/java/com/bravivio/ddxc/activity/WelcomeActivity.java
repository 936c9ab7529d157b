/*
 * Splash screen: sets up the theme and a request parameter, starts one location lookup, and after
 * the callback waits 1500 ms before opening the shop or user main screen. open() is called only
 * from the location callback, even when no location comes back, so the next screen opens only
 * after that callback runs.
 */
package com.bravivio.ddxc.activity;

import android.content.Intent;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.bravivio.android.base.ATheme;
import com.bravivio.android.base.activity.BravivioBaseActivity;
import com.bravivio.android.base.utils.OKHttpUtils;
import com.bravivio.base.map.listener.OnBravivioLocationListener;
import com.bravivio.base.map.utils.BravivioMapUtils;
import com.bravivio.ddxc.DDXCApplication;
import com.bravivio.ddxc.R;
import com.bravivio.ddxc.utils.AppUtils;

public class WelcomeActivity extends BravivioBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        fullScreen(true);
        context = this;
        ATheme.getInstance().init(this);
        // Registers "mobile" = true through addFinalParams before any later screen is opened.
        OKHttpUtils.addFinalParams("mobile", true);
        new BravivioMapUtils(context).startLocation(new OnBravivioLocationListener() {
            @Override
            public void onLocation(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    // A null location is not stored, but open() is still called.
                    AppUtils.setMapLocation(aMapLocation);
                }
                open();
            }
        });
    }

    @Override
    public void onBackPressed() {

    }

    public void open() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                // A stored shop chooses the shop main screen; otherwise the user main screen
                // opens. finish() removes the splash, so back does not return to it.
                if(DDXCApplication.getShop() != null) {
                    intent.setClass(context, ShopMainActivity.class);
                } else {
                    intent.setClass(context, UserMainActivity.class);
                }
                startActivity(intent);
                finish();
            }
        }, 1500);
    }
}
