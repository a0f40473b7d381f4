// Stands in for the Umeng social SDK (com.umeng.socialize.sso.UMQQSsoHandler): QQ sign-on
// (request code 5658; client package com.tencent.mobileqq).
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

    /**
     * appId and appKey are ignored here; the SDK uses them to sign in with QQ.
     */
    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        super(activity, "com.tencent.mobileqq", 5658);
    }
}
