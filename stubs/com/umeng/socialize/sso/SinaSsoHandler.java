// Stands in for the Umeng social SDK (com.umeng.socialize.sso.SinaSsoHandler): Sina Weibo
// sign-on (request code 5650).
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {

    public SinaSsoHandler() {
        // With no context, isClientInstalled always returns false here, even when Weibo is
        // installed.
        super(null, "com.sina.weibo", 5650);
    }
}
