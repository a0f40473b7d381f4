/*
 * Reads the installed app's version code and version name through PackageManager, and asks the
 * server whether a newer version exists. Both checkUpdate overloads post the "v"-prefixed version
 * name as vernum to the "verUpgrade" endpoint through HttpHelper, then branch on the status code
 * that JsonUtils reads from the raw response. On 200 the body is decrypted and the download url,
 * dismiss flag and description are saved to preferences through SPUtils. On 201 the first overload
 * clears the saved url, while the second calls its OnSucess listener with an empty string and
 * shows a toast. The second overload also dismisses the progress dialog on every response and
 * reports failures with a toast.
 */
package net.mirerex.cheyouyou.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:获取版本信息和检查更新utils
 */
public class VersionUtils {
    /**
     * 获取软件版本号
     */
    public static int getVersionCode() {
        PackageManager packageManager = UIUtils.getContext().getPackageManager();
        PackageInfo packInfo = null;

        try {
            // Flag 0 asks for the basic package record only; the package name is this app's own,
            // taken from the shared context.
            packInfo = packageManager.getPackageInfo(UIUtils.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // versionCode is the integer version from the manifest, unlike the display string returned
        // by getVersionNum.
        return packInfo.versionCode;
    }

    /**
     * 获取版本名称
     *
     * @return 当前版本名称
     */
    public static String getVersionNum() {
        PackageManager packageManager = UIUtils.getContext().getPackageManager();
        PackageInfo packInfo = null;

        try {
            packInfo = packageManager.getPackageInfo(UIUtils.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A versionName of 1.2.0 gives "v1.2.0"; both checkUpdate overloads send this exact string
        // as vernum.
        return "v" + packInfo.versionName;
    }

    /**
     * 检查是否有新版本
     */
    public static void checkUpdate() {
        //获得版本号
        JSONObject json = JsonUtils.makeJson("vertype", "u_ver", "vernum", getVersionNum());
        HttpHelper.sendPost("verUpgrade", json, new HttpHelper.SuccessCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                // The status comes from the response head before any decryption; only 200 and 201
                // are acted on, and any other code leaves the saved preferences as they were.
                int sta = JsonUtils.getHeadStatusCode(responseResult.result);

                switch (sta) {
                    case 200://获取新版本成功
                        try {
                            JSONObject json = JsonUtils.deEncryptJson(responseResult.result);
                            JSONObject jsonBody = json.getJSONObject("body");
                            // getString throws JSONException when a key is absent, so none of the
                            // three preferences is saved unless D_NAME, D_ICON, D_PARENT_ID and
                            // D_DES are all present.
                            jsonBody.getJSONObject("verinfo").getString("D_NAME");
                            String url = jsonBody.getJSONObject("verinfo").getString("D_ICON");
                            String canDismiss = jsonBody.getJSONObject("verinfo").getString("D_PARENT_ID");
                            String dialogDes = jsonBody.getJSONObject("verinfo").getString("D_DES");

                            // These values persist, so a later read of new_app_url, can_dismiss or
                            // dialog_des sees the answer from the most recent 200 response.
                            SPUtils.put(UIUtils.getContext(), "new_app_url", url);
                            SPUtils.put(UIUtils.getContext(), "can_dismiss", canDismiss);
                            SPUtils.put(UIUtils.getContext(), "dialog_des", dialogDes);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 201://已经是最新版本
                        // Only the url is reset here; can_dismiss and dialog_des keep the values
                        // from the last 200 response.
                        SPUtils.put(UIUtils.getContext(), "new_app_url", "");
                        break;
                    default:
                        break;
                }
            }
        }, new HttpHelper.FailureCallBack() {
            // A failed request changes nothing, so the preferences keep their previous values.
            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    /**
     * Gets the download url after a 200 response, or "" after a 201; it is not called for other
     * status codes, parse errors or network failures.
     */
    public interface OnSucess {
        public void onSucess(String url);
    }

    /**
     * 检查是否有新版本
     */
    public static void checkUpdate(final OnSucess onSucess) {
        //获得版本号
        JSONObject json = JsonUtils.makeJson("vertype", "u_ver", "vernum", getVersionNum());
        HttpHelper.sendPost("verUpgrade", json, new HttpHelper.SuccessCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                // Dismisses the progress dialog before the status is checked, so it closes
                // whatever the server answers; the failure path at onFailure does the same.
                DialogUtils.dismissProcessDialog();
                int sta = JsonUtils.getHeadStatusCode(responseResult.result);

                switch (sta) {
                    case 200://获取新版本成功
                        try {
                            JSONObject json = JsonUtils.deEncryptJson(responseResult.result);
                            JSONObject jsonBody = json.getJSONObject("body");
                            jsonBody.getJSONObject("verinfo").getString("D_NAME");
                            String url = jsonBody.getJSONObject("verinfo").getString("D_ICON");
                            String canDismiss = jsonBody.getJSONObject("verinfo").getString("D_PARENT_ID");
                            String dialogDes = jsonBody.getJSONObject("verinfo").getString("D_DES");
                            SPUtils.put(UIUtils.getContext(), "new_app_url", url);
                            SPUtils.put(UIUtils.getContext(), "can_dismiss", canDismiss);
                            SPUtils.put(UIUtils.getContext(), "dialog_des", dialogDes);
                            // Called only after all three preferences are written, so the listener
                            // can already read them.
                            onSucess.onSucess(url);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
                    case 201://已经是最新版本
                        // The listener gets "" here, the same value the other overload stores for
                        // new_app_url on 201.
                        onSucess.onSucess("");
                        ToastUtils.showSafeTost(UIUtils.getContext(), "已经是最新版本");
                        break;
                    default:
                        break;
                }
            }
        }, new HttpHelper.FailureCallBack() {
            @Override
            public void onFailure(HttpException error, String msg) {
                DialogUtils.dismissProcessDialog();
                // The dialog closes and the toast shows, but the listener is not called on
                // failure.
                ToastUtils.showSafeTost(UIUtils.getContext(), "获取新版本失败");
            }
        });
    }
}
