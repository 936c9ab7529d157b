/* Stand-in for the maker's base library (not served): confirm dialog. */
package com.bravivio.android.base.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {
    /** OK/取消 dialog; onOk runs on OK. A non-screen context shows it on the top screen. */
    public static void confirm(Context ctx, String title, String msg, DialogInterface.OnClickListener onOk) {
        if (!(ctx instanceof Activity) && ExitApplication.getTop() != null) ctx = ExitApplication.getTop();
        new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg)
                .setPositiveButton("确定", onOk).setNegativeButton("取消", null).show();
    }
}
