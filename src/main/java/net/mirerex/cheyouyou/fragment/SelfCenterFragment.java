/*
 * Shows the personal-center screen: a list whose header holds the car brand and model, user name,
 * avatar and an invite code, all read from SPUtils preferences, and whose rows open other screens.
 * Tapping the avatar opens a dialog to take or pick a photo. Both paths end in a 92 by 92 cropped
 * bitmap returned under PHOTO_PICKED_WITH_DATA, which onActivityResult writes to head.png in the
 * cache directory before uploadImage Base64-encodes it and posts it. A successful upload stores
 * the returned URL as head_url, which onResume reads to draw the avatar. The invite-code label
 * switches between a placeholder and the stored code, and onPause puts the placeholder back.
 */
package net.mirerex.cheyouyou.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.MainActivity;
import net.mirerex.cheyouyou.activity.ScanActivity;
import net.mirerex.cheyouyou.activity.selfcenter.CheckInRecordActivity;
import net.mirerex.cheyouyou.activity.selfcenter.MoreActivity;
import net.mirerex.cheyouyou.activity.selfcenter.MyCouponsActivity;
import net.mirerex.cheyouyou.activity.selfcenter.MyMessageActivity;
import net.mirerex.cheyouyou.activity.selfcenter.MyPurchaseRecordActivity;
import net.mirerex.cheyouyou.activity.selfcenter.MyUCionActivity;
import net.mirerex.cheyouyou.adapter.SelfCenterAdapter;
import net.mirerex.cheyouyou.utils.BitmapHelper;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.HttpHelper;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.L;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ShareUtils;
import net.mirerex.cheyouyou.utils.ToastUtils;
import net.mirerex.cheyouyou.utils.UIUtils;
import net.mirerex.cheyouyou.view.ImgListView;
import net.mirerex.cheyouyou.view.RoundImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class SelfCenterFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    private TextView mCarTypeName, mInviteCode, mCopy, mUserName;

    private Intent mIntent;

    private ImgListView mImgListView;

    private RoundImageView mUserPhoto;

    private ImageView mIconImport;

    private View imgListHead;

    private Button mTakePic, mSelectPic;

    private AlertDialog alertDialog;

    private File file;

    /**
     * Camera output folder under external storage; takePhoto always writes head.jpg here, so each
     * capture replaces the previous one.
     */
    private static final File PHOTO_DIR = new File(
            Environment.getExternalStorageDirectory() + "/DCIM/Camera");

    /**
     * Set by takePhoto and read in onActivityResult for CAMERA_WITH_DATA, because the camera
     * writes to this path and returns no bitmap of its own.
     */
    private File mCurrentPhotoFile;

    /**
     * isCarImport is true only when the car_chan_di preference equals "2"; onResume recomputes it
     * and uses it to show or hide the import icon.
     */
    private boolean isCarImport, isCouponsGuide;

    /*裁剪图片*/
    private static final int CAMERA_WITH_DATA = 1;// 拍照裁剪
    /**
     * Request codes for startActivityForResult; onActivityResult also handles the literal code 10
     * for MoreActivity, so that value must stay distinct from these two.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 2;// 相册中取图裁剪

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_self_center, null);
        mImgListView = (ImgListView) view.findViewById(R.id.xListView);

        mImgListView.setAdapter(new SelfCenterAdapter(getActivity()));
        // Only a footer is added here; the header view comes from ImgListView itself through
        // getHeaderView.
        mImgListView.addFooterView(View.inflate(getActivity(),
                R.layout.trans_footer, null));

        // All the profile widgets below live inside the list header, not in the fragment layout,
        // so they are looked up on imgListHead.
        imgListHead = mImgListView.getHeaderView();
        mCarTypeName = (TextView) imgListHead.findViewById(R.id.car_brand);
        mIconImport = (ImageView) imgListHead.findViewById(R.id.icon_import);
        mInviteCode = (TextView) imgListHead.findViewById(R.id.invite_code);
        mCopy = (TextView) imgListHead.findViewById(R.id.copy);
        mUserName = (TextView) imgListHead.findViewById(R.id.user_name);
        mUserPhoto = (RoundImageView) imgListHead.findViewById(R.id.iv_photo);
        mUserPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });

        mInviteCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code is read from preferences on every tap, so a value stored after the view
                // was built still appears. An empty result means there is no code and only a toast
                // is shown.
                String invite_code = (String) SPUtils.get(UIUtils.getContext(),
                        "invit_code", "");
                if (TextUtils.isEmpty(invite_code)) {
                    ToastUtils.showSafeTost(UIUtils.getContext(), "您还没有邀请码");
                } else {
                    mCopy.setVisibility(View.VISIBLE);
                    mInviteCode.setText(invite_code);
                    mCopy.setVisibility(View.VISIBLE);
                }
            }
        });

        mCopy.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getActivity()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                // This copies whatever the label currently shows, which is the stored code,
                // because the copy button becomes visible only after the label is set to it.
                // Afterwards the label reverts to the placeholder and the button hides.
                cmb.setText(mInviteCode.getText().toString());
                mCopy.setVisibility(View.GONE);
                mInviteCode.setText("邀请码");
                ToastUtils.showSafeTost(UIUtils.getContext(), "复制成功");
            }
        });

        mImgListView.setOnItemClickListener(this);
        return view;
    }

    /**
     * A new dialog is built on every avatar tap and kept in alertDialog so onClick can dismiss it.
     * Both buttons route to this fragment's onClick.
     */
    private void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = View.inflate(getActivity(), R.layout.dialog_edit_photo, null);
        mTakePic = (Button) dialogView.findViewById(R.id.btn_take_photo);
        mSelectPic = (Button) dialogView.findViewById(R.id.btn_pick_photo);
        mTakePic.setOnClickListener(this);
        mSelectPic.setOnClickListener(this);
        builder.setView(dialogView);
        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the list header, so rows start at 1, and unmatched positions leave mIntent
        // null so nothing launches. Cases 7 and 8 return early: sharing needs no Intent, and
        // MoreActivity is started for result code 10 so that its OK result switches MainActivity
        // to the home page.
        switch (position) {
            case 1:
                mIntent = new Intent(mContext, MyUCionActivity.class);
                break;
            case 2:
                mIntent = new Intent(mContext, MyCouponsActivity.class);
                break;
            case 3:
                mIntent = new Intent(mContext, MyPurchaseRecordActivity.class);
                break;
            case 4:
                mIntent = new Intent(getActivity(), ScanActivity.class);
                break;
            case 5:
                mIntent = new Intent(mContext, MyMessageActivity.class);
                break;
            case 6:
                mIntent = new Intent(mContext, CheckInRecordActivity.class);
                break;
            case 7:
                ShareUtils.openShare(getActivity(), 4);
                return;
            case 8:
                mIntent = new Intent(mContext, MoreActivity.class);
                startActivityForResult(mIntent, 10);
                return;
            default:
                break;
        }

        if (mIntent != null) {
            startActivity(mIntent);
            // mIntent is cleared after launch so a later tap on an unhandled position cannot start
            // the previous screen again.
            mIntent = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // These values are refreshed on each resume so that changes made on other screens show up.
        // With both values unset, the label holds a single space.
        mCarTypeName.setText((String) SPUtils.get(UIUtils.getContext(), "car_brand", "")
                + " " + (String) SPUtils.get(UIUtils.getContext(), "car_model", ""));
        String name = (String) SPUtils.get(UIUtils.getContext(), "name", "");
        // Because of trim, a name made only of spaces also shows the "not set" text.
        if (TextUtils.isEmpty(name.trim())) {
            mUserName.setText("未设置");
        } else {
            mUserName.setText(name);
        }

        // The default "1" makes a missing value count as not imported.
        isCarImport = "2".equals((String) SPUtils.get(UIUtils.getContext(), "car_chan_di", "1"));
        if (isCarImport) {
            mIconImport.setVisibility(View.VISIBLE);
        } else {
            mIconImport.setVisibility(View.GONE);
        }
        // uploadImage writes head_url after a successful upload, so a new avatar keeps showing
        // across resumes; without it the default drawable is used.
        String headUrl = (String) SPUtils.get(UIUtils.getContext(), "head_url", "");
        if (!TextUtils.isEmpty(headUrl)) {
            BitmapHelper.getBitmapUtils().display(mUserPhoto, headUrl);
        } else {
            mUserPhoto.setImageResource(R.drawable.head_photo_default);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_take_photo:
                takePhoto();
                // The dialog is dismissed after the intent is fired, since it is only needed to
                // choose the photo source.
                alertDialog.dismiss();
                break;
            case R.id.btn_pick_photo:
                selectPhoto();
                alertDialog.dismiss();
                break;
        }
    }

    private void selectPhoto() {
        Intent intent = getPhotoPickIntent();
        // With PHOTO_PICKED_WITH_DATA, the cropped gallery image comes back
        // through the same branch as a cropped camera photo.
        startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
    }

    /**
     * Opens a gallery pick with crop extras: a 1:1 aspect ratio, 92 by 92 output, and return-data
     * true, so the cropped bitmap arrives in the result Intent's "data" extra rather than in a
     * file.
     */
    public static Intent getPhotoPickIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 92);
        intent.putExtra("outputY", 92);
        intent.putExtra("return-data", true);
        return intent;
    }

    private void takePhoto() {
        // The file name is fixed, so every capture overwrites the same head.jpg.
        mCurrentPhotoFile = new File(PHOTO_DIR, "/head.jpg");
        Intent intent = getTakePickIntent(mCurrentPhotoFile);
        startActivityForResult(intent, CAMERA_WITH_DATA);
    }

    public static Intent getTakePickIntent(File f) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        // EXTRA_OUTPUT makes the camera write the full image to the file, which is why
        // onActivityResult works from mCurrentPhotoFile instead of the result Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results for every request code, including
        // 10, are dropped here.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // The camera result only saves the full photo, so it is sent to the crop screen. That
            // screen's result comes back under PHOTO_PICKED_WITH_DATA and is handled by the next
            // case.
            case CAMERA_WITH_DATA:
                // 照相获取图片
                doCropPhoto(mCurrentPhotoFile);
                break;
            case PHOTO_PICKED_WITH_DATA:
                // 选择图片后获取图片
                Bitmap photo = data.getParcelableExtra("data");
                // The bitmap is written to the cache as head.png in PNG format, which is lossless,
                // so the quality value 50 has no effect. uploadImage reads this same path, so the
                // two paths must match.
                File head = new File(UIUtils.getContext().getCacheDir() + "/head.png");
                try {
                    FileOutputStream out = new FileOutputStream(head);
                    photo.compress(Bitmap.CompressFormat.PNG, 50, out);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // This line is reached whether or not the write succeeded. If head.png cannot be
                // read, uploadImage catches the error and sends an empty photo string.
                uploadImage();
                break;
            // Result of MoreActivity, started from row 8. Only an OK result gets here, and the
            // host activity is cast to MainActivity to switch to the home page.
            case 10:
                ((MainActivity) getActivity()).swtichToHomePage();
                L.e("logout");
                break;
        }
    }

    /**
     * 网络请求，上传头像
     */
    private void uploadImage() {
        // Both HTTP callbacks dismiss this progress dialog, and the post is always sent after the
        // read step, so the dialog always gets closed.
        DialogUtils.showProcessDialog(getActivity(), "上传中...");
        // 上传图片
        String photoImage = "";
        file = new File(getActivity().getCacheDir().getAbsoluteFile()
                + "/head.png");// 转换为file

        try {
            FileInputStream ins = new FileInputStream(file);
            // The buffer is sized to the file length and filled with a single read call.
            // Base64.DEFAULT inserts line breaks into the encoded text, which is then sent as a
            // UTF-8 string.
            byte[] buf = new byte[(int) file.length()];
            ins.read(buf);
            ins.close();
            byte[] encode = Base64.encode(buf, Base64.DEFAULT);
            photoImage = new String(encode, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request body pairs the stored login token with the encoded image; if the file could
        // not be read, the photo value stays empty.
        JSONObject requestJsonBody = JsonUtils.makeJson("token",
                (String) SPUtils.get(UIUtils.getContext(), "token", ""), "photo",
                photoImage);

        HttpHelper.sendPost("uploadimage", requestJsonBody,
                new HttpHelper.SuccessCallBack() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseResult) {
                        DialogUtils.dismissProcessDialog();
                        JSONObject bodyJson = JsonUtils
                                .deEncryptJson(responseResult.result);
                        // The status code is read from the response head, separately from the
                        // decrypted body. A 200 stores and shows the new URL, a 417 opens a
                        // confirm dialog, and any other code shows the server's message in a
                        // toast.
                        int statusCode = JsonUtils.getHeadStatusCode(responseResult.result);
                        if (statusCode == 200) {
                            //图片上传成功
                            try {
                                String photoUrl = bodyJson.getJSONObject("body").getString("photo");
                                SPUtils.put(UIUtils.getContext(), "head_url", photoUrl);
                                BitmapHelper.getBitmapUtils().display(mUserPhoto, photoUrl);
                                // The cached image is deleted only after a successful parse, so a
                                // failed upload leaves head.png in place.
                                file.delete();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (417 == statusCode) {
                            DialogUtils.showConfrimDialog(
                                    SelfCenterFragment.this.getActivity());
                        } else {
                            ToastUtils.showSafeTost(UIUtils.getContext(),
                                    JsonUtils.getMsg(responseResult.result));
                        }
                    }

                }, new HttpHelper.FailureCallBack() {
                    @Override
                    public void onFailure(HttpException exception, String message) {
                        DialogUtils.dismissProcessDialog();
                        ToastUtils.showSafeTost(UIUtils.getContext(), "上传头像失败");
                    }
                });
    }

    /**
     * Sends the camera file to the crop screen under PHOTO_PICKED_WITH_DATA, so its result follows
     * the same path as a gallery pick. If launching throws, the exception is caught and the flow
     * ends there.
     */
    protected void doCropPhoto(File f) {
        try {
            // 启动gallery去剪辑这个照片
            final Intent intent = getCropImageIntent(Uri.fromFile(f));
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (Exception e) {

        }
    }

    /**
     * Uses the same crop extras as getPhotoPickIntent, but applies them to an existing image URI
     * through the com.android.camera.action.CROP action.
     */
    public static Intent getCropImageIntent(Uri photoUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 92);
        intent.putExtra("outputY", 92);
        intent.putExtra("return-data", true);
        return intent;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Scrolls the list back to the top whenever the fragment stops, so it reopens showing the
        // header.
        mImgListView.setSelection(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the copy button and restores the placeholder, so the invite code stays visible
        // only until the user leaves the screen.
        mCopy.setVisibility(View.GONE);
        mInviteCode.setText("邀请码");
    }
}
