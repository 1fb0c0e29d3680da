// Stand-in for Umeng's social SDK: the listener types its calls answer on.
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

import java.util.Map;

public class SocializeListeners {
    public interface SocializeClientListener {
        void onStart();

        // status 200 = 成功
        void onComplete(int status, SocializeEntity entity);
    }

    // 授权（登录）的结果
    public interface UMAuthListener {
        /**
         * The SDK's listener also has onStart and onError; this one has neither.
         */
        void onComplete(Bundle value, SHARE_MEDIA platform);

        void onCancel(SHARE_MEDIA platform);
    }

    // 取用户信息的结果：status 200 = 成功，info 为该平台给的用户信息
    public interface UMDataListener {
        void onComplete(int status, Map<String, Object> info);
    }
}
