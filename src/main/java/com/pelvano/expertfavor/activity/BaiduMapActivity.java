/*
 * Shows a location in one of two modes chosen by the mode extra. Mode 1 starts a Baidu location
 * request and, on the first callback, stops it and shows that fix; any other mode shows
 * coordinates and an address passed in the intent. showLocation both displays and stores the
 * values, and the title bar's send button returns the stored values as the result. The client is
 * stopped again in onDestroy in case the screen closes before a fix arrives.
 */
package com.pelvano.expertfavor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;
import com.pelvano.expertfavor.R;

/**
 * 位置：mode 1 定位当前位置并发送（返回 RESULT_OK 与 latitude、longitude、address），
 * mode 0 显示消息中的位置（latitude、longitude、locationAddress）
 */
@ContentView(R.layout.activity_baidu_map)
public class BaiduMapActivity extends BasicActivity {

    @ViewInject(R.id.tv_address)
    TextView addressText;

    @ViewInject(R.id.tv_coordinate)
    TextView coordinateText;

    private LocationClient mLocationClient;

    private double latitude;
    private double longitude;
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        MobclickAgent.onPageStart("BaiduMapActivity");
        // A missing mode extra defaults to 0, the view-only mode.
        if (getIntent().getIntExtra("mode", 0) == 1) {
            setTitleText("发送位置");
            setRightText("发送");
            addressText.setText("正在定位...");
            mLocationClient = new LocationClient(getApplicationContext());
            mLocationClient.registerLocationListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation location) {
                    // Stopped on the first callback so the screen keeps that first fix instead of
                    // updating as new ones arrive.
                    mLocationClient.stop();
                    showLocation(location.getLatitude(), location.getLongitude(), location.getAddrStr());
                }
            });
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            // bd09ll selects Baidu's latitude/longitude coordinate type; the address flag below is
            // what lets getAddrStr return a street address in the callback.
            option.setCoorType("bd09ll");
            option.setIsNeedAddress(true);
            mLocationClient.setLocOption(option);
            mLocationClient.start();
        } else {
            setTitleText("位置");
            // Missing coordinates default to 0 and a missing address to null, which the TextView
            // shows as empty.
            showLocation(getIntent().getDoubleExtra("latitude", 0), getIntent().getDoubleExtra("longitude", 0),
                    getIntent().getStringExtra("locationAddress"));
        }
    }

    private void showLocation(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        addressText.setText(address);
        coordinateText.setText("经度：" + longitude + "  纬度：" + latitude);
    }

    /**
     * 发送：未定位到时 address 为空，由聊天页提示无法获取位置
     */
    @Override
    protected void onRightClick(View v) {
        super.onRightClick(v);
        Intent intent = new Intent();
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        intent.putExtra("address", address);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null in view-only mode, where no client is created; stopping here ends a request still
        // waiting for a fix when the screen closes.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
