/*
 * Builds the addresses the app opens and calls. Page links point into the web pages bundled under
 * htmlRoot, while server requests and the two payment endpoints are built on mainUrl. Most page
 * links append the current user id from getUserId, so when no one is signed in the query carries
 * userId=-1. The merchant pages read the shop id from the application's current shop instead. Each
 * request method fills a fresh parameter map and hands it, with the caller's callback, to the
 * shared OKHttpUtils instance, so results arrive later through that callback and not as return
 * values.
 */
package com.bravivio.ddxc.server;

import android.net.Uri;

import com.bravivio.android.base.entity.BaseEntity;
import com.bravivio.android.base.entity.SimpleHttpCallBack;
import com.bravivio.android.base.utils.MD5Encrypt;
import com.bravivio.android.base.utils.OKHttpUtils;
import com.bravivio.ddxc.DDXCApplication;
import com.bravivio.ddxc.entity.AdvertEntity;
import com.bravivio.ddxc.entity.ProductEntity;
import com.bravivio.ddxc.entity.ShopEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ServerRequest {

    public static String htmlRoot = "file:///android_asset/pages/";

    /**
     * Public and mutable, so assigning a new value changes every endpoint built afterwards,
     * including aliPayUrl and wxPayUrl.
     */
    public static String mainUrl = "https://www.shop-server.example/server/";

    public static String resetUrl() {
        return htmlRoot + "loginPwd.html";
    }

    public static String registerUrl() {
        return htmlRoot + "register.html";
    }

    public static String aliPayUrl() {
        return mainUrl + "pay/ali/app";
    }

    public static String wxPayUrl() {
        return mainUrl + "pay/wx/app";
    }

    /**
     * Returns -1 as the signed-out marker, otherwise the id of the application's current user.
     * Callers get a fresh value on every call, so a page link built after sign-in carries the new
     * id.
     */
    public static int getUserId() {
        int userId = -1;
        if (DDXCApplication.getCurrentUser() != null) {
            userId = DDXCApplication.getCurrentUser().getUserId();

        }
        return userId;
    }

    public static String searchUrl() {
        // Each user page link is rebuilt on every call. For example, with nobody signed in,
        // searchUrl yields htmlRoot + "search.html?userId=-1".
        return htmlRoot + "search.html?userId=" + getUserId();
    }

    public static String carUrl() {
        return htmlRoot + "cart.html?userId=" + getUserId();
    }

    public static String userUrl() {
        return htmlRoot + "personal.html?userId=" + getUserId();
    }

    public static String typeUrl() {
        return htmlRoot + "classify.html?userId=" + getUserId();
    }

    public static String shopUrl() {
        return htmlRoot + "shop.html?userId=" + getUserId();
    }

    public static String shopDetailUrl(int shopId) {
        return htmlRoot + "classifyShopDetail.html?userId=" + getUserId() + "&shopId=" + shopId;
    }

    public static String shopIndexUrl() {
        // The shop id is read straight from DDXCApplication.getShop(), so the three merchant links
        // should only be built once the application holds a current shop.
        return htmlRoot + "merchantHome.html?shopId=" + DDXCApplication.getShop().getShopId();
    }

    public static String shopOrderUrl() {
        return htmlRoot + "merchantOrder.html?shopId=" + DDXCApplication.getShop().getShopId();
    }

    public static String shopSelfUrl() {
        return htmlRoot + "merchantPersonal.html?shopId=" + DDXCApplication.getShop().getShopId();
    }

    public static String payUrl(int shopId, double money,String prefix) {
        // money uses Java's default double formatting, so an amount of 30 appears as money=30.0.
        // prefix is appended exactly as passed.
        return htmlRoot + "chargeOff.html?shopId=" + shopId + "&money=" + money + "&userId=" + getUserId() + "&prefix=" + prefix;
    }

    public static String openWashUrl(int shopId) {
        return htmlRoot + "openClear.html?fullscreen=true&shopId=" + shopId;
    }

    public static String advertListUrl(String advertTitle, int advertId, String keyType) {
        // Only keyType "A", in either letter case, selects carKeep.html. Null, empty or any other
        // value falls through to carBeauty.html. Uri.encode keeps a title such as "A&B" from
        // splitting the query, because it becomes A%26B.
        if (StringUtils.isNotEmpty(keyType) && keyType.equalsIgnoreCase("A")) {
            return htmlRoot + "carKeep.html?userId=" + getUserId() + "&bannerId=" + advertId + "&bannerTitle=" + Uri.encode(advertTitle);
        }
        return htmlRoot + "carBeauty.html?userId=" + getUserId() + "&bannerId=" + advertId + "&bannerTitle=" + Uri.encode(advertTitle);
    }

    public static String prizeRoomUrl() {
        return htmlRoot + "prizeRoom.html?userId=" + getUserId();
    }

    public static String prizeDetailUrl(int goodId) {
        return htmlRoot + "prizeDetail.html?shareId=" + goodId + "&userId=" + getUserId();
    }

    public static String addCarUrl() {
        return htmlRoot + "addCar.html?userId=" + getUserId();
    }

    public static String safetyUrl() {
        return htmlRoot + "safety.html?userId=" + getUserId();
    }

    public static String shopRefuelUrl() {
        // The tag value is fixed here, so callers cannot ask for a different tag through this
        // link.
        return htmlRoot + "shopRefuel.html?tagName=加油&userId=" + getUserId();
    }

    public static String washUrl() {
        return htmlRoot + "shopCard.html?userId=" + getUserId();
    }

    public static String productListUrl(String advertTitle, int advertId) {
        // The title is encoded the same way as in advertListUrl, so any text is safe to place
        // after bannerTitle=.
        return htmlRoot + "goodList.html?userId=" + getUserId() + "&bannerId=" + advertId + "&bannerTitle=" + Uri.encode(advertTitle);
    }

    public static String productUrl(int productId) {
        return htmlRoot + "goodDetail.html?userId=" + getUserId() + "&productId=" + productId;
    }

    public static String comboDetailUrl(int comboId) {
        return htmlRoot + "comboDetail.html?userId=" + getUserId() + "&comboId=" + comboId;
    }

    public static String integralUrl() {
        return htmlRoot + "integral.html?userId=" + getUserId();
    }

    public static String pickCarUrl() {
        return htmlRoot + "getCar.html?userId=" + getUserId();
    }

    public static String starShopUrl() {
        // This link and the next three carry no user id, so they are identical whether or not
        // anyone is signed in.
        return htmlRoot + "startShop.html";
    }

    public static String hotProductUrl() {
        return htmlRoot + "hotGood.html";
    }

    public static String memberWelfareUrl() {
        return htmlRoot + "memberWelfare.html";
    }

    public static String memberPriceUrl() {
        return htmlRoot + "memberPrice.html";
    }

    public static String memberBannerUrl() {
        // fullscreen=true is the same flag openWashUrl adds. These two are the only links here
        // that set it.
        return htmlRoot + "memberBanner.html?fullscreen=true";
    }

    /**
     * 登录
     */
    public static void login(String username, String password, String deviceCode, SimpleHttpCallBack<Map<String, Object>> simpleHttpCallBack) {
        // The password leaves the device only as the MD5Encrypt digest. The username and
        // deviceCode are sent as given, and the reply arrives in the callback as a map.
        Map<String, Object> params = new HashMap<>();
        params.put("username", username);
        params.put("password", MD5Encrypt.MD5(password));
        params.put("deviceCode", deviceCode);
        OKHttpUtils.getInstance().post(mainUrl + "user/login", params, simpleHttpCallBack);
    }

    /**
     * 检查登录
     */
    public static void check(String deviceCode, SimpleHttpCallBack<Map<String, Object>> simpleHttpCallBack) {
        Map<String, Object> params = new HashMap<>();
        // Sends only the device code. Unlike login, no user name or password is involved.
        params.put("deviceCode", deviceCode);
        OKHttpUtils.getInstance().post(mainUrl + "user/check", params, simpleHttpCallBack);
    }

    /**
     * 查询横幅广告
     */
    public static void showHBanner(SimpleHttpCallBack<List<AdvertEntity>> simpleHttpCallBack) {
        Map<String, Object> params = new HashMap<>();
        // Sends an empty map. The two trailing true arguments select the longer post overload of
        // OKHttpUtils, which only the two banner queries use in this class.
        OKHttpUtils.getInstance().post(mainUrl + "banner/showHBanner", params, simpleHttpCallBack, true, true);
    }

    /**
     * 查询竖幅广告
     */
    public static void showVBanner(SimpleHttpCallBack<List<AdvertEntity>> simpleHttpCallBack) {
        Map<String, Object> params = new HashMap<>();
        OKHttpUtils.getInstance().post(mainUrl + "banner/showVBanner", params, simpleHttpCallBack, true, true);
    }

    /**
     * 查询车辆数量
     */
    public static void countCar(SimpleHttpCallBack<Integer> simpleHttpCallBack) {
        // Sends no parameters and expects the count as an Integer in the callback.
        Map<String, Object> params = new HashMap<>();
        OKHttpUtils.getInstance().post(mainUrl + "car/count", params, simpleHttpCallBack);
    }

    /**
     * 查询附近门店
     */
    public static void showShop(double longitude, double latitude, SimpleHttpCallBack<List<ShopEntity>> simpleHttpCallBack) {
        Map<String, Object> params = new HashMap<>();
        // Sends the position as raw doubles. Unlike showPushShop, no paging fields are added.
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        OKHttpUtils.getInstance().post(mainUrl + "shop/free", params, simpleHttpCallBack);
    }

    /**
     * 查询附近推广门店
     */
    public static void showPushShop(double longitude, double latitude, SimpleHttpCallBack<List<ShopEntity>> simpleHttpCallBack) {
        Map<String, Object> params = new HashMap<>();
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        // The query is fixed to pushType 0 and the first page of ten, so callers cannot request
        // further pages.
        params.put("pushType", 0);
        params.put("pageSize", 10);
        params.put("page", 1);
        OKHttpUtils.getInstance().post(mainUrl + "shop/activity", params, simpleHttpCallBack);
    }

    /**
     * 查询推广产品
     */
    public static void showPushProduct(SimpleHttpCallBack<List<ProductEntity>> simpleHttpCallBack) {
        Map<String, Object> params = new HashMap<>();
        // The query is fixed to topType 0 and the first page of ten, using the same paging fields
        // as showPushShop.
        params.put("topType", 0);
        params.put("pageSize", 10);
        params.put("page", 1);
        OKHttpUtils.getInstance().post(mainUrl + "product/top", params, simpleHttpCallBack);
    }

    /**
     * 检查自助洗车设备状态
     */
    public static void checkWashOut(int shopId, SimpleHttpCallBack<BaseEntity> simpleHttpCallBack) {
        Map<String, Object> params = new HashMap<>();
        // Sends only the shop id. The reply is a BaseEntity in the callback.
        params.put("shopId", shopId);
        OKHttpUtils.getInstance().post(mainUrl + "shop/washOut", params, simpleHttpCallBack);
    }

    /**
     * 检查签到
     */
    public static void checkSign(SimpleHttpCallBack simpleHttpCallBack) {
        Map<String, Object> params = new HashMap<>();
        // The callback is a raw SimpleHttpCallBack, so the type of the result it receives is not
        // checked at compile time.
        OKHttpUtils.getInstance().post(mainUrl + "user/checkSign", params, simpleHttpCallBack);
    }

}
