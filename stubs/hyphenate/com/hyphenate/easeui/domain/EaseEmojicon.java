// Stand-in for the EaseUI kit's EaseEmojicon: a big expression picked in the input menu, sent by its
// name and identity code.
package com.hyphenate.easeui.domain;

public class EaseEmojicon {

    private final String name;
    private final String identityCode;

    public EaseEmojicon(String name, String identityCode) {
        this.name = name;
        this.identityCode = identityCode;
    }

    public String getName() {
        return name;
    }

    public String getIdentityCode() {
        return identityCode;
    }
}
