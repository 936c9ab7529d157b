/*
 * Hosts the main user screen: a bottom bar with four tabs over a locked ViewPager that holds one
 * native home page and three web pages. onCreate checks permissions and the app version, registers
 * the signed-in user for requests and push, and then builds the tabs, the search action and the
 * scanner action. Each onResume reads the clipboard for a share code, asks the server whether the
 * session is still valid, and refreshes the sign-in badge on the "我的" tab. Tab switches, event bus
 * messages and push callbacks all act through the shared mNavigationController and the self
 * fragment.
 */
package com.bravivio.ddxc.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bravivio.android.base.AConfig;
import com.bravivio.android.base.AIntent;
import com.bravivio.android.base.activity.BravivioBaseActivity;
import com.bravivio.android.base.entity.BaseEntity;
import com.bravivio.android.base.entity.SimpleHttpCallBack;
import com.bravivio.android.base.extend.adapter.BravivioPageFragmentAdapter;
import com.bravivio.android.base.utils.BaseAppUtils;
import com.bravivio.android.base.utils.ExitApplication;
import com.bravivio.android.base.utils.NumberUtils;
import com.bravivio.android.base.utils.OKHttpUtils;
import com.bravivio.android.base.utils.PhoneUtils;
import com.bravivio.android.base.utils.SelfStrUtils;
import com.bravivio.android.base.views.control.BravivioViewPager;
import com.bravivio.base.push.PHConfig;
import com.bravivio.base.push.receiver.JPushTagAliasUtils;
import com.bravivio.ddxc.DDXCApplication;
import com.bravivio.ddxc.R;
import com.bravivio.ddxc.fragment.BrowserFragment;
import com.bravivio.ddxc.fragment.MainFragment;
import com.bravivio.ddxc.server.ServerRequest;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Map;

import me.majiajie.pagerbottomtabstrip.NavigationController;
import me.majiajie.pagerbottomtabstrip.PageNavigationView;
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;

/**
 * Tab index, fragment order and label order must stay aligned: 0 home, 1 type, 2 integral, 3 user.
 */
