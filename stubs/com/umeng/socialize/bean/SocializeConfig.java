// Stands in for the Umeng social SDK (com.umeng.socialize.bean.SocializeConfig): the share
// settings of the app (one for all services): platforms offered and the SSO handlers of the
// platforms, found by their request codes.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

public class SocializeConfig {

    private static final SocializeConfig CONFIG = new SocializeConfig();

    private final Map<Integer, UMSsoHandler> handlers = new HashMap<Integer, UMSsoHandler>();
    private SHARE_MEDIA[] platforms = SHARE_MEDIA.values();
    private boolean toast = true;

    public static SocializeConfig getSocializeConfig() {
        return CONFIG;
    }

    /** This stand-in shows no toasts of its own; the flag is kept as the SDK keeps it. */
    public void closeToast() {
        toast = false;
    }

    public void setSsoHandler(UMSsoHandler handler) {
        handlers.put(handler.getRequstCode(), handler);
    }

    public UMSsoHandler getSsoHandler(int requestCode) {
        return handlers.get(requestCode);
    }

    public void setPlatforms(SHARE_MEDIA... platforms) {
        this.platforms = platforms;
    }

    /** The platforms the share panel offers, in order. */
    public SHARE_MEDIA[] getPlatforms() {
        return platforms;
    }
}
