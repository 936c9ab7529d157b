/*
 * Checks the app's launch path: the package's launch intent must name WelcomeActivity, and once
 * its splash has run, the next started activity is UserMainActivity when no shop is stored, with
 * the location from setLocation kept in AppUtils, or ShopMainActivity after loginShop.
 */
package com.bravivio.ddxc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bravivio.ddxc.AppTestBase;
import com.bravivio.ddxc.utils.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The launcher's splash locates the device, then opens the user or the shop home. */
public class WelcomeActivityTest extends AppTestBase {

    private Intent launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launcher.getComponent().getClassName());
        Robolectric.buildActivity(WelcomeActivity.class, launcher).setup();
        waitFor(() -> true);
        // Runs 1500 ms of virtual time on the main looper so that a start the splash posts with a
        // delay up to that long has happened before nextStarted reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return nextStarted();
    }

    @Test
    public void withoutShopOpensUserHomeWithTheLocation() {
        setLocation(LAT, LNG);
        assertEquals(UserMainActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals(LAT, AppUtils.getMapLocation().getLatitude(), 1e-9);
    }

    @Test
    public void storedShopOpensShopHome() throws Exception {
        loginShop();
        assertEquals(ShopMainActivity.class.getName(), launch().getComponent().getClassName());
    }
}
