// Stands in for the Umeng social SDK (com.umeng.socialize.weixin.controller.UMWXHandler): WeChat
// sign-on (request code 10086, or 10085 for WeChat moments; client package com.tencent.mm).
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    /**
     * appId and appSecret are ignored here; the SDK registers them with WeChat.
     */
    public UMWXHandler(Context context, String appId, String appSecret) {
        super(context, "com.tencent.mm", 10086);
    }

    public void setToCircle(boolean toCircle) {
        mRequestCode = toCircle ? 10085 : 10086;
    }
}
