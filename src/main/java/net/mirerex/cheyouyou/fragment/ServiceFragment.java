/*
 * Shows the service screen: a banner ViewPager with two pages that auto-advances, with dot
 * indicators, above a grid of services built from a ServicesModel. initView calls refreshNewData,
 * which uses the response cached under service_info if there is one; otherwise it posts to service
 * and caches a 200 response. Tapping a grid item opens the Intent from ServiceIntentFactory. If
 * the item needs login and no token is stored, LoginActivity opens instead, with the target class
 * name and the title. AuToTask shares mHandler and the isAutoRunning flag; onResume and touch-up
 * start it, and onPause and touch-down stop it.
 */
package net.mirerex.cheyouyou.fragment;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;
import java.util.List;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.LoginActivity;
import net.mirerex.cheyouyou.activity.PingAnInsuranceActivity;
import net.mirerex.cheyouyou.activity.UploadCheckFormActivity;
import net.mirerex.cheyouyou.adapter.BannderAdapter;
import net.mirerex.cheyouyou.adapter.ServiceGrideViewAdapter;
import net.mirerex.cheyouyou.domain.BannerInfo;
import net.mirerex.cheyouyou.domain.ServiceModel;
import net.mirerex.cheyouyou.domain.ServicesModel;
import net.mirerex.cheyouyou.utils.DensityUtils;
import net.mirerex.cheyouyou.utils.GsonUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ServiceIntentFactory;
import net.mirerex.cheyouyou.utils.UIUtils;
import net.mirerex.cheyouyou.view.HeaderFooterGridView;

import org.json.JSONObject;

/**
 * 服务
 */
