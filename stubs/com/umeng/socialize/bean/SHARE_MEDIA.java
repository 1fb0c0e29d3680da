// Stand-in for Umeng's social SDK: the platforms the app names.
package com.umeng.socialize.bean;

/**
 * Only two of the SDK's platforms exist here.
 */
public enum SHARE_MEDIA {
    WEIXIN, SINA
}
