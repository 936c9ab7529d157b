/* Stand-in for the AMap location SDK (not served): answers from the Android location service's newest
   last known fix (address from Geocoder), or with an error code when there is none. */
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private volatile boolean stopped;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** Takes one fix now and hands it to the listener on the main thread. */
    public void startLocation() {
        stopped = false;
        // This stub locates once per call and ignores every option but the address lookup, whereas
        // the AMap SDK's startLocation, by default, keeps delivering fixes at the option's
        // interval until stopLocation, unless the option asks for a single fix.
        final AMapLocation result = locate();
        main.post(new Runnable() {
            @Override
            public void run() {
                AMapLocationListener l = listener;
                if (!stopped && l != null) l.onLocationChanged(result);
            }
        });
    }

    public void stopLocation() {
        stopped = true;
    }

    public void onDestroy() {
        stopped = true;
        listener = null;
    }

    private AMapLocation locate() {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return new AMapLocation(12, "缺少定位权限");
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String p : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
            try {
                Location l = lm == null ? null : lm.getLastKnownLocation(p);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            } catch (RuntimeException ignored) {
            }
        }
        if (best == null) return new AMapLocation(4, "无法获取定位");
        AMapLocation result = new AMapLocation(best);
        if (option.isNeedAddress()) {
            try {
                List<Address> list = new Geocoder(context, Locale.CHINA).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (list != null && !list.isEmpty()) result.setAddress(text(list.get(0)));
            } catch (Exception ignored) {
                // no address: it stays empty
            }
        }
        return result;
    }

    private static String text(Address a) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) sb.append(a.getAddressLine(i));
        if (sb.length() == 0) {
            for (String s : new String[]{a.getAdminArea(), a.getLocality(), a.getSubLocality(), a.getThoroughfare(), a.getFeatureName()}) {
                if (s != null) sb.append(s);
            }
        }
        return sb.toString();
    }
}