public class UserMainActivity extends BravivioBaseActivity {
    protected PageNavigationView pageBottomTabLayout;
    protected NavigationController mNavigationController;
    protected BravivioViewPager viewPager;
    /**
     * Kept as a field so that a "Login" event can reload the user page.
     */
    private BrowserFragment self;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        checkPermission();
        checkAppVersion();
        setTitle("首页");
        // initValue runs before initView, so the user id is already registered when the web
        // fragments are created.
        initValue();
        initView();
    }

    private void initValue() {
        if(DDXCApplication.getCurrentUser()!=null){
            // Adds the current user id through addFinalParams, and only when a user is signed in.
            OKHttpUtils.addFinalParams("userId", DDXCApplication.getCurrentUser().getUserId());
            // The push alias is "User" plus the id, so a user with id 42 gets the alias "User42".
            JPushTagAliasUtils.getInstance(context).setAlias("User" + DDXCApplication.getCurrentUser().getUserId());
        }
    }

    private void initView() {
        findViewById(R.id.tvPrintState).setVisibility(View.GONE);
        pageBottomTabLayout = getView(R.id.pageBottomTabLayout);
        viewPager = getView(R.id.viewPager);
        // The pager is locked, so pages change through the tab bar, which is tied to the pager
        // further down.
        viewPager.setLocked(true);
        // A limit of 5 is higher than the four pages, so every page stays loaded when the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(5);
        BravivioPageFragmentAdapter adapter = new BravivioPageFragmentAdapter(getSupportFragmentManager());
        adapter.getFragments().add(new MainFragment());

        BrowserFragment fType = new BrowserFragment();
        Bundle bundleType = new Bundle();
        bundleType.putString("url", ServerRequest.typeUrl());
        fType.setArguments(bundleType);
        adapter.getFragments().add(fType);

        BrowserFragment shopFragment = new BrowserFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", ServerRequest.integralUrl());
        shopFragment.setArguments(bundle);
        adapter.getFragments().add(shopFragment);


        self = new BrowserFragment();
        Bundle selfBundle = new Bundle();
        selfBundle.putString("url", ServerRequest.userUrl());
        self.setArguments(selfBundle);
        adapter.getFragments().add(self);

        PageNavigationView.MaterialBuilder builder =
                pageBottomTabLayout.material();
        String[] labels = new String[]{"首页", "分类", "积分", "我的"};

        builder.addItem(R.mipmap.icon_home, R.mipmap.icon_home_check, labels[0]);
        builder.addItem(R.mipmap.icon_type, R.mipmap.icon_type_check, labels[1]);
        builder.addItem(R.mipmap.icon_shop, R.mipmap.icon_shop_check, labels[2]);
        builder.addItem(R.mipmap.icon_self, R.mipmap.icon_self_check, labels[3]);

        mNavigationController = builder.setDefaultColor(Color.parseColor("#666666"))
                .build();
        mNavigationController.setupWithViewPager(viewPager);
        mNavigationController.addTabItemSelectedListener(new OnTabItemSelectedListener() {
            @Override
            public void onSelected(int index, int old) {
                switch (index) {
                    case 0:
                    case 1:
                        findViewById(R.id.llHead).setVisibility(View.VISIBLE);
                        findViewById(R.id.flTitle).setVisibility(View.GONE);
                        break;
                    case 3:
                        // Tabs 2 and 3 need a login; if checkLogin fails, the bar jumps back to
                        // the old tab and the titles stay unchanged.
                        if (!DDXCApplication.checkLogin(context)) {
                            mNavigationController.setSelect(old);
                            return;
                        }
                        setTitle("我的");
                        findViewById(R.id.llHead).setVisibility(View.GONE);
                        findViewById(R.id.flTitle).setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        if (!DDXCApplication.checkLogin(context)) {
                            mNavigationController.setSelect(old);
                            return;
                        }
                        findViewById(R.id.llHead).setVisibility(View.GONE);
                        findViewById(R.id.flTitle).setVisibility(View.VISIBLE);
                        setTitle("积分");
                        break;
                }
            }

            @Override
            public void onRepeat(int index) {
            }
        });

        // The adapter is set after setupWithViewPager and the listener are registered.
        viewPager.setAdapter(adapter);

        findViewById(R.id.llSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AIntent.startBrowser(context, ServerRequest.searchUrl());
            }
        });

        findViewById(R.id.imgScanner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new scanner listener is installed on every tap, just before the scanner opens,
                // so a result always goes to this screen's handler.
                AConfig.setOnScannerListener(new AConfig.OnScannerListener() {
                    @Override
                    public boolean onScannerResult(String result) {
                        // Returns true for a pay code, even when the login check fails or the
                        // segment count is wrong. Wash-out codes and any other result fall through
                        // to return false.
                        if (result.startsWith("bravivio://pay/")) {
                            if (!DDXCApplication.checkLogin(context))
                                return true;
                            String code = result.replace("bravivio://pay/", "");
                            // A pay code must hold exactly two Base64 segments after the prefix,
                            // shop id then amount. For example, segments that decode to "12" and
                            // "50.5" give shopId 12 and money 50.5. Any other segment count is
                            // dropped, but the result still returns true.
                            String[] codes = code.split("/");
                            if (codes.length == 2) {
                                int shopId = NumberUtils.formatToInt(new String(Base64.decode(codes[0], Base64.DEFAULT)));
                                double money = NumberUtils.formatToDouble(new String(Base64.decode(codes[1], Base64.DEFAULT)));
                                AIntent.startBrowser(context, ServerRequest.payUrl(shopId, money, "SK"));
                            }
                            return true;
                        } else if (result.startsWith("bravivio://wash-out/")) {
                            if (!DDXCApplication.checkLogin(context))
                                return true;
                            showProgress("正在核销中，请稍后……");
                            String code = result.replace("bravivio://wash-out/", "");
                            final int shopId = NumberUtils.formatToInt(new String(Base64.decode(code, Base64.DEFAULT)));
                            ServerRequest.checkWashOut(shopId, new SimpleHttpCallBack<BaseEntity>() {
                                @Override
                                public void onCallBackEntity(boolean isSuccess, String msg, BaseEntity entity) {
                                    super.onCallBackEntity(isSuccess, msg, entity);
                                    hideProgress();
                                    if (isSuccess) {
                                        // Type 0 shows the server message and opens the wash page
                                        // only after the alert is dismissed. Any other type opens
                                        // payment with the server's "money" and the tag "WH"; the
                                        // pay code above uses "SK".
                                        if (entity.getInt("type") == 0) {
                                            alert(msg, new Runnable() {
                                                @Override
                                                public void run() {
                                                    AIntent.startBrowser(context, ServerRequest.openWashUrl(shopId));
                                                }
                                            });
                                        } else {
                                            AIntent.startBrowser(context, ServerRequest.payUrl(shopId, entity.getDouble("money"), "WH"));
                                        }
                                    } else {
                                        alert(msg);
                                    }
                                }
                            });
                        }
                        return false;
                    }
                });
                AIntent.startScanner(context);
            }
        });
        // Every push message sends the device UUID to the server again to check the session, then
        // returns false.
        PHConfig.setOnPushListener(new PHConfig.OnPushListener() {
            @Override
            public boolean onPush(Context context, Intent intent) {
                checkLogin();
                return false;
            }
        });
    }

    /**
     * Asks the server, by device UUID, whether this session is still valid; called on each resume
     * and on each push.
     */
    public void checkLogin() {
        if (DDXCApplication.getCurrentUser() != null) {
            String uuid = new PhoneUtils(context).getDeviceUUID();
            ServerRequest.check(uuid, new SimpleHttpCallBack<Map<String, Object>>() {
                @Override
                public void onCallBack(boolean isSuccess, String msg, Object entity) {
                    super.onCallBack(isSuccess, msg, entity);
                    // Logs the user out only on a successful call whose entity is not "true",
                    // using the fallback "true" given to defaultValue. For example, an entity of
                    // "false" clears the user, selects tab 0 and shows the server message.
                    if (isSuccess && !Boolean.valueOf(SelfStrUtils.defaultValue(entity, "true"))) {
                        // Checks the user again inside the callback, because the user may already
                        // have been cleared before the response arrived.
                        if (DDXCApplication.getCurrentUser() == null)
                            return;
                        DDXCApplication.setUser(null);
                        mNavigationController.setSelect(0);
                        alert(msg);
                    }
                }
            });
        }
    }


    // 检测是否打卡
    public void checkSign() {
        if (DDXCApplication.getCurrentUser() != null) {
            ServerRequest.checkSign(new SimpleHttpCallBack() {
                @Override
                public void onResult(boolean isLine, boolean isSuccess, String result) {
                    super.onResult(isLine, isSuccess, result);
                    if (isSuccess) {
                        Map map = JSON.parseObject(result, Map.class);
                        // "data_1" false shows the badge on tab 3, and "data_1" true clears it. A
                        // failed call also clears it, while a reply without "data_1" leaves the
                        // badge unchanged.
                        if (map.containsKey("data_1")) {
                            if (!Boolean.parseBoolean(String.valueOf(map.get("data_1")))) {
                                // The tab change is posted through the shared handler rather than
                                // made directly in the network callback.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mNavigationController.setHasMessage(3, true);
                                    }
                                });
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mNavigationController.setHasMessage(3, false);
                                    }
                                });
                            }
                        }
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mNavigationController.setHasMessage(3, false);
                            }
                        });
                    }

                }
            });
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The order on resume is clipboard share code first, then the session check, then the
        // sign-in badge.
        checkCopy();
        checkLogin();
        checkSign();
    }

    /**
     * Back-press flag: true only for 800 ms after the first press.
     */
    boolean isCanExit = false;

    @Override
    public void onBackPressed() {
        // A second press within 800 ms exits the app. A press after the reset only shows the toast
        // again and restarts the window.
        if (isCanExit) {
            ExitApplication.exitApp();
        } else {
            Toast.makeText(context, "再按一次退出" + BaseAppUtils.getApplicationName(context), Toast.LENGTH_LONG).show();
            isCanExit = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isCanExit = false;
                }
            }, 800);
        }
    }

    @Subscribe
    public void onEvent(String message) {
        if (message.equalsIgnoreCase("Logout")) {
            DDXCApplication.setUser(null);
            mNavigationController.setSelect(0);
        } else if (message.equalsIgnoreCase("CheckVersion")) {
            checkAppVersion(true);
        } else if (message.equalsIgnoreCase("Login")) {
            self.load(ServerRequest.userUrl());
        } else if (message.equalsIgnoreCase("SelectInegral")) {
            mNavigationController.setSelect(2);
        }
    }

    public void checkCopy() {
        try {
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                ClipData clip = cm.getPrimaryClip();
                if (clip != null && clip.getItemCount() > 0) {
                    // 从数据集中获取（粘贴）第一条文本数据
                    CharSequence text = clip.getItemAt(0).getText();
                    if (StringUtils.isNotEmpty(text)) {
                        // Spaces, newlines and tabs are removed before the prefix check, so text
                        // that was broken across lines when copied still matches.
                        String copyText = text.toString().replace(" ", "").replace("\n", "").replace("\t", "");
                        if (copyText.startsWith("请打开【丁丁快洗APP】bravivio://share/")) {
                            String code = copyText.replace("请打开【丁丁快洗APP】bravivio://share/", "");
                            // The part after the prefix is Base64 that decodes to a prize id for
                            // the detail page.
                            int prizeId = NumberUtils.formatToInt(new String(Base64.decode(code, Base64.DEFAULT)));
                            // The clipboard is emptied, so the same share text does not open the
                            // detail page again on the next resume.
                            BaseAppUtils.copyText(context, "");
                            AConfig.setWebTitle("活动商品详情");
                            AIntent.startBrowser(context, ServerRequest.prizeDetailUrl(prizeId));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while reading or decoding the clipboard is logged and sent to the crash
            // reporter, so the resume continues.
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }

    }
}
