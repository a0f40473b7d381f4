// Stands in for the Umeng social SDK (com.umeng.socialize.bean.SHARE_MEDIA): share platforms.
package com.umeng.socialize.bean;

/**
 * Only four platforms here; the Umeng SDK lists many more.
 */
public enum SHARE_MEDIA {
    WEIXIN_CIRCLE, WEIXIN, SINA, QQ
}
