// Stands in for the Umeng social SDK (com.umeng.socialize.bean.SocializeEntity): the share
// service's entity handed to SnsPostListener.onComplete.
package com.umeng.socialize.bean;

/**
 * Holds no data in this stub, unlike the SDK's entity.
 */
public class SocializeEntity {
}
