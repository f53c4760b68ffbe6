// Stand-in for the customised EaseUI kit's ExtWeichat: the "weichat" ext of a customer-service
// message, read with Gson; ctrlType "inviteEnquiry" asks the user to rate the service.
package com.hyphenate.easeui.domain;

public class ExtWeichat {

    private String ctrlType;

    public String getCtrlType() {
        return ctrlType;
    }
}
