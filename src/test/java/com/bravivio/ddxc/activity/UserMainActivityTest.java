/*
 * Drives UserMainActivity through its four bottom tabs, EventBus String events, version and
 * session checks, the sign-in dot, clipboard share text and scanner results, all against
 * ShopServer. open() builds the activity and dismisses the first alert it raises, and c keeps the
 * controller so tests can pause and resume the same activity. Helpers read tab and title state and
 * drain started intents: started() skips intents until one matches a class name or, for implicit
 * intents, an action, so earlier starts do not break an assertion.
 */
package com.bravivio.ddxc.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bravivio.android.base.AConfig;
import com.bravivio.android.base.activity.BravivioScannerActivity;
import com.bravivio.android.base.extend.adapter.BravivioPageFragmentAdapter;
import com.bravivio.android.base.utils.MD5Encrypt;
import com.bravivio.base.push.PHConfig;
import com.bravivio.ddxc.AppTestBase;
import com.bravivio.ddxc.DDXCApplication;
import com.bravivio.ddxc.R;
import com.bravivio.ddxc.entity.UserEntity;
import com.bravivio.ddxc.server.ServerRequest;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

/** The user home's tabs, events, session and sign-in checks, shared text and scanner. */
public class UserMainActivityTest extends AppTestBase {
    private static final String BROWSER = BrowserActivity.class.getName(), LOGIN = "请您先登录！";
    private ActivityController<UserMainActivity> c;
    private UserMainActivity a;

    private void open() {
        a = (c = Robolectric.buildActivity(UserMainActivity.class).setup()).get();
        // Each start raises an alert; waiting for it and dismissing it keeps it from being taken
        // for an alert a test expects later.
        waitFor(() -> latestAlert() != null);
        latestAlert().dismiss();
    }

    private View tab(int i) {
        return a.pageBottomTabLayout.getChildAt(i);
    }

    private void click(int i) {
        tab(i).performClick();
        idle(a);
    }

