/*
 * Exposes native actions to the bundled web pages. Every public method takes a WebResponse first,
 * and the ones that report back answer through callBack(success, value), usually later from a
 * listener. Location, map picking and scanning register a listener and then start the native
 * service or screen. Payment first posts the order to the server with OKHttpUtils, then passes the
 * reply to the payment helper. Sharing loads a thumbnail with Glide before sending a WeChat
 * request through LConfig.mWxApi. Logout and version checks only post string events on the default
 * EventBus. Printing runs through ShopMainActivity's static printerHelper when one is set.
 */
package com.bravivio.ddxc.server;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bravivio.android.base.AConfig;
import com.bravivio.android.base.AIntent;
import com.bravivio.android.base.entity.SimpleHttpCallBack;
import com.bravivio.android.base.extend.glide.GlideApp;
import com.bravivio.android.base.extend.web.BravivioBaseJavaScript;
import com.bravivio.android.base.listener.OnBravivioMenuClick;
import com.bravivio.android.base.utils.BaseAppUtils;
import com.bravivio.android.base.utils.DensityUtils;
import com.bravivio.android.base.utils.DialogUtils;
import com.bravivio.android.base.utils.ImageUtils;
import com.bravivio.android.base.utils.NumberUtils;
import com.bravivio.android.base.utils.OKHttpUtils;
import com.bravivio.android.base.views.menu.BravivioMenuItem;
import com.bravivio.android.base.views.menu.BravivioPopupMenu;
import com.bravivio.base.link.BravivioPayUtils;
import com.bravivio.base.link.LConfig;
import com.bravivio.base.link.listener.OnBravivioPayListener;
import com.bravivio.base.map.MConfig;
import com.bravivio.base.map.activity.BravivioMapSelAddressActivity;
import com.bravivio.base.map.entity.LocationEntity;
import com.bravivio.base.map.listener.OnBravivioLocationListener;
import com.bravivio.base.map.listener.OnBravivioSelLocationListener;
import com.bravivio.base.map.utils.BravivioMapUtils;
import com.bravivio.ddxc.R;
import com.bravivio.ddxc.activity.LoginActivity;
import com.bravivio.ddxc.activity.ShopMainActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class WebJavaScript extends BravivioBaseJavaScript {
    public void getLocation(WebResponse webResponse) {
        // The reply map holds latitude, longitude and the address text taken from the
        // AMapLocation, with success always passed as true.
        new BravivioMapUtils(context).startLocation(new OnBravivioLocationListener() {
            @Override
            public void onLocation(AMapLocation aMapLocation) {
                Map<String, Object> map = new HashMap<>();
                map.put("latitude", aMapLocation.getLatitude());
                map.put("longitude", aMapLocation.getLongitude());
                map.put("address", aMapLocation.getAddress());
                webResponse.callBack(true, map);
            }
        });
    }

    public void logout(WebResponse response) {
        // Nothing is cleared here. Confirming shows a toast and posts the string "Logout", so any
        // subscriber to that string performs the sign-out. The page receives no reply.
        DialogUtils.confirm(context, "系统提醒",
                "确定退出当前登录吗？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(context, "退出成功！", Toast.LENGTH_LONG).show();
                        EventBus.getDefault().post("Logout");
                    }
                });
    }

    public void selectMap(WebResponse webResponse) {
        // The listener is stored in MConfig before the picker activity starts, so it is already in
        // place when a choice is made. The chosen LocationEntity is passed back unchanged.
        MConfig.setOnBravivioSelLocationListener(new OnBravivioSelLocationListener() {
            @Override
            public void onSelected(LocationEntity locationEntity) {
                webResponse.callBack(true, locationEntity);
            }
        });
        Intent intent = new Intent();
        intent.setClass(context, BravivioMapSelAddressActivity.class);
        context.startActivity(intent);
    }

    public void getUserId(WebResponse response) {
        // Passes ServerRequest.getUserId straight through, so a signed-out user gets -1.
        response.callBack(true, ServerRequest.getUserId());
    }

    public void login(WebResponse response) {
        // Only opens the login screen. The page is not told when login finishes.
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    public void checkVersion(WebResponse response) {
        // The check itself belongs to whatever subscribes to the string "CheckVersion".
        EventBus.getDefault().post("CheckVersion");
    }

    /**
     * 开始导航
     */
    public void startNav(WebResponse response, final String longitude, final String latitude) {
        // Both coordinates arrive as strings. They are parsed with NumberUtils.formatToDouble only
        // when a menu item is tapped, not when the menu opens.
        BravivioPopupMenu.newInstance(context)
                .setTitle("请选择导航")
                .addItem("高德地图", "建议已安装高德APP用户使用", R.drawable.navigation_gaode, new OnBravivioMenuClick() {
                    @Override
                    public void onClick(BravivioMenuItem menuItem, View view) {
                        // The launcher takes latitude before longitude, which is the reverse of
                        // this method's parameter order.
                        BaseAppUtils.startGaodeMap(context, NumberUtils.formatToDouble(latitude), NumberUtils.formatToDouble(longitude));
                    }
                }).addItem("百度地图", "建议已安装百度APP用户使用", R.drawable.navigation_baidu, new OnBravivioMenuClick() {
            @Override
            public void onClick(BravivioMenuItem menuItem, View view) {
                // 坐标转换为百度坐标
                double bd_encrypt_x;
                double bd_encrypt_y;
                // Carries out the conversion named in the comment above. The point is turned into
                // polar form (radius z, angle theta), each value is nudged by a small sine or
                // cosine term of the other axis, and the result is turned back into x and y with
                // fixed offsets added.
                double x_pi = Math.PI * 3000.0 / 180.0;
                double x = NumberUtils.formatToDouble(longitude);
                double y = NumberUtils.formatToDouble(latitude);
                double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
                double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
                bd_encrypt_x = z * Math.cos(theta) + 0.0065;
                bd_encrypt_y = z * Math.sin(theta) + 0.006;
                // The converted latitude (y) is passed first, the same order the first menu item
                // uses.
                BaseAppUtils.startBaiduMap(context, bd_encrypt_y, bd_encrypt_x);
            }
        }).showFromBottomMask();
    }

    public void aliPay(final WebResponse webResponse, final String orderPrefix, String orderTitle, String orderMoney, String orderData) {
        // Amounts that parse to zero or below stop here with an alert, and the page gets no reply.
        if (NumberUtils.formatToDouble(orderMoney) <= 0) {
            AIntent.doAlert("请输入金额！");
            return;
        }
        // The dialog cannot be dismissed by touching outside it, so the screen stays blocked until
        // the server answers. The callback dismisses it on both success and failure.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("请求支付宝支付中…");
        progressDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("orderPrefix", orderPrefix);
        params.put("orderTitle", orderTitle);
        params.put("orderMoney", orderMoney);
        params.put("orderData", orderData);
        OKHttpUtils.getInstance().post(ServerRequest.aliPayUrl(), params, new SimpleHttpCallBack<Map<String, Object>>() {
            @Override
            public void onCallBackEntity(boolean success, String message, final Map<String, Object> result) {
                super.onCallBackEntity(success, message, result);
                progressDialog.dismiss();
                if (success) {
                    // The reply must contain a url entry, whose string form goes to the pay
                    // helper. context is cast to Activity, so this path needs the bridge to be
                    // attached to an Activity.
                    BravivioPayUtils.requestAliPay((Activity) context, result.get("url").toString(), new OnBravivioPayListener() {
                        @Override
                        public void onPayResult(int code, boolean success) {
                            // The page receives the helper's success flag together with the order
                            // entry from the server reply. The numeric result code is not passed
                            // on.
                            webResponse.callBack(success, result.get("order"));
                        }
                    });
                } else {
                    AIntent.doAlert(message);
                }
            }
        });
    }

    public void wxPay(final WebResponse webResponse, final String orderPrefix, String orderTitle, String orderMoney, String orderData) {
        if (NumberUtils.formatToDouble(orderMoney) <= 0) {
            AIntent.doAlert("请输入金额！");
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("请求微信支付中…");
        progressDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("orderPrefix", orderPrefix);
        params.put("orderTitle", orderTitle);
        params.put("orderMoney", orderMoney);
        params.put("orderData", orderData);
        OKHttpUtils.getInstance().post(ServerRequest.wxPayUrl(), params, new SimpleHttpCallBack<Map<String, Object>>() {
            @Override
            public void onCallBackEntity(boolean success, String message, final Map<String, Object> result) {
                super.onCallBackEntity(success, message, result);
                progressDialog.dismiss();
                if (success) {
                    // The wx entry is serialized and parsed again with fastjson so the pay request
                    // always receives a plain Map, whatever type the first parse produced.
                    BravivioPayUtils.requestWxPay(JSON.parseObject(JSON.toJSONString(result.get("wx")), Map.class), new OnBravivioPayListener() {
                        @Override
                        public void onPayResult(int code, boolean success) {
                            webResponse.callBack(success, result.get("order"));
                        }
                    });
                } else {
                    AIntent.doAlert(message);
                }
            }
        });
    }

    /**
     * 扫描
     */
    public void scanner(final WebResponse response) {
        // The scanner is started first and the listener set after it. Because the listener is held
        // globally in AConfig, a later scanner call replaces this one.
        AIntent.startScanner(webView.getContext());
        AConfig.setOnScannerListener(new AConfig.OnScannerListener() {
            @Override
            public boolean onScannerResult(String value) {
                response.callBack(true, value);
                return true;
            }
        });
    }

    /**
     * @param title    标题，必传
     * @param img      图片地址，可空
     * @param url      分享链接，必传
     */
    public void shareUrl(final WebResponse response, final String title, String img, final String url, String type) {
        // This progress indicator is hidden only inside toShare, so it stays visible until one of
        // the load branches below reaches toShare.
        AIntent.doShowProgress("发起分享中，请稍后……");
        // A type of 1 shares to the timeline scene. Any other parsed value shares to a chat
        // session.
        final int shareType = NumberUtils.formatToInt(type);
        // Loads img as a bitmap of 200 dp square, converted to pixels. Both listener branches
        // return true and handle the bitmap themselves.
        GlideApp.with(context).asBitmap().load(img).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                // When loading fails, the app's own icon becomes the thumbnail. If no icon is
                // found, toShare is not called.
                Drawable drawable = BaseAppUtils.getAppIcon(context);
                if (drawable != null) {
                    toShare(shareType, ImageUtils.drawableToBitmap(drawable), url, title);
                }
                return true;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                toShare(shareType, resource, url, title);
                return true;
            }
        }).submit(DensityUtils.dip2px(200), DensityUtils.dip2px(200));
    }

    /**
     * Both branches build the same webpage message, using the title as both title and description.
     * Only the scene differs.
     */
    private void toShare(int type, Bitmap image, String uri, String title) {
        AIntent.doHideProgress();
        if (type == 1) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = uri;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.description = title;
            msg.title = title;
            msg.setThumbImage(image);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction string joins a fixed prefix with the current time in milliseconds,
            // so separate requests carry different tags.
            req.transaction = "webpage" + System.currentTimeMillis();
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            LConfig.mWxApi.sendReq(req);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = uri;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.description = title;
            msg.title = title;
            msg.setThumbImage(image);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "webpage" + System.currentTimeMillis();
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            LConfig.mWxApi.sendReq(req);
        }
    }

    /**
     * 分享文本
     */
    public void shareText(final WebResponse response, String text, String type) {
        // Follows the same scene rule as toShare: 1 goes to the timeline, anything else to a chat
        // session. The text is sent as both the body and the description.
        if (NumberUtils.formatToInt(type) == 1) {
            WXTextObject textObj = new WXTextObject();
            textObj.text = text;
            WXMediaMessage msg = new WXMediaMessage(textObj);
            msg.description = text;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "webpage" + System.currentTimeMillis();
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            LConfig.mWxApi.sendReq(req);
        } else {
            WXTextObject textObj = new WXTextObject();
            textObj.text = text;
            WXMediaMessage msg = new WXMediaMessage(textObj);
            msg.description = text;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "webpage" + System.currentTimeMillis();
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            LConfig.mWxApi.sendReq(req);
        }
    }

    /**
     * 打印小票
     */
    public void print(final WebResponse response, String json) {
        // Runs only while ShopMainActivity holds a printer helper. Otherwise, or when the JSON
        // parses to null, nothing is printed, and in every case the page gets no reply.
        if (ShopMainActivity.printerHelper != null) {
            final Map<String, String> map = JSON.parseObject(json, Map.class);
            if (map != null) {
                // A missing key leaves its field null. The helper takes the values in a different
                // order from how they are read: phone and car number come before pay time and
                // order code.
                String shopName = map.get("Print_ShopName");
                String orderCode = map.get("Print_OrderCode");
                String userPhone = map.get("Print_UserPhone");
                String carNumber = map.get("Print_UserCarNumber");
                String payTime = map.get("Print_PayTime");
                String orderMoney = map.get("Print_OrderMoney");
                String truthMoney = map.get("Print_TruthMoney");
                ShopMainActivity.printerHelper.printerTicket(shopName, userPhone, carNumber, payTime, orderCode, orderMoney, truthMoney);
            }
        }
    }

    /**
     * 打印金额
     */
    public void printMoney(final WebResponse response, String json) {
        if (ShopMainActivity.printerHelper != null) {
            // Unlike print, the whole parsed map goes to the helper unchanged, so which keys
            // matter is decided by printerMoney.
            final Map<String, Object> map = JSON.parseObject(json, Map.class);
            if (map != null) {
                ShopMainActivity.printerHelper.printerMoney(map);
            }
        }
    }
}
