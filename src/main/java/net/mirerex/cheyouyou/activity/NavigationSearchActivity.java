/*
 * Collects a start point and a destination and hands them to Baidu Map navigation. A
 * LocationClient runs between onStart and onStop and refreshes the start point, street name and
 * city on every fix. The city is passed to NavigationDestinationActivity, whose returned name
 * fills the destination field. Pressing submit geocodes that name within the city. The geocoder
 * callback then adds the end point to the shared NaviParaOption and opens the map app, falling
 * back to an install prompt or to web navigation. Navigation can only start after a location fix
 * has set the start point and city.
 */
package net.mirerex.cheyouyou.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.OpenClientUtil;
import com.umeng.analytics.MobclickAgent;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.view.TransDialog;

public class NavigationSearchActivity extends BaseActivity {

    private ImageView mBack;
    private TextView mTitleText;
    private RelativeLayout mLocation;
    private RelativeLayout mDestination;
    private Button mSubmit;
    private ImageView mIv;
    private View mDivider;
    private TextView mDestinationName;
    private LocationClient mLocationClient;
    private MyLocationListener mLocationListener;
    //当前位置经纬度
    private LatLng mStartPosition;
    //目的地经纬度
    private LatLng mEndPosition;
    private String mStartName;
    //当前城市
    private String mCurrentCity;
    //地理编码
    private GeoCoder geoCoder;
    private NaviParaOption para;
    private TransDialog processDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first because it calls setContentView, and initData writes the title
        // into a view that initView looked up.
        initView();
        initData();
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNavi();
            }
        });
        mDestinationName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NavigationSearchActivity.this,NavigationDestinationActivity.class);
                // mCurrentCity stays null until the first location fix, and in that case the
                // destination screen skips searching.
                intent.putExtra("city",mCurrentCity);
                startActivityForResult(intent,0);
            }
        });
        initAnim();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode and resultCode are ignored. A back press from the picker gives null data,
        // which leaves the current destination text in place.
        if (data != null){
            mDestinationName.setText(data.getStringExtra("des"));
        }
    }

    private void showProcessDialog() {
        View v = View.inflate(NavigationSearchActivity.this, R.layout.dialog_loading, null);
        TextView tv = (TextView) v.findViewById(R.id.text_hint);
        tv.setText("查询中");
        // The dialog is kept in processDialog, and setCancelable(false) stops the back key from
        // closing it.
        processDialog = new TransDialog(NavigationSearchActivity.this, -1, v);
        processDialog.setCancelable(false);
        processDialog.show();
    }

    protected void startNavi() {
        // A blank destination is reported before a missing location fix, and a network request is
        // made only when both are present.
        if (TextUtils.isEmpty(mDestinationName.getText().toString().trim())){
            ToastUtils.showSafeTost(this,"请输入终点");
        }else if (mStartPosition == null){
            ToastUtils.showSafeTost(this,"正在定位，请稍候");
        }else {
            DialogUtils.showProcessDialog(this,"查询中...");
            // The geocoder callback reads this field, not a local copy, and adds only the end
            // point. The start name, start point and end name are all set here.
            para = new NaviParaOption();
            final GeoCodeOption endGeoOption = new GeoCodeOption();
            // The address is resolved within the city from the latest fix, so the same name can
            // geocode to different places in different cities.
            endGeoOption.city(mCurrentCity);
            endGeoOption.address(mDestinationName.getText().toString());
            geoCoder.geocode(endGeoOption);
            para.startName(mStartName);
            para.endName(mDestinationName.getText().toString());
            para.startPoint(mStartPosition);
        }

    }

    private void initData() {
        String itemText = getIntent().getStringExtra("title");
        mTitleText.setText(itemText);
        initLocation();
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            //获取地理反编码结果的回调
            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            }

            //获取地理编码结果的回调
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                // Closes the dialog opened by startNavi on both success and failure.
                DialogUtils.dismissProcessDialog();
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    //获取地理编码结果
                    mEndPosition = result.getLocation();
                    para.endPoint(mEndPosition);
                    try {
                        // Throws when the Baidu Map app is missing or cannot navigate. The dialog
                        // below then lets the user install it or open web navigation with the same
                        // para.
                        BaiduMapNavigation.openBaiduMapNavi(para, NavigationSearchActivity.this);
                    } catch (BaiduMapAppNotSupportNaviException e) {
                        e.printStackTrace();
                        AlertDialog.Builder builder = new AlertDialog.Builder(NavigationSearchActivity.this);
                        builder.setMessage("您尚未安装百度地图app或app版本过低。点击确认安装,点击取消打开网页版地图");
                        builder.setTitle("提示");
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                OpenClientUtil.getLatestBaiduMapApp(NavigationSearchActivity.this);
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BaiduMapNavigation.openWebBaiduMapNavi(para, NavigationSearchActivity.this);
                            }
                        });
                        builder.create().show();

                    }
                } else {
                    Toast.makeText(NavigationSearchActivity.this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
                            .show();
                }

            }
        });
    }

    private void initLocation() {
        mLocationClient = new LocationClient(this);
        mLocationListener = new MyLocationListener();
        //注册百度定位监听器
        mLocationClient.registerLocationListener(mLocationListener);
        LocationClientOption option = new LocationClientOption();
        // Coordinates are requested in Baidu's bd09ll system and used directly as the navigation
        // start point. setIsNeedAddress makes the street, street number and city available in the
        // listener.
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        // A scan span of 1000 ms asks for a fix about every second, so the start fields keep
        // changing while the screen is visible.
        option.setScanSpan(1000);
        mLocationClient.setLocOption(option);
    }

    private void initView() {
        setContentView(R.layout.activity_navigation_search);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mBack = (ImageView) findViewById(R.id.title_left_btn);
        mLocation = (RelativeLayout) findViewById(R.id.my_location);
        mDestination = (RelativeLayout) findViewById(R.id.destination);
        mDestinationName = (TextView) findViewById(R.id.et_destination);
        mDivider = findViewById(R.id.divider);
        mSubmit = (Button) findViewById(R.id.btn_submit);
        mIv = (ImageView) findViewById(R.id.iv);
    }

    private void initAnim() {
        Animation alphaAnim = AnimationUtils.loadAnimation(this, R.anim.service_in_1);
        mLocation.startAnimation(alphaAnim);
        mDestination.startAnimation(alphaAnim);
        mDivider.startAnimation(alphaAnim);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.service_in_2);
        mSubmit.startAnimation(animation);

        Animation service_in = AnimationUtils.loadAnimation(this, R.anim.service_img_in_alpha);
        mIv.startAnimation(service_in);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The client is started on each onStart and stopped in onStop, so fixes only arrive while
        // the activity is visible. The last fix is kept while the activity is stopped.
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records an analytics event under a fixed id each time the screen is paused.
        MobclickAgent.onEvent(this, "dhcx");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mLocationClient != null) {
            mLocationClient.stop();//关闭定位
        }
        // Closes any process dialog shown through DialogUtils, so it does not outlive the screen
        // when the user leaves during a pending geocode.
        DialogUtils.dismissProcessDialog();
    }

    @Override
    protected void onDestroy() {
        // The geocoder is released before the superclass teardown. It was created in initData,
        // which onCreate always runs.
        geoCoder.destroy();
        super.onDestroy();
    }

    private class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //起点经纬度
            mStartPosition = new LatLng(location.getLatitude(), location.getLongitude());
            //起点地址
            mStartName = location.getStreet() + location.getStreetNumber();
            //当前位置所在城市
            mCurrentCity = location.getCity();
        }
    }
}
