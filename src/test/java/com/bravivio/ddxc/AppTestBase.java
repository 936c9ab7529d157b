package com.bravivio.ddxc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bravivio.android.base.utils.ExitApplication;
import com.bravivio.android.base.utils.MD5Encrypt;
import com.bravivio.android.base.utils.PhoneUtils;
import com.bravivio.ddxc.entity.ShopEntity;
import com.bravivio.ddxc.entity.UserEntity;
import com.bravivio.ddxc.server.ServerRequest;
import com.bravivio.stub.server.ShopServer;
import com.gprinter.service.GpPrintService;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Runs the app against the stand-in server: the server starts before Robolectric creates DDXCApplication, so
 * ServerRequest.mainUrl already points at it in onCreate.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    public static final double LAT = 30.2740, LNG = 120.1550;
    public static final String PRINTER = "00:11:22:33:44:55";
    protected static ShopServer server;
    protected Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) server = ShopServer.start();
        ServerRequest.mainUrl = server.baseUrl();
    }

    @Before
    public void resetApp() {
        app = RuntimeEnvironment.getApplication();
        // DDXCApplication keeps the user and shop in static fields, which outlive a test's preferences.
        DDXCApplication.setUser(null);
        DDXCApplication.setShop(null);
        server.requests.clear();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void dropScreens() throws Exception {
        ExitApplication.exitApp();
        // Screens of earlier tests stay registered on the default bus; a new bus keeps their events out.
        java.lang.reflect.Field f = EventBus.class.getDeclaredField("defaultInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Logs the account in on the server from this device, as LoginActivity does, and returns the answer's value. */
    protected JSONObject serverLogin(String username, String password) throws Exception {
        Map<String, String> p = new HashMap<>();
        p.put("username", username);
        p.put("password", MD5Encrypt.MD5(password));
        p.put("deviceCode", new PhoneUtils(app).getDeviceUUID());
        return server.call("user/login", p).getJSONObject("data").getJSONObject("value");
    }

    protected UserEntity loginUser() throws Exception {
        return DDXCApplication.setUser(UserEntity.objectFromData(serverLogin("13800000001", "user123").toJSONString()));
    }

    protected ShopEntity loginShop() throws Exception {
        return DDXCApplication.setShop(ShopEntity.objectFromData(serverLogin("13900000001", "shop123").toJSONString()));
    }

    protected void setLocation(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    /** Idles the main looper, letting HTTP answers from okhttp's threads arrive, until the condition holds. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the server has answered a request to the path. */
    protected ShopServer.Req waitForRequest(String path) {
        waitFor(() -> server.last(path) != null);
        return server.last(path);
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected String startedUrl(Intent intent) {
        return intent.getStringExtra(com.bravivio.android.base.activity.BravivioBrowserActivity.EXTRA_URL);
    }

    protected AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected String alertMessage() {
        AlertDialog d = latestAlert();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** Pairs PRINTER; bindService reaches a new printer service stand-in. */
    protected void pairPrinter() {
        BluetoothDevice d = ShadowBluetoothDevice.newInstance(PRINTER);
        shadowOf(d).setName("GP-58");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(d));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GpPrintService.class),
                Robolectric.setupService(GpPrintService.class).onBind(null));
        GpPrintService.SENT.clear();
    }

    /** The latest dialog's text (a menu item's title) starting with the text, or null. */
    protected static TextView menuItem(String text) {
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    private static TextView find(View v, String text) {
        if (v instanceof TextView t && t.getText().toString().startsWith(text)) return t;
        TextView f = null;
        for (int i = 0; f == null && v instanceof ViewGroup g && i < g.getChildCount(); i++) f = find(g.getChildAt(i), text);
        return f;
    }

    /** Clicks the latest menu's item whose title starts with text. */
    protected static void clickMenuItem(String text) {
        ((View) menuItem(text).getParent().getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T idle(T activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
