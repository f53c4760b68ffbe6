// Stand-in for Umeng share (com.umeng.socialize), which no registry serves. Sharing needs the
// social apps and their servers, which cannot be had here. The share targets the app offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SMS, EMAIL
}
