/* Stand-in for the maker's base library (not served): opens the browser and scanner screens, acts on the top screen. */
package com.bravivio.android.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.bravivio.android.base.activity.BravivioBaseActivity;
import com.bravivio.android.base.activity.BravivioBrowserActivity;
import com.bravivio.android.base.activity.BravivioScannerActivity;
import com.bravivio.android.base.utils.ExitApplication;

public class AIntent {
    /** The app's browser screen declares this action (category DEFAULT) in its manifest. */
    public static final String ACTION_BROWSER = "com.bravivio.android.base.action.BROWSER";

    public static void startBrowser(Context ctx, String url) { startBrowser(ctx, null, url); }

    public static void startBrowser(Context ctx, String title, String url) {
        if (title != null) AConfig.setWebTitle(title);
        Intent intent = new Intent(ACTION_BROWSER).setPackage(ctx.getPackageName());
        ResolveInfo ri = ctx.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (ri != null && ri.activityInfo != null) intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
        intent.putExtra(BravivioBrowserActivity.EXTRA_URL, url);
        start(ctx, intent);
    }

    public static void startScanner(Context ctx) { start(ctx, new Intent(ctx, BravivioScannerActivity.class)); }

    public static void doAlert(String msg) { BravivioBaseActivity a = top(); if (a != null) a.alert(msg); }

    public static void doShowProgress(String msg) { BravivioBaseActivity a = top(); if (a != null) a.showProgress(msg); }

    public static void doHideProgress() { BravivioBaseActivity a = top(); if (a != null) a.hideProgress(); }

    private static BravivioBaseActivity top() {
        Activity a = ExitApplication.getTop();
        return a instanceof BravivioBaseActivity ? (BravivioBaseActivity) a : null;
    }

    private static void start(Context ctx, Intent intent) {
        if (!(ctx instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }
}
