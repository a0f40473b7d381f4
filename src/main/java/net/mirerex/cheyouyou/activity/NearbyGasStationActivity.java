/*
 * Locates the user, centres the map on the first fix and runs one nearby search for gas stations;
 * each hit becomes a marker on the map and a name-and-address row in the list below. The location
 * listener starts the search, and the search listener fills the map and the list. onStart and
 * onStop switch the location client and the my-location layer on and off, while onResume and
 * onDestroy are forwarded to the MapView.
 */
package net.mirerex.cheyouyou.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;
import java.util.List;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.utils.ToastUtils;

/**
 * 附近加油站：定位后用地图检索找出周边的加油站，在地图上标出并列在地图下面
 */
public class NearbyGasStationActivity extends BaseActivity {

	/**
	 * Passed to searchNearby as the radius, so 5000 finds stations up to 5 km from the fix.
	 */
	private static final int SEARCH_RADIUS = 5000; // 米
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private ListView mStationList;
	private LocationClient mLocationClient;
	private PoiSearch mPoiSearch;
	/**
	 * Cleared on the first location callback, so the camera move and the search happen once per
	 * activity instance even though fixes keep arriving and the client is restarted after onStop.
	 */
	private boolean isFirstFix = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_gas_station);
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(getIntent().getStringExtra("title"));
		title.setTextColor(getResources().getColor(R.color.nearby_gas_station_title_text_color));
		ImageView back = (ImageView) findViewById(R.id.title_left_btn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mMapView = (MapView) findViewById(R.id.map_view);
		mBaiduMap = mMapView.getMap();
		mStationList = (ListView) findViewById(R.id.station_list);

		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
			@Override
			public void onGetPoiResult(PoiResult result) {
				// A null result or any error code shows a toast and leaves the map and the list as
				// they were.
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					ToastUtils.showSafeTost(NearbyGasStationActivity.this, "附近没有找到加油站");
					return;
				}
				// 每个加油站一个标记, 列表里是名称和地址
				List<String> rows = new ArrayList<String>();
				// Each POI adds one marker at its location, and its list row is the name, a
				// newline, then the address.
				for (PoiInfo poi : result.getAllPoi()) {
					mBaiduMap.addOverlay(new MarkerOptions().position(poi.location)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_default)));
					rows.add(poi.name + "\n" + poi.address);
				}
				// A new adapter replaces the old one, so the list shows exactly this result's POIs
				// in the order the search returned them.
				mStationList.setAdapter(new ArrayAdapter<String>(NearbyGasStationActivity.this,
						android.R.layout.simple_list_item_1, rows));
			}

			@Override
			public void onGetPoiDetailResult(PoiDetailResult result) {
			}
		});

		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Every fix moves the my-location dot and sets its accuracy radius, whether or not
				// the search has already run.
				LatLng me = new LatLng(location.getLatitude(), location.getLongitude());
				mBaiduMap.setMyLocationData(new MyLocationData.Builder().accuracy(location.getRadius())
						.latitude(me.latitude).longitude(me.longitude).build());
				// 只在第一次定位时移动地图并检索
				if (isFirstFix) {
					isFirstFix = false;
					// Zoom is applied at once, then the centre is animated to the fix.
					mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(14.0f));
					mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(me));
					// The search is asynchronous; its answer arrives through the listener set on
					// mPoiSearch above.
					mPoiSearch.searchNearby(new PoiNearbySearchOption().location(me).keyword("加油站")
							.radius(SEARCH_RADIUS));
				}
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		option.setOpenGps(true);
		// Asks for a fix every 1000 ms, so onReceiveLocation keeps firing while the activity is
		// started.
		option.setScanSpan(1000);
		mLocationClient.setLocOption(option);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mBaiduMap.setMyLocationEnabled(true);
		// Skips start when the client is already running.
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		mBaiduMap.setMyLocationEnabled(false);
		// Pairs with the start in onStart, so no fixes arrive while the screen is hidden.
		mLocationClient.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView has to receive the host's resume and destroy calls.
		mMapView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}
}
