// Stand-in for Umeng share (com.umeng.socialize, not served by any registry): the share targets the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN, WEIXIN_CIRCLE
}
