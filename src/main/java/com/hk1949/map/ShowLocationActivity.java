/*
 * Shows a single position on a 2D map. It reads lat, lon and a label from the launching intent and
 * checks the location permissions. It then centres an animated camera on the point and drops a
 * marker with its info window open. The activity's lifecycle calls are passed on to the MapView.
 */
package com.hk1949.map;

import android.os.Bundle;
import android.text.TextUtils;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.factory.ToastFactory;

public class ShowLocationActivity extends BaseActivity {
    private MapView mapView;
    private AMap aMap;
    double lat, lon;
    String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is the "not supplied" value for both coordinates; init skips the camera and marker
        // when either one equals -1.
        lon = getIntent().getDoubleExtra("lon", -1);
        lat = getIntent().getDoubleExtra("lat", -1);
        address = getIntent().getStringExtra("loc");
        setContentView(R.layout.activity_choose_location);
        setTitle("位置");
        setLeftImageButtonListener(finishActivity);
        mapView = (MapView) findViewById(R.id.map);
        // MapView.onCreate must run before getMap is called in init, which happens only after the
        // permission check succeeds.
        mapView.onCreate(savedInstanceState);
        checkPermissionForAndroidM(GetLocationAmap.permissions, new PermissionCallBack() {
            @Override
            public void onSuccess() {
                init();
            }

            @Override
            public void onFailed() {
                // Without the permissions the activity shows a toast and closes without ever
                // getting the map object.
                ToastFactory.showToast(getActivity(), "您没有获取位置的权限");
                finish();
            }
        });
    }

    private void init() {
        // Guard so the map object is fetched only once if init runs again.
        if (aMap == null) {
            // 获取地图对象
            aMap = mapView.getMap();
            setUpMap();
        }

        if (lon != -1 && lat != -1) {
            // CameraPosition arguments are target, zoom 16, tilt 30 degrees and bearing 0.
            CameraPosition cameraPosition = new CameraPosition(new LatLng(lat, lon), 16.0f, 30.0f, 0.0f);
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            // The marker title falls back to "对方位置" when the intent carried no address or an empty
            // one.
            Marker marker = aMap.addMarker(new MarkerOptions().position(new LatLng(lat, lon))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.arrow_location))
                    .title(TextUtils.isEmpty(address) ? "对方位置" : address)
                    .draggable(true));
            marker.showInfoWindow();
        }
    }

    private void setUpMap() {
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle override forwards to the matching MapView method after the superclass
        // call.
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
