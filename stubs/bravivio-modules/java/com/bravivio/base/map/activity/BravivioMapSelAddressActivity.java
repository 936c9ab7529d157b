/* Stand-in for the maker's map module (not served): the address picker. It shows the current location and
   OK hands it to MConfig's listener and closes; back closes without a choice. */
package com.bravivio.base.map.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivio.base.map.MConfig;
import com.bravivio.base.map.entity.LocationEntity;
import com.bravivio.base.map.listener.OnBravivioSelLocationListener;
import com.bravivio.base.map.utils.BravivioMapUtils;

/**
 * Requests one fix in onCreate, and OK stays disabled until a non-null fix sets location, so a
 * click never hands null to the listener it fetches from MConfig at click time. A fix that arrives
 * while the activity is finishing is ignored.
 */
public class BravivioMapSelAddressActivity extends Activity {
    private LocationEntity location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择位置");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        final TextView text = new TextView(this);
        text.setText("正在获取位置信息…");
        final Button ok = new Button(this);
        ok.setText("确定");
        ok.setEnabled(false);
        ok.setOnClickListener(v -> {
            OnBravivioSelLocationListener l = MConfig.getOnBravivioSelLocationListener();
            if (l != null) l.onSelected(location);
            finish();
        });
        root.addView(text);
        root.addView(ok);
        setContentView(root);
        new BravivioMapUtils(this).startLocation(fix -> {
            if (isFinishing()) return;
            if (fix == null) {
                text.setText("无法获取当前位置");
                return;
            }
            location = new LocationEntity(fix.getLatitude(), fix.getLongitude(), fix.getAddress());
            text.setText(fix.getAddress() + "\n" + fix.getLatitude() + ", " + fix.getLongitude());
            ok.setEnabled(true);
        });
    }
}
