/*
 * Shows a map of the shops around the device. Enabling the location layer in initLocation makes
 * the map call activate, which runs a single high-accuracy fix. onLocationChanged keeps a
 * successful result in mLocation, zooms to it and hands it to addPositionMarker, which clears the
 * map, places the position marker and asks the server for nearby shops. addShopMarker then adds
 * the shop markers one by one as each image load finishes, and zoomMarkers fits the camera around
 * them. mLocation and markerList are shared along this chain, so loadShops and zoomMarkers only
 * work after a successful fix, and tapping a shop marker opens its detail page in a browser.
 */
package com.bravivio.ddxc.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bravivio.android.base.AIntent;
import com.bravivio.android.base.activity.BravivioBaseSlidingActivity;
import com.bravivio.android.base.entity.SimpleHttpCallBack;
import com.bravivio.android.base.extend.glide.GlideApp;
import com.bravivio.ddxc.R;
import com.bravivio.ddxc.entity.ShopEntity;
import com.bravivio.ddxc.server.ServerRequest;

import java.util.ArrayList;
import java.util.List;

public class MapActivity extends BravivioBaseSlidingActivity implements LocationSource, AMapLocationListener, AMap.OnMarkerClickListener {
    //AMapLocationClientOption对象
    private AMapLocationClientOption mLocationOption = null;
    //声明mLocationClient对象
    private AMapLocationClient mLocationClient = null;
    //最近一次成功的定位结果
    private AMapLocation mLocation;
    //地图控件
    private MapView mMapView = null;
    //核心管理类
    private AMap aMap = null;

    /**
     * Marker for the device's own position; it carries no attached object, so tapping it opens
     * nothing.
     */
    private Marker locationMarker;

    private int shopCount;

    /**
     * Positions of the shop markers added since the last successful fix; zoomMarkers fits the
     * camera around these and the device.
     */
    private List<LatLng> markerList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        setTitle("丁丁会员所有外洗服务网点");

        // 获取地图控件引用