    private boolean shown(int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private boolean dot() {
        // The sign-in dot is a view tagged "dot" inside the tab at index 3.
        return tab(3).findViewWithTag("dot").getVisibility() == View.VISIBLE;
    }

    private String title() {
        return ((TextView) a.findViewById(R.id.flTitle).findViewWithTag("title")).getText().toString();
    }

    private void ok() {
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(a);
    }

    /**
     * Asserts the latest alert is still showing, dismisses it and returns its message.
     */
    private String popAlert() {
        AlertDialog d = latestAlert();
        assertTrue(d.isShowing());
        d.dismiss();
        return String.valueOf(shadowOf(d).getMessage());
    }

    /**
     * Consumes started intents in order, discarding any that do not match, and returns null once
     * the queue is empty.
     */
    private Intent started(String what) {
        for (Intent i; (i = nextStarted()) != null; )
            if (what.equals(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName())) return i;
        return null;
    }

    private Intent awaitStarted() {
        Intent[] i = new Intent[1];
        // The one-element array lets the lambda hand back the intent it took from the queue.
        waitFor(() -> (i[0] = nextStarted()) != null);
        return i[0];
    }

    /**
     * Idles for about 300 ms so late HTTP answers are handled before asserting that nothing
     * changed.
     */
    private void settle() {
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private static String b64(String s) {
        // NO_WRAP keeps the encoding on one line, as in a scanned or shared code.
        return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
    }

    /**
     * Logs the same user in with a different device code, which makes the server reject this
     * device's session on its next check.
     */
    private void loginElsewhere() throws Exception {
        Map<String, String> p = new HashMap<>();
        p.put("username", "13800000001");
        p.put("password", MD5Encrypt.MD5("user123"));
        p.put("deviceCode", "another-device");
        server.call("user/login", p);
    }

    /** Four tabs; 积分/我的 ask for a login and fall back; header and title switch; search bar; back twice exits. */
    @Test
    public void tabsHeaderSearchAndBack() throws Exception {
        open();
        String[] labels = {"首页", "分类", "积分", "我的"};
        assertEquals(4, a.pageBottomTabLayout.getChildCount());
        for (int i = 0; i < 4; i++)
            assertEquals(labels[i], ((TextView) ((ViewGroup) ((ViewGroup) tab(i)).getChildAt(0)).getChildAt(1)).getText());
        // Tab 1 is selected first so the fallback is known: tapping 积分 or 我的 without a login shows
        // the login alert and leaves tab 1 selected with the search header still shown.
        click(1);
        for (int t : new int[]{2, 3}) {
            click(t);
            assertEquals(LOGIN, String.valueOf(shadowOf(latestAlert()).getMessage()));
            assertTrue(tab(1).isSelected() && !tab(t).isSelected() && a.viewPager.getCurrentItem() == 1);
            assertTrue(shown(R.id.llHead) && !shown(R.id.flTitle));
        }
        // Confirming the login alert starts LoginActivity.
        ok();
        assertNotNull(started(LoginActivity.class.getName()));
        loginUser();
        click(3);
        // With a user, 我的 swaps the search header for the title bar showing its name.
        assertTrue(!shown(R.id.llHead) && shown(R.id.flTitle) && title().equals("我的"));
        click(0);
        assertTrue(shown(R.id.llHead) && !shown(R.id.flTitle));
        a.findViewById(R.id.llSearch).performClick();
        assertEquals(ServerRequest.searchUrl(), startedUrl(started(BROWSER)));
        // The first back press toasts; after a second of idle the second press does not finish, so
        // the exit window has lapsed and been re-armed, and the third press inside it finishes.
        a.onBackPressed();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再按一次退出"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /** Events: Login reloads 我的 with the user's id, SelectInegral opens 积分, Logout clears the user and goes home. */
    @Test
    public void loginSelectIntegralAndLogoutEvents() throws Exception {
        open();
        loginUser();
        // Posting Login makes the 我的 fragment, index 3 in the pager adapter, load userUrl, which
        // now ends with userId=1.
        EventBus.getDefault().post("Login");
        View self = ((BravivioPageFragmentAdapter) a.viewPager.getAdapter()).getFragments().get(3).getView();
        assertEquals(ServerRequest.userUrl(), shadowOf((WebView) self.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(ServerRequest.userUrl().endsWith("userId=1"));
        // The event name is matched with exactly this spelling.
        EventBus.getDefault().post("SelectInegral");
        assertTrue(tab(2).isSelected() && title().equals("积分"));
        // Logout clears the user and selects 首页 with the header shown again.
        EventBus.getDefault().post("Logout");
        assertNull(DDXCApplication.getCurrentUser());
        assertTrue(tab(0).isSelected() && shown(R.id.llHead));
    }

    /** The start and the CheckVersion event ask mobile/check; version 2 > 1 offers the download. */
    @Test
    public void versionCheckOnStartAndOnEvent() {
        open();
        // The start-up check sends versionCode 1.
        assertEquals("1", server.last("mobile/check").params.get("versionCode"));
        server.requests.clear();
        EventBus.getDefault().post("CheckVersion");
        waitForRequest("mobile/check");
        waitFor(() -> latestAlert().isShowing());
        ok();
        // Confirming the update alert starts an ACTION_VIEW intent for the APK under the server's
        // base URL.
        assertEquals(server.baseUrl() + "upload/app/app-1.1.0.apk", started(Intent.ACTION_VIEW).getDataString());
    }

    /** Same device stays; a login from another device clears the user on resume and on a push, with the server's message. */
    @Test
    public void sessionCheckOnResumeAndPush() throws Exception {
        loginUser();
        PHConfig.setOnPushListener(null);
        open();
        waitForRequest("user/check");
        // After the first check and a settle, a session from the same device is kept.
        settle();
        assertNotNull(DDXCApplication.getCurrentUser());
        loginElsewhere();
        // A pause and resume runs user/check again, which now clears the user and alerts with the
        // server's message.
        c.pause().resume();
        waitFor(() -> DDXCApplication.getCurrentUser() == null);
        assertEquals("您的账号已在其他设备登录！", popAlert());
        loginUser();
        loginElsewhere();
        server.requests.clear();
        // A bare notification broadcast also triggers user/check, sent with userId 1, and clears
        // the user.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED"));
        waitFor(() -> DDXCApplication.getCurrentUser() == null);
        assertEquals("1", server.last("user/check").params.get("userId"));
        loginUser();
    }

    /** An old sign-in shows the dot on 我的, today's hides it, an answer without data_1 leaves it. */
    @Test
    public void signBadgeOnResume() throws Exception {
        loginUser();
        open();
        // User 1's sign date on the server starts on an earlier day, so the dot shows after the
        // first checkSign.
        waitFor(this::dot);
        try {
            // A sign date of today hides the dot on the next resume.
            server.setLastSignDate(1, LocalDate.now().toString());
            c.pause().resume();
            waitFor(() -> !dot());
            // For user 99 the checkSign answer has no data_1, and the dot must stay hidden rather
            // than come back.
            DDXCApplication.setUser(UserEntity.objectFromData("{\"userId\":99}"));
            server.requests.clear();
            c.pause().resume();
            waitForRequest("user/checkSign");
            settle();
            assertFalse(dot());
        } finally {
            // Restores user 1's earlier sign date so other tests see the dot again.
            server.setLastSignDate(1, "2024-01-01");
        }
    }

    /** Share text (whitespace stripped) opens the prize page and empties the clipboard; other text is left. */
    @Test
    public void clipboardShareOpensPrizePage() {
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        String code = b64("7");
        // The Base64 code is split by a newline, a space and a tab; the activity strips whitespace
        // before decoding, so it must still read share id 7.
        cm.setPrimaryClip(ClipData.newPlainText("t", "请打开【丁丁快洗APP】 bravivio://share/\n" + code.charAt(0) + " \t" + code.substring(1)));
        open();
        assertEquals(ServerRequest.prizeDetailUrl(7), startedUrl(started(BROWSER)));
        // Handled share text is replaced by an empty clip so the next resume does not act on it
        // again.
        assertEquals("", cm.getPrimaryClip().getItemAt(0).getText().toString());
        // The same link without the surrounding share message is ignored on resume and stays in
        // the clipboard.
        cm.setPrimaryClip(ClipData.newPlainText("t", "bravivio://share/" + code));
        c.pause().resume();
        assertNull(started(BROWSER));
        assertEquals("bravivio://share/" + code, cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** Scanned pay code -> pay page (only with two segments); wash-out -> server -> alert + wash page, or pay page; no login -> login dialog. */
    @Test
    public void scannerCodes() throws Exception {
        loginUser();
        // Cleared before open, so the listener read later must be the one this activity set.
        AConfig.setOnScannerListener(null);
        open();
        a.findViewById(R.id.imgScanner).performClick();
        // The scanner is built from the intent the activity started; its input field and OK button
        // are found by tag.
        View scanner = Robolectric.buildActivity(BravivioScannerActivity.class, started(BravivioScannerActivity.class.getName()))
                .setup().get().getWindow().getDecorView();
        String pay = "bravivio://pay/" + b64("12") + "/" + b64("50.5");
        ((EditText) scanner.findViewWithTag("input")).setText(pay);
        scanner.findViewWithTag("ok").performClick();
        // A pay code with shop id 12 and amount 50.5 opens payUrl(12, 50.5, "SK").
        assertEquals(ServerRequest.payUrl(12, 50.5, "SK"), startedUrl(started(BROWSER)));
        AConfig.OnScannerListener l = AConfig.getOnScannerListener();
        // A third segment makes the code invalid: the listener still returns true but nothing is
        // started.
        assertTrue(l.onScannerResult(pay + "/" + b64("1")));
        assertNull(nextStarted());
        // A wash-out code for shop 1 calls shop/washOut, alerts, and after OK opens the wash page;
        // for shop 2 the server's answer leads instead to the pay page with 15.0 and "WH".
        l.onScannerResult("bravivio://wash-out/" + b64("1"));
        waitFor(() -> "设备已开启，请开始洗车".equals(alertMessage()));
        assertEquals("1", server.last("shop/washOut").params.get("shopId"));
        ok();
        assertEquals(ServerRequest.openWashUrl(1), startedUrl(started(BROWSER)));
        l.onScannerResult("bravivio://wash-out/" + b64("2"));
        assertEquals(ServerRequest.payUrl(2, 15.0, "WH"), startedUrl(awaitStarted()));
        // Without a user both kinds of code show the login alert and start nothing.
        DDXCApplication.setUser(null);
        for (String code : new String[]{pay, "bravivio://wash-out/" + b64("1")}) {
            l.onScannerResult(code);
            assertEquals(LOGIN, popAlert());
        }
        assertNull(nextStarted());
    }
}
