/*
 * Keeps the signed-in user and shop as static fields mirrored as JSON in shared preferences, and
 * sets up app-wide libraries at startup. The getters lazily restore from the stored JSON by
 * calling the setters, so a restore also re-adds the userId or shopId request parameter and the
 * push alias. onCreate installs an OkHttp hook that stamps each outgoing request with a token from
 * getToken, which RSA-encrypts a fixed prefix plus the current time with the embedded public key.
 * checkLogin gates actions on getCurrentUser and routes to LoginActivity.
 */
package com.bravivio.ddxc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.bravivio.android.base.AConfig;
import com.bravivio.android.base.BaseApplication;
import com.bravivio.android.base.server.BaseRequest;
import com.bravivio.android.base.utils.BaseAppUtils;
import com.bravivio.android.base.utils.DensityUtils;
import com.bravivio.android.base.utils.DialogUtils;
import com.bravivio.android.base.utils.OKHttpUtils;
import com.bravivio.base.link.LConfig;
import com.bravivio.base.map.MConfig;
import com.bravivio.base.push.PHConfig;
import com.bravivio.base.push.receiver.JPushTagAliasUtils;
import com.bravivio.ddxc.activity.LoginActivity;
import com.bravivio.ddxc.entity.ShopEntity;
import com.bravivio.ddxc.entity.UserEntity;
import com.bravivio.ddxc.server.ServerRequest;
import com.bravivio.ddxc.server.WebJavaScript;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import okhttp3.Request;

import org.apache.commons.lang3.StringUtils;

public class DDXCApplication extends BaseApplication {

    /**
     * Cached logged-in user; null means either logged out or not yet restored from preferences.
     */
    private static UserEntity user;

    public static UserEntity getCurrentUser() {
        // Restores only when nothing is cached and the key exists, so a null return means no saved
        // user. Restoring goes through setUser, which rewrites the same JSON and re-registers the
        // userId parameter and alias.
        if (user == null && BaseAppUtils.memoryDataInfo.getString("UserInfo", null) != null) {
            setUser(JSON.parseObject(BaseAppUtils.memoryDataInfo.getString("UserInfo", null)
                    , UserEntity.class));
        }
        return user;
    }

    public static UserEntity setUser(UserEntity user) {
        SharedPreferences.Editor memoryDataEditor = BaseAppUtils.memoryDataInfo.edit();
        // The field is assigned before the alias call below, so getCurrentUser() there returns
        // this user instead of re-reading preferences.
        DDXCApplication.user = user;
        if (user != null) {
            memoryDataEditor.putString("UserInfo", JSON.toJSONString(user));
            // userId is registered with OKHttpUtils.addFinalParams and the push alias becomes
            // "User" plus the id, e.g. id 42 gives "User42".
            OKHttpUtils.addFinalParams("userId", user.getUserId());
            JPushTagAliasUtils.getInstance(GlobalContext).setAlias("User" + getCurrentUser().getUserId());
        } else {
            // Logging out reverses all three steps: request parameter, push alias and stored JSON.
            OKHttpUtils.removeFinalParams("userId");
            JPushTagAliasUtils.getInstance(GlobalContext).removeAlias();
            memoryDataEditor.remove("UserInfo");
        }
        // apply() writes to disk asynchronously, but the static field is already updated, so
        // readers in this process see the change at once.
        memoryDataEditor.apply();
        return user;
    }

    /**
     * Cached shop account, kept and restored the same way as the user.
     */
    private static ShopEntity shop;

    /**
     * Same lazy restore as getCurrentUser(), from "ShopInfo".
     */
    public static ShopEntity getShop() {
        if (shop == null && BaseAppUtils.memoryDataInfo.getString("ShopInfo", null) != null) {
            setShop(JSON.parseObject(BaseAppUtils.memoryDataInfo.getString("ShopInfo", null)
                    , ShopEntity.class));
        }
        return shop;
    }

