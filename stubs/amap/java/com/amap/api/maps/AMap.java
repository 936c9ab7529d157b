/* Stand-in for the AMap map SDK (not served): keeps the markers (clickable child views of the MapView), the
   camera and the location layer, which activates the location source when enabled. */
package com.amap.api.maps;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private final Map<Marker, View> markers = new LinkedHashMap<>();
    private LocationSource source;
    private OnMarkerClickListener markerClickListener;
    private boolean myLocationEnabled;
    private CameraUpdate camera;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setLocationSource(LocationSource source) {
        this.source = source;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /**
     * The style is ignored in this stub, while AMap applies it to the location layer.
     */
    public void setMyLocationStyle(MyLocationStyle style) {
    }

    /** Enabling calls activate() on the location source, disabling calls deactivate(). */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) return;
        myLocationEnabled = enabled;
        if (source == null) return;
        if (enabled) {
            // Each location passed to this listener is dropped, so the location layer never shows
            // a position in this stub; in AMap the listener handed to activate() is what moves the
            // location layer.
            source.activate(location -> { });
        } else {
            source.deactivate();
        }
    }

    /** Shows the marker as a clickable view (its icon) in the MapView; the view's tag is the marker. */
    public Marker addMarker(MarkerOptions options) {
        ImageView icon = new ImageView(view.getContext());
        BitmapDescriptor d = options.getIcon();
        if (d != null && d.getBitmap() != null) icon.setImageBitmap(d.getBitmap());
        else if (d != null) icon.setImageResource(d.getResId());
        icon.setContentDescription(options.getTitle());
        final Marker marker = new Marker(options, this::removeMarker);
        icon.setTag(marker);
        icon.setOnClickListener(v -> {
            if (markerClickListener != null) markerClickListener.onMarkerClick(marker);
        });
        markers.put(marker, icon);
        view.addView(icon, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    private void removeMarker(Marker marker) {
        View icon = markers.remove(marker);
        if (icon != null) view.removeView(icon);
    }

    /** Takes every marker off the map. */
    public void clear() {
        for (Marker m : getMapScreenMarkers()) removeMarker(m);
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMapScreenMarkers() {
        // Every added marker is returned, wherever it lies, while AMap returns only the markers in
        // the visible screen area.
        return new ArrayList<>(markers.keySet());
    }

    /** Empty bounds leave the camera where it is. */
    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null && update.bounds.southwest == null) return;
        camera = update;
        view.requestLayout();
    }

    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        // The camera moves at once and onFinish runs right away, ignoring durationMs, unlike AMap,
        // which animates over that time before calling onFinish.
        moveCamera(update);
        if (callback != null) callback.onFinish();
    }

    /** The last camera move (target and zoom, or bounds and padding); null before the first. */
    public CameraUpdate getCameraPosition() {
        // The CameraUpdate itself is returned here, whereas AMap's getCameraPosition gives a
        // CameraPosition.
        return camera;
    }

    void layoutMarkers(int w, int h) {
        double cx = 0.5, cy = 0.5, scale = 256;
        if (camera != null && camera.bounds != null) {
            LatLngBounds b = camera.bounds;
            double x0 = mx(b.southwest.longitude), x1 = mx(b.northeast.longitude);
            double y0 = my(b.northeast.latitude), y1 = my(b.southwest.latitude);
            cx = (x0 + x1) / 2;
            cy = (y0 + y1) / 2;
            scale = Math.min((w - 2.0 * camera.padding) / Math.max(x1 - x0, 1e-9), (h - 2.0 * camera.padding) / Math.max(y1 - y0, 1e-9));
            scale = Math.min(scale, 256 * Math.pow(2, 20));
        } else if (camera != null) {
            cx = mx(camera.target.longitude);
            cy = my(camera.target.latitude);
            scale = 256 * Math.pow(2, camera.zoom);
        }
        for (Map.Entry<Marker, View> e : markers.entrySet()) {
            View v = e.getValue();
            MarkerOptions o = e.getKey().getOptions();
            LatLng p = o.getPosition();
            if (p == null) continue;
            int x = (int) Math.round(w / 2.0 + (mx(p.longitude) - cx) * scale - v.getMeasuredWidth() * o.getAnchorU());
            int y = (int) Math.round(h / 2.0 + (my(p.latitude) - cy) * scale - v.getMeasuredHeight() * o.getAnchorV());
            v.layout(x, y, x + v.getMeasuredWidth(), y + v.getMeasuredHeight());
        }
    }

    private static double mx(double lng) {
        return (lng + 180) / 360;
    }

    private static double my(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}
