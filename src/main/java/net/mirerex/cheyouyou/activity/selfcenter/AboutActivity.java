/*
 * Shows the app's about screen with its version label and a check-for-update row. Tapping the row
 * starts VersionUtils.checkUpdate, and a non-empty result stores the download address and opens
 * the new-version dialog. That dialog downloads the package into the app's files directory and
 * installs it when the download succeeds. A value stored under "can_dismiss" decides whether the
 * user may close the dialog without updating.
 */
package net.mirerex.cheyouyou.activity.selfcenter;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.BaseActivity;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.FileUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;
import net.mirerex.cheyouyou.utils.VersionUtils;

public class AboutActivity extends BaseActivity {
    private TextView mTitle;
    private ImageView mBack;
    private TextView mVersion;
    private RelativeLayout mCheckUpdate;
    /**
     * Download address for the new package. The checkUpdate callback sets it just before
     * showNewVersionDialog runs, and the dialog's update button reads it.
     */
    private String mNewAppUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        mTitle = (TextView) findViewById(R.id.title_text);
        mTitle.setText("关于车油优");
        mTitle.setTextColor(Color.BLACK);
        mBack = (ImageView) findViewById(R.id.title_left_btn);
        mBack.setImageResource(R.drawable.black_back_arrow_selector);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mVersion = (TextView) findViewById(R.id.version_info);
        // The label is the app name followed by the version text that VersionUtils returns.
        mVersion.setText("车油优  " + VersionUtils.getVersionNum());

        mCheckUpdate = (RelativeLayout) findViewById(R.id.rl_check_update);
        mCheckUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showProcessDialog(AboutActivity.this, "正在检查新版本...");
                VersionUtils.checkUpdate(new VersionUtils.OnSucess() {
                    @Override
                    public void onSucess(String sourcePath) {
                        // An empty or null result opens no dialog, and mNewAppUrl keeps its
                        // earlier value.
                        if (!TextUtils.isEmpty(sourcePath)) {
                            mNewAppUrl = sourcePath;
                            showNewVersionDialog();
                        }
                    }
                });
            }
        });
    }

    protected void showNewVersionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = View.inflate(this, R.layout.dialog_new_app_detected, null);
        builder.setView(v);
        // One dialog instance, so cancel and the cancelable flags act on the shown dialog
        final AlertDialog dialog = builder.create();
        TextView view = (TextView) v.findViewById(R.id.title);
        TextView mContent = (TextView) v.findViewById(R.id.content);
        final TextView mGoUpdate = (TextView) v.findViewById(R.id.btn_go_update);
        TextView mCancle = (TextView) v.findViewById(R.id.btn_cancel);
        // The dialog body is the text stored under "dialog_des", or empty when nothing is stored.
        mContent.setText((String) SPUtils.get(UIUtils.getContext(), "dialog_des", ""));
        mGoUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clickable flag guards against a second download. The first tap starts the
                // download and then clears the flag, so a later click goes to the toast branch and
                // starts nothing new.
                if (mGoUpdate.isClickable()) {
                    // The download target and the install path must be the same string, so the
                    // installer opens the file that was just written.
                    FileUtils.downLoadFile(mNewAppUrl, UIUtils.getContext().getFilesDir() + "/CheYouYou.apk", new FileUtils.OnDownSuccess() {
                        @Override
                        public void onSuccess() {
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
        // Only the stored value "1" locks the dialog: it cannot be cancelled and the cancel button
        // is hidden. Any other value, including the default "0" when nothing is stored, leaves it
        // dismissable with the cancel button shown.
        String isForceUpdate = (String) SPUtils.get(UIUtils.getContext(), "can_dismiss", "0");
        if ("1".equals(isForceUpdate)) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            mCancle.setVisibility(View.GONE);
        } else {
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            mCancle.setVisibility(View.VISIBLE);
        }
        dialog.show();
    }

}
