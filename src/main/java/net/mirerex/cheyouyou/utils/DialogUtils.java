/*
 * Shows the app's alert and progress dialogs and manages the signed-in user's locally stored
 * profile. saveUserInfoToLocal copies the server's userinfo object into SPUtils keys, stores the
 * session token and registers the push alias. clearUserRelatedCache removes those keys and more;
 * the forced-logout dialog calls it before sending the user to LoginActivity. One static progress
 * dialog is shared by showProcessDialog, dismissProcessDialog and isShowing.
 */
package net.mirerex.cheyouyou.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.BaseActivity;
import net.mirerex.cheyouyou.activity.LoginActivity;
import net.mirerex.cheyouyou.view.TransDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogUtils {

    /**
     * Holds only the latest dialog from showProcessDialog. Dismissing and isShowing act on that
     * one, and the reference stays set after dismissal.
     */
    private static AlertDialog processDialog;


    /**
     * Forced-logout notice. The context must be a BaseActivity, or the cast in the button listener
     * throws ClassCastException. The dialog stays cancelable, so pressing back closes it without
     * clearing anything.
     */
    public static void showConfrimDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = View.inflate(context, R.layout.dialog_remind, null);
        TextView mRemindContent = (TextView) v.findViewById(R.id.remind_content);
        mRemindContent.setText("您的车油优账号在另一台设备上登录，您已被迫下线");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The cached user data is cleared before LoginActivity starts, so the login screen
                // never sees stale profile values.
                clearUserRelatedCache();
                Intent intent = new Intent(context, LoginActivity.class);
                // Passes the calling activity's class name so the login screen can tell where the
                // user came from.
                intent.putExtra("intent_activity", context.getClass().getName());
                context.startActivity(intent);
                ((BaseActivity)context).finish();
            }
        });
        builder.setView(v);
        builder.create().show();
    }

    /**
     * Shows a caller-supplied message whose only way out is the OK button. Pressing it finishes
     * the calling activity, so the context must be a BaseActivity here too.
     */
    public static void showConfrimDialog(final Context context, String hintContent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = View.inflate(context, R.layout.dialog_remind, null);
        TextView mRemindContent = (TextView) v.findViewById(R.id.remind_content);
        mRemindContent.setText(hintContent);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((BaseActivity)context).finish();
            }
        });
        // Back cannot dismiss the dialog, which forces the user through the button that closes the
        // screen.
        builder.setCancelable(false);
        builder.setNegativeButton(null,null);
        builder.setView(v);
        builder.create().show();
    }

    /**
     * Creates a new, non-cancelable dialog on each call and replaces the stored reference. Every
     * show should therefore be matched by dismissProcessDialog before the next show.
     */
    public static void showProcessDialog(Activity activity, String hintText) {
        View v = View.inflate(activity, R.layout.dialog_loading, null);
        TextView hint = (TextView) v.findViewById(R.id.text_hint);
        hint.setText(hintText);
        processDialog = new TransDialog(activity, -1, v);
        processDialog.setCancelable(false);
        processDialog.setCanceledOnTouchOutside(false);
        processDialog.show();
    }

    public static void dismissProcessDialog() {
        if (processDialog != null) {
            processDialog.dismiss();
        }
    }

    /**
     * Returns false when no progress dialog has been shown yet, instead of failing on the null
     * reference.
     */
    public static boolean isShowing() {
        return processDialog == null ? false : processDialog.isShowing();
    }

    /**
     * Removes every user-scoped key, including ones that saveUserInfoToLocal never writes, such as
     * the address and oil_volume entries. A key added to saveUserInfoToLocal must also be added
     * here, or it survives a logout.
     */
    public static void clearUserRelatedCache() {
        SPUtils.remove(UIUtils.getContext(),"token");
        SPUtils.remove(UIUtils.getContext(),"car_num");
        SPUtils.remove(UIUtils.getContext(),"name");
        SPUtils.remove(UIUtils.getContext(),"uub");
        SPUtils.remove(UIUtils.getContext(),"car_model");
        SPUtils.remove(UIUtils.getContext(),"car_model_id");
        SPUtils.remove(UIUtils.getContext(),"gender");
        SPUtils.remove(UIUtils.getContext(),"buy_car_date");
        SPUtils.remove(UIUtils.getContext(),"invit_code");
        SPUtils.remove(UIUtils.getContext(),"mobile");
        SPUtils.remove(UIUtils.getContext(),"head_url");
        SPUtils.remove(UIUtils.getContext(),"save_money");
        SPUtils.remove(UIUtils.getContext(),"money");
        SPUtils.remove(UIUtils.getContext(),"coupans");
        SPUtils.remove(UIUtils.getContext(),"num");
        SPUtils.remove(UIUtils.getContext(),"num_id");
        SPUtils.remove(UIUtils.getContext(),"num_type");
        SPUtils.remove(UIUtils.getContext(),"car_brand");
        SPUtils.remove(UIUtils.getContext(),"car_pailiang");
        SPUtils.remove(UIUtils.getContext(),"car_brand_logo_url");
        SPUtils.remove(UIUtils.getContext(),"car_chan_di");
        SPUtils.remove(UIUtils.getContext(),"car_year");
        SPUtils.remove(UIUtils.getContext(),"oil_volume");
        SPUtils.remove(UIUtils.getContext(),"banknum");
        SPUtils.remove(UIUtils.getContext(),"bankname");
        SPUtils.remove(UIUtils.getContext(),"bankid");
        SPUtils.remove(UIUtils.getContext(),"pushTag");
        SPUtils.remove(UIUtils.getContext(),"checked_day");
        SPUtils.remove(UIUtils.getContext(),"addressName");
        SPUtils.remove(UIUtils.getContext(),"addressPhone");
        SPUtils.remove(UIUtils.getContext(),"addressDetail");
        SPUtils.remove(UIUtils.getContext(),"cid");
        SPUtils.remove(UIUtils.getContext(),"cmoney");
        SPUtils.remove(UIUtils.getContext(),"cprice");
    }

    /**
     * The token is stored under "token" alongside the profile, and pushTag becomes the push alias
     * for this device.
     */
    public static void saveUserInfoToLocal(String infoJson, String userToken){
        JSONObject object = JsonUtils.deEncryptJson(infoJson);
        try {
            // Throws JSONException when body or userinfo is absent. Since this is the only
            // throwing step before any write, a malformed reply stores nothing at all, not even
            // the token.
            JSONObject userInfoJsonObj = object.getJSONObject("body").getJSONObject("userinfo");
            // optString returns an empty string for a missing field, so absent values are stored
            // as "" rather than skipped. Some server names are renamed on the way: car_log,
            // m_productive_year and photo become car_brand_logo_url, car_year and head_url.
            SPUtils.put(UIUtils.getContext(), "car_num", userInfoJsonObj.optString("car_num"));
            SPUtils.put(UIUtils.getContext(), "name", userInfoJsonObj.optString("name"));
            SPUtils.put(UIUtils.getContext(), "uub", userInfoJsonObj.optString("uub"));
            SPUtils.put(UIUtils.getContext(), "car_model", userInfoJsonObj.optString("car_model"));
            SPUtils.put(UIUtils.getContext(),"car_chan_di",userInfoJsonObj.optString("car_chan_di"));
            SPUtils.put(UIUtils.getContext(),"car_brand_logo_url",userInfoJsonObj.optString("car_log"));
            SPUtils.put(UIUtils.getContext(),"car_year",userInfoJsonObj.optString("m_productive_year"));
            SPUtils.put(UIUtils.getContext(), "car_model_id", userInfoJsonObj.optString("car_model_id"));
            // The gender is mapped once: "F" is stored as 女 and "M" as 男. Any other value is
            // stored as an empty string.
            if ("F".equals(userInfoJsonObj.optString("gender"))) {
                SPUtils.put(UIUtils.getContext(), "gender", "女");
            } else if ("M".equals(userInfoJsonObj.optString("gender"))){
                SPUtils.put(UIUtils.getContext(), "gender", "男");
            } else {
                SPUtils.put(UIUtils.getContext(), "gender", "");
            }
            SPUtils.put(UIUtils.getContext(), "buy_car_date", userInfoJsonObj.optString("buy_car_date"));
            SPUtils.put(UIUtils.getContext(), "invit_code", userInfoJsonObj.optString("invit_code"));
            SPUtils.put(UIUtils.getContext(), "head_url", userInfoJsonObj.optString("photo"));
            SPUtils.put(UIUtils.getContext(), "mobile", userInfoJsonObj.optString("mobile"));
            SPUtils.put(UIUtils.getContext(), "money", userInfoJsonObj.optString("money"));
            SPUtils.put(UIUtils.getContext(), "coupans", userInfoJsonObj.optString("coupans"));
            SPUtils.put(UIUtils.getContext(), "save_money", userInfoJsonObj.optString("save_money"));
            SPUtils.put(UIUtils.getContext(), "car_brand", userInfoJsonObj.optString("car_brand"));
            SPUtils.put(UIUtils.getContext(), "car_pailiang", userInfoJsonObj.optString("car_pailiang"));
            SPUtils.put(UIUtils.getContext(), "num_id", userInfoJsonObj.optString("num_id"));
            SPUtils.put(UIUtils.getContext(), "num", userInfoJsonObj.optString("num"));
            SPUtils.put(UIUtils.getContext(), "num_type", userInfoJsonObj.optString("num_type"));
            SPUtils.put(UIUtils.getContext(), "bankid", userInfoJsonObj.optString("bankid"));
            SPUtils.put(UIUtils.getContext(), "banknum", userInfoJsonObj.optString("banknum"));
            SPUtils.put(UIUtils.getContext(), "bankname", userInfoJsonObj.optString("bankname"));
            String pushTag = userInfoJsonObj.optString("pushTag");
            SPUtils.put(UIUtils.getContext(), "pushTag",pushTag);
            SPUtils.put(UIUtils.getContext(), "cid", userInfoJsonObj.optString("cid"));
            SPUtils.put(UIUtils.getContext(), "cmoney", userInfoJsonObj.optString("cmoney"));
            SPUtils.put(UIUtils.getContext(), "cprice", userInfoJsonObj.optString("cprice"));
            SPUtils.put(UIUtils.getContext(), "token", userToken);
            // The tags argument is null, and the registration result is ignored.
            JPushInterface.setAliasAndTags(UIUtils.getContext(), pushTag, null,new TagAliasCallback() {
                @Override
                public void gotResult(int i, String s, Set<String> set) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
