/*
 * Hosts a logged-in shop's main screen: three web pages behind a bottom tab bar, plus a Bluetooth
 * receipt printer and speech output. Incoming pushes recheck the login and refresh the web pages,
 * and payment alerts are also spoken and printed through the shared static printerHelper.
 * checkLogin also runs on every resume and sends the user back to UserMainActivity when the server
 * reports a logged-out state. Logout, CheckVersion and Login events arrive as strings through
 * onEvent, and the printer is chosen from paired devices with its address saved for later.
 */
package com.bravivio.ddxc.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bravivio.android.base.ARecord;
import com.bravivio.android.base.activity.BravivioBaseActivity;
import com.bravivio.android.base.entity.SimpleHttpCallBack;
import com.bravivio.android.base.extend.adapter.BravivioPageFragmentAdapter;
import com.bravivio.android.base.extend.web.BravivioBaseJavaScript;
import com.bravivio.android.base.listener.OnBravivioMenuClick;
import com.bravivio.android.base.utils.BaseAppUtils;
import com.bravivio.android.base.utils.DensityUtils;
import com.bravivio.android.base.utils.ExitApplication;
import com.bravivio.android.base.utils.OKHttpUtils;
import com.bravivio.android.base.utils.PhoneUtils;
import com.bravivio.android.base.utils.SelfStrUtils;
import com.bravivio.android.base.views.control.BravivioViewPager;
import com.bravivio.android.base.views.menu.BravivioMenuItem;
import com.bravivio.android.base.views.menu.BravivioPopupMenu;
import com.bravivio.base.push.PHConfig;
import com.bravivio.base.push.receiver.JPushTagAliasUtils;
import com.bravivio.ddxc.DDXCApplication;
import com.bravivio.ddxc.R;
import com.bravivio.ddxc.fragment.BrowserFragment;
import com.bravivio.ddxc.server.ServerRequest;
import com.bravivio.ddxc.utils.PrinterHelper;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

import me.majiajie.pagerbottomtabstrip.NavigationController;
import me.majiajie.pagerbottomtabstrip.PageNavigationView;
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.Subscribe;

public class ShopMainActivity extends BravivioBaseActivity {
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Static so other code can reach the printer; it is created and bound in onCreate and released
     * in onDestroy.
     */
    public static PrinterHelper printerHelper;
    protected PageNavigationView pageBottomTabLayout;
    protected NavigationController mNavigationController;
    protected BravivioViewPager viewPager;

    /**
     * Kept so the third tab's page can be reloaded when a Login event arrives.
     */
    private BrowserFragment self;

    private TextToSpeech textToSpeech;

    private TextView tvPrintState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        checkPermission();
        checkAppVersion();
        setTitle("首页");
        // initValue reads DDXCApplication.getShop(), so a logged-in shop must exist before this
        // activity starts.
        initValue();
        initView();