        mMapView = findViewById(R.id.map);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        //初始化定位
        initLocation();
    }

    /**
     * 初始化定位
     */
    public void initLocation() {
        //设置是否可触发定位
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        //设置定位监听
        aMap.setLocationSource(this);
        //设置Marker点击监听
        aMap.setOnMarkerClickListener(this);


        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位一次
        mLocationOption.setOnceLocation(true);
        // With one-shot mode the SDK is asked for its latest fix, and the listener set on the next
        // line receives it in onLocationChanged.
        mLocationOption.setOnceLocationLatest(true);
        //设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        mLocationClient.setLocationListener(this);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //设置定位蓝点的Style
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        myLocationStyle.interval(2000);
        //显示定位层并且可以触发定位,默认是flase
        myLocationStyle.showMyLocation(true);
        aMap.setMyLocationStyle(myLocationStyle);
        // Enabling the location layer makes the map call activate, which starts the request, so
        // setLocationSource above must already have run.
        aMap.setMyLocationEnabled(true);
    }

    /**
     * Keeps a single "my position" marker by removing the old one first. Each successful location
     * then clears the earlier shop markers and reloads the shops for that position.
     */
    private void addPositionMarker(LatLng latLng) {
        // clear removes every marker on the map, including the earlier shop markers, and
        // markerList is emptied with it so the later bounds cover only the new set.
        aMap.clear();
        markerList.clear();
        // 添加位置标记
        if (locationMarker != null) {
            locationMarker.remove();
        }
        locationMarker = aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .title("我的位置")
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.gps_point)));
        locationMarker.setInfoWindowEnable(false);

        // loadShops reads mLocation, which onLocationChanged sets before calling here.
        loadShops();
    }

    public void loadShops() {
        showProgress("获取门店信息中……");

        // The server takes longitude before latitude. The callback hides the progress dialog in
        // both outcomes; on success it starts the marker chain at index 0, and an empty list goes
        // straight to zoomMarkers.
        ServerRequest.showShop(mLocation.getLongitude(), mLocation.getLatitude(), new SimpleHttpCallBack<List<ShopEntity>>() {
            @Override
            public void onCallBackEntity(boolean isSuccess, String message, List<ShopEntity> bean) {
                super.onCallBackEntity(isSuccess, message, bean);
                hideProgress();
                if (isSuccess) {
                    shopCount = bean.size();
                    addShopMarker(bean, 0);
                } else {
                    alert(message);
                }
            }
        });
    }

    /**
     * 包含中心点
     *
     * @param center 需要包含的中心点
     * @param points 需要包含相对中心点其他点的集合
     */
    private LatLngBounds getLatLngBounds(LatLng center, List<LatLng> points) {
        // Each point is included together with its reflection through center, so center stays in
        // the middle of the box. Example: center (30, 120) and shop (30.01, 120.02) give mirror
        // (29.99, 119.98), so the box spans 29.99 to 30.01 and 119.98 to 120.02. With an empty
        // list the box holds only center.
        LatLngBounds.Builder builder = LatLngBounds.builder();

        if (center != null) {
            builder.include(center);
            LatLng mirror;
            for (int i = 0; i < points.size(); i++) {
                LatLng point = points.get(i);
                double lng = center.longitude * 2 - point.longitude;
                double lat = center.latitude * 2 - point.latitude;
                mirror = new LatLng(lat, lng);
                builder.include(point);
                builder.include(mirror);
            }
        }

        return builder.build();
    }

    /**
     * Adds the shop markers one at a time: each Glide callback adds the marker for index and then
     * requests index + 1, so markers follow list order and zoomMarkers runs once, after the last
     * one. index is a position in data, starting at 0.
     */
    private void addShopMarker(final List<ShopEntity> data, final int index) {
        if (index >= data.size()) {
            zoomMarkers();
            return;
        }

        final ShopEntity shopEntity = data.get(index);
        GlideApp.with(getContext().getApplicationContext()).asBitmap().listener(new RequestListener<Bitmap>() {
            private void showMarker(Bitmap bitmap) {
                // A load that finishes after the screen is gone adds nothing.
                if (isDestroyed())
                    return;
                View markImg = LayoutInflater.from(MapActivity.this).inflate(R.layout.item_marker, null);
                ((ImageView) markImg.findViewById(R.id.img_userhead)).setImageBitmap(bitmap);

                // LatLng takes latitude first, the reverse of the order sent to the server.
                LatLng latLng = new LatLng(shopEntity.getShopLat(), shopEntity.getShopLng());

                MarkerOptions markerOptions = new MarkerOptions().position(latLng).draggable(false)
                        .title(shopEntity.getShopName())
                        .icon(BitmapDescriptorFactory.fromView(markImg));
                Marker marker = aMap.addMarker(markerOptions);
                marker.setInfoWindowEnable(false);
                marker.setObject(shopEntity);
                markerList.add(latLng);
                addShopMarker(data, index + 1);
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                // A failed image still produces a marker, only without a bitmap, so one broken URL
                // does not stop the chain.
                showMarker(null);
                // Returning true tells Glide the result was handled here, so the target behind
                // submit is not notified; the bitmap is only used by showMarker.
                return true;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                showMarker(resource);
                return true;
            }
        }).load(shopEntity.getShopHeadImgUrl()).submit();
    }

    public void zoomMarkers() {
        // Needs mLocation, which is the fix that started this round of markers.
        LatLng location = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
        LatLngBounds latLngBounds = getLatLngBounds(location, markerList);
        // The box gets 50 pixels of padding and widens the view from the zoom-18 camera set in
        // onLocationChanged so every shop is visible.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 50));
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        //启动定位
        mLocationClient.startLocation();
        // The listener argument is not kept; results arrive through onLocationChanged, which hides
        // this progress dialog.
        showProgress("正在获取位置信息中，请稍后…");
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Stops and destroys the client and then nulls it, so the check in onDestroy skips a
        // second destroy.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    /**
     * 页面生命周期 onDestroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
        //销毁定位客户端

        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
    }

    /**
     * 页面生命周期 onResume
     */
    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        mMapView.onResume();
    }

    /**
     * 页面生命周期 onPause
     */
    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

    /**
     * 页面生命周期 onSaveInstanceState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        hideProgress();
        // A null result or a non-zero error code leaves mLocation as it was and loads nothing;
        // only error code 0 counts as success.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                mLocation = aMapLocation;
                Log.d("STAG", "定位成功！");
                LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                //改变地图视图焦点并缩放级别
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18), 1000, null);
                //添加定位图钉
                addPositionMarker(latLng);
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                alert("定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo());
            }
        }
    }

    /**
     * 点击事件
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only shop markers carry a ShopEntity; the position marker has none, so tapping it does
        // nothing here.
        if (marker.getObject() != null && marker.getObject() instanceof ShopEntity) {
            ShopEntity shopEntity = (ShopEntity) marker.getObject();
            AIntent.startBrowser(context, ServerRequest.shopDetailUrl(shopEntity.getShopId()));
        }
        // Returning false leaves the map's default click handling in place.
        return false;
    }
}
