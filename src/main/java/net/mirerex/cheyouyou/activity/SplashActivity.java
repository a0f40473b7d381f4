/*
 * Shows the splash layout for SPLASH_TIME milliseconds while it starts an update check and a
 * one-shot location fix whose city and coordinates are saved through SPUtils. After the delay it
 * opens GuideActivity when the stored "is_first_start" flag is true or missing, otherwise
 * MainActivity, and finishes itself.
 */
package net.mirerex.cheyouyou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.VersionUtils;

/**
 * 启动页: 定位当前城市、检查新版本，首次启动进入引导页，否则进入主页
 */
public class SplashActivity extends BaseActivity {

    /**
     * Delay before leaving the splash screen, in milliseconds: 2000 is two seconds.
     */
    private static final int SPLASH_TIME = 2000;
    private LocationClient mLocationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // 检查新版本，结果由主页显示
        VersionUtils.checkUpdate();

        // 定位，保存当前城市和经纬度
        mLocationClient = new LocationClient(getApplicationContext());
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                SPUtils.put(getApplicationContext(), "current_city", location.getCity());
                // Latitude and longitude are saved as strings, made by string concatenation.
                SPUtils.put(getApplicationContext(), "current_latitude", location.getLatitude() + "");
                SPUtils.put(getApplicationContext(), "current_longitude", location.getLongitude() + "");
                // Stopping after the first callback makes this a single fix.
                mLocationClient.stop();
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();

        // The timer does not wait for location, so the app moves on after two seconds whether or
        // not a fix has arrived.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Defaults to true, so a first run with no stored flag goes to the guide.
                boolean isFirstStart = (Boolean) SPUtils.get(SplashActivity.this, "is_first_start", true);
                startActivity(new Intent(SplashActivity.this,
                        isFirstStart ? GuideActivity.class : MainActivity.class));
                finish();
            }
        }, SPLASH_TIME);
    }
}
