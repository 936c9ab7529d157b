/* Stand-in for the maker's base library (not served): base screen with EventBus, dialogs, permissions and the version check. */
package com.bravivio.android.base.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.bravivio.android.base.entity.SimpleHttpCallBack;
import com.bravivio.android.base.server.BaseRequest;
import com.bravivio.android.base.utils.DialogUtils;
import com.bravivio.android.base.utils.ExitApplication;
import com.bravivio.android.base.utils.NumberUtils;
import com.bravivio.android.base.utils.OKHttpUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BravivioBaseActivity extends FragmentActivity {
    /** Request code of checkPermission(). */
    public static final int REQUEST_CHECK_PERMISSION = 1;

    protected Context context;
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected BravivioPermissions rxPermissions;
    private ProgressDialog progressDialog;

    /** Starts the named screen from a context (returned by getActivity(Class)). */
    public static class Starter {
        private final Context ctx;
        private final Class<?> cls;

        public Starter(Context ctx, Class<?> cls) { this.ctx = ctx; this.cls = cls; }

        public void startActivity() {
            Intent intent = new Intent(ctx, cls);
            if (!(ctx instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        rxPermissions = new BravivioPermissions(this);
        ExitApplication.add(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ExitApplication.add(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        ExitApplication.remove(this);
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        rxPermissions.onResult(requestCode, grantResults);
    }

    /** Intents posted on EventBus with extra EXTRA_DO_ACTION go to onDefaultEvent. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIntentEvent(Intent intent) {
        if (intent.hasExtra("EXTRA_DO_ACTION")) onDefaultEvent(intent.getStringExtra("EXTRA_DO_ACTION"), intent);
    }

    public void onDefaultEvent(String action, Intent intent) {
    }

    /** Also shows the title in the first TextView of the screen whose tag is "title". */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        View decor = getWindow().peekDecorView();
        View v = decor == null ? null : decor.findViewWithTag("title");
        if (v instanceof TextView) ((TextView) v).setText(title);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) { return (T) findViewById(id); }

    public Context getContext() { return this; }

    public Starter getActivity(Class<?> cls) { return new Starter(this, cls); }

    public void toast(final String msg) {
        runOnUiThread(() -> Toast.makeText(this, msg, Toast.LENGTH_SHORT).show());
    }

    public void showProgress(final String msg) {
        runOnUiThread(() -> {
            if (isFinishing()) return;
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setCanceledOnTouchOutside(false);
            }
            progressDialog.setMessage(msg);
            progressDialog.show();
        });
    }

    public void hideProgress() {
        runOnUiThread(() -> { if (progressDialog != null) progressDialog.dismiss(); });
    }

    public void alert(String msg) { alert(msg, null); }

    /** Message dialog; onOk (may be null) runs when OK is pressed. */
    public void alert(final String msg, final Runnable onOk) {
        runOnUiThread(() -> {
            if (isFinishing()) return;
            new AlertDialog.Builder(this).setTitle("系统提醒").setMessage(msg).setCancelable(false)
                    .setPositiveButton("确定", (d, w) -> { if (onOk != null) onOk.run(); }).show();
        });
    }

    public void fullScreen(boolean full) {
        if (full) getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Asks for the manifest's dangerous permissions that are not granted yet. */
    @SuppressWarnings("deprecation")
    public void checkPermission() {
        PackageManager pm = getPackageManager();
        List<String> ask = new ArrayList<>();
        try {
            String[] requested = pm.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (requested == null) return;
            for (String p : requested) {
                try {
                    PermissionInfo info = pm.getPermissionInfo(p, 0);
                    if ((info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS
                            && ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) ask.add(p);
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (!ask.isEmpty()) ActivityCompat.requestPermissions(this, ask.toArray(new String[0]), REQUEST_CHECK_PERMISSION);
    }

    public void checkAppVersion() { checkAppVersion(false); }

    /**
     * Posts this app's versionCode to BaseRequest.checkVersionUrl; a newer version asks to open its
     * downloadUrl. With sayLatest, also tells when this is the latest (or why the check failed).
     */
    @SuppressWarnings("deprecation")
    public void checkAppVersion(final boolean sayLatest) {
        if (TextUtils.isEmpty(BaseRequest.checkVersionUrl)) return;
        final int myCode;
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            myCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("versionCode", myCode);
        OKHttpUtils.getInstance().post(BaseRequest.checkVersionUrl, params, new SimpleHttpCallBack<Map<String, Object>>() {
            @Override
            public void onCallBackEntity(boolean success, String message, Map<String, Object> v) {
                if (isFinishing()) return;
                if (success && v != null && NumberUtils.formatToInt(v.get("versionCode")) > myCode) {
                    final Object url = v.get("downloadUrl");
                    DialogUtils.confirm(BravivioBaseActivity.this, "发现新版本 " + (v.get("versionName") == null ? "" : v.get("versionName")),
                            v.get("info") == null ? "" : String.valueOf(v.get("info")), (d, w) -> {
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(url))));
                                } catch (Exception e) {
                                    toast("无法打开下载地址");
                                }
                            });
                } else if (sayLatest) {
                    toast(success ? "当前已是最新版本" : message);
                }
            }
        });
    }

    /** Hook for subclasses to release resources. */
    public void destroy() {
    }
}
