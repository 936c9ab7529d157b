/* Stand-in for the maker's base library (not served): scanner screen; the camera is a device, so the code is typed into a field and OK hands it to AConfig's scanner listener. */
package com.bravivio.android.base.activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bravivio.android.base.AConfig;

public class BravivioScannerActivity extends BravivioBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(this);
        input.setHint("输入二维码内容");
        input.setTag("input");
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setTag("ok");
        root.addView(input, -1, -2);
        root.addView(ok, -1, -2);
        setContentView(root);
        setTitle("扫一扫");
        ok.setOnClickListener(v -> {
            AConfig.OnScannerListener l = AConfig.getOnScannerListener();
            if (l != null) l.onScannerResult(input.getText().toString().trim());
            finish();
        });
    }
}
