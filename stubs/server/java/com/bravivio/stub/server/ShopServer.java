/* Stand-in for the shop server (not served): a small working replacement on 127.0.0.1, answers computed from the request and data.json. */
package com.bravivio.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class ShopServer {

    /** One request the server saw: path under /server/, form params, the "token" header. */
    public static class Req {
        public final String path;
        public final Map<String, String> params;
        public final String token;

        Req(String path, Map<String, String> params, String token) {
            this.path = path;
            this.params = params;
            this.token = token;
        }

        @Override
        public String toString() {
            return path + " " + params;
        }
    }

    public final JSONObject data;
    public final List<Req> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> devices = new HashMap<>();
    private final AtomicInteger orders = new AtomicInteger();
    private HttpServer http;

    private ShopServer(JSONObject data) {
        this.data = data;
    }

    public static ShopServer start() throws IOException {
        return start("stubs/server/data.json");
    }

    public static ShopServer start(String dataPath) throws IOException {
        ShopServer s = new ShopServer(JSON.parseObject(new String(Files.readAllBytes(Paths.get(dataPath)), StandardCharsets.UTF_8), Feature.OrderedField));
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.http.createContext("/server/", s::handle);
        s.http.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/server/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Last request seen on the path, or null. */
    public Req last(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) if (requests.get(i).path.equals(path)) return requests.get(i);
        return null;
    }

    /** Sets a user's last sign-in date (yyyy-MM-dd, or null). */
    public synchronized void setLastSignDate(int userId, String date) {
        JSONObject u = account("userId", userId);
        if (u != null) u.put("lastSignDate", date);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/server/".length());
        try {
            if (path.startsWith("upload/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", picture(path));
                return;
            }
            Map<String, String> params = form(ex.getRequestURI().getRawQuery());
            try (InputStream in = ex.getRequestBody()) {
                params.putAll(form(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            }
            requests.add(new Req(path, params, ex.getRequestHeaders().getFirst("token")));
            JSONObject answer = call(path, params);
            byte[] body = JSON.toJSONString(answer != null ? answer : env(false, "接口不存在", null),
                    SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
            send(ex, answer != null ? 200 : 404, "application/json;charset=UTF-8", body);
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Answers one endpoint (path under /server/) with its envelope; null for an unknown path. */
    public synchronized JSONObject call(String path, Map<String, String> p) throws Exception {
        switch (path) {
            case "user/login": {
                JSONObject a = account("username", p.get("username"));
                if (a == null || !a.getString("password").equalsIgnoreCase(String.valueOf(p.get("password"))))
                    return env(false, "账号或密码错误！", null);
                int type = a.getIntValue("type"), id = a.getIntValue(type == 0 ? "userId" : "shopId");
                devices.put((type == 0 ? "u" : "s") + id, p.get("deviceCode"));
                return env(true, "登录成功", obj("type", type, "value", type == 0 ? obj("userId", id) : pub(shop(id))));
            }
            case "user/check": {
                String dev = p.get("deviceCode"), uid = p.get("userId"), sid = p.get("shopId");
                if ("-1".equals(uid)) uid = null;
                boolean ok = (uid != null || sid != null) && dev != null
                        && (uid == null || dev.equals(devices.get("u" + uid))) && (sid == null || dev.equals(devices.get("s" + sid)));
                return env(true, ok ? "" : "您的账号已在其他设备登录！", ok);
            }
            case "user/checkSign": {
                JSONObject u = account("userId", toInt(p.get("userId"), -1));
                if (u == null) return env(false, "用户不存在", null);
                JSONObject e = env(true, "", null);
                e.put("data_1", LocalDate.now().toString().equals(u.getString("lastSignDate")));
                return e;
            }
            case "banner/showHBanner":
            case "banner/showVBanner":
                return env(true, "", banners(path.contains("V")));
            case "shop/free":
                return env(true, "", near(p, false));
            case "shop/activity":
                return env(true, "", page(near(p, true), p));
            case "product/top":
                return env(true, "", page(data.getJSONArray("products"), p));
            case "shop/washOut": {
                JSONObject s = shop(toInt(p.get("shopId"), -1));
                if (s == null) return env(false, "门店不存在", null);
                double price = s.getDoubleValue("washPrice");
                return price <= 0 ? env(true, "设备已开启，请开始洗车", obj("type", 0))
                        : env(true, "请先支付洗车费用", obj("type", 1, "money", price));
            }
            case "pay/ali/app":
            case "pay/wx/app":
                return pay(path.contains("wx"), p);
            case "car/count": {
                int uid = toInt(p.get("userId"), -1), n = 0;
                if (account("userId", uid) == null) return env(false, "用户不存在", null);
                for (Object o : data.getJSONArray("cars")) if (((JSONObject) o).getIntValue("userId") == uid) n++;
                return env(true, "", n);
            }
            case "mobile/check": {
                JSONObject v = (JSONObject) data.getJSONObject("version").clone();
                String url = v.getString("downloadUrl");
                if (url != null && !url.startsWith("http")) v.put("downloadUrl", baseUrl() + url);
                boolean latest = toInt(p.get("versionCode"), 0) >= v.getIntValue("versionCode");
                return env(true, latest ? "已是最新版本" : "发现新版本", v);
            }
            default:
                return null;
        }
    }

    private JSONObject pay(boolean wx, Map<String, String> p) throws Exception {
        double money = toDouble(p.get("orderMoney"), 0);
        if (!(money > 0)) return env(false, "支付金额错误！", null);
        String no = (p.get("orderPrefix") == null ? "" : p.get("orderPrefix"))
                + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", orders.incrementAndGet());
        JSONObject cfg = data.getJSONObject("pay"), d = obj();
        if (wx) {
            Map<String, Object> w = new LinkedHashMap<>();
            w.put("appid", cfg.getString("wxAppId"));
            w.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            w.put("package", "Sign=WXPay");
            w.put("partnerid", cfg.getString("wxPartnerId"));
            // The prepayid is built locally from the order number, whereas a real one is issued by
            // WeChat Pay's unified-order call.
            w.put("prepayid", "wx" + no);
            w.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Object> e : w.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            w.put("sign", md5(sb + "key=" + cfg.getString("wxKey")).toUpperCase());
            d.put("wx", w);
        } else {
            JSONObject biz = obj("out_trade_no", no, "total_amount", String.format("%.2f", money), "subject", p.get("orderTitle"));
            String s = "app_id=" + cfg.getString("aliAppId") + "&biz_content=" + URLEncoder.encode(biz.toJSONString(), "UTF-8")
                    + "&charset=utf-8&method=alipay.trade.app.pay&version=1.0";
            // The order string is signed with a plain MD5 of itself and carries no sign_type or
            // timestamp, whereas Alipay's app payment requires both fields and an RSA or RSA2
            // signature made with the merchant's private key.
            d.put("url", s + "&sign=" + md5(s));
        }
        d.put("order", no);
        return env(true, "", d);
    }

    private JSONArray near(Map<String, String> p, boolean pushedOnly) {
        double lng = toDouble(p.get("longitude"), 0), lat = toDouble(p.get("latitude"), 0);
        List<JSONObject> list = new ArrayList<>();
        for (Object o : data.getJSONArray("shops")) {
            JSONObject s = (JSONObject) o;
            if (pushedOnly && !s.getBooleanValue("pushed")) continue;
            JSONObject v = pub(s);
            v.put("distance", Math.round(metres(lat, lng, s.getDoubleValue("shopLat"), s.getDoubleValue("shopLng"))));
            list.add(v);
        }
        list.sort(Comparator.comparingLong(v -> v.getLongValue("distance")));
        return new JSONArray(new ArrayList<>(list));
    }

    /** The vertical or the horizontal banners, without the server-only mark. */
    private JSONArray banners(boolean vertical) {
        JSONArray list = new JSONArray();
        for (Object o : data.getJSONArray("banners")) {
            if (((JSONObject) o).getBooleanValue("vertical") != vertical) continue;
            JSONObject b = new JSONObject(new LinkedHashMap<>((JSONObject) o));
            b.remove("vertical");
            list.add(b);
        }
        return list;
    }

    private static JSONArray page(JSONArray all, Map<String, String> p) {
        int size = Math.max(1, toInt(p.get("pageSize"), 10)), from = (Math.max(1, toInt(p.get("page"), 1)) - 1) * size;
        return new JSONArray(from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
    }

    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** The account whose key equals value (userId: users only). */
    private JSONObject account(String key, Object value) {
        for (Object o : data.getJSONArray("accounts")) {
            JSONObject a = (JSONObject) o;
            if (String.valueOf(value).equals(a.getString(key)) && (a.getIntValue("type") == 0 || !key.equals("userId"))) return a;
        }
        return null;
    }

    private JSONObject shop(int shopId) {
        for (Object o : data.getJSONArray("shops")) if (((JSONObject) o).getIntValue("shopId") == shopId) return (JSONObject) o;
        return null;
    }

    /** The shop as the app sees it (server-only fields removed). */
    private static JSONObject pub(JSONObject s) {
        if (s == null) return null;
        JSONObject v = new JSONObject(new LinkedHashMap<>(s));
        v.remove("pushed");
        v.remove("washPrice");
        return v;
    }

    private static JSONObject env(boolean success, String message, Object data) {
        return obj("success", success, "message", message, "data", data);
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            if (!k.isEmpty() && !m.containsKey(k)) m.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    /** A plain coloured PNG for any upload/…png path (each path its own colour). */
    private static byte[] picture(String path) throws IOException {
        BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.9f));
        g.fillRect(0, 0, 240, 160);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static int toInt(String s, int def) {
        return (int) toDouble(s, def);
    }

    private static double toDouble(String s, double def) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return def;
        }
    }
}
