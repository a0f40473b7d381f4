/*
 * Treats the user as logged in exactly when SPUtils holds a non-empty "token"; a missing key
 * defaults to "" and gives false.
 */
package net.mirerex.cheyouyou.utils;

import android.text.TextUtils;

/**
 * <p>Description: 登录相关 </p>
 */
public class LoginUtils {

    /**
     * 是否已经登陆了
     *
     * @return 本地保存了token时为true
     */
    public static boolean isLogin() {
        String mToken = (String) SPUtils.get(UIUtils.getContext(), "token", "");
        return !TextUtils.isEmpty(mToken);
    }

}
