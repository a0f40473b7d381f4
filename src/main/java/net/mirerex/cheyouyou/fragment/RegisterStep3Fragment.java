/*
 * Shows the page that marks registration finished and, each time the page resumes, starts a
 * countdown that calls RegisterActivity.switchPage(3) by itself. Tapping the finish area cancels
 * that countdown and calls switchPage(3) at once.
 */
package net.mirerex.cheyouyou.fragment;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.RegisterActivity;

public class RegisterStep3Fragment extends BaseFragment {
    private static final int PAGE_NUM = 3;
    private ImageView mBack;
    private TextView mTitle;
    private TextView mToMainPage;
    private TextView mCountTime;
    private CountDownTimer timer;
    private LinearLayout mRegisterFinish;

    @Override
    protected View initView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.fragment_register_step_3, null);
        mTitle = (TextView) v.findViewById(R.id.title_text);

        mTitle.setText("注册");
        mTitle.setTextColor(Color.BLACK);
        mBack = (ImageView) v.findViewById(R.id.title_left_btn);
        mBack.setVisibility(View.INVISIBLE);
        mCountTime = (TextView) v.findViewById(R.id.tv_count_time);
        mToMainPage = (TextView) v.findViewById(R.id.to_main_page);
        mRegisterFinish = (LinearLayout) v.findViewById(R.id.register_finish);
        mRegisterFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling first keeps the running timer from calling switchPage a second time.
                timer.cancel();
                ((RegisterActivity) getActivity()).switchPage(PAGE_NUM);
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs 4000 ms in 1000 ms ticks and shows the whole seconds left minus one: with 3000 ms
        // left the label reads (2). Once fewer than 2000 ms remain the value is 0, and the page
        // switches instead of the label updating.
        timer = new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if ((millisUntilFinished / 1000 - 1) == 0) {
                    //主页面
                    ((RegisterActivity) getActivity()).switchPage(PAGE_NUM);
                } else {
                    mCountTime.setText("(" + (millisUntilFinished / 1000 - 1) + ")");
                }
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The countdown starts again from the beginning when the page is resumed.
        timer.cancel();
    }
}
