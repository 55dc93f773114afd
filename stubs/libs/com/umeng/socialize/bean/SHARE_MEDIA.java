/*
 * Stand-in for the Umeng share SDK (not served by any registry): the share/login platforms the
 * app names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, SINA, WEIXIN, WEIXIN_CIRCLE, EMAIL, MORE
}
