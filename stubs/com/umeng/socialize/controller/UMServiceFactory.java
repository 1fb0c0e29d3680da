// Stand-in for Umeng's social SDK (a sign-in/sharing service): one service per descriptor; no platform is ever
// authorised here, so deleting an authorisation completes at once with status 200.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;
import java.util.Map;

public final class UMServiceFactory {
    private static final Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();

    private UMServiceFactory() {
    }

    public static synchronized UMSocialService getUMSocialService(String descriptor) {
        UMSocialService service = services.get(descriptor);
        if (service == null) {
            final SocializeEntity entity = new SocializeEntity(descriptor);
            service = new UMSocialService() {
                public void deleteOauth(Context context, SHARE_MEDIA platform,
                        SocializeListeners.SocializeClientListener listener) {
                    listener.onStart();
                    listener.onComplete(200, entity);
                }
            };
            services.put(descriptor, service);
        }
        return service;
    }
}
