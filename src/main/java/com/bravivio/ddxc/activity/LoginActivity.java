/*
 * Signs a user or shop account in against the server and routes to the matching screen. The login
 * button first requests READ_PHONE_STATE, because login sends the device UUID from PhoneUtils. An
 * EventBus map carrying a username and password fills the fields and logs in directly. The reply's
 * type decides the path: 0 stores a user through DDXCApplication.setUser and closes this screen,
 * while any other value stores a shop and opens ShopMainActivity after ExitApplication.exitApp.
 */
package com.bravivio.ddxc.activity;

import android.Manifest;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.bravivio.android.base.AIntent;
import com.bravivio.android.base.activity.BravivioBaseSlidingActivity;
import com.bravivio.android.base.entity.SimpleHttpCallBack;
import com.bravivio.android.base.extend.web.BravivioBaseJavaScript;
import com.bravivio.android.base.utils.EditUtils;
import com.bravivio.android.base.utils.ExitApplication;
import com.bravivio.android.base.utils.NumberUtils;
import com.bravivio.android.base.utils.PhoneUtils;
import com.bravivio.ddxc.DDXCApplication;
import com.bravivio.ddxc.R;
import com.bravivio.ddxc.entity.ShopEntity;
import com.bravivio.ddxc.entity.UserEntity;
import com.bravivio.ddxc.server.ServerRequest;

import io.reactivex.functions.Consumer;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LoginActivity extends BravivioBaseSlidingActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        checkPermission();
    }

    public void onClickByLogin(View view) {
        switch (view.getId()) {
            case R.id.btnLogin:
                // The permission is requested on each click; a denial shows a "please allow the
                // app's permissions" toast and skips login.
                rxPermissions.request(Manifest.permission.READ_PHONE_STATE).subscribe(new Consumer<Boolean>() {//注意此处的泛型为执行onNext时候需要传递的参数
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            login();
                        } else {
                            toast("请允许程序的权限！");
                        }
                    }
                });
                break;
            case R.id.tvRegister:
                // Registration and password reset are server pages opened in the in-app browser.
                AIntent.startBrowser(this, "注册", ServerRequest.registerUrl());
                break;
            case R.id.tvReset:
                AIntent.startBrowser(this, "重置密码", ServerRequest.resetUrl());
                break;
        }
    }

    /**
     * Fills the fields from the event's "username" and "password" keys, and login then validates
     * them as if they were typed. This path does not request the phone-state permission.
     */
    @Subscribe
    public void onEventByMap(Map<String,String> map) {
        EditUtils.setEditOrTextViewValue(findViewById(R.id.etPhone), map.get("username"));
        EditUtils.setEditOrTextViewValue(findViewById(R.id.etPassword), map.get("password"));
        login();
    }

    private void login() {
        // checkNull returns null for an empty field and login stops there, so no request is sent
        // without both values.
        Object phoneNumber = EditUtils.checkNull(findViewById(R.id.etPhone), "请输入登录账号！", this);
        if (phoneNumber == null) return;
        Object password = EditUtils.checkNull(findViewById(R.id.etPassword), "请输入登录密码！", this);
        if (password == null) return;
        showProgress("正在登录中，请稍后……");
        String uuid=new PhoneUtils(context).getDeviceUUID();
        ServerRequest.login(phoneNumber.toString(), password.toString(),uuid,new SimpleHttpCallBack<Map<String,Object>>() {
            @Override
            public void onCallBackEntity(boolean success, String msg, Map<String,Object> object) {
                super.onCallBackEntity(success, msg, object);
                // The progress dialog is hidden in both branches before any navigation or message.
                if (success) {
                    hideProgress();
                    toast("登录成功！");
                    // type 0 is a regular user: store it, ask open web views to refresh, post
                    // "Login" on EventBus and close this screen. Any other type is a shop account.
                    int type = NumberUtils.formatToInt(object.get("type"));
                    if (type == 0) {
                        DDXCApplication.setUser(UserEntity.objectFromData(JSON.toJSONString(object.get("value"))));
                        BravivioBaseJavaScript.postWebViewEvent("refresh");
                        EventBus.getDefault().post("Login");
                        finish();
                    } else {
                        // setShop adds the shopId request parameter and the "Shop" alias before
                        // ExitApplication.exitApp runs and ShopMainActivity starts.
                        DDXCApplication.setShop(ShopEntity.objectFromData(JSON.toJSONString(object.get("value"))));
                        ExitApplication.exitApp();
                        getActivity(ShopMainActivity.class).startActivity();
                    }
                } else {
                    hideProgress();
                    // On failure the server's message is shown as is.
                    toast(msg);
                }
            }
        });
    }
}
