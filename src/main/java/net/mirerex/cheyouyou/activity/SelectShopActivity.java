/*
 * Lets the user pick a maintenance shop, either from a paged pull-to-refresh list or from markers
 * on a Baidu map, and returns the chosen shop to the caller as the "shop_info" extra with result
 * code 1. Pages come from a POST to "shop" in getData. parseJson splits each reply into that
 * page's rows and a separate set of map shops. A successful page is posted through EventCenter,
 * and the handler registered in setPTR hands it to the adapter, reading mActionType,
 * currentPageNumber and mTotalPage, which getData and parseJson set before posting. The title-bar
 * button switches between list and map; opening the map wires marker clicks, draws one marker per
 * map shop and centres on the latest location, which MyLocationListener keeps updating while the
 * activity is started.
 */
package net.mirerex.cheyouyou.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import in.srain.cube.util.LocalDisplay;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.adapter.MaintainAppointmentShopAdapter;
import net.mirerex.cheyouyou.domain.ErrorMessageDataEvent;
import net.mirerex.cheyouyou.domain.MaintainAppointModel;
import net.mirerex.cheyouyou.event.EventCenter;
import net.mirerex.cheyouyou.event.SimpleEventHandler;
import net.mirerex.cheyouyou.sensor.MapOrientationSensor;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.L;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;
import net.mirerex.cheyouyou.view.SeclectShopView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 选择保养店铺(列表或地图)
 */

public class SelectShopActivity extends BaseActivity implements View.OnClickListener
{
	private TextView mTitleText;
	private TextView mTitleRight;
	private ImageView mBack;
	private View infoWindowLayout;//点击标记显示的视图
	private InfoWindow infoWindow;
	private LatLng mMyLocation;//当前定位的位置(已进入界面即定位)

