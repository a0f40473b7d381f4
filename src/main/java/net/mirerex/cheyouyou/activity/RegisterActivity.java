/*
 * Runs registration as three fragments that take turns in register_container. onCreate shows step
 * 1 without a back stack entry; switchPage(1) and switchPage(2) replace it with steps 2 and 3 and
 * add each to the back stack, so popBack steps back one fragment, or closes the activity when step
 * 1 is showing. switchPage(3) ends registration: it forwards to the activity named in the
 * "intent_activity" extra when there is one, then finishes.
 */
package net.mirerex.cheyouyou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.fragment.RegisterStep1Fragment;
import net.mirerex.cheyouyou.fragment.RegisterStep2Fragment;
import net.mirerex.cheyouyou.fragment.RegisterStep3Fragment;

/**
 * 注册Activity
 */
public class RegisterActivity extends BaseActivity {

    private FragmentManager mFM;
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化界面
        view = View.inflate(this, R.layout.activity_register, null);
        setContentView(view);
        mFM = getSupportFragmentManager();
        FragmentTransaction fragTra = mFM.beginTransaction();
        // Step 1 is not put on the back stack, so the entry count is zero while it is shown and
        // popBack finishes the activity.
        fragTra.replace(R.id.register_container, new RegisterStep1Fragment());
        fragTra.commit();
    }

    /**
     * 返回
     */
    public void popBack() {
        if (mFM.getBackStackEntryCount() == 0) {
            finish();
        } else {
            mFM.popBackStack();
        }
    }


    /**
     * 选择页码
     *
     * @param pageNum 页码
     */
    public void switchPage(int pageNum) {
        switch (pageNum) {
            case 1:
                mFM.beginTransaction()
                        .replace(R.id.register_container,
                                new RegisterStep2Fragment()).addToBackStack(null)
                        .commit();
                break;
            case 2:
                mFM.beginTransaction()
                        .replace(R.id.register_container,
                                new RegisterStep3Fragment()).addToBackStack(null)
                        .commit();
                break;
            case 3:
                String classNmae = getIntent().getStringExtra("intent_activity");
                if (!TextUtils.isEmpty(classNmae)) {
                    // The incoming Intent is reused with a new target class, so its extras are
                    // passed on to the next activity.
                    Intent intent = getIntent();
                    intent.setClassName(this, classNmae);
                    startActivity(intent);
                }
                // Finishes whether or not a target class was given; with no target, registration
                // simply closes.
                finish();
                break;
        }
    }

}
