/* Stand-in for the maker's base library (not served): app-wide helpers (stored data, app name and icon, clipboard, map apps). */
package com.bravivio.android.base.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.Toast;

public class BaseAppUtils {
    /** The app's stored data, opened by BaseApplication.onCreate. */
    public static SharedPreferences memoryDataInfo;

    public static String getApplicationName(Context ctx) {
        return String.valueOf(ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()));
    }

    public static void copyText(Context ctx, String text) {
        ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** Route to the point in the AMap app. */
    public static void startGaodeMap(Context ctx, double lat, double lng) {
        openMap(ctx, "amapuri://route/plan/?dlat=" + lat + "&dlon=" + lng + "&dev=0&t=0", "com.autonavi.minimap", "请先安装高德地图！");
    }

    /** Route to the point (BD-09 coordinates) in the Baidu Map app. */
    public static void startBaiduMap(Context ctx, double lat, double lng) {
        openMap(ctx, "baidumap://map/direction?destination=" + lat + "," + lng + "&coord_type=bd09ll&mode=driving",
                "com.baidu.BaiduMap", "请先安装百度地图！");
    }

    private static void openMap(Context ctx, String uri, String pkg, String missing) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(pkg);
        if (!(ctx instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ctx, missing, Toast.LENGTH_SHORT).show();
        }
    }

    public static Drawable getAppIcon(Context ctx) {
        try {
            return ctx.getPackageManager().getApplicationIcon(ctx.getApplicationInfo());
        } catch (Exception e) {
            return null;
        }
    }
}
