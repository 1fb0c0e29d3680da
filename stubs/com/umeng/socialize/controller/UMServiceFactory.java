// Stand-in for Umeng's social SDK (a sign-in/sharing service): one service per descriptor. Deleting an
// authorisation completes at once with status 200. A sign-in (doOauthVerify) is cancelled unless a test's own call
// setNextWeixinUser(info) hands it a WeChat user: the next sign-in then completes as that user, and
// getPlatformInfo answers 200 with info (nickname, headimgurl, sex, unionid, as WeChat gives them).
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;
import java.util.Map;

public final class UMServiceFactory {
    private static final Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();
    private static volatile Map<String, Object> nextWeixinUser;

    private UMServiceFactory() {
    }

    // 仅供测试调用
    public static void setNextWeixinUser(Map<String, Object> info) {
        nextWeixinUser = info;
    }

    public static synchronized UMSocialService getUMSocialService(String descriptor) {
        UMSocialService service = services.get(descriptor);
        if (service == null) {
            final SocializeEntity entity = new SocializeEntity(descriptor);
            service = new UMSocialService() {
                private Map<String, Object> user;

                public void deleteOauth(Context context, SHARE_MEDIA platform,
                        SocializeListeners.SocializeClientListener listener) {
                    listener.onStart();
                    listener.onComplete(200, entity);
                }

                public void doOauthVerify(Context context, SHARE_MEDIA platform,
                        SocializeListeners.UMAuthListener listener) {
                    user = platform == SHARE_MEDIA.WEIXIN ? nextWeixinUser : null;
                    nextWeixinUser = null;
                    if (user == null) {
                        listener.onCancel(platform);
                    } else {
                        listener.onComplete(new Bundle(), platform);
                    }
                }

                public void getPlatformInfo(Context context, SHARE_MEDIA platform,
                        SocializeListeners.UMDataListener listener) {
                    listener.onComplete(user == null ? 400 : 200, user);
                }
            };
            services.put(descriptor, service);
        }
        return service;
    }
}
