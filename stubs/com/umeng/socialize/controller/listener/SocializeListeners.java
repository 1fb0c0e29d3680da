// Stand-in for Umeng's social SDK: the listener types its calls answer on.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {
    public interface SocializeClientListener {
        void onStart();

        // status 200 = 成功
        void onComplete(int status, SocializeEntity entity);
    }
}