	/**
	 * True until the first location fix has recentred the map; later fixes only move the location
	 * dot.
	 */
	private boolean isFirstIn = true;
	private BaiduMap mBaiduMap = null;
	private MapView mMapView;
	private double mLatitude;
	private double mLongtitude;
	private MyLocationConfiguration.LocationMode mLocationMode;
	private LocationClient mLocationClient;
	private MyLocationListener mLocationListener;
	private MapOrientationSensor mOrientationSensor;
	/**
	 * Latest heading from the orientation sensor, used as the dot's direction on the next location
	 * fix.
	 */
	private float mCurrentX;
	/**
	 * Default marker icon, used for new markers and to restore a marker when another one is
	 * clicked.
	 */
	private BitmapDescriptor mMarker;
	private String mStationPhone;
	private LatLng mShopLocation;
	private SeclectShopView mSelectShopView;
	private ListView mShopList;
	private RelativeLayout mSelectThisShop;
	private TextView mShopName;
	/**
	 * Last page loaded into the list; refresh resets it to 1 and each non-empty load-more adds 1.
	 */
	private int currentPageNumber = 1;
	private ImageView mMapButton;
	/**
	 * True while the map side is showing; the title button uses it to choose which way to switch.
	 */
	private boolean isOut = false;
	private MaintainAppointModel mClickedShop;//被点击的店铺
	private FrameLayout mMap;
	private ImageView mChooseImage;
	private TextView mChoose;
	private View visibleList;
	private View invisibleList;
	private PtrClassicFrameLayout mPtrFrameLayout;
	private LoadMoreListViewContainer mLoadMoreContainer;
	private MaintainAppointmentShopAdapter mShopListAdapter;
	/**
	 * Rows of the most recent page only, as returned by parseJson; replaced on every successful
	 * reply.
	 */
	private List<MaintainAppointModel> maintainList;
	// Empty until a page arrives, so the map can be opened before (or without) one.
	private List<MaintainAppointModel> mMapShopList = new ArrayList<MaintainAppointModel>();
	/**
	 * Page count from the last parsed reply, compared with currentPageNumber to decide whether
	 * more pages exist.
	 */
	private int mTotalPage;
	/**
	 * Action type of the last successful reply (1 load more, 2 refresh), read by the list handler
	 * after the post.
	 */
	private int mActionType;
	/**
	 * Marker shown with the selected icon, so the next click can turn it back to the default icon.
	 */
	private Marker mClickedMarker;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintain_appointment);
		mTitleText = (TextView) findViewById(R.id.title_text);
		mTitleText.setText("选择店铺");
		mTitleRight = (TextView) findViewById(R.id.title_right_text);
		mTitleRight.setVisibility(View.GONE);
		mBack = (ImageView) findViewById(R.id.title_left_btn);
		mSelectShopView = (SeclectShopView) findViewById(R.id.select_view);
		mMapButton = (ImageView) findViewById(R.id.title_right_btn);
		mMapButton.setPadding(mMapButton.getPaddingLeft(), mMapButton.getPaddingTop(), 0, mMapButton.getPaddingBottom());
		mMapButton.setImageResource(R.drawable.icon_map);
		mMapButton.setVisibility(View.VISIBLE);
		mMapButton.setOnClickListener(this);
		mShopList = (ListView) findViewById(R.id.shop_list);
		mMap = (FrameLayout) findViewById(R.id.map);
		mMapView = (MapView) findViewById(R.id.map_view);
		mBaiduMap = mMapView.getMap();
		// Seeds the current position from the stored coordinates so the map can be centred before
		// any live fix arrives; MyLocationListener replaces it on every fix.
		mMyLocation=new LatLng(Double.parseDouble((String) SPUtils.get(UIUtils.getContext(),"current_latitude","")),Double.parseDouble((String) SPUtils.get(UIUtils.getContext(),"current_longitude","")));
		mMarker = BitmapDescriptorFactory.fromResource(R.drawable.marker_default);
		infoWindowLayout = View.inflate(UIUtils.getContext(), R.layout.overlay_maitain_window, null);
		mSelectThisShop = (RelativeLayout) infoWindowLayout.findViewById(R.id.select_this_shop);
		mChooseImage = (ImageView) infoWindowLayout.findViewById(R.id.iv_choose);
		mChoose = (TextView) infoWindowLayout.findViewById(R.id.choose);
		mSelectThisShop.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				selectThisShop(mClickedShop);
			}
		});
		mShopName = (TextView) infoWindowLayout.findViewById(R.id.shop_name);
		mBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		initLocation();
		maintainList = new ArrayList<MaintainAppointModel>();
		// The adapter gets both lists now, and newer ones through updateData later, because
		// parseJson creates fresh lists on each reply.
		mShopListAdapter = new MaintainAppointmentShopAdapter(this, maintainList, mMapShopList);
		// The list is only set up when the stored city, defaulting to 北京, contains 北京; otherwise a
		// notice dialog is shown and no request is started from here.
		if(((String)SPUtils.get(this,"current_city","北京")).contains("北京")){
			setPTR();
		}else{
			DialogUtils.showConfrimDialog(this,"亲,您所在的地区暂不支持该服务");
		}
	}

	private void setPTR()
	{
		mPtrFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.load_more_list_view_ptr_frame);
		mLoadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
		// Resistance 2 halves header travel per finger pixel, and with pull-to-refresh off a
		// refresh starts on release once the pull passes 1.2 times the header height; the header
		// stays up during the request and closes over 1000 ms.
		mPtrFrameLayout.setResistance(2f);
		mPtrFrameLayout.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrameLayout.setDurationToClose(200);
		mPtrFrameLayout.setDurationToCloseHeader(1000);
		mPtrFrameLayout.setPullToRefresh(false);
		mPtrFrameLayout.setKeepHeaderWhenRefresh(true);
		mPtrFrameLayout.setLastUpdateTimeRelateObject(this);
		mPtrFrameLayout.setPtrHandler(new PtrHandler()
		{

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)
			{
				// Lets a pull start only when the list itself cannot scroll further up.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, mShopList, header);
			}

			@Override
			public void onRefreshBegin(final PtrFrameLayout frame)
			{
				// 刷新: 第1页, 动作类型2
				getData(1, 2);
			}
		});
		// A 20 dp spacer header, added before setAdapter, which older ListView versions require.
		View headerMarginView = new View(this);
		headerMarginView.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, LocalDisplay.dp2px(20)));
		mShopList.addHeaderView(headerMarginView);
		mShopList.setAdapter(mShopListAdapter);

		// Same container as mLoadMoreContainer, held in a final local so the anonymous handlers
		// below can use it.
		final LoadMoreListViewContainer loadMoreListViewContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
		loadMoreListViewContainer.useDefaultFooter();
		loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler()
		{
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer)
			{
				// 加载更多: 动作类型1
				getData(currentPageNumber + 1, 1);
			}
		});

		EventCenter.bindContainerAndHandler(this, new SimpleEventHandler()
		{
			// With total_page 3, after a refresh currentPageNumber is 1, so 1 < 3 keeps load-more
			// on; after two more pages it is 3 and the list is marked as ended. getData posts only
			// non-empty lists, so the empty flag is false for those.
			public void onEvent(List<MaintainAppointModel> list)
			{
				mPtrFrameLayout.refreshComplete();
				loadMoreListViewContainer.loadMoreFinish(list.size() == 0, currentPageNumber < mTotalPage);
				// On a refresh the adapter's old rows are cleared before the new page is passed
				// in, while a load more keeps them.
				if(mActionType == 2){
					loadMoreListViewContainer.removeFooterView();
					mShopListAdapter.getShopsInfoList().clear();
				}
				mShopListAdapter.updateData(maintainList, mMapShopList);
				mLoadMoreContainer.setVisibility(View.VISIBLE);
			}

			public void onEvent(ErrorMessageDataEvent msg)
			{
				// errType 2 is the refresh action type, which getData's failure callback passes
				// along; any other value is treated as a failed load more.
				if(msg.errType == 2){
					ToastUtils.showSafeTost(UIUtils.getContext(), "获取数据失败,请重试");
					mPtrFrameLayout.refreshComplete();
				}else{
					loadMoreListViewContainer.loadMoreError(0, msg.errInfo);
				}
			}
		}).tryToRegisterIfNot();
		// Posting, even with no delay, runs autoRefresh after the current setup finishes; the
		// refresh then calls getData(1, 2) through the handler above.
		mPtrFrameLayout.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				mPtrFrameLayout.autoRefresh(false);
			}
		}, 0);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Location updates and the heading sensor run only between onStart and onStop; start is
		// skipped if the client is already running.
		mBaiduMap.setMyLocationEnabled(true);

		if(!mLocationClient.isStarted())
		{
			mLocationClient.start();
		}

		// 开启方向监听
		mOrientationSensor.start();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		mBaiduMap.setMyLocationEnabled(false);
		// Stopping here ends the one-second fixes while the screen is not visible.
		mLocationClient.stop();
		// 关闭方向监听
		mOrientationSensor.stop();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The MapView is given its lifecycle calls from this activity.
		mMapView.onResume();

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mMapView.onDestroy();
	}

	private void getData(int pageNum, final int actionType)
	{
		// All values are sent as strings; the position comes from the stored coordinates, not the
		// live fix, and each page holds 10 shops.
		JSONObject requestJsonBody = JsonUtils.makeJson("token", (String) SPUtils.get(this, "token",
				""), "city", (String) SPUtils.get(UIUtils.getContext(), "current_city", "北京"),
				"lat", (String) SPUtils.get(UIUtils.getContext(), "current_latitude", ""), "lng",
				(String) SPUtils.get(UIUtils.getContext(), "current_longitude", ""), "page_num",
				pageNum + "", "page_size", "10");
		HttpHelper.sendPost("shop", requestJsonBody, new HttpHelper.SuccessCallBack()
		{
			@Override
			public void onSuccess(ResponseInfo<String> responseResult)
			{
				// The status code is read from the reply's header part before the body is parsed.
				int statusCode = JsonUtils.getHeadStatusCode(responseResult.result);
				if(200 == statusCode)
				{
					maintainList = parseJson(responseResult);
					// Set before the post because the list handler reads it to decide whether to
					// clear the old rows.
					mActionType = actionType;
					// An empty refresh keeps the old rows and just closes the header. An empty
					// load-more leaves the page number unchanged, posts no event and ends the list.
					if(maintainList == null || maintainList.size() <= 0)
					{
						if(actionType == 2){
							ToastUtils.showSafeTost(UIUtils.getContext(), "没有数据");
							mPtrFrameLayout.refreshComplete();
						}else if(actionType == 1){
							mLoadMoreContainer.loadMoreFinish(false, false);
						}
					}else{
						// Load more advances the page by one; a refresh puts it back to 1, e.g.
						// after pages 1 to 3 a refresh sets it to 1.
						if(actionType == 1)
						{
							currentPageNumber++;
						}else{
							currentPageNumber = 1;
						}
						EventCenter.getInstance().post(maintainList);
					}
				}else if(417 == statusCode){
					DialogUtils.showConfrimDialog(SelectShopActivity.this);
				}else{
					ToastUtils.showSafeTost(UIUtils.getContext(), JsonUtils.getMsg(responseResult.result));
				}
				// A refused reply ends the refresh or the load more that it answers.
				if(200 != statusCode && actionType == 2){
					mPtrFrameLayout.refreshComplete();
				}else if(200 != statusCode){
					mLoadMoreContainer.loadMoreError(0, JsonUtils.getMsg(responseResult.result));
				}

			}
		}, new HttpHelper.FailureCallBack()
		{
			@Override
			public void onFailure(HttpException e, String msg)
			{
				// Network failures go through the event bus rather than being handled here,
				// carrying actionType so the handler can tell a refresh from a load more.
				EventCenter.getInstance().post(new ErrorMessageDataEvent("网络错误",actionType));
			}
		});
	}

	public List<MaintainAppointModel> parseJson(ResponseInfo<String> responseResult)
	{
		// The reply is decrypted first; the page rows sit under body.shopinfo.list and the map
		// shops under body.shopall.
		JSONObject deEncryptJson = JsonUtils.deEncryptJson(responseResult.result);
		List<MaintainAppointModel> list = new ArrayList<MaintainAppointModel>();
		// Replaced on every parse, so the map markers always come from the latest reply's shopall
		// array.
		mMapShopList=new ArrayList<MaintainAppointModel>();
		try {
			// total_page arrives as a string and is parsed to an int for the more-pages check.
			mTotalPage = Integer.parseInt(deEncryptJson.getJSONObject("body").getJSONObject(
					"shopinfo").getString("total_page"));
			JSONArray jsonArray = deEncryptJson.getJSONObject("body").getJSONObject("shopinfo").getJSONArray(
					"list");
			for(int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				MaintainAppointModel model = new MaintainAppointModel();
				model.setID(jsonObject.getString("ID"));
				model.setKm(jsonObject.getString("km"));
				model.setLAT(jsonObject.getString("LAT"));
				model.setLNG(jsonObject.getString("LNG"));
				model.setU_COMPANY_ADDRESS(jsonObject.getString("U_COMPANY_ADDRESS"));
				model.setU_COMPANY_NAME(jsonObject.getString("U_COMPANY_NAME"));
				list.add(model);
			}

			// Map shops carry no km value. A JSONException stops parsing, and the rows already
			// added to either list are kept.
			jsonArray = deEncryptJson.getJSONObject("body").getJSONArray("shopall");
			for(int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				MaintainAppointModel model = new MaintainAppointModel();
				model.setID(jsonObject.getString("ID"));
				model.setLAT(jsonObject.getString("LAT"));
				model.setLNG(jsonObject.getString("LNG"));
				model.setU_COMPANY_ADDRESS(jsonObject.getString("U_COMPANY_ADDRESS"));
				model.setU_COMPANY_NAME(jsonObject.getString("U_COMPANY_NAME"));
				mMapShopList.add(model);
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			// The title button toggles between the list side and the map side.
			case R.id.title_right_btn:
				if(isOut)
				{
					moveIn();
				}
				else
				{
					moveOut();
				}

				break;

			default:
				break;
		}
	}


	/**
	 * Positions come in the same order as mMapShopList, so index i here identifies
	 * mMapShopList.get(i); LAT and LNG are parsed from strings.
	 */
	private List<LatLng> getMapShopListPosition(){
		List<LatLng> positionList=new ArrayList<LatLng>();
		for(MaintainAppointModel model:mMapShopList){
			positionList.add(new LatLng(Double.parseDouble(model.getLAT()),Double.parseDouble(model.getLNG())));
		}
		return positionList;
	}

	private void moveOut()
	{
		isOut = true;
		mSelectShopView.moveToIndex(1);
		mMapButton.setImageResource(R.drawable.icon_more_shops);

		// Each opening of the map sets a new marker listener that replaces the previous one.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener()
		{
			@Override
			public boolean onMarkerClick(Marker marker)
			{
				// The previously selected marker goes back to the default icon before the clicked
				// one is highlighted.
				if(mClickedMarker!=null){
					mClickedMarker.setIcon(mMarker);
				}
				marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_selected));
				mClickedMarker=marker;
				LatLng position = marker.getPosition();
				List<LatLng> shopPositionList = getMapShopListPosition();
				for(int i = 0; i < shopPositionList.size(); i++)
				{
					// Markers were placed from these same parsed coordinates, so exact double
					// comparison finds the clicked shop; the loop does not stop, so if two shops
					// share a position, the last one wins.
					if(position.latitude==shopPositionList.get(i).latitude&&position.longitude==shopPositionList.get(i).longitude)
					{
						mClickedShop=mMapShopList.get(i);
						mShopLocation = position;
						mShopName.setText(mMapShopList.get(i).getU_COMPANY_NAME());
						showInfoWindow(position, mMapShopList.get(i).getU_COMPANY_NAME());
					}
				}
				// Returning true marks the marker click as handled.
				return true;
			}
		});

		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener()
		{
			@Override
			public boolean onMapPoiClick(MapPoi arg0)
			{
				return false;
			}

			@Override
			public void onMapClick(LatLng arg0)
			{
				// Tapping the map outside a marker closes the info window; POI taps are left
				// unhandled.
				mBaiduMap.hideInfoWindow();
			}
		});

		// 地图定位到厂商列表
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(13.0f);
		// Zoom is set to 13 first, and the markers are redrawn before the map is centred on the
		// current position at that zoom.
		mBaiduMap.setMapStatus(msu);
		addOverlays(getMapShopListPosition());
		centerTo(mMyLocation.latitude,mMyLocation.longitude);
	}

	private void moveIn()
	{
		// Only switches back to the list and its icon; markers and map listeners stay in place.
		isOut = false;
		mSelectShopView.moveToIndex(0);
		mMapButton.setImageResource(R.drawable.icon_map);
	}

	/**
	 * Cross-fades list and map over 500 ms each; isOut flips at once, while views are hidden and
	 * the icon changes when the fade-out ends.
	 */
	private void move()
	{
		if(isOut)
		{
			isOut = false;// 切换显示状态(显示列表)
			mPtrFrameLayout.setVisibility(View.VISIBLE);
			ObjectAnimator fadeIn = ObjectAnimator.ofFloat(mPtrFrameLayout, "alpha", 0, 1);
			fadeIn.setDuration(500);
			fadeIn.start();
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int w_screen = dm.widthPixels;
			L.e("w_screen==" + w_screen);
			// 开始让地图缩回去
			ObjectAnimator moveIn = ObjectAnimator.ofFloat(mMap, "alpha", 1, 0);

			moveIn.setDuration(500);
			moveIn.start();
			// 监听动画完成(动画结束后隐藏地图)
			moveIn.addListener(new Animator.AnimatorListener()
			{
				@Override
				public void onAnimationStart(Animator animation)
				{

				}

				@Override
				public void onAnimationRepeat(Animator animation)
				{

				}

				@Override
				public void onAnimationEnd(Animator animation)
				{
					mMapButton.setImageResource(R.drawable.icon_map);
					mMap.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationCancel(Animator animation)
				{

				}
			});

		}
		else
		{
			isOut = true;// 切换显示状态(显示地图)
			mMap.setVisibility(View.VISIBLE);
			ObjectAnimator fadeIn = ObjectAnimator.ofFloat(mMap, "alpha", 0, 1);
			fadeIn.setDuration(500);
			fadeIn.start();
			DisplayMetrics dm = getResources().getDisplayMetrics();
			int w_screen = dm.widthPixels;
			L.e("w_screen==" + w_screen);
			// In the map direction, marker wiring, zoom and markers are set only after the list
			// has faded out.
			ObjectAnimator moveOut = ObjectAnimator.ofFloat(mPtrFrameLayout, "alpha", 1, 0);

			moveOut.setDuration(500);
			moveOut.addListener(new Animator.AnimatorListener()
			{
				@Override
				public void onAnimationStart(Animator animation)
				{
				}

				@Override
				public void onAnimationRepeat(Animator animation)
				{

				}

				@Override
				public void onAnimationEnd(Animator animation)
				{
					mMapButton.setImageResource(R.drawable.icon_more_shops);
					mPtrFrameLayout.setVisibility(View.GONE);
					mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener()
					{
						@Override
						public boolean onMarkerClick(Marker marker)
						{
							if(mClickedMarker!=null){
								mClickedMarker.setIcon(mMarker);
							}
							marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_selected));
							mClickedMarker=marker;
							LatLng position = marker.getPosition();
							// Here the clicked position is matched with LatLng.equals against the
							// adapter's position list, and the same index is used in mMapShopList
							// and maintainList.
							List<LatLng> shopPositionList = mShopListAdapter.getShopPositionList();
							for(int i = 0; i < shopPositionList.size(); i++){
								if(position.equals(shopPositionList.get(i))){
									mClickedShop = mMapShopList.get(i);
									mShopLocation = position;
									mShopName.setText(maintainList.get(i).getU_COMPANY_NAME());
									showInfoWindow(position, maintainList.get(i).getU_COMPANY_NAME());
								}
							}
							return true;
						}
					});

					mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener()
					{
						@Override
						public boolean onMapPoiClick(MapPoi arg0) {
							return false;
						}

						@Override
						public void onMapClick(LatLng arg0) {
							mBaiduMap.hideInfoWindow();
						}
					});
					MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(13.0f);
					mBaiduMap.setMapStatus(msu);
					mMapButton.setImageResource(R.drawable.icon_more_shops);
					addOverlays(getMapShopListPosition());
					centerTo(mMyLocation.latitude,mMyLocation.longitude);
				}

				@Override
				public void onAnimationCancel(Animator animation)
				{

				}
			});
			moveOut.start();
		}

	}



	/**
	 * Flips between list and map like a card: the shown view turns 0 to 90 degrees about Y in 500
	 * ms, is hidden, then the other turns from -90 to 0, about one second in total.
	 */
	private void flipit()
	{
		// Which view counts as shown is judged only by the list's visibility.
		if(mShopList.getVisibility() == View.GONE)
		{
			visibleList = mMap;
			invisibleList = mShopList;
		}
		else
		{
			invisibleList = mMap;
			visibleList = mShopList;
		}

		ObjectAnimator visToInvis = ObjectAnimator.ofFloat(visibleList, "rotationY", 0f, 90f);
		visToInvis.setDuration(500);
		final ObjectAnimator invisToVis = ObjectAnimator.ofFloat(invisibleList, "rotationY", -90f, 0f);
		invisToVis.setDuration(500);
		visToInvis.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator anim) {
				visibleList.setVisibility(View.GONE);
				invisToVis.start();
				invisibleList.setVisibility(View.VISIBLE);
				// After the flip, showing the map wires marker clicks and draws markers; showing
				// the list only restores the map icon.
				if (mMap.getVisibility() == View.VISIBLE) {
					mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
						@Override
						public boolean onMarkerClick(Marker marker) {
							if(mClickedMarker != null) {
								mClickedMarker.setIcon(mMarker);
							}
							marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_selected));
							mClickedMarker = marker;
							LatLng position = marker.getPosition();
							List<LatLng> shopPositionList = mShopListAdapter.getShopPositionList();
							for(int i = 0; i < shopPositionList.size(); i++) {
								if(position.equals(shopPositionList.get(i))) {
									mClickedShop = mMapShopList.get(i);
									mShopLocation = position;
									mShopName.setText(maintainList.get(i).getU_COMPANY_NAME());
									showInfoWindow(position, maintainList.get(i).getU_COMPANY_NAME());
								}
							}
							return true;
						}
					});
					mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
						@Override
						public boolean onMapPoiClick(MapPoi arg0) {
							return false;
						}

						@Override
						public void onMapClick(LatLng arg0) {
							mBaiduMap.hideInfoWindow();
						}
					});
					MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(13.0f);
					mBaiduMap.setMapStatus(msu);
					mMapButton.setImageResource(R.drawable.icon_more_shops);
					addOverlays(getMapShopListPosition());
					centerTo(mMyLocation.latitude,mMyLocation.longitude);
				} else {
					mMapButton.setImageResource(R.drawable.icon_map);
				}
			}
		});
		visToInvis.start();
	}

	// marker点击后显示的infowindow
	private void showInfoWindow(final LatLng latLng, String windowTile)
	{
		// The previous window is closed first, so only one window is shown at a time.
		if(infoWindow != null)
		{
			mBaiduMap.hideInfoWindow();
		}
		// 信息窗口显示在标记图标上方
		infoWindow = new InfoWindow(infoWindowLayout, latLng, -getResources().getDrawable(R.drawable.marker_default).getIntrinsicHeight());
		mBaiduMap.showInfoWindow(infoWindow);
		// The map also recentres on the clicked shop.
		centerTo(latLng.latitude, latLng.longitude);
	}

	// 在地图上添加标记
	private void addOverlays(List<LatLng> shopList)
	{
		// clear removes all existing overlays, so each call leaves exactly one marker per given
		// position.
		mBaiduMap.clear();
		for(LatLng pos : shopList)
		{
			OverlayOptions options = new MarkerOptions().position(pos).icon(mMarker).zIndex(5);
			mBaiduMap.addOverlay(options);
		}
	}

	private void initLocation()
	{
		// 定位用到的类
		mLocationMode = MyLocationConfiguration.LocationMode.NORMAL;
		mLocationClient = new LocationClient(this);
		mLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mLocationListener);
		LocationClientOption option = new LocationClientOption();
		// bd09ll asks for coordinates in Baidu's own system, the one the map uses; address lookup
		// and GPS are turned on as well.
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		// A scan span of 1000 ms requests a new fix every second while the client runs.
		option.setScanSpan(1000);
		mLocationClient.setLocOption(option);

		// 注册方向改变事件的监听
		mOrientationSensor = new MapOrientationSensor(this);
		// The heading is only stored; it reaches the map with the next location fix.
		mOrientationSensor.setOnOrientationListener(new MapOrientationSensor.OnOrientationListener()
		{
			@Override
			public void onOrientationChanged(float x)
			{
				mCurrentX = x;
			}
		});
	}


	// 定位到指定经纬度
	private void centerTo(double latitude, double longtitude)
	{
		// 定位的位置
		LatLng latLng = new LatLng(latitude, longtitude);
		MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
		mBaiduMap.animateMapStatus(msu);
	}

	/**
	 * Receives each location fix, moves the location dot and keeps mMyLocation current.
	 */
	private class MyLocationListener implements BDLocationListener
	{

		@Override
		public void onReceiveLocation(BDLocation location)
		{
			// 设置定位数据
			MyLocationData data = new MyLocationData.Builder()
							.direction(mCurrentX) // 设置当前的方向
							.accuracy(location.getRadius())
							.latitude(location.getLatitude())
							.longitude(location.getLongitude())
							.build();
			mBaiduMap.setMyLocationData(data);
			// Direction display is on, and null keeps the default location icon.
			MyLocationConfiguration config = new MyLocationConfiguration(mLocationMode, true, null);
			mBaiduMap.setMyLocationConfigeration(config);

			// 更新经纬度
			mLatitude = location.getLatitude();
			mLongtitude = location.getLongitude();
			// Updated on every fix, so opening the map later centres on the newest position.
			mMyLocation=new LatLng(mLatitude,mLongtitude);
			// Only the first fix moves the map; later fixes leave the view where the user put it.
			if(isFirstIn)
			{
				LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
				mBaiduMap.animateMapStatus(msu);
				centerTo(location.getLatitude(), location.getLongitude());
				isFirstIn = false;
			}
		}

	}

	public void selectThisShop(MaintainAppointModel shopInfo)
	{
		// Result code 1 is returned with the launching intent, now carrying the chosen shop as
		// "shop_info".
		setResult(1,getIntent().putExtra("shop_info",shopInfo));
		finish();
	}


}
