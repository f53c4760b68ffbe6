/*
 * Gets one device location per request from the AMap location client and reuses it for ten
 * minutes. The constructor builds the client and registers a single listener, then startLocating
 * either answers at once from a cached fix or starts the client with a three-second timeout.
 * Whichever comes first, the first callback or the timeout, stops the client and reports through
 * the OnGetLocation callbacks. The last good fix and its time are static, so every instance reads
 * and updates the same cache.
 */
package com.hk1949.map;

import android.Manifest;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.hk1949.jkhypat.utils.Logger;

import java.util.Date;

public class GetLocationAmap {
    /**
     * Runtime permissions a caller must hold before locating; ShowLocationActivity checks this
     * array before it sets up its map.
     */
    public static final String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE
    };
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the object must be
     * built on a thread that has one, such as the main thread; the timeout runnable runs there.
     */
    private Handler mHandler = new Handler();
    //声明定位客户端对象
    public AMapLocationClient mLocationClient = null;
    public AMapLocationListener mLocationListener;

    Context mContext;
    OnGetLocation mOnGetLocation;

    public GetLocationAmap(Context c) {
        mContext = c;
        initAmap();
    }

    private void initAmap() {
        //初始化client
        mLocationClient = new AMapLocationClient(mContext.getApplicationContext());
        // One listener object is kept for the whole lifetime so setOnGetLocation and
        // stopAndClearListener can unregister and re-register the same instance.
        mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // The first result cancels the pending timeout and stops the client, so the
                // continuous mode set below still delivers only one fix per startLocating call.
                mHandler.removeCallbacks(stopLocating);
                stopLocating();
                if (amapLocation != null) {
                    // A fix counts as good only when the error code is 0 and the city is
                    // non-empty; only then is it stored in the static cache and its time stamped
                    // for the ten-minute reuse check.
                    if (amapLocation.getErrorCode() == 0 && !TextUtils.isEmpty(amapLocation.getCity())) {
                        //可在其中解析amapLocation获取相应内容。
                        locatedAMapLocation = amapLocation;
                        last_locate_time = System.currentTimeMillis();
                        if (mOnGetLocation != null)
                            mOnGetLocation.onSuccess(amapLocation);
                    } else {
                        //定位失败,可以通过ErrCode（错误码）信息来确定失败的原因,errInfo是错误信息。
                        Log.e("AmapError", "location Error, ErrCode:"
                                + amapLocation.getErrorCode() + ", errInfo:"
                                + amapLocation.getErrorInfo());
                        if (mOnGetLocation != null)
                            mOnGetLocation.onFailed();
                    }
                } else {
                    if (mOnGetLocation != null)
                        mOnGetLocation.onFailed();
                }
            }
        };
        // Continuous mode with a 3000 ms interval and address lookup; the 3000 ms timeout posted
        // in startLocating has the same length.
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //需要地址信息
        mLocationOption.setNeedAddress(true);
        //连续定位
        mLocationOption.setOnceLocation(false);
        //使用扫描
        mLocationOption.setWifiActiveScan(true);
        //模拟定位，真实GPS
        mLocationOption.setMockEnable(false);
        //设置定位间隔
        mLocationOption.setInterval(3000L);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
    }

    private void stopLocating() {
        //停止定位
        mLocationClient.stopLocation();
    }

    /**
     * Shared by all instances: the wall-clock time of the last good fix, in milliseconds, compared
     * against the ten-minute window in startLocating.
     */
    private static long last_locate_time;
    private static AMapLocation locatedAMapLocation;

    /**
     * Timeout posted by startLocating: if no callback has arrived within 3000 ms it stops the
     * client and reports onFailed.
     */
    private Runnable stopLocating = new Runnable() {
        @Override
        public void run() {
            stopLocating();
            if (mOnGetLocation != null)
                mOnGetLocation.onFailed();
        }
    };

    /**
     * Calls onStart first, then either replays the cached fix or starts a real location request.
     */
    public void startLocating() {
        if (mOnGetLocation != null)
            mOnGetLocation.onStart();
        // Reuse window of 60 * 10 * 1000 = 600000 ms. For example, a fix stamped at t = 1000000 is
        // still returned at t = 1600000, and a fresh request starts from t = 1600001.
        if (locatedAMapLocation != null && System.currentTimeMillis() - last_locate_time <= 60 * 10 * 1000L) {
            Logger.e("locate", "上次定位时间 " + new Date(last_locate_time).toString() + " 未超时");
            if (mOnGetLocation != null)
                mOnGetLocation.onSuccess(locatedAMapLocation);
        } else {
            mLocationClient.startLocation();
            mHandler.postDelayed(stopLocating, 3000L);
        }
    }

    public void setOnGetLocation(OnGetLocation listener) {
        mOnGetLocation = listener;
        // Unregistering before setting again keeps the same listener from being added twice when
        // this is called more than once.
        mLocationClient.unRegisterLocationListener(mLocationListener);
        mLocationClient.setLocationListener(mLocationListener);
    }

    /**
     * After this call the listener is unregistered, so a later startLocating gets no callback
     * until setOnGetLocation registers it again.
     */
    public void stopAndClearListener() {
        mLocationClient.stopLocation();
        mOnGetLocation = null;
        mLocationClient.unRegisterLocationListener(mLocationListener);
    }

    public interface OnGetLocation {
        public void onStart();

        public void onSuccess(AMapLocation location);

        public void onFailed();
    }
}
