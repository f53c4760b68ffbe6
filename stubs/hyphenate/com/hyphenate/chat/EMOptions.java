// Stand-in for the Hyphenate chat SDK's EMOptions: the settings the app hands to EaseUI.init. The
// in-process chat service has no push channels and no invitations, so they are only kept.
package com.hyphenate.chat;

public class EMOptions {

    private String huaweiPushAppId;
    private String mipushAppId;
    private String mipushAppKey;
    private boolean acceptInvitationAlways = true;

    public void setHuaweiPushAppId(String appId) {
        huaweiPushAppId = appId;
    }

    public void setMipushConfig(String appId, String appKey) {
        mipushAppId = appId;
        mipushAppKey = appKey;
    }

    public void setAcceptInvitationAlways(boolean value) {
        acceptInvitationAlways = value;
    }
}
