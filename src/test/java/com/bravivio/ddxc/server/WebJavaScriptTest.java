/*
 * Exercises the page bridge that BrowserActivity's web view exposes as bravivio. Each call passes
 * a method name, a fresh numeric id and the string arguments as a JSON array, runs the main
 * looper, and reads the reply from the last JavaScript the web view evaluated. Replies are matched
 * through the id inside the CallBack script, so a reply to an earlier call reads as null. Tests
 * cover user and location queries, EventBus posts, the activities started for login, map picking
 * and scanning, navigation, payments, sharing and printing.
 */
package com.bravivio.ddxc.server;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravivio.android.base.ARecord;
import com.bravivio.android.base.activity.BravivioBrowserActivity;
import com.bravivio.android.base.activity.BravivioScannerActivity;
import com.bravivio.android.base.extend.web.BravivioBaseJavaScript;
import com.bravivio.android.base.views.control.BravivioWebView;
import com.bravivio.base.map.activity.BravivioMapSelAddressActivity;
import com.bravivio.ddxc.AppTestBase;
import com.bravivio.ddxc.R;
import com.bravivio.ddxc.activity.BrowserActivity;
import com.bravivio.ddxc.activity.LoginActivity;
import com.bravivio.ddxc.activity.ShopMainActivity;
import com.gprinter.service.GpPrintService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Each bridge method called as a page calls it. */
public class WebJavaScriptTest extends AppTestBase {
    /**
     * EventBus fills this through on() on the poster's thread, hence a copy-on-write list that the
     * test can read meanwhile.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();
    private BravivioWebView web;
    /**
     * Incremented before each call, so the first call uses id 1 and answer() accepts only a reply
     * that carries the latest id.
     */
    private int id;

    @Subscribe
    public void on(String e) {
        events.add(e);
    }

    @Before
    public void openPage() {
        web = Robolectric.buildActivity(BrowserActivity.class, new Intent(app, BrowserActivity.class)
                .putExtra(BravivioBrowserActivity.EXTRA_URL, ServerRequest.htmlRoot + "index.html")).setup().get().findViewById(R.id.webView);
    }

    private JSONObject call(String method, String... args) {
        ((BravivioBaseJavaScript) shadowOf(web).getJavascriptInterface("bravivio")).call(method, "" + ++id, JSON.toJSONString(args));
        shadowOf(Looper.getMainLooper()).idle();
        return answer();
    }

    private JSONObject answer() {
        String s = shadowOf(web).getLastEvaluatedJavascript();
        // A reply such as CallBack("3",{"data":1}) with id 3 yields {"data":1}: the JSON runs from
        // the first ",{" to the last ")".
        return s == null || !s.contains("CallBack(\"" + id + "\",") ? null : JSON.parseObject(s.substring(s.indexOf(",{") + 1, s.lastIndexOf(')')));
    }

