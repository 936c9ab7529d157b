/*
 * Checks the request parameters that DDXCApplication's stored user and shop add to every call, and
 * what survives a simulated process restart. check() fires ServerRequest.check and waits for
 * ShopServer to record it, so each assertion reads the params the server actually received.
 * restart() nulls one static field and drops one final request param, so the getters that follow
 * must rebuild their values from what was saved.
 */
package com.bravivio.ddxc;

import static org.junit.Assert.*;

import android.util.Base64;

import com.bravivio.android.base.entity.SimpleHttpCallBack;
import com.bravivio.android.base.utils.BaseAppUtils;
import com.bravivio.android.base.utils.OKHttpUtils;
import com.bravivio.base.push.receiver.JPushTagAliasUtils;
import com.bravivio.ddxc.server.ServerRequest;
import com.bravivio.stub.server.ShopServer;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Map;

/** What every request carries; the stored user and shop behind it. */
public class DDXCApplicationTest extends AppTestBase {

    private ShopServer.Req check() {
        // Clearing first means waitForRequest can only return this call's user/check, not one left
        // over from an earlier call.
        server.requests.clear();
        ServerRequest.check("dev", new SimpleHttpCallBack<Map<String, Object>>() {});
        return waitForRequest("user/check");
    }

    private String alias() {
        return JPushTagAliasUtils.getInstance(app).getAlias();
    }

    /** Forgets what a new process would not have: the static field and the request param. */
    private void restart(String name, String param) throws Exception {
        // The name is looked up by reflection, so the "user" and "shop" strings passed in must
        // match DDXCApplication's static field names exactly.
        Field f = DDXCApplication.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
        OKHttpUtils.removeFinalParams(param);
    }

    @Test
    public void requestsCarryIdsAndAFreshOneLineToken() throws Exception {
        loginUser();
        loginShop();
        ShopServer.Req a = check(), b = check();
        assertEquals("1", a.params.get("userId"));
        assertEquals("1", a.params.get("shopId"));
        // Two calls in a row must carry different tokens, and each token must be a single Base64
        // line that decodes to exactly 128 bytes.
        assertNotEquals(a.token, b.token);
        for (ShopServer.Req r : new ShopServer.Req[]{a, b}) {
            assertFalse(r.token.contains("\n"));
            assertEquals(128, Base64.decode(r.token, Base64.DEFAULT).length);
        }
    }

    @Test
    public void userAndShopAreSavedRestoredAndClearedWithParamsAndAlias() throws Exception {
        // Before any login the personal page carries userId=-1, the same value getUserId returns
        // after the user is cleared below.
        assertEquals("file:///android_asset/pages/personal.html?userId=-1", ServerRequest.userUrl());
        loginUser();
        assertEquals("User1", alias());
        loginShop();
        assertEquals("Shop1", alias());
        assertTrue(ServerRequest.userUrl().endsWith("?userId=1"));
        restart("user", "userId");
        restart("shop", "shopId");
        // Both entities come back even though their static fields were nulled, and the userId
        // param returns on the next request.
        assertEquals(1, DDXCApplication.getShop().getShopId());
        assertEquals(1, DDXCApplication.getCurrentUser().getUserId());
        assertEquals("User1", alias());
        assertEquals("1", check().params.get("userId"));
        // Clearing the user must also drop the push alias, the saved "UserInfo" entry and the
        // userId param, while shopId stays.
        DDXCApplication.setUser(null);
        assertNull(alias());
        assertNull(BaseAppUtils.memoryDataInfo.getString("UserInfo", null));
        assertEquals(-1, ServerRequest.getUserId());
        ShopServer.Req r = check();
        assertNull(r.params.get("userId"));
        assertEquals("1", r.params.get("shopId"));
        DDXCApplication.setShop(null);
        // "x" names no real param, so only the static shop field is dropped; getShop returning
        // null then shows setShop(null) erased the saved shop too.
        restart("shop", "x");
        assertNull(DDXCApplication.getShop());
        assertNull(check().params.get("shopId"));
    }
}