        // Chinese is set only once the engine reports success; the speak calls in onPush use this
        // same engine.
        textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    textToSpeech.setLanguage(Locale.CHINESE);
                }
            }
        });

        printerHelper = new PrinterHelper(this);
        printerHelper.bindService();
    }

    /**
     * 初始化值
     */
    private void initValue() {
        // The push alias is "Shop" followed by the shop id, so pushes can be aimed at this shop.
        JPushTagAliasUtils.getInstance(context).setAlias("Shop" + DDXCApplication.getShop().getShopId());
        OKHttpUtils.addFinalParams("shopId", DDXCApplication.getShop().getShopId());
    }

    /**
     * 初始化视图
     */
    private void initView() {
        findViewById(R.id.llSearch).setVisibility(View.GONE);
        findViewById(R.id.flTitle).setVisibility(View.VISIBLE);
        tvPrintState = getView(R.id.tvPrintState);
        tvPrintState.setText("");
        tvPrintState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBluetooth();
            }
        });

        pageBottomTabLayout = getView(R.id.pageBottomTabLayout);
        viewPager = getView(R.id.viewPager);

        // Swiping is locked, so pages change only through the bottom tabs; an offscreen limit of 5
        // with three pages keeps all three fragments alive, so each web page keeps its state
        // between tabs.
        viewPager.setLocked(true);
        viewPager.setOffscreenPageLimit(5);
        BravivioPageFragmentAdapter pageAdapter = new BravivioPageFragmentAdapter(getSupportFragmentManager());
        BrowserFragment f = new BrowserFragment();
        Bundle bl = new Bundle();
        bl.putString("url", ServerRequest.shopIndexUrl());
        f.setArguments(bl);
        pageAdapter.getFragments().add(f);
        f = new BrowserFragment();
        bl = new Bundle();
        bl.putString("url", ServerRequest.shopOrderUrl());
        f.setArguments(bl);
        pageAdapter.getFragments().add(f);
        self = new BrowserFragment();
        bl = new Bundle();
        bl.putString("url", ServerRequest.shopSelfUrl());
        self.setArguments(bl);
        pageAdapter.getFragments().add(self);

        PageNavigationView.MaterialBuilder materialBuilder = pageBottomTabLayout.material();
        materialBuilder.addItem(R.mipmap.icon_home, R.mipmap.icon_home_check, "首页");
        materialBuilder.addItem(R.mipmap.icon_type, R.mipmap.icon_type_check, "订单");
        materialBuilder.addItem(R.mipmap.icon_self, R.mipmap.icon_self_check, "我的");
        // setupWithViewPager ties tab index to page index; the three items match the three
        // fragments added above, in the same order.
        mNavigationController = materialBuilder.setDefaultColor(Color.parseColor("#666666")).build();
        mNavigationController.setupWithViewPager(viewPager);
        mNavigationController.addTabItemSelectedListener(new OnTabItemSelectedListener() {
            @Override
            public void onSelected(int index, int old) {
                // The print-state label is hidden first and shown again only on the home tab.
                tvPrintState.setVisibility(View.GONE);
                switch (index) {
                    case 0:
                        setTitle("首页");
                        tvPrintState.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        setTitle("订单");
                        break;
                    case 2:
                        setTitle("我的");
                        break;
                }
            }

            @Override
            public void onRepeat(int index) {
            }
        });
        viewPager.setAdapter(pageAdapter);

        PHConfig.setOnPushListener(new PHConfig.OnPushListener() {
            @Override
            public boolean onPush(Context context, Intent data) {
                // Every push, whatever its content, triggers a login check and a refresh event for
                // the web views.
                checkLogin();
                BravivioBaseJavaScript.postWebViewEvent("refresh");
                Bundle bl = data.getExtras();
                if (bl != null) {
                    String message = bl.getString("cn.jpush.android.ALERT");
                    // Only alerts containing 收款 are spoken and printed; any other push stops after
                    // the refresh.
                    if (StringUtils.isNotEmpty(message) && message.contains("收款")) {
                        // QUEUE_ADD lets several payment alerts be read out in turn instead of
                        // cutting each other off.
                        textToSpeech.speak(message, TextToSpeech.QUEUE_ADD, null);

                        // The extra JSON carries the ticket fields; each Print_ value is cast to
                        // String, so they must arrive as JSON strings, and a missing key comes
                        // through as null.
                        Map<String, Object> printBody = JSON.parseObject(bl.getString("cn.jpush.android.EXTRA"), Map.class);
                        if (printBody != null) {
                            String shopName = (String) printBody.get("Print_ShopName");
                            String orderCode = (String) printBody.get("Print_OrderCode");
                            String userPhone = (String) printBody.get("Print_UserPhone");
                            String userCarNumber = (String) printBody.get("Print_UserCarNumber");
                            String payTime = (String) printBody.get("Print_PayTime");
                            String orderMoney = (String) printBody.get("Print_OrderMoney");
                            String truthMoney = (String) printBody.get("Print_TruthMoney");
                            printerHelper.printerTicket(shopName, userPhone, userCarNumber, payTime, orderCode, orderMoney, truthMoney);
                        }
                    }
                }

                return false;
            }
        });
    }

    public void checkLogin() {
        // No shop means nobody is logged in, so there is nothing to check.
        if (DDXCApplication.getShop() == null) {
            return;
        }
        ServerRequest.check(new PhoneUtils(context).getDeviceUUID(), new SimpleHttpCallBack<Map<String, Object>>() {
            @Override
            public void onCallBack(boolean isSuccess, String message, Object bean) {
                super.onCallBack(isSuccess, message, bean);
                if (isSuccess) {
                    // Boolean.valueOf gives true only for a case-insensitive "true", so any other
                    // text counts as logged out.
                    boolean isLogin = Boolean.valueOf(SelfStrUtils.defaultValue(bean, "true"));
                    if (isLogin == false) {
                        // checkLogin runs on every resume and every push, so several checks can be
                        // in flight; the first logged-out reply clears the shop, and later ones
                        // return here without a second alert.
                        if (DDXCApplication.getShop() == null) {
                            return;
                        }
                        DDXCApplication.setShop(null);
                        alert(message, new Runnable() {
                            @Override
                            public void run() {
                                getActivity(UserMainActivity.class).startActivity();
                                finish();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 再按一次退出
     */
    boolean isCanExit = false;

    /**
     * A first press arms exit for 800 ms; a second press inside that window exits the app,
     * otherwise the flag resets.
     */
    @Override
    public void onBackPressed() {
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

    @Override
    protected void onResume() {
        super.onResume();
        checkLogin();
    }

    @Subscribe
    public void onEvent(String action) {
        // Actions are compared ignoring case, and any other action is ignored.
        if (action.equalsIgnoreCase("Logout")) {
            DDXCApplication.setShop(null);
            getActivity(UserMainActivity.class).startActivity();
            finish();
        } else if (action.equalsIgnoreCase("CheckVersion")) {
            checkAppVersion(true);
        } else if (action.equalsIgnoreCase("Login")) {
            self.load(ServerRequest.shopSelfUrl());
        }
    }

    public void checkBluetooth() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Only bonded devices are listed in the menu.
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        BravivioPopupMenu popupMenu = BravivioPopupMenu.newInstance(context)
                .setTitle("选择蓝牙设备").setLineColor(Color.parseColor("#f0f0f0"))
                .setLineMargin(DensityUtils.dip2px(0.5f));
        // The saved address defaults to NONE, which matches no device, so before the first choice
        // no entry gets a tag.
        String address = ARecord.get("Bluetooth").getString("PrinterAddress", "NONE");

        for (BluetoothDevice bt : pairedDevices) {
            String name = bt.getName();
            if (address.equalsIgnoreCase(bt.getAddress())) {
                // 3 表示打印机已连接
                if (printerHelper.getConnectState() == 3) {
                    name += "【已连接】";
                } else {
                    name += "【上次连接】";
                }
            }
            // Each item's subtitle holds the device address; tapping it saves the address under
            // Bluetooth/PrinterAddress and then asks the helper to connect.
            popupMenu.addItem(name, bt.getAddress(), new OnBravivioMenuClick() {
                @Override
                public void onClick(BravivioMenuItem menuItem, View v) {
                    ARecord.get("Bluetooth").setAttr("PrinterAddress", menuItem.getSubTitle());
                    printerHelper.connectPrinter();
                }
            });
        }
        popupMenu.showFromCenterMask();
    }

    @Override
    public void onDefaultEvent(String action, Intent arg) {
        super.onDefaultEvent(action, arg);
        // Shows the state sent with a PrinterState event in the label on the home tab.
        if (action.equalsIgnoreCase("PrinterState")) {
            String printerState = arg.getStringExtra("PrinterState");
            tvPrintState.setText("打印机：" + printerState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the printer and shuts down the speech engine, both created in onCreate.
        printerHelper.release();
        textToSpeech.shutdown();
    }
}
