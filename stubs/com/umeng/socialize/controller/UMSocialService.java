// Stands in for the Umeng social SDK (com.umeng.socialize.controller.UMSocialService): a share
// service with no social platform behind it. A share starts (listeners get onStart) and then
// waits for the platform's app, which never answers: the share is not completed.
// Test switch: completeNextShare(stCode) makes the next openShare/postShare complete with that
// status code (200 = shared) for its listener and the registered ones.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class UMSocialService {

    private static Integer sNextShareCode;

    private final Set<SnsPostListener> mListeners = new LinkedHashSet<SnsPostListener>();
    private final Map<Class<?>, BaseShareContent> mMedia = new LinkedHashMap<Class<?>, BaseShareContent>();

    UMSocialService() {
    }

    /** Test switch: the next share completes with stCode (e.g. 200) instead of staying open. */
    public static void completeNextShare(int stCode) {
        sNextShareCode = stCode;
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    public void setShareMedia(BaseShareContent content) {
        // The content is kept per class but never read, so no text or image goes anywhere; the SDK
        // sends it with the share.
        mMedia.put(content.getClass(), content);
    }

    public void registerListener(SnsPostListener listener) {
        mListeners.add(listener);
    }

    /** The share panel: the share goes to the first platform offered. */
    public void openShare(Activity activity, SnsPostListener listener) {
        postShare(activity, getConfig().getPlatforms()[0], listener);
    }

    public void postShare(Activity activity, final SHARE_MEDIA platform, SnsPostListener listener) {
        final Set<SnsPostListener> listeners = new LinkedHashSet<SnsPostListener>(mListeners);
        if (listener != null) {
            listeners.add(listener);
        }
        for (SnsPostListener l : listeners) {
            l.onStart();
        }
        if (sNextShareCode == null) {
            return;
        }
        final int code = sNextShareCode;
        sNextShareCode = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (SnsPostListener l : listeners) {
                    l.onComplete(platform, code, new SocializeEntity());
                }
            }
        });
    }
}
