/*
 * Tests ShopMainActivity with a logged-in shop: the bottom tab labels, the Bluetooth printer menu,
 * JPush payment notifications that are spoken and printed, the session check that ends a login
 * replaced on another device, and the Logout event. push() sends the JPush notification broadcast
 * with an alert text and a fixed JSON extra of print fields, then idles the looper so the receiver
 * runs.
 */
package com.bravivio.ddxc.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravivio.android.base.server.BaseRequest;
import com.bravivio.android.base.utils.MD5Encrypt;
import com.bravivio.ddxc.AppTestBase;
import com.bravivio.ddxc.DDXCApplication;
import com.bravivio.ddxc.R;
import com.gprinter.service.GpPrintService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Map;

/** Shop home tabs, printer menu, payment pushes, session check, Logout. */
public class ShopMainActivityTest extends AppTestBase {

    /**
     * Concatenates the text of every TextView under v depth first, so all tab labels read as one
     * string.
     */
    private static String texts(View v) {
        if (v instanceof TextView t) return t.getText().toString();
        String s = "";
        for (int i = 0; v instanceof ViewGroup g && i < g.getChildCount(); i++) s += texts(g.getChildAt(i));
        return s;
    }

    private void push(String alert) {
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED").putExtra("cn.jpush.android.ALERT", alert)
                .putExtra("cn.jpush.android.EXTRA", "{\"Print_ShopName\":\"西湖快洗店\",\"Print_OrderCode\":\"DD0001\",\"Print_UserPhone\":\"13812345678\"}"));
        // A condition that is already true makes waitFor idle the looper exactly once.
        waitFor(() -> true);
    }

    @Test
    public void printerMenuConnectsAndPaymentPushIsSpokenAndPrinted() throws Exception {
        loginShop();
        // pairPrinter runs before the activity starts so the bonded GP-58 and the printer service
        // binding are in place when it looks for them.
        pairPrinter();
        ActivityController<ShopMainActivity> c = Robolectric.buildActivity(ShopMainActivity.class).setup();
        ShopMainActivity a = c.get();
        assertEquals("首页订单我的", texts(a.findViewById(R.id.pageBottomTabLayout)));
        TextView label = a.findViewById(R.id.tvPrintState);
        // The label starts as not connected; tapping it opens a menu listing the paired GP-58, and
        // picking it connects.
        waitFor(() -> "打印机：未连接".equals(label.getText().toString()));
        label.performClick();
        clickMenuItem("GP-58");
        waitFor(() -> "打印机：已连接".equals(label.getText().toString()));
        label.performClick();
        // Once connected, the same menu marks the printer as connected.
        assertNotNull(menuItem("GP-58【已连接】"));
        push("支付宝收款30元");
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("支付宝收款30元", tts.getLastSpokenText());
        // The printed bytes are decoded as GBK and must contain the shop name and order code from
        // the push extra.
        String ticket = new String(GpPrintService.SENT.get(0), "GBK");
        assertTrue(ticket, ticket.contains("西湖快洗店") && ticket.contains("DD0001"));
        // An alert that is not a payment is neither spoken nor printed, so both counts stay at
        // one.
        push("您有一条新消息");
        assertEquals(1, tts.getSpokenTextList().size());
        assertEquals(1, GpPrintService.SENT.size());
        c.destroy();
        // Destroying the activity must shut its TextToSpeech down.
        assertTrue(tts.isShutdown());
    }

    @Test
    public void otherDeviceLoginClearsShopAndAlerts() throws Exception {
        loginShop();
        // Logging the same account in with device code "other" makes this device's session invalid
        // on the next user/check.
        server.call("user/login", Map.of("username", "13900000001", "password", MD5Encrypt.MD5("shop123"), "deviceCode", "other"));
        BaseRequest.checkVersionUrl = null;
        Robolectric.buildActivity(ShopMainActivity.class).setup();
        waitFor(() -> latestAlert() != null);
        assertNull(DDXCApplication.getShop());
        assertEquals("您的账号已在其他设备登录！", alertMessage());
        // Confirming the alert opens the user home.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(UserMainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void logoutEventOpensUserHome() throws Exception {
        loginShop();
        ShopMainActivity a = Robolectric.buildActivity(ShopMainActivity.class).setup().get();
        // Waits for the start-up session check plus half a second, so its answer has been handled
        // and shown to keep the shop.
        waitForRequest("user/check");
        long t = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > t);
        assertNotNull(DDXCApplication.getShop());
        // Logout is handled within post itself: right after it the shop is cleared, the user home
        // is started and this activity is finishing, with no idling in between.
        EventBus.getDefault().post("Logout");
        assertNull(DDXCApplication.getShop());
        assertEquals(UserMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
