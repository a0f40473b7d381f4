/*
 * Drives the home screen: it binds the layout, sends three POST requests (advertisements, slogans,
 * people counts) and fills the banner pager, its indicator dots and the two purchase panels from
 * the answers. A progress bar state covers the content until the advertisement request answers;
 * success reveals the banner and oil panels, and failure shows a retry button that repeats all
 * three requests. The check-in icon posts a sign-in, stores the day in preferences and plays
 * animations, and isCheckedToday compares that stored day with today to set the icon on resume and
 * whenever the page becomes visible. An inner Runnable advances the pager every five seconds while
 * a shared flag is set; it is started on creation and resume, and stopped on pause or while a
 * finger is down.
 */
package net.mirerex.cheyouyou.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.BuyGasolineActivity;
import net.mirerex.cheyouyou.activity.LoginActivity;
import net.mirerex.cheyouyou.activity.RecommendMachineOilActivity;
import net.mirerex.cheyouyou.activity.ScanActivity;
import net.mirerex.cheyouyou.adapter.PictureAdapter;
import net.mirerex.cheyouyou.domain.AddsInfo;
import net.mirerex.cheyouyou.domain.SloganInfo;
import net.mirerex.cheyouyou.utils.BitmapHelper;
import net.mirerex.cheyouyou.utils.CalenderUtils;
import net.mirerex.cheyouyou.utils.DensityUtils;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.LoginUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ShareUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;
import net.mirerex.cheyouyou.view.TransDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 描述: 首页碎片(主体内容：广告位及各个跳转界面)
 * </p>
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Hidden while loading and after a failed advertisement request; shown once that request
	 * succeeds.
	 */
	private RelativeLayout mViewPagerContainer;
	/**
	 * Rebuilt from scratch on each successful advertisement response and handed to a new
	 * PictureAdapter.
	 */
	private List<AddsInfo> addsList;// 广告列表
	/**
	 * Assigned only after the advertisement response parses; the page-change listener and initDots
	 * read its ad count.
	 */
	private PictureAdapter mAddsAdapter;

	/**
	 * Shared across clicks: onClick assigns the target intent in its switch and starts it after
	 * the switch.
	 */
	private Intent mIntent;
	private ImageView mScanCode;
	private ImageView mCheckIn;
	private ImageView mAboutUucoin;
	private TextView mUCoinCount;
	private TextView mConsumeCount;
	private TextView mCouponsCount;
	private TextView mSaveCount;
	private TextView mGasolinePeopleCount;
	private TextView mMachineOilPeopleCount;
	private ViewPager mViewPager; // ViewPager轮播
	private LinearLayout mDotWraper; // 点的父容器

	private ProgressBar mPorgressBar; // 进度条
	private LinearLayout mOilContainer; // 加油容器
	private LinearLayout mRetryContainer; // 重试容器
	private ImageButton mRetryButton; // 重试按钮

	/**
	 * Frame animation of the running check-in celebration; playAnim assigns it and its delayed
	 * task stops and clears it.
	 */
	private AnimationDrawable anim;
	private boolean isFirstStart = true;
	/**
	 * Label driven by playAddOneAnim; visible only while that animation runs.
	 */
	private TextView mAddOne;

	/**
	 * Static reference set to whichever instance last built its view in initView.
	 */
	public static HomeFragment homeFragmentInstance;

	// 加油
	private RelativeLayout mBuyGasoline;
	// 购机油
	private RelativeLayout mBuyMahineOil;
	private TextView mGasolineAdTitle;
	private TextView mGasolineAdContent;
	private TextView mMachineOilAdTitle;
	private TextView mMachineOilAdContent;

	private ImageView mBuyGasolineIconDiscount;
	private ImageView mBuyMachineOilIconDiscount;
	private ImageView mBuyGasolineIconPromise;
	private ImageView mBuyMachineOilIconPromise;
	private TextView mBuyGasolineDiscount;
	private TextView mBuyMachineOilDiscount;
	private TextView mBuyGasolinePromise;
	private TextView mBuyMachineOilPromise;

	// 广告页自动跳转
	private Handler mHandler = new Handler();
	/**
	 * Delay in milliseconds both before the first automatic page turn and between later turns.
	 */
	private static final int AUTO_RUN_TIME = 5000;
	/**
	 * One runnable instance, so removeCallbacks in stop and run matches exactly what was posted.
	 */
	private AuToTask auToTask;
	/**
	 * Guard shared by AuToTask's start, stop and run: start posts only when it is false and stop
	 * cancels only when it is true, so the back-to-back start calls from initView and onResume
	 * queue just one loop.
	 */
	private boolean isAutoRunning = false;
	/**
	 * Never null; initSlogan clears it before refilling, so a retry replaces the slogans rather
	 * than appending to them.
	 */
	private List<SloganInfo> mSloganList = new ArrayList<SloganInfo>();
	/**
	 * Scratch holder for initSlogan's parse loop; each item gets a fresh object before it is added
	 * to the list.
	 */
	private SloganInfo mSloganInfo;

	/**
	 * Binds every view and wires the listeners before initData sends the first requests, so the
	 * response callbacks find all fields assigned.
	 */
	@Override
	protected View initView(LayoutInflater inflater) {
		homeFragmentInstance = this;

		View v = inflater.inflate(R.layout.fragment_home, null);
		mViewPagerContainer = (RelativeLayout) v.findViewById(R.id.viewpager_container);
		mOilContainer = (LinearLayout) v.findViewById(R.id.oil_container);
		mRetryContainer = (LinearLayout) v.findViewById(R.id.request_info);
		mPorgressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
		mRetryButton = (ImageButton) v.findViewById(R.id.retry);

		// Started before any ads load; the first page turn only happens after AUTO_RUN_TIME.
		auToTask = new AuToTask();
		auToTask.start();
		mScanCode = (ImageView) v.findViewById(R.id.scan_code);
		mAddOne = (TextView) v.findViewById(R.id.add_one);
		// 签到数据
		mCheckIn = (ImageView) v.findViewById(R.id.icon_check_in);
		mAboutUucoin = (ImageView) v.findViewById(R.id.about_uucoin);
		mUCoinCount = (TextView) v.findViewById(R.id.my_ucoin_number);
		mConsumeCount = (TextView) v.findViewById(R.id.my_consume_number);
		mCouponsCount = (TextView) v.findViewById(R.id.my_coupons_number);
		mSaveCount = (TextView) v.findViewById(R.id.saved_money_number);
		// 加油人数和购机油人数
		mGasolinePeopleCount = (TextView) v.findViewById(R.id.gasoline_people_count);
		mMachineOilPeopleCount = (TextView) v.findViewById(R.id.machine_oil_people_count);

		// 广告位
		mViewPager = (ViewPager) v.findViewById(R.id.viewpager_activity);
		mDotWraper = (LinearLayout) v.findViewById(R.id.dot_wraper);

		mBuyGasolineIconDiscount = (ImageView) v.findViewById(R.id.icon_discount);
		mBuyMachineOilIconDiscount = (ImageView) v.findViewById(R.id.icon_buy_machine_discount);
		mBuyGasolineIconPromise = (ImageView) v.findViewById(R.id.icon_promise);
		mBuyMachineOilIconPromise = (ImageView) v.findViewById(R.id.icon_buy_machine_promise);

		mBuyGasolineDiscount = (TextView) v.findViewById(R.id.discount_info);
		mBuyMachineOilDiscount = (TextView) v.findViewById(R.id.buy_machine_dicount_info);
		mBuyGasolinePromise = (TextView) v.findViewById(R.id.promise_info);
		mBuyMachineOilPromise = (TextView) v.findViewById(R.id.buy_machine_promise_info);

		// 重试
		mRetryButton.setOnClickListener(new View.OnClickListener() {
			// Shows the progress bar with the content hidden, then repeats all three requests;
			// only the advertisement callbacks hide the bar again.
			public void onClick(View v) {
				showProgressBar();
				initData();
			}
		});

		// 给ViewPager设置触摸监听,当手按下时,停止自动轮播,抬起时开启自动轮播
		mViewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Finger down pauses automatic scrolling; up or cancel restarts it, and the next
				// turn waits a full AUTO_RUN_TIME.
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					auToTask.stop();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					auToTask.start();
					break;
				}
				// Returning false leaves the event unconsumed, so the ViewPager still receives it
				// and swipes normally.
				return false;
			}
		});

		// 小圆点实时变化
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				clearDotStatus();
				setFocusedDot(position % mAddsAdapter.getAddsCount());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		mBuyGasoline = (RelativeLayout) v.findViewById(R.id.rl_gasoline);
		mBuyMahineOil = (RelativeLayout) v.findViewById(R.id.rl_buy_machine_oil);
		mGasolineAdTitle = (TextView) v.findViewById(R.id.gasoline_ad_title);
		mGasolineAdContent = (TextView) v.findViewById(R.id.gasoline_ad_content);
		mMachineOilAdTitle = (TextView) v.findViewById(R.id.buy_machine_ad_title);
		mMachineOilAdContent = (TextView) v.findViewById(R.id.buy_machine_ad_content);

		mScanCode.setOnClickListener(this);
		mCheckIn.setOnClickListener(this);
		mAboutUucoin.setOnClickListener(this);
		// 加油
		mBuyGasoline.setOnClickListener(this);
		// 购机油
		mBuyMahineOil.setOnClickListener(this);

		// The views' visibility only changes once the advertisement request answers.
		initData();

		return v;
	}

	/**
	 * 描述: 初始化数据
	 * 
	 * @return void
	 */
	private void initData() {
		// 初始化广告条目数据
		initAdds();
		// 从后台获取Slogan信息
		initSlogan();
		// 获取加油人数和购机油人数
		getPeopleCount();
	}

	/**
	 * Used before a retry: only the bar stays visible until initAdds' callbacks swap in either the
	 * content or the retry container.
	 */
	private void showProgressBar() {
		mPorgressBar.setVisibility(View.VISIBLE);
		mViewPagerContainer.setVisibility(View.GONE);
		mOilContainer.setVisibility(View.GONE);
		mRetryContainer.setVisibility(View.GONE);
	}

	/**
	 * Leaves the other containers alone; each caller sets them itself.
	 */
	private void hideProgressBar() {
		mPorgressBar.setVisibility(View.GONE);
	}

	/**
	 * 描述: 初始化ViewPager中的图片条目数据
	 * 
	 * @return void
	 */
	private void initAdds() {
		// 联系服务器提交post请求
		JSONObject requestJsonBody = JsonUtils.makeJson();
		// Any HTTP success reveals the banner and oil panels, even when the header status is not
		// 200; the list, adapter and dots are replaced only when it is 200.
		HttpHelper.sendPost("advertInfo", requestJsonBody, new HttpHelper.SuccessCallBack() {
			@Override
			public void onSuccess(ResponseInfo<String> responseResult) {
				hideProgressBar();
				mViewPagerContainer.setVisibility(View.VISIBLE);
				mOilContainer.setVisibility(View.VISIBLE);
				mRetryContainer.setVisibility(View.GONE);

				// A non-200 status or a parse error keeps the previous adapter and dots; the parse
				// error only prints its stack trace.
				if (200 == JsonUtils.getHeadStatusCode(responseResult.result)) {
					try {
						JSONObject body = JsonUtils.deEncryptCodeJson(responseResult.result).getJSONObject("body");
						JSONArray jsonArray = body.getJSONArray("info");
						// 开启循环遍历数组,并提取数据封装到javaBean中
						addsList = new ArrayList<AddsInfo>();
						for (int i = 0; i < jsonArray.length(); i++) {
							// 创建JavaBean用于封装数据
							AddsInfo addsInfo = new AddsInfo();
							addsInfo.setTitle(jsonArray.getJSONObject(i).getString("TITLE")); // 名称
							addsInfo.setImageUrl(jsonArray.getJSONObject(i).getString("IMG")); // 图片
							addsInfo.setUrl(jsonArray.getJSONObject(i).getString("URL")); // 网址
							addsInfo.setSort(jsonArray.getJSONObject(i).getString("SORT"));// 编号
							addsInfo.setIsNeedLogin((jsonArray.getJSONObject(i).getString("IS_LOGIN"))); // 是否需要登录
							addsInfo.setPageType((jsonArray.getJSONObject(i).getString("TYPES"))); // 页面类型
							addsInfo.setWhichPage(jsonArray.getJSONObject(i).getString("N_URL"));
							// 把JavaBean放到集合中缓存
							addsList.add(addsInfo);
						}
						// 为ViewPager设置Adapter
						mAddsAdapter = new PictureAdapter(getActivity(), addsList);
						// A new adapter on each success; initDots then builds one dot per ad from
						// its count.
						mViewPager.setAdapter(mAddsAdapter);
						// 初始化点
						initDots();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new HttpHelper.FailureCallBack() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// Failure hides the banner and oil panels and offers the retry button instead.
				hideProgressBar();
				mViewPagerContainer.setVisibility(View.GONE);
				mOilContainer.setVisibility(View.GONE);
				mRetryContainer.setVisibility(View.VISIBLE);
			}
		});
	}

	// 获取加油人数和购机油人数
	private void getPeopleCount() {
		JSONObject jsonBody = JsonUtils.makeJson();
		// Called from initData and from every onResume, so the two counts refresh each time the
		// screen returns; each gets the person suffix, and a failure, non-200 status or parse
		// error leaves the previous text.
		HttpHelper.sendPost("totalNums", jsonBody, new HttpHelper.SuccessCallBack() {
			@Override
			public void onSuccess(ResponseInfo<String> responseResult) {
				String result = responseResult.result;
				if (200 == JsonUtils.getHeadStatusCode(result)) {
					try {
						JSONObject responseJson = JsonUtils.deEncryptJson(result);
						JSONObject body = responseJson.getJSONObject("body");
						mGasolinePeopleCount.setText(body.getString("petrol_total") + "人");
						mMachineOilPeopleCount.setText(body.getString("oil_total") + "人");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new HttpHelper.FailureCallBack() {
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	/**
	 * 描述: 清除所有dots的焦点状态
	 * 
	 * @return void
	 */
	private void clearDotStatus() {
		// Resets every dot to unselected; onPageSelected then lights exactly one.
		int count = mDotWraper.getChildCount();
		for (int i = 0; i < count; i++) {
			ImageView imageView = (ImageView) mDotWraper.getChildAt(i);
			imageView.setImageResource(R.drawable.picture_indicator_unselected);
		}
	}

	/**
	 * 描述: 根据dot的位置来设置dot获取焦点
	 * 
	 * @return void
	 */
	private void setFocusedDot(int position) {
		// getChildAt returns null for an index outside the child range, so the check skips a
		// missing dot.
		ImageView dotView = (ImageView) mDotWraper.getChildAt(position);
		if (dotView != null) {
			dotView.setImageResource(R.drawable.picture_indicator_selected);
		}
	}

	/**
	 * 描述: 初始化Dots
	 * 
	 * @return void
	 */
	private void initDots() {
		// 得到广告条目数量
		int len = mAddsAdapter.getAddsCount();
		// One dot per ad; the first starts selected to match page 0, the rest get a 3dp left
		// margin so only the gaps between dots are spaced, e.g. 4 ads give four dots with three
		// gaps.
		for (int i = 0; i < len; i++) {
			ImageView ivDot = new ImageView(getActivity()); // 小圆点

			if (i == 0) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 0, 0, 0);
				// 第一个点是选中状态
				ivDot.setImageResource(R.drawable.picture_indicator_selected);
				ivDot.setLayoutParams(lp);
			} else {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(DensityUtils.dp2px(getActivity(), 3), 0, 0, 0);
				// 没选中
				ivDot.setImageResource(R.drawable.picture_indicator_unselected);
				ivDot.setLayoutParams(lp);
			}
			mDotWraper.addView(ivDot);
		}
	}

	@Override
	public void onClick(View v) {
		// Each branch either sets mIntent and breaks to the shared startActivity below, or handles
		// the click itself and returns early.
		switch (v.getId()) {
		// 打开二维码扫描
		case R.id.scan_code:
			// Logged-out users go to LoginActivity with the target class name in the
			// intent_activity extra.
			if (!LoginUtils.isLogin()) {
				mIntent = new Intent(UIUtils.getContext(), LoginActivity.class);
				mIntent.putExtra("intent_activity", ScanActivity.class.getName());
			} else {
				mIntent = new Intent(getActivity(), ScanActivity.class);
			}
			break;
		// 签到
		case R.id.icon_check_in:
			if (!LoginUtils.isLogin()) {
				mIntent = new Intent(UIUtils.getContext(), LoginActivity.class);
				// Check-in passes an empty intent_activity extra instead of a target class; once
				// logged in, tapping again runs checkIn.
				mIntent.putExtra("intent_activity", "");
			} else {
				checkIn();
				return;
			}
			break;
		// 关于UCoin
		case R.id.about_uucoin:
			showRecordRulesInfo();
			return;
		// 加油
		case R.id.rl_gasoline:
			if (!LoginUtils.isLogin()) {
				mIntent = new Intent(UIUtils.getContext(), LoginActivity.class);
				mIntent.putExtra("intent_activity", BuyGasolineActivity.class.getName());
			} else {
				mIntent = new Intent(getActivity(), BuyGasolineActivity.class);
			}
			break;
		// 购机油
		case R.id.rl_buy_machine_oil:
			// Machine oil opens without any login check.
			mIntent = new Intent(getActivity(), RecommendMachineOilActivity.class);
			break;
		}
		if (mIntent != null) {
			startActivity(mIntent);
		}
	}

	/**
	 * 签到
	 */
	private void checkIn() {
		// Token defaults to an empty string when absent; the request also sends type "1" and the
		// formatted current date.
		Object token = SPUtils.get(UIUtils.getContext(), "token", "");
		JSONObject jsonBody = JsonUtils.makeJson("token", token, "types", "1", "signdate",
				CalenderUtils.getFormattedDate());
		HttpHelper.sendPost("addUUB", jsonBody, new HttpHelper.SuccessCallBack() {
			@Override
			public void onSuccess(ResponseInfo<String> responseResult) {
				// 处理返回结果
				try {
					String result = responseResult.result;
					int headStatusCode = JsonUtils.getHeadStatusCode(result);
					if (200 == headStatusCode) {
						// Only a check-in the server took disables the button; after 417 or another
						// code the user can try again.
						mCheckIn.setImageResource(R.drawable.icon_checked_in);
						// 打完签到不可点击
						mCheckIn.setClickable(false);
						// 当日签到成功记录一条数据(签到日期)
						SPUtils.put(UIUtils.getContext(), "checked_day", CalenderUtils.getToday());
						JSONObject deEncryptJsonObj = JsonUtils.deEncryptJson(result);
						JSONObject body = deEncryptJsonObj.getJSONObject("body");
						final String newUCoinCount;
						// 刷新UCoin数量
						newUCoinCount = body.getString("uub_total");
						// The new total is shown and also stored under uub, which initUserData
						// reads on the next resume.
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mUCoinCount.setText(newUCoinCount + "个");
								SPUtils.put(UIUtils.getContext(), "uub", newUCoinCount + "");
							}
						});
						// A non-empty trimmed sign_info sets the firstCheckInAndShare preference
						// and opens the share screen with the count and text; an empty one skips
						// sharing.
						String checkInCount = body.getString("sign_num");
						String signInfo = body.getString("sign_info").trim();
						// 若签到信息不为空，则记录标记并弹出分享界面
						if (!TextUtils.isEmpty(signInfo)) {
							SPUtils.put(UIUtils.getContext(), "firstCheckInAndShare", true);
							ShareUtils.openShare(getActivity(), 3, checkInCount, signInfo);
						}
						// The animations play whether or not sharing opened.
						playAnim();
					} else if (417 == headStatusCode) {
						// 417 shows a confirmation dialog instead of a toast, leaving the icon
						// clickable.
						DialogUtils.showConfrimDialog(getActivity());
					} else {
						// 失败
						ToastUtils.showSafeTost(UIUtils.getContext(), JsonUtils.getMsg(result));
					}

				} catch (Exception e) {
					// The icon is disabled and checked_day saved before the body is parsed, so a
					// parse error here leaves the icon disabled without updating the coin count or
					// playing the animation.
					e.printStackTrace();
				}
			}
		}, new HttpHelper.FailureCallBack() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure only toasts; the icon stays clickable for another try.
				ToastUtils.showSafeTost(UIUtils.getContext(), "签到失败,请重试");// 进行提示
			}

		});
	}

	/**
	 * 签到成功播放动画
	 */
	protected void playAnim() {
		// Plays the +1 label animation and a frame animation inside a top-anchored dialog, then
		// closes the dialog once every frame has played.
		System.gc();
		// 播放加分动画
		playAddOneAnim();

		ImageView img = new ImageView(getActivity());
		final TransDialog transDialog = new TransDialog(getActivity(), 0, img);
		Window win = transDialog.getWindow();
		win.getAttributes();
		win.setGravity(Gravity.TOP);
		img.setBackgroundResource(R.anim.check_in_anim);
		// The cast requires check_in_anim to inflate as an AnimationDrawable.
		anim = (AnimationDrawable) img.getBackground();
		transDialog.show();
		anim.start();
		// Total time is the sum of each frame's duration, e.g. 8 frames of 120 ms give 960 ms
		// before the dialog closes.
		int duration = 0;
		for (int i = 0; i < anim.getNumberOfFrames(); i++) {

			duration += anim.getDuration(i);

		}
		// Bound to the looper of the calling thread, so the close task runs on that same thread.
		Handler handler = new Handler();
		// 动画播放完毕后关闭弹窗并停止动画
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				transDialog.dismiss();
				anim.stop();
				// Cleared after stopping so the drawable is no longer held by this fragment.
				anim = null;

				System.gc();
			}
		}, duration);

	}

	private void playAddOneAnim() {
		// The label becomes visible at animation start and is hidden at its end.
		Animation addOneAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_add_zero_point_five);
		addOneAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mAddOne.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mAddOne.setVisibility(View.GONE);
			}
		});
		mAddOne.startAnimation(addOneAnim);
	}

	// 记录规则弹窗
	private void showRecordRulesInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// 关闭弹窗按钮
		builder.setPositiveButton("确定", null);
		View v = View.inflate(getActivity(), R.layout.dialog_about_uucoin, null);
		// 设置自定义布局
		builder.setView(v);
		// 显示弹窗
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A stored token shows the cached counts and check-in state from preferences; without one
		// the dash placeholders are shown.
		if (!TextUtils.isEmpty((String) SPUtils.get(UIUtils.getContext(), "token", ""))) {
			initUserData();
		} else {
			clearUserData();
		}
		// 每次恢复都刷新加油人数和购机油人数
		getPeopleCount();
		isFirstStart = false;
		// Resumes automatic scrolling; a no-op when the loop is already running.
		auToTask.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the loop so no page turns are posted while the fragment is paused.
		auToTask.stop();
	}

	/**
	 * 设置广告语
	 */
	private void setSlogan() {
		// Flag "1" fills the gasoline panel and "2" the machine-oil panel; other flags are
		// ignored, and a later entry with the same flag overwrites an earlier one.
		if (mSloganList != null) {
			for (SloganInfo info : mSloganList) {
				if ("1".equals(info.getFlag())) {
					mGasolineAdTitle.setText(info.getTitle());
					mGasolineAdContent.setText(info.getDesrcibe());
					BitmapHelper.getBitmapUtils().display(mBuyGasolineIconDiscount, info.getDiscountImageUrl());
					mBuyGasolineDiscount.setText(info.getDiscountInfo());
					BitmapHelper.getBitmapUtils().display(mBuyGasolineIconPromise, info.getPromiseImageUrl());
					mBuyGasolinePromise.setText(info.getPrimiseInfo());
				} else if ("2".equals(info.getFlag())) {
					mMachineOilAdTitle.setText(info.getTitle());
					mMachineOilAdContent.setText(info.getDesrcibe());
					BitmapHelper.getBitmapUtils().display(mBuyMachineOilIconDiscount, info.getDiscountImageUrl());
					mBuyMachineOilDiscount.setText(info.getDiscountInfo());
					BitmapHelper.getBitmapUtils().display(mBuyMachineOilIconPromise, info.getPromiseImageUrl());
					mBuyMachineOilPromise.setText(info.getPrimiseInfo());
				}
			}
		}
	}

	/**
	 * 初始化Slogan信息
	 */
	private void initSlogan() {
		// 联系服务器提交post请求
		JSONObject requestJsonBody = JsonUtils.makeJson();
		HttpHelper.sendPost("appSigns", requestJsonBody, new HttpHelper.SuccessCallBack() {
			@Override
			public void onSuccess(ResponseInfo<String> responseResult) {
				// A non-200 status leaves the list and panels unchanged.
				if (200 == JsonUtils.getHeadStatusCode(responseResult.result)) {
					try {
						// A parse error part-way leaves the list partly filled and skips
						// setSlogan, so the panels keep their previous text.
						mSloganList.clear();
						JSONObject body = JsonUtils.deEncryptCodeJson(responseResult.result).getJSONObject("body");
						// 解析info
						JSONArray jsonArray = body.getJSONArray("info");
						for (int i = 0; i < jsonArray.length(); i++) {
							mSloganInfo = new SloganInfo();
							mSloganInfo.setTitle(jsonArray.getJSONObject(i).getString("TITLE"));
							mSloganInfo.setDesrcibe(jsonArray.getJSONObject(i).getString("SLAVE_TITLE"));
							mSloganInfo.setDiscountInfo(jsonArray.getJSONObject(i).getString("SLAVE_TITLE1"));
							mSloganInfo.setDiscountImageUrl(jsonArray.getJSONObject(i).getString("ICON1"));
							mSloganInfo.setPrimiseInfo(jsonArray.getJSONObject(i).getString("SLAVE_TITLE2"));
							mSloganInfo.setPromiseImageUrl(jsonArray.getJSONObject(i).getString("ICON2"));
							mSloganInfo.setFlag(jsonArray.getJSONObject(i).getString("STATUS"));
							mSloganList.add(mSloganInfo);
						}
						setSlogan();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new HttpHelper.FailureCallBack() {
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	private void clearUserData() {
		// Dash placeholders shown while no token is stored.
		mUCoinCount.setText("--个");
		mConsumeCount.setText("--元");
		mCouponsCount.setText("--张");
		mSaveCount.setText("--");
	}

	/**
	 * 描述: 初始化个人中心数据
	 * 
	 * @return void
	 */
	private void initUserData() {
		// Reads values cached in preferences under these keys, defaulting to "0"; the casts
		// require them to be stored as strings.
		String uCoinCount = (String) SPUtils.get(getActivity(), "uub", "0");
		String consumeCount = (String) SPUtils.get(getActivity(), "money", "0");
		String couponsCount = (String) SPUtils.get(getActivity(), "coupans", "0");
		String saveCount = (String) SPUtils.get(getActivity(), "save_money", "0");
		mUCoinCount.setText(uCoinCount + "个");
		mConsumeCount.setText(consumeCount + "元");
		mCouponsCount.setText(couponsCount + "张");
		mSaveCount.setText(saveCount);
		// 判断今日是否已签到
		if (isCheckedToday()) {
			mCheckIn.setImageResource(R.drawable.icon_checked_in);
			mCheckIn.setClickable(false);
		} else {
			mCheckIn.setImageResource(R.drawable.check_in_selector);
			mCheckIn.setClickable(true);
		}
	}

	/**
	 * 描述: 每次切换页面时刷新签到状态
	 * 
	 * @return void
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The framework can call this before initView has bound the views, so a null mCheckIn
		// skips the refresh.
		if (isVisibleToUser && mCheckIn != null) {
			if (isCheckedToday()) {
				mCheckIn.setImageResource(R.drawable.icon_checked_in);
				mCheckIn.setClickable(false);
			} else {
				mCheckIn.setImageResource(R.drawable.check_in_selector);
				mCheckIn.setClickable(true);
			}
		}
	}

	/**
	 * 刷新用户中心数据(仅仅是UCoin数量)
	 */
	protected void refershUserData() {
		// Fetches myInfo with the stored token and updates only the coin label; other labels and
		// preferences stay as they are, and failures are ignored.
		String token = (String) SPUtils.get(UIUtils.getContext(), "token", "");
		JSONObject requestJsonBody = JsonUtils.makeJson("token", token);
		HttpHelper.sendPost("myInfo", requestJsonBody, new HttpHelper.SuccessCallBack() {
			@Override
			public void onSuccess(ResponseInfo<String> responseResult) {
				if (200 == JsonUtils.getHeadStatusCode(responseResult.result)) {
					try {
						JSONObject responseJson = JsonUtils.deEncryptJson(responseResult.result);
						JSONObject body = responseJson.getJSONObject("body");
						JSONObject userInfoJsonObj = body.getJSONObject("userinfo");
						mUCoinCount.setText(userInfoJsonObj.getString("uub") + "个");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new HttpHelper.FailureCallBack() {
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	/**
	 * 描述: 判断今日是否已签到
	 * 
	 * @return boolean :true为是，false为否
	 */
	private boolean isCheckedToday() {
		try {
			Date today = new Date();// 今天
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// The fallback lies far in the past, so a device that never checked in reads as not
			// checked in today.
			String checkedDay = (String) SPUtils.get(UIUtils.getContext(), "checked_day", "1970-07-01");
			Date anotherDay = sdf.parse(checkedDay);
			// parse gives midnight of the stored day: stored today means after is true but the
			// formatted strings match, giving true; an earlier day gives after true with different
			// strings, so false; a later day gives after false, so true.
			boolean flag = today.after(anotherDay);
			// 比较完整日期(年月日)
			String checkedDayValue = sdf.format(anotherDay);
			String todayValue = sdf.format(today);
			if (flag && !checkedDayValue.equals(todayValue)) {
				return false;
			} else {
				return true;
			}
		} catch (ParseException e) {
			// An unparsable stored value counts as not checked in, leaving the icon clickable.
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 广告自动跳转
	 */
	private class AuToTask implements Runnable {

		@Override
		public void run() {
			if (isAutoRunning) {
				// Removes any other pending copy before reposting, keeping a single queued tick.
				mHandler.removeCallbacks(this);

				int item = mViewPager.getCurrentItem();
				// The index only grows; onPageSelected maps it back onto a dot with the ad count
				// modulo.
				item++;
				mViewPager.setCurrentItem(item, true);
				mHandler.postDelayed(this, AUTO_RUN_TIME);
			}
		}

		/**
		 * 循环开始
		 */
		public void start() {
			if (!isAutoRunning) {
				isAutoRunning = true;
				// The first turn comes after a full AUTO_RUN_TIME, not immediately.
				mHandler.postDelayed(this, AUTO_RUN_TIME);
			}

		}

		/**
		 * 循环结束
		 */
		public void stop() {
			if (isAutoRunning) {
				isAutoRunning = false;
				// Cancels the pending tick; the flag alone would not stop one already queued.
				mHandler.removeCallbacks(this);
			}
		}

	}

}
