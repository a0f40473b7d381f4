/*
 * Drives social sharing through the Umeng SDK, keeping its state in static fields. openShare runs
 * initShare while no controller exists, records the calling activity and posts an encrypted
 * "shareFont" request. initShare obtains the UMSocialService and registers Sina, QQ and WeChat
 * handlers. A 200 response is decrypted into a ShareInfo (title, con, url), which setShareContent
 * turns into per-platform content; setShareParameters then opens the SDK share panel, or a custom
 * check-in dialog for type 3. Successful shares can trigger one-off U-coin rewards ("addUUB" or
 * "shareAward"), guarded by flags stored through SPUtils, and the returned totals are written back
 * there.
 */
package net.mirerex.cheyouyou.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.domain.ShareInfo;
import net.mirerex.cheyouyou.fragment.HomeFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Description: 分享相关</p>
 */
public class ShareUtils {

    /**
     * mActivity is the activity passed to initShare and is used for the QQ handler. mShareActivity is
     * the activity from the latest openShare call, used by callbacks and the custom dialog.
     */
    private static Activity mActivity;
    private static Activity mShareActivity;
    /**
     * Set by initShare, which the first openShare call runs.
     */
    public static UMSocialService mController;
    /**
     * The custom check-in dialog from customShare; the next-say button dismisses it, as does the
     * first rewarded share in performShare.
     */
    private static AlertDialog dialog;
    /**
     * Check-in day count and slogan from the four-argument openShare, shown only by customShare.
     */
    private static String mSignNum;
    private static String mSignInfo;

    /**
     * 初始化分享
     *
     * @param activity 上下文
     */
    public static void initShare(Activity activity) {

        // The QQ handler is built with this activity, while the WeChat handlers use
        // UIUtils.getContext().
        mActivity = activity;

        // Every later SDK call goes through this controller; both openShare overloads run
        // initShare only while it is null.
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");

        // 移除内置的toast
        mController.getConfig().closeToast();

        // 配置SSO
        configPlatforms();

    }

    /**
     * 配置平台
     */
    private static void configPlatforms() {
        // 添加新浪SSO授权
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        // 添加QQ、QZone平台
        addQQQZonePlatform();
        // 添加微信、微信朋友圈平台
        addWXPlatform();
    }

