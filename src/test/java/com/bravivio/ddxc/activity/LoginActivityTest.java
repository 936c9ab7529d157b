/*
 * Exercises LoginActivity against ShopServer: typed input and a click, an account map posted on
 * the EventBus, an empty field, a wrong password, a denied phone-state permission, and the
 * register and reset links. The test instance subscribes to String events itself and collects
 * them, so the Login event can be checked; AppTestBase swaps in a new default bus after each test,
 * so this registration does not reach later tests.
 */
package com.bravivio.ddxc.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.bravivio.ddxc.AppTestBase;
import com.bravivio.ddxc.DDXCApplication;
import com.bravivio.ddxc.R;
import com.bravivio.ddxc.server.ServerRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Login by click or by a posted account, and the refusals. */
public class LoginActivityTest extends AppTestBase {
    /**
     * Every String posted on the default bus while this instance is registered, in arrival order.
     */
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void onEvent(String event) {
        events.add(event);
    }

    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Fills both fields and taps the login button; returns the same activity so calls can chain.
     */
    private LoginActivity click(LoginActivity a, String phone, String password) {
        ((EditText) a.findViewById(R.id.etPhone)).setText(phone);
        ((EditText) a.findViewById(R.id.etPassword)).setText(password);
        a.findViewById(R.id.btnLogin).performClick();
        return a;
    }

    @Test
    public void userLoginStoresUserPostsLoginAndCloses() {
        EventBus.getDefault().register(this);
        LoginActivity a = click(open(), "13800000001", "user123");
        // Login completes over HTTP on other threads, so the looper is idled until the activity
        // finishes itself.
        waitFor(a::isFinishing);
        assertEquals(1, DDXCApplication.getCurrentUser().getUserId());
        // A user account sets only the user, never a shop, and posts "Login".
        assertNull(DDXCApplication.getShop());
        assertTrue(events.contains("Login"));
    }

    @Test
    public void postedAccountFillsFieldsAndShopLoginOpensShopHome() {
        LoginActivity a = open();
        Map<String, String> account = new HashMap<>();
        account.put("username", "13900000001");
        account.put("password", "shop123");
        // A Map with username and password posted on the bus is handled by the open LoginActivity,
        // which fills the fields and logs in without a click.
        EventBus.getDefault().post(account);
        // Peeking leaves the intent queued, so nextStarted below can still take it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(ShopMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The shop account sets the shop and leaves the user null.
        assertEquals(1, DDXCApplication.getShop().getShopId());
        assertNull(DDXCApplication.getCurrentUser());
        assertEquals("13900000001", ((EditText) a.findViewById(R.id.etPhone)).getText().toString());
        assertEquals("shop123", ((EditText) a.findViewById(R.id.etPassword)).getText().toString());
    }

    @Test
    public void emptyFieldWrongPasswordAndRefusedPermissionToast() throws Exception {
        // An empty account is refused with a toast before any request; the short sleep gives a
        // stray request time to arrive before asserting the server saw none.
        LoginActivity a = click(open(), "", "user123");
        assertEquals("请输入登录账号！", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        assertTrue(server.requests.isEmpty());
        // A wrong password does reach the server, so the refusal toast only appears after the HTTP
        // round trip.
        click(a, "13800000001", "wrong");
        waitFor(() -> "账号或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(DDXCApplication.getCurrentUser());
        // With READ_PHONE_STATE denied, the click asks for the permission instead of calling the
        // server; answering DENIED must give the permission toast and leave the request count at
        // 1, the earlier wrong-password attempt.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        click(a, "13800000001", "user123");
        PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle(a);
        assertEquals("请允许程序的权限！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.requests.size());
    }

    @Test
    public void registerAndResetOpenTheirPages() {
        LoginActivity a = open();
        // Each link opens BrowserActivity with its URL taken from ServerRequest.
        a.findViewById(R.id.tvRegister).performClick();
        Intent i = nextStarted();
        assertEquals(BrowserActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(ServerRequest.registerUrl(), startedUrl(i));
        a.findViewById(R.id.tvReset).performClick();
        i = nextStarted();
        assertEquals(BrowserActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(ServerRequest.resetUrl(), startedUrl(i));
    }
}