    /**
     * Asserts that the next started intent targets cls, then really creates that activity from it
     * so its result can flow back to the page.
     */
    private <T extends Activity> T started(Class<T> cls) {
        Intent i = nextStarted();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    @Test
    public void answersUserIdAndLocationAndPostsEvents() throws Exception {
        EventBus.getDefault().register(this);
        // -1 is the id answered while nobody is logged in; after loginUser it is 1.
        assertEquals(-1, call("getUserId").getIntValue("data"));
        loginUser();
        assertEquals(1, call("getUserId").getIntValue("data"));
        setLocation(LAT, LNG);
        call("getLocation");
        // getLocation answers later, so the reply is polled for rather than taken from call()'s
        // return value.
        waitFor(() -> answer() != null);
        JSONObject at = answer().getJSONObject("data");
        assertEquals(LAT + "," + LNG, at.getDouble("latitude") + "," + at.getDouble("longitude"));
        call("login");
        started(LoginActivity.class);
        call("checkVersion");
        call("logout");
        // logout first asks for confirmation; clicking its positive button performs it, and the
        // looper is idled so the toast and the event arrive.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("退出成功！", ShadowToast.getTextOfLatestToast());
        // Exactly two String events, in this order: login and the id and location queries post
        // none.
        assertEquals(List.of("CheckVersion", "Logout"), events);
    }

    @Test
    public void placeAndScannedCodeAnswerThePage() {
        setLocation(LAT, LNG);
        call("selectMap");
        ViewGroup map = started(BravivioMapSelAddressActivity.class).findViewById(android.R.id.content);
        // The confirm button is taken by position, the second child of the content root's first
        // child, and is waited on until enabled.
        View ok = ((ViewGroup) map.getChildAt(0)).getChildAt(1);
        waitFor(ok::isEnabled);
        ok.performClick();
        // Confirming hands the picked place back to the page as the reply to selectMap, with the
        // latitude given to setLocation.
        assertEquals(LAT, answer().getJSONObject("data").getDoubleValue("latitude"), 1e-9);
        call("scanner");
        View scanner = started(BravivioScannerActivity.class).getWindow().getDecorView();
        ((EditText) scanner.findViewWithTag("input")).setText("PAY-123");
        // The scanner's views are found by their tags input and ok; the typed code goes back to
        // the page as the data of the scanner reply.
        scanner.findViewWithTag("ok").performClick();
        assertEquals("PAY-123", answer().getString("data"));
    }

    @Test
    public void baiduNavGetsBd09Point() {
        double lng = 120.1550, lat = 30.2740, xPi = Math.PI * 3000.0 / 180.0;
        call("startNav", "" + lng, "" + lat);
        assertNotNull(menuItem("高德地图"));
        clickMenuItem("百度地图");
        // The expected destination is recomputed here with the GCJ-02 to BD-09 offset formula,
        // latitude first and then longitude, so a change to the app's conversion or to the order
        // fails.
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * xPi);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * xPi);
        assertEquals((z * Math.sin(theta) + 0.006) + "," + (z * Math.cos(theta) + 0.0065), nextStarted().getData().getQueryParameter("destination"));
    }

    @Test
    public void paymentsNeedAnAmountAndAnswerUnpaid() {
        for (String[] pay : new String[][]{{"aliPay", "pay/ali/app"}, {"wxPay", "pay/wx/app"}}) {
            // An amount of 0 is refused with an alert; 12.5 is sent as orderMoney to that
            // payment's endpoint.
            call(pay[0], "DD", "洗车", "0", "{}");
            assertEquals("请输入金额！", alertMessage());
            call(pay[0], "DD", "洗车", "12.5", "{}");
            assertEquals("12.5", waitForRequest(pay[1]).params.get("orderMoney"));
            waitFor(() -> answer() != null);
            // The reply reports no success, and its data is an order number: the DD prefix passed
            // in, followed by 18 digits.
            assertFalse(answer().getBooleanValue("success"));
            assertTrue(answer().getString("data").matches("DD\\d{18}"));
        }
    }

    @Test
    public void sharingReachesWeChatWithoutError() {
        // shareText evaluates no reply for its id, so call() returns null.
        assertNull(call("shareText", "洗车优惠", "1"));
        call("shareUrl", "洗车优惠", "", "https://a.cn/s", "0");
        // shareUrl shows a progress dialog while the share starts; after it closes there is still
        // no reply for this call.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("发起分享中，请稍后……", shadowOf(progress).getMessage().toString());
        waitFor(() -> !progress.isShowing());
        assertNull(answer());
    }

    @Test
    public void printsReachThePrinter() throws Exception {
        loginShop();
        pairPrinter();
        // The paired printer's address is stored before ShopMainActivity starts, and the test
        // waits until its printerHelper reports connect state 3 before printing.
        ARecord.get("Bluetooth").setAttr("PrinterAddress", PRINTER);
        Robolectric.buildActivity(ShopMainActivity.class).setup();
        waitFor(() -> ShopMainActivity.printerHelper.getConnectState() == 3);
        call("print", "{\"Print_ShopName\":\"西湖快洗店\",\"Print_UserPhone\":\"13812345678\"}");
        call("printMoney", "{\"Print_SumMoney\":\"99\"}");
        // GpPrintService.SENT records the byte buffers sent to the printer; the two prints give
        // two buffers, read as GBK text, and the sum 99 appears as 99.0.
        String printed = new String(GpPrintService.SENT.get(0), "GBK") + new String(GpPrintService.SENT.get(1), "GBK");
        assertTrue(printed.contains("西湖快洗店") && printed.contains("总计金额：99.0"));
    }
}