    /**
     * 配置QQ平台
     */
    private static void addQQQZonePlatform() {
        String appId = "YOUR_QQ_APP_ID";
        String appKey = "YOUR_QQ_APP_KEY";
        // 添加QQ支持
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mActivity, appId, appKey);
        // Registers the QQ handler with the SDK so QQ can be a share target.
        qqSsoHandler.addToSocialSDK();
    }

    /**
     * 配置微信平台
     */
    private static void addWXPlatform() {
        String appId = "YOUR_WEIXIN_APP_ID";
        String appSecret = "YOUR_WEIXIN_APP_SECRET";
        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(UIUtils.getContext(), appId, appSecret);
        wxHandler.addToSocialSDK();

        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(UIUtils.getContext(), appId, appSecret);
        // A second handler with the same credentials is switched to circle mode, so WeChat friends
        // and WeChat moments are separate targets.
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
    }

    /**
     * 设置分享内容
     *
     * @param info 分享后台返回的数据
     */
    public static void setShareContent(ShareInfo info) {
        // Values come from the "shareFont" response body (title, con, url), as read by parseJson.
        String title = info.getTitle();
        String content = info.getContent();
        String url = info.getUrl();
        // 设置友盟分享图片
        UMImage urlImage = new UMImage(UIUtils.getContext(), R.drawable.ic_launcher);

        // 新浪微博分享内容
        SinaShareContent sinaContent = new SinaShareContent();
        // Sina receives one combined text: title "A", content "B" and url "u" give "A。B，u".
        sinaContent.setShareContent(title + "。" + content + "，" + url);
        sinaContent.setShareImage(urlImage);
        mController.setShareMedia(sinaContent);

        // 微信好友分享
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        // WeChat, moments and QQ get title, text and link as separate fields, all with the
        // launcher icon as the image.
        weixinContent.setShareContent(content);
        weixinContent.setTitle(title);
        weixinContent.setTargetUrl(url);
        weixinContent.setShareImage(urlImage);
        mController.setShareMedia(weixinContent);

        // 微信朋友圈分享
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(content);
        circleMedia.setTitle(title);
        circleMedia.setShareImage(urlImage);
        circleMedia.setTargetUrl(url);
        mController.setShareMedia(circleMedia);

        // QQ分享
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(content);
        qqShareContent.setTitle(title);
        qqShareContent.setShareImage(urlImage);
        qqShareContent.setTargetUrl(url);
        mController.setShareMedia(qqShareContent);
    }

    /**
     * 开启分享
     *
     * @param activity 上下文
     * @param type     分享类型
     */
    public static void openShare(Activity activity, int type) {
        // Both callbacks of getShareInfoFromService dismiss this progress dialog.
        DialogUtils.showProcessDialog(activity, "加载中……");
        if (mController == null) {
            initShare(activity);
        }
        // Callbacks and the custom dialog use this activity, so the most recent openShare call
        // decides where dialogs appear.
        mShareActivity = activity;
        getShareInfoFromService(type);
    }

    /**
     * 自定义分享
     *
     * @param activity 上下文
     * @param type     分享的类型
     * @param signNum  累计签到天数
     * @param signInfo 分享标语
     */
    public static void openShare(Activity activity, int type, String signNum, String signInfo) {
        // Unlike the three-argument form, this shows no progress dialog, though the callbacks
        // still call dismissProcessDialog.
        if (mController == null) {
            initShare(activity);
        }
        mShareActivity = activity;
        getShareInfoFromService(type);
        // Only customShare reads these values, and only from the success callback of the request
        // above.
        mSignNum = signNum;
        mSignInfo = signInfo;
    }

    private static void getShareInfoFromService(final int type) {
        String mToken = (String) SPUtils.get(UIUtils.getContext(), "token", "");
        // The body carries the stored token and the type as a string, for example 3 becomes "3",
        // and is encrypted by JsonUtils.makeJson.
        JSONObject requestJsonBody = JsonUtils.makeJson("token", mToken,
                "type", type+"");
        HttpHelper.sendPost("shareFont", requestJsonBody, new HttpHelper.SuccessCallBack() {

            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                String result = responseResult.result;
                // A parse failure gives 0 and falls to the last branch, which toasts getMsg's
                // result, itself "" on failure.
                int headStatusCode = JsonUtils.getHeadStatusCode(result);
                DialogUtils.dismissProcessDialog();
                if (headStatusCode == 200) {
                    // A null ShareInfo means the body could not be read; nothing further is shown,
                    // as the progress dialog is already gone.
                    ShareInfo mShareInfo = parseJson(result);
                    if (mShareInfo != null) {
                        setShareContent(mShareInfo);
                        setShareParameters(type);
                    }
                } else if (417 == headStatusCode) {
                    // 417 hands over to DialogUtils.showConfrimDialog with the sharing activity.
                    DialogUtils.showConfrimDialog(mShareActivity);
                } else {
                    ToastUtils.showSafeTost(UIUtils.getContext(), JsonUtils.getMsg(result));
                }
            }
        }, new HttpHelper.FailureCallBack() {

            @Override
            public void onFailure(HttpException e, String msg) {
                DialogUtils.dismissProcessDialog();
                ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils
                        .getString(R.string.net_problem));
            }
        });
    }

    private static void setShareParameters(final int type) {
        final SHARE_MEDIA[] platforms = {SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.SINA, SHARE_MEDIA.QQ};
        // Limits the configured platforms to these four, in this order.
        mController.getConfig().setPlatforms(platforms);
        // Type 3 uses the custom dialog, whose buttons post through performShare; every other type
        // opens the SDK panel with the listener below.
        if (3 == type) {
            customShare();
        } else {
            // 成功、失败的回调
            SocializeListeners.SnsPostListener mSnsPostListener = new SocializeListeners.SnsPostListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
                    // Only stCode 200 counts as success; any other code shows the failure toast.
                    if (stCode == 200) {
                        ToastUtils.showSafeTost(UIUtils.getContext(), "分享成功");
                        // Only type 1 shares earn this reward. The stored flag defaults to false
                        // and is cleared before the request, so the reward is asked for at most
                        // once each time the flag is set true, even if that request fails.
                        if (type == 1) {
                            boolean firstShare = (Boolean) SPUtils.get(UIUtils.getContext(), "first_share", false);
                            if (firstShare) {
                                SPUtils.put(UIUtils.getContext(), "first_share", false);
                                getShareUbFromService();
                            }
                        }
                    } else {
                        ToastUtils.showSafeTost(UIUtils.getContext(), "分享失败");
                    }
                }
            };
            // The same listener is both registered on the controller and passed to openShare.
            mController.registerListener(mSnsPostListener);
            mController.openShare(mShareActivity, mSnsPostListener);
        }
    }

    private static void getShareUbFromService() {
        String mToken = (String) SPUtils.get(UIUtils.getContext(), "token", "");
        // Sends the token with types "2"; on 200 the body's uub_total replaces the locally stored
        // "uub".
        JSONObject requestJsonBody = JsonUtils.makeJson("token", mToken,
                "types", 2 + "");
        HttpHelper.sendPost("addUUB", requestJsonBody, new HttpHelper.SuccessCallBack() {

            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                String result = responseResult.result;
                int headStatusCode = JsonUtils.getHeadStatusCode(result);
                if (headStatusCode == 200) {
                    try {
                        // The response is decrypted again here, since getHeadStatusCode does not
                        // return the parsed object.
                        JSONObject bodyJson = JsonUtils.deEncryptJson(result).getJSONObject("body");
                        String totalUUB = bodyJson.getString("uub_total");
                        SPUtils.put(UIUtils.getContext(), "uub", totalUUB);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (417 == headStatusCode) {
                    DialogUtils.showConfrimDialog(mShareActivity);
                } else {
                    ToastUtils.showSafeTost(UIUtils.getContext(), JsonUtils.getMsg(result));
                }
            }
        }, new HttpHelper.FailureCallBack() {

            @Override
            public void onFailure(HttpException e, String msg) {
                ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils
                        .getString(R.string.net_problem));
            }
        });
    }

    private static void customShare() {
        // Builds the dialog from dialog_custom_share; mSignNum "5" shows as "累计签到5天", and a null
        // value prints as "null".
        AlertDialog.Builder builder = new AlertDialog.Builder(mShareActivity);
        View v = View.inflate(mShareActivity, R.layout.dialog_custom_share, null);
        TextView totalRegistration = (TextView) v.findViewById(R.id.total_registration);
        TextView shareslogan = (TextView) v.findViewById(R.id.share_slogan);
        LinearLayout wxcircle = (LinearLayout) v.findViewById(R.id.wxcircle);
        LinearLayout wechat = (LinearLayout) v.findViewById(R.id.wechat);
        LinearLayout weibo = (LinearLayout) v.findViewById(R.id.weibo);
        LinearLayout qq = (LinearLayout) v.findViewById(R.id.qq);
        Button nextSay = (Button) v.findViewById(R.id.next_say);

        totalRegistration.setText("累计签到" + mSignNum + "天");
        shareslogan.setText(mSignInfo);

        builder.setView(v);
        // Stored in the static field so nextSay and performShare can dismiss it.
        dialog = builder.create();
        dialog.show();
        // The WeChat moments, WeChat and QQ buttons first check that the client is installed,
        // through the SSO handler looked up by its code; Weibo posts without a check.
        wxcircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断是否安装微信
                if (!mController.getConfig()
                        .getSsoHandler(10085)
                        .isClientInstalled()) {
                    ToastUtils.showSafeTost(UIUtils.getContext(), "微信还没有安装");
                } else {
                    performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                }
            }
        });
        wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断是否安装微信
                if (!mController.getConfig()
                        .getSsoHandler(10086)
                        .isClientInstalled()) {
                    ToastUtils.showSafeTost(UIUtils.getContext(), "微信还没有安装");
                } else {
                    performShare(SHARE_MEDIA.WEIXIN);
                }
            }
        });
        weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performShare(SHARE_MEDIA.SINA);
            }
        });
        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断是否安装QQ
                if (!mController.getConfig()
                        .getSsoHandler(5658)
                        .isClientInstalled()) {
                    ToastUtils.showSafeTost(UIUtils.getContext(), "QQ还没有安装");
                } else {
                    performShare(SHARE_MEDIA.QQ);
                }
            }
        });
        nextSay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the dialog; no share or reward happens.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });


    }

    private static void performShare(SHARE_MEDIA platform) {
        // Posts straight to the chosen platform without the SDK panel; the dialog stays open
        // unless the reward branch below closes it.
        mController.postShare(mShareActivity, platform, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode,
                                   SocializeEntity entity) {
                if (eCode == 200) {
                    // The flag defaults to false. Only when it is true does a success request the
                    // check-in reward, clear the flag and close the dialog; later successes just
                    // toast.
                    boolean first = (Boolean) SPUtils.get(UIUtils.getContext(), "firstCheckInAndShare", false);
                    if (first) {
                        getRegistrationShareUbFromService();
                        // The flag is cleared right after the request is started, whether or not
                        // the reward call succeeds.
                        SPUtils.put(UIUtils.getContext(), "firstCheckInAndShare", false);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                    ToastUtils.showSafeTost(UIUtils.getContext(), "分享成功");
                } else {
                    ToastUtils.showSafeTost(UIUtils.getContext(), "分享失败");
                }
            }

        });
    }

    /**
     * 首次签到后分享一次奖励U币
     */
    private static void getRegistrationShareUbFromService() {
        String mToken = (String) SPUtils.get(UIUtils.getContext(), "token", "");
        // Only the token is sent, so the request body has a single key.
        JSONObject requestJsonBody = JsonUtils.makeJson("token", mToken);
        HttpHelper.sendPost("shareAward", requestJsonBody, new HttpHelper.SuccessCallBack() {

            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                String result = responseResult.result;
                int headStatusCode = JsonUtils.getHeadStatusCode(result);
                if (headStatusCode == 200) {
                    try {
                        JSONObject bodyJson = JsonUtils.deEncryptJson(result).getJSONObject("body");
                        String totalUUB = bodyJson.getString("uub_total");
                        // Both fields are read before anything is stored, so a missing coupans
                        // throws and leaves uub unchanged too.
                        String coupans = bodyJson.getString("coupans");
                        SPUtils.put(UIUtils.getContext(), "uub", totalUUB);
                        // An empty coupans keeps the previously stored value.
                        if (!TextUtils.isEmpty(coupans)) {
                            SPUtils.put(UIUtils.getContext(), "coupans", coupans);
                        }
                        // Calls onResume directly on the static home fragment instance, after the
                        // new values are stored.
                        HomeFragment.homeFragmentInstance.onResume();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (417 == headStatusCode) {
                    DialogUtils.showConfrimDialog(mShareActivity);
                } else {
                    ToastUtils.showSafeTost(UIUtils.getContext(), JsonUtils.getMsg(result));
                }
            }
        }, new HttpHelper.FailureCallBack() {

            @Override
            public void onFailure(HttpException e, String msg) {
                ToastUtils.showSafeTost(UIUtils.getContext(), UIUtils
                        .getString(R.string.net_problem));
            }
        });
    }

    /**
     * 解析分享的json数据
     *
     * @param result 分享json
     * @return 分享信息，解析失败时可能为null
     */
    private static ShareInfo parseJson(String result) {
        ShareInfo info = null;
        // deEncryptJson can return null or the undecrypted outer object; a missing body then
        // throws before info is created, and null is returned.
        JSONObject object = JsonUtils.deEncryptJson(result);
        try {
            JSONObject shareInfoJson = object.getJSONObject("body");
            // info is created before the fields are read, so a missing "con" or "url" returns a
            // ShareInfo with only the earlier fields set.
            info = new ShareInfo();
            info.setTitle(shareInfoJson.getString("title"));
            info.setContent(shareInfoJson.getString("con"));
            info.setUrl(shareInfoJson.getString("url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

}
