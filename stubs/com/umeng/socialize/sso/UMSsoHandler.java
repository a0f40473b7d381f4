// Stands in for the Umeng social SDK (com.umeng.socialize.sso.UMSsoHandler): a platform's
// sign-on handler, registered under its request code; its client counts as installed when the
// platform's app package is on the device.
package com.umeng.socialize.sso;

import android.content.Context;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

    private final Context mContext;
    private final String mClientPackage;
    protected int mRequestCode;

    protected UMSsoHandler(Context context, String clientPackage, int requestCode) {
        mContext = context;
        mClientPackage = clientPackage;
        mRequestCode = requestCode;
    }

    public int getRequstCode() {
        return mRequestCode;
    }

    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().setSsoHandler(this);
    }

    public boolean isClientInstalled() {
        if (mContext == null) {
            return false;
        }
        try {
            mContext.getPackageManager().getPackageInfo(mClientPackage, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