    public static ShopEntity setShop(ShopEntity shop) {
        SharedPreferences.Editor memoryDataEditor = BaseAppUtils.memoryDataInfo.edit();
        DDXCApplication.shop = shop;
        if (shop != null) {
            memoryDataEditor.putString("ShopInfo", JSON.toJSONString(shop));
            // The shop alias uses the "Shop" prefix, e.g. shop id 7 gives "Shop7", and is set on
            // the same JPushTagAliasUtils instance as the user alias.
            JPushTagAliasUtils.getInstance(GlobalContext).setAlias("Shop" + getShop().getShopId());
            OKHttpUtils.addFinalParams("shopId", shop.getShopId());
        } else {
            // Clearing the shop also calls removeAlias, the same call setUser(null) makes.
            OKHttpUtils.removeFinalParams("shopId");
            JPushTagAliasUtils.getInstance(GlobalContext).removeAlias();
            memoryDataEditor.remove("ShopInfo");
        }
        memoryDataEditor.apply();
        return shop;
    }

    /**
     * Tries the lazy restore first. With no user it shows a "System reminder / Please log in
     * first" confirm dialog whose button opens LoginActivity, and returns false at once without
     * waiting for the dialog; callers should stop their action on false.
     */
    public static boolean checkLogin(Context context) {
        if (getCurrentUser() == null) {
            DialogUtils.confirm(context, "系统提醒", "请您先登录！", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            });
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AConfig.setBrowserMoreAction(false);
        AConfig.setBrowserBgTip(false);
        AConfig.setBrowserOverUrl(false);
        AConfig.setTargetJavaScriptClass(WebJavaScript.class);
        // Bugly
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        // The version-check URL is mainUrl with "mobile/check" appended by plain concatenation, so
        // mainUrl needs a trailing slash.
        BaseRequest.checkVersionUrl = ServerRequest.mainUrl + "mobile/check";
        MConfig.initConfig(this);
        PHConfig.initConfig(this, true);
        OKHttpUtils.setOnRequestListener(new OKHttpUtils.OnRequestListener() {
            @Override
            public void onBeforeRequest(Request.Builder builder) {
                // A fresh token is built for every request; when getToken returns null or empty,
                // the header is left off rather than sent blank.
                String token = getToken();
                if (StringUtils.isNotEmpty(token)) {
                    builder.header("token", token);
                }
            }
        });
        AConfig.setSlideMaxTouchX(DensityUtils.dip2px(50));

        LConfig.initConfig(this, ServerRequest.mainUrl, "YOUR_WECHAT_APP_ID");
    }

    public static String getToken() {
        try {
            // The plaintext is the fixed prefix followed by the current epoch milliseconds, so
            // each call encrypts a different value.
            Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, getPublicKey());
            byte[] bytes = ("YOUR_TOKEN_SALT" + System.currentTimeMillis()).getBytes(Charset.forName("UTF-8"));
            // The plaintext is encrypted in chunks of at most 117 bytes and the ciphertext blocks
            // are concatenated; e.g. 130 input bytes give a 117-byte chunk at offset 0 and a
            // 13-byte chunk at offset 117.
            int blockSize = 117;
            int inputLen = bytes.length;
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // 对数据分段加密
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            while (inputLen - offSet > 0) {
                if (inputLen - offSet > blockSize) {
                    cache = cipher.doFinal(bytes, offSet, blockSize);
                } else {
                    cache = cipher.doFinal(bytes, offSet, inputLen - offSet);
                }
                byteArrayOutputStream.write(cache, 0, cache.length);
                i++;
                // The offset is recomputed from the block counter, so after the last chunk it
                // reaches or passes inputLen and ends the loop.
                offSet = i * blockSize;
            }
            byte[] data = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            // Base64.DEFAULT inserts line breaks; stripping "\n" keeps the token usable as a
            // single-line HTTP header value.
            return Base64.encodeToString(data, Base64.DEFAULT).replace("\n", "");
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure yields null, and the request hook then sends no token header.
            return null;
        }
    }

    private static Key getPublicKey() {
        try {
            // Decodes the embedded base64 X.509 SubjectPublicKeyInfo bytes into an RSA public key;
            // any failure prints the trace and returns null.
            byte[] decodedKey = Base64.decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDTZmlCdjpd7MDW9U8invndPStH86TP6OJPRUNFLlszntCqhM1XLCPNATPtwZLa/zgc85hZ78h3nY7/hFE2kx07zz7dcNuGKCZdrRAhWgdHsMSyhDniwdThouzzZ5Z2stxkPJ7UPE8rtSeJkDbggGVX5f8IQ2zyLepy5f0UANMwrQIDAQAB", Base64.DEFAULT);
            X509EncodedKeySpec x509 = new X509EncodedKeySpec(decodedKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(x509);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
