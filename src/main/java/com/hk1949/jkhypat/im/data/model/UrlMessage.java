package com.hk1949.jkhypat.im.data.model;

/**
 * The data of a chat message that opens a page: its title, the page address and, for a follow-up
 * plan, the plan id in content.
 */
public class UrlMessage {

    private String title;
    private String targetURL;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getTargetURL() {
        return targetURL;
    }

    public String getContent() {
        return content;
    }
}
