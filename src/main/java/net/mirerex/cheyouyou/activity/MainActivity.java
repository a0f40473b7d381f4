/*
 * Hosts the app's three-tab main screen: a non-swipe pager with service at page 0, home at page 1
 * and self-center at page 2, plus three bottom buttons kept in step with the current page. Tap
 * handlers and onPageSelected both clear every button's state, then set the selected look only for
 * the current tab. Opening self-center requires a stored token; without one it sends the user to
 * LoginActivity, naming this class so login can return here. On start it may show a first-run mask
 * and a one-time update dialog, both driven by values saved in preferences. A double back press
 * within two seconds exits the process.
 */
package net.mirerex.cheyouyou.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.adapter.MainPageAdapter;
import net.mirerex.cheyouyou.utils.FileUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;
import net.mirerex.cheyouyou.view.NoScrollViewPager;

/**
 * 首页activity
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
        ViewPager.OnPageChangeListener {

    /** 主页ViewPager */
    private NoScrollViewPager mViewPager;
    /** 首页 */
    private Button mHomeButton;
    /** 服务 */
    private Button mServiceButton;
    /** 个人中心 */
    private Button mSelfCenterButton;
    /** 首页过渡遮罩--以我知道了 */
    private RelativeLayout mHomeMask;
    /** 我知道了 */
    private Button mKnow;
    /** 新版本地址 */
    private String mNewAppUrl;
    /** 首页按钮的小红点 */
    private ImageView mHomeButtonDot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // initView must run before initData, because initData uses the mask, the "know" button and
        // the pager that initView looks up.
        super.onCreate(savedInstanceState);

        initView();
        initData();

    }

    /**
     * 初始化数据
     */
    private void initData() {

        //判断是否显示过渡页
        boolean homeMask = (Boolean) SPUtils.get(UIUtils.getContext(), "homeMask", true);
        // The "homeMask" preference defaults to true, so the mask shows on first launch until
        // "know" stores false.
        if(homeMask){
            mHomeMask.setVisibility(View.VISIBLE);
        }else{
            mHomeMask.setVisibility(View.GONE);
        }

        mKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomeMask.setVisibility(View.GONE);
                //不再显示首页的引导页
                SPUtils.put(UIUtils.getContext(), "homeMask", false);
            }
        });

        // 如果有新版本提示  升级
        mNewAppUrl = (String) SPUtils.get(this, "new_app_url", "");
        // The URL is removed before the dialog is shown, so each saved update is offered only
        // once; mNewAppUrl keeps the value for the download button.
        if (!TextUtils.isEmpty(mNewAppUrl)) {
            //移除系统保存这个地址，下次不再提示
            SPUtils.remove(this, "new_app_url");

            showNewVersionDialog();
        }

        mViewPager.setAdapter(new MainPageAdapter(getSupportFragmentManager()));
        // Starts on page 1 (home), matching the home button and dot marked selected in initView.
        mViewPager.setCurrentItem(1, false);
        mViewPager.setOnPageChangeListener(this);
    }

    /**
     * 初始化布局
     */
    private void initView() {

        setContentView(R.layout.activity_main);

        mViewPager = (NoScrollViewPager) findViewById(R.id.main_container);
        mHomeButton = (Button) findViewById(R.id.home);
        mServiceButton = (Button) findViewById(R.id.service);
        mSelfCenterButton = (Button) findViewById(R.id.self_center);
        mHomeButtonDot = (ImageView) findViewById(R.id.iv_home_dot);

        //过渡遮罩
        mHomeMask = (RelativeLayout) findViewById(R.id.home_mask);
        mKnow = (Button) findViewById(R.id.know);

        //设置默认选中的按钮
        mHomeButton.setSelected(true);
        // Home starts selected, but unlike a tapped tab it stays clickable until clearButtonStatus
        // and a later tap change that.
        mHomeButtonDot.setSelected(true);
        mHomeButton.setOnClickListener(this);
        mServiceButton.setOnClickListener(this);
        mSelfCenterButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {

        // Each branch clears all buttons, jumps to its page without animation, then makes the
        // active button unclickable so tapping it again does nothing.
        int id = view.getId();

        switch (id) {
            case R.id.service:
                clearButtonStatus(); // 由于多个按钮会共用一组状态，所以先清除再设置
                mViewPager.setCurrentItem(0, false);
                mServiceButton.setClickable(false);
                break;

            case R.id.home:
                clearButtonStatus();
                mViewPager.setCurrentItem(1, false);
                mHomeButton.setClickable(false);
                break;

            case R.id.self_center:
                //判断是否登录
                String token = (String) SPUtils.get(this, "token", "");
                // A missing or empty token sends the user to login. The return skips the page
                // change and setButtonStatus, so the current tab stays selected.
                if(TextUtils.isEmpty(token)){
                    Intent intent = new Intent(this, LoginActivity.class);
                    // LoginActivity reopens the activity named here after a successful login.
                    intent.putExtra("intent_activity", MainActivity.class.getName());
                    startActivity(intent);
                    return;
                }
                clearButtonStatus();
                mViewPager.setCurrentItem(2, false);
                mSelfCenterButton.setClickable(false);
                break;
            default:
                break;
        }
        //设置按钮的状态
        setButtonStatus(id);
    }

    /**
     * 设置按钮的状态
     * @param id
     */
    public void setButtonStatus(int id) {

        // Only marks the given button selected and never clears the others, so callers that switch
        // tabs call clearButtonStatus first. The red dot is selected only together with home.
        switch (id) {
            case R.id.service:
                mServiceButton.setSelected(true);
                break;

            case R.id.home:
                mHomeButton.setSelected(true);
                mHomeButtonDot.setSelected(true);
                break;

            case R.id.self_center:
                mSelfCenterButton.setSelected(true);
                break;
            default:
                break;

        }
    }

    /**
     * 将按钮的状态清除
     */
    private void clearButtonStatus() {
        //小红点的还原
        mHomeButtonDot.setSelected(false);

        // Also makes all three buttons clickable again, undoing the lock that onClick puts on the
        // active tab.
        mHomeButton.setSelected(false);
        mHomeButton.setClickable(true);
        mServiceButton.setClickable(true);
        mSelfCenterButton.setClickable(true);

        mServiceButton.setSelected(false);
        mSelfCenterButton.setSelected(false);

    }

    /**
     * 在其他页面跳转到主页时，切换到首页
     */
    public void swtichToHomePage() {

        // Animates to home, unlike the instant jumps on tab taps, and marks the home button and
        // dot selected.
        mViewPager.setCurrentItem(1, true);
        setButtonStatus(R.id.home);
    }

    /**
     * Time of the last back press that showed the exit prompt; starting at 0 means the first press
     * always shows the prompt.
     */
    private long exitTime = 0;

    // 连按两次返回键退出
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // For example, a press at 5000 ms shows the toast; a second press at 6500 ms gives
            // 1500, not over 2000, so the app exits. Returning true consumes the key, so the first
            // press never closes the activity.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page positions map to buttons as 0 service, 1 home, 2 self-center; other positions leave
        // every button cleared.
        clearButtonStatus();
        switch (position) {
            case 0:
                setButtonStatus(R.id.service);
                break;

            case 1:
                setButtonStatus(R.id.home);
                break;

            case 2:
                setButtonStatus(R.id.self_center);
                break;
            default:
                break;

        }
    }

    /**
     * 弹出更新app的对话框
     */
    protected void showNewVersionDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        final View v = View.inflate(this, R.layout.dialog_new_app_detected,
                null);

        builder.setView(v);
        final AlertDialog dialog = builder.create();

        TextView view = (TextView) v.findViewById(R.id.title);
        final TextView mContent = (TextView) v.findViewById(R.id.content);
        final TextView mGoUpdate = (TextView) v.findViewById(R.id.btn_go_update);
        final TextView mCancle = (TextView) v.findViewById(R.id.btn_cancel);

        //新版本的应用介绍
        String dialogDes = (String) SPUtils.get(UIUtils.getContext(), "dialog_des", "");
        mContent.setText(dialogDes);

        mGoUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button's clickable flag marks whether a download has started: the first tap
                // starts it and clears the flag, so only one download begins.
                if (mGoUpdate.isClickable()) {
                    //下载文件
                    FileUtils.downLoadFile(mNewAppUrl,
                            UIUtils.getContext().getFilesDir() + "/CheYouYou.apk",
                            new FileUtils.OnDownSuccess() {
                                @Override
                                public void onSuccess() {
                                    //安装apk文件
                                    FileUtils.installApp(UIUtils.getContext(), UIUtils.getContext().getFilesDir() + "/CheYouYou.apk");
                                }
                            });
                    mGoUpdate.setClickable(false);

                } else {
                    ToastUtils.showSafeTost(UIUtils.getContext(), "正在下载,请稍等");
                }
            }
        });

        mCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // A "can_dismiss" value of "1" means a forced update: back and outside touches cannot
        // close the dialog and the cancel button is hidden. Any other value, including the default
        // "0", allows dismissal.
        String isForceUpdate = (String) SPUtils.get(UIUtils.getContext(), "can_dismiss", "0");
        if ("1".equals(isForceUpdate)) {
            //强制更新时不能取消对话框
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            //强制提示更新时隐藏取消按钮
            mCancle.setVisibility(View.GONE);
        } else {
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            mCancle.setVisibility(View.VISIBLE);
        }

        //显示出来对话框
        dialog.show();
    }
}
