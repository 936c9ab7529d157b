/*
 * Runs MapActivity with a simulated GPS position at LAT/LNG from AppTestBase. The activity asks
 * shop/free for shops near that position, puts a marker per shop whose object is the ShopEntity
 * plus one marker at the centre, and moves the camera so its bounds are centred on the position.
 * The tests read the camera and markers back, tap a marker view, and cover the empty shop list and
 * a missing location.
 */
package com.bravivio.ddxc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.bravivio.ddxc.AppTestBase;
import com.bravivio.ddxc.R;
import com.bravivio.ddxc.entity.ShopEntity;
import com.bravivio.ddxc.server.ServerRequest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The map locates, shows the shops near the fix, fits them around it and opens a tapped shop. */
public class MapActivityTest extends AppTestBase {

    @Test
    public void locatedMapMarksNearShopsAroundTheCentreAndOpensOne() {
        // The position is set before the activity starts; without it the activity takes the
        // failure path shown in the last test.
        setLocation(LAT, LNG);
        MapView map = Robolectric.buildActivity(MapActivity.class).setup().get().findViewById(R.id.map);
        AMap aMap = map.getMap();
        // Camera bounds only appear once the shop/free answer has come back over HTTP and been
        // handled on the main looper.
        waitFor(() -> aMap.getCameraPosition() != null && aMap.getCameraPosition().bounds != null);
        // The request sends longitude and latitude as separate params, both equal to the simulated
        // position.
        assertEquals(LNG + "," + LAT, server.last("shop/free").params.get("longitude") + "," + server.last("shop/free").params.get("latitude"));
        LatLngBounds b = aMap.getCameraPosition().bounds;
        assertEquals(LAT, (b.southwest.latitude + b.northeast.latitude) / 2, 1e-9);
        assertEquals(LNG, (b.southwest.longitude + b.northeast.longitude) / 2, 1e-9);
        int shops = 0;
        for (Marker m : aMap.getMapScreenMarkers()) {
            if (m.getObject() instanceof ShopEntity) {
                ShopEntity s = (ShopEntity) m.getObject();
                assertEquals(s.getShopLat() + "," + s.getShopLng(), m.getPosition().latitude + "," + m.getPosition().longitude);
                // Bounds centred on the position must also hold each shop's mirror point (2 ×
                // centre − shop), so the fit is symmetric: a shop 0.01° north needs room 0.01°
                // south as well.
                assertTrue(b.contains(m.getPosition()) && b.contains(new LatLng(2 * LAT - s.getShopLat(), 2 * LNG - s.getShopLng())));
                shops++;
            } else assertEquals(LAT + "," + LNG, m.getPosition().latitude + "," + m.getPosition().longitude);
        }
        // Shop marker count against the server's shops array, and total markers against shops plus
        // the one centre marker, are compared as one string so a mismatch shows both numbers.
        assertEquals(server.data.getJSONArray("shops").size() + "/" + (shops + 1), shops + "/" + aMap.getMapScreenMarkers().size());
        // Marker views are children of the MapView with their Marker in the tag; clicking the view
        // whose shop has id 3 must open that shop's detail page.
        for (int i = 0; i < map.getChildCount(); i++) {
            View v = map.getChildAt(i);
            if (((Marker) v.getTag()).getObject() instanceof ShopEntity && ((ShopEntity) ((Marker) v.getTag()).getObject()).getShopId() == 3)
                v.performClick();
        }
        assertEquals(ServerRequest.shopDetailUrl(3), startedUrl(nextStarted()));
    }

    @Test
    public void noNearShopsFitsTheCentre() {
        setLocation(LAT, LNG);
        // put returns the previous array, which finally restores so later tests see the shared
        // server data unchanged.
        Object shops = server.data.put("shops", new JSONArray());
        try {
            AMap aMap = ((MapView) Robolectric.buildActivity(MapActivity.class).setup().get().findViewById(R.id.map)).getMap();
            waitFor(() -> aMap.getCameraPosition() != null && aMap.getCameraPosition().bounds != null);
            LatLngBounds b = aMap.getCameraPosition().bounds;
            // With no shops the bounds collapse to the centre point: southwest and northeast both
            // equal the position.
            assertEquals(LAT + "," + LNG, b.southwest.latitude + "," + b.southwest.longitude);
            assertEquals(b.southwest.latitude + "," + b.southwest.longitude, b.northeast.latitude + "," + b.northeast.longitude);
        } finally {
            server.data.put("shops", shops);
        }
    }

    @Test
    public void failedFixAlertsAndAsksNoShops() {
        // No location is simulated here, so the activity alerts with a message starting with the
        // location-failure text and never calls shop/free.
        idle(Robolectric.buildActivity(MapActivity.class).setup().get());
        assertTrue(alertMessage(), alertMessage().startsWith("定位失败,"));
        assertNull(server.last("shop/free"));
    }
}