public class ServiceFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Extra key for the service title; the login branch uses the literal "title", which has the
     * same value.
     */
    public static final String TITLE = "title";
    private HeaderFooterGridView mGridView;
    private ServicesModel model;
    private Intent mIntent;
    private ServiceGrideViewAdapter adapter;
    private ViewPager mViewPager;
    private List<BannerInfo> bannerList;
    private BannderAdapter mBannerAdapter;
    private LinearLayout mDotWraper;
    /**
     * Shared by AuToTask's start, stop and run; run reposts itself only while this is true.
     */
    private boolean isAutoRunning = false;
    private AuToTask auToTask;
    /**
     * The Handler is bound to the thread that creates the fragment, and AuToTask posts its pager
     * steps to it.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Decrypts the raw response with JsonUtils and maps the result to ServicesModel with Gson.
     * Cached and fresh responses both go through here, so the cache stores the raw response text.
     */
    protected ServicesModel jsonToModel(String result) {
        JSONObject deEncryptJson = JsonUtils.deEncryptJson(result);
        return GsonUtils.fromJson(deEncryptJson.toString(), ServicesModel.class);
    }

    /**
     * A new adapter is built on each call and the item listener is attached again.
     */
    protected void refreshData(ServicesModel model) {
        adapter = new ServiceGrideViewAdapter(getActivity(), model);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(this);
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_service, null);
        auToTask = new AuToTask();
        mViewPager = (ViewPager) view.findViewById(R.id.viewpager_activity);
        mDotWraper = (LinearLayout) view.findViewById(R.id.dot_wraper);
        mGridView = (HeaderFooterGridView) view.findViewById(R.id.service_grid_view);
        // The same trans_footer layout is added as both the header and the footer of the grid.
        mGridView.addHeaderView(View.inflate(getActivity(), R.layout.trans_footer, null));
        mGridView.addFooterView(View.inflate(getActivity(), R.layout.trans_footer, null));
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the banner pauses auto-advance, and lifting or cancelling the touch
                // resumes it. Returning false lets the ViewPager still handle the swipe.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        auToTask.stop();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        auToTask.start();
                        break;
                }
                return false;
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                clearDotStatus();
                // position % 2 maps the page index onto the two dots, which matches the two
                // banners added in initBanner; for example, page 5 lights dot 1. The modulus is
                // tied to that banner count.
                setFocusedDot(position % 2);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        refreshNewData();
        initBanner();
        return view;
    }

    private void initBanner() {
        bannerList = new ArrayList<>();
        // Each banner names this package, an activity class by its name, and a drawable selector.
        bannerList.add(new BannerInfo(
                getActivity().getPackageName(),
                UploadCheckFormActivity.class.getName(),
                R.drawable.banner_pingan_form_selector));
        bannerList.add(new BannerInfo(
                getActivity().getPackageName(),
                PingAnInsuranceActivity.class.getName(),
                R.drawable.banner_pingan_selector));
        // mBannerAdapter is assigned here before initDots runs, because initDots reads its count.
        mViewPager.setAdapter(mBannerAdapter = new BannderAdapter(getActivity(), bannerList));
        initDots();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starting on resume and stopping on pause stops the handler from advancing the pager
        // while the fragment is not in the foreground.
        auToTask.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        auToTask.stop();
    }

    private void initDots() {
        // One dot is created per banner. The first starts selected with no margin, and the others
        // get a 3 dp left gap.
        int len = mBannerAdapter.getAddsCount();
        for (int i = 0; i < len; i++) {
            ImageView dot = new ImageView(getActivity());
            if (i == 0) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 0, 0);
                dot.setImageResource(R.drawable.picture_indicator_selected);
                dot.setLayoutParams(lp);
            } else {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(DensityUtils.dp2px(getActivity(), 3.0F), 0, 0, 0);
                dot.setImageResource(R.drawable.picture_indicator_unselected);
                dot.setLayoutParams(lp);
            }
            mDotWraper.addView(dot);
        }
    }

    private void clearDotStatus() {
        // Sets every dot to unselected so that setFocusedDot can then light exactly one.
        int count = mDotWraper.getChildCount();
        for (int i = 0; i < count; i++) {
            ((ImageView) mDotWraper.getChildAt(i)).setImageResource(R.drawable.picture_indicator_unselected);
        }
    }

    private void setFocusedDot(int position) {
        ImageView child = (ImageView) mDotWraper.getChildAt(position);
        // The null check skips an index beyond the number of dots.
        if (child != null) {
            child.setImageResource(R.drawable.picture_indicator_selected);
        }
    }

    /**
     * 请求数据
     */
    private void refreshNewData() {
        String results = (String) SPUtils.get(getActivity(),
                "service_info", "");
        // An empty default means nothing is cached, so only then is the server asked. Once a
        // response is cached, this fragment reuses it and does not query the network again.
        if (!TextUtils.isEmpty(results)) {
            model = jsonToModel(results);
            refreshData(model);
        } else {
            getDataFromServer();
        }
    }

    /**
     * 从服务器获取数据
     */
    private void getDataFromServer() {
        JSONObject requestJsonBody = JsonUtils.makeJson("");
        HttpHelper.sendPost("service", requestJsonBody,
                new HttpHelper.SuccessCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseResult) {
                        int statusCode = JsonUtils.getHeadStatusCode(responseResult.result);
                        // Only a 200 response is cached and shown. Other codes and network
                        // failures leave the grid without an adapter.
                        if (200 == statusCode) {
                            SPUtils.put(UIUtils.getContext(), "service_info", responseResult.result);
                            model = jsonToModel(responseResult.result);
                            refreshData(model);
                        }
                    }
                }, new HttpHelper.FailureCallBack() {
                    @Override
                    public void onFailure(HttpException exception, String message) {
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 判断用户是否登录
        String token = (String) SPUtils.get(UIUtils.getContext(),
                "token", "");
        // Taps at positions below 3 return before any item lookup, so they do nothing.
        if (position < 3) {
            return;
        }
        ServiceModel info = (ServiceModel) mGridView.getItemAtPosition(position);
        // Items that do not need login open directly. Login-required items open LoginActivity when
        // the stored token is empty, passing the target activity's class name and the item name.
        if (!info.getIs_login()) {
            String itemText = info
                    .getName();
            // getServiceId is given the raw grid position, the same index passed to
            // getItemAtPosition above.
            mIntent = ServiceIntentFactory.getServiceIntent(adapter.getServiceId(position));
            mIntent.putExtra(TITLE, itemText);
        } else {
            if (TextUtils.isEmpty(token)) {
                /*未登录*/
                mIntent = new Intent(UIUtils.getContext(), LoginActivity.class);
                mIntent.putExtra("intent_activity",
                        ServiceIntentFactory.getServiceIntent(adapter.getServiceId(position))
                                .getComponent()
                                .getClassName());
                mIntent.putExtra("title", info.getName());
            } else {
                String itemText = info
                        .getName();
                mIntent = ServiceIntentFactory.getServiceIntent(adapter.getServiceId(position));
                mIntent.putExtra(TITLE, itemText);
            }
        }
        startActivity(mIntent);
    }

    /**
     * Auto-advances the banner every 2000 ms while isAutoRunning is true. It also keeps start and stop
     * idempotent, so repeated calls never queue a second runnable.
     */
    private class AuToTask implements Runnable {
        @Override
        public void run() {
            if (isAutoRunning) {
                // Any pending copy of this runnable is removed before it reposts, and the pager
                // moves forward one page with smooth scrolling. For example, page 3 becomes page
                // 4, and onPageSelected lights dot 4 % 2 = 0.
                mHandler.removeCallbacks(this);
                int currentItem = mViewPager.getCurrentItem();
                currentItem++;
                mViewPager.setCurrentItem(currentItem, true);
                mHandler.postDelayed(this, 2000);
            }
        }

        /**
         * 开启自动轮播
         */
        public void start() {
            if (!isAutoRunning) {
                isAutoRunning = true;
                // The flag is set before posting, so run sees it as true when it fires 2000 ms
                // later.
                mHandler.postDelayed(this, 2000);
            }
        }

        /**
         * 停止自动轮播
         */
        public void stop() {

            // removeCallbacks drops the pending post, and the cleared flag makes any run that
            // still fires return without reposting.
            if (isAutoRunning) {
                isAutoRunning = false;
                mHandler.removeCallbacks(this);
            }
        }
    }
}
