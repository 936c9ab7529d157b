/* The start's host runner (no job of its own): starts the stand-in shop server, points the app at it, launches the
   manifest's launcher activity under Robolectric, prints the screen reached and saves target/start-screen.png. */
package com.bravivio.stub.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bravivio.android.base.utils.PhoneUtils;
import com.bravivio.ddxc.DDXCApplication;
import com.bravivio.ddxc.entity.ShopEntity;
import com.bravivio.ddxc.server.ServerRequest;
import com.bravivio.stub.server.ShopServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import static org.junit.Assert.assertNotNull;

/**
 * The test grants phone-state and location permissions and enables the GPS and network providers
 * at LAT and LNG. When the system property start.shop is true, it logs in the data's first account
 * of type 1 and stores that shop. It opens the launcher activity and polls in 100 ms steps, up to
 * 60 of them, for the activity it starts, then opens that one. It then waits until the server's
 * request count stays the same for ten steps in a row, or until 60 steps pass, so that late HTTP
 * answers get drawn. It prints the content's visible texts, the texts of a showing latest dialog,
 * each shown RecyclerView's distinct texts gathered over at most 30 half-height scrolls, and the
 * requests the server saw.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {
    /** Device location used by the start (near the data's shops). */
    public static final double LAT = 30.2740, LNG = 120.1550;
    static ShopServer server;

    /** Runs in the sandbox before Robolectric creates DDXCApplication, so onCreate already sees the stand-in URL. */
    @BeforeClass
    public static void startServer() throws Exception {
        server = ShopServer.start();
        ServerRequest.mainUrl = server.baseUrl();
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            lm.setProviderEnabled(provider, true);
            lm.simulateLocation(location(provider));
        }
        if (Boolean.getBoolean("start.shop")) storeShop(app);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest names no launcher activity", launch);
        Activity splash = open(launch);
        System.out.println("=== Launcher: " + splash.getClass().getName());
        Intent next = null;
        for (int i = 0; i < 60 && next == null; i++) {
            idle(100);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("nothing was reached after " + splash.getClass().getSimpleName(), next);
        Activity screen = open(next);
        int seen = -1;
        for (int i = 0, quiet = 0; i < 60 && quiet < 10; i++) {
            idle(100);
            quiet = server.requests.size() == seen ? quiet + 1 : 0;
            seen = server.requests.size();
        }

        View decor = screen.getWindow().getDecorView();
        File png = savePng(decor, new File("target/start-screen.png"));
        System.out.println("=== Screen: " + screen.getClass().getName());
        for (String t : texts(decor.findViewById(android.R.id.content), new ArrayList<>())) System.out.println("  " + t);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("=== Dialog over it:");
            for (String t : texts(dialog.getWindow().getDecorView(), new ArrayList<>())) System.out.println("  " + t);
        }
        for (RecyclerView rv : lists(decor, new ArrayList<>())) {
            Set<String> all = new LinkedHashSet<>();
            for (int i = 0; i < 30; i++) {
                texts(rv, all);
                if (!rv.canScrollVertically(1)) break;
                rv.scrollBy(0, Math.max(1, rv.getHeight() / 2));
                idle(20);
            }
            System.out.println("=== List " + rv.getClass().getSimpleName() + " (" + rv.getAdapter().getItemCount() + " rows; distinct texts, scrolled through):");
            for (String t : all) System.out.println("  " + t);
        }
        System.out.println("=== Requests the server saw: " + server.requests);
        System.out.println("=== PNG: " + png.getAbsolutePath());
    }

    private static Location location(String provider) {
        Location l = new Location(provider);
        l.setLatitude(LAT);
        l.setLongitude(LNG);
        l.setAccuracy(10);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /** Logs the data's first shop account in on this device and stores the shop, as the login screen does. */
    private static void storeShop(Application app) throws Exception {
        for (Object o : server.data.getJSONArray("accounts")) {
            JSONObject a = (JSONObject) o;
            if (a.getIntValue("type") != 1) continue;
            Map<String, String> p = new HashMap<>();
            p.put("username", a.getString("username"));
            p.put("password", a.getString("password"));
            p.put("deviceCode", new PhoneUtils(app).getDeviceUUID());
            JSONObject value = server.call("user/login", p).getJSONObject("data").getJSONObject("value");
            DDXCApplication.setShop(ShopEntity.objectFromData(value.toJSONString()));
            System.out.println("=== Stored shop: " + value.getString("shopName"));
            return;
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Lets HTTP answers (okhttp threads) reach the main looper and moves the clock on. */
    private static void idle(long ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static <C extends Collection<String>> C texts(View v, C out) {
        if (v == null || !v.isShown()) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0
                && (v.getRootView().getWidth() == 0 || v.getGlobalVisibleRect(new Rect())))
            out.add(((TextView) v).getText().toString().replace("\n", " / "));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private static List<RecyclerView> lists(View v, List<RecyclerView> out) {
        if (v instanceof RecyclerView && v.isShown() && ((RecyclerView) v).getAdapter() != null) out.add((RecyclerView) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private static File savePng(View decor, File file) throws Exception {
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
