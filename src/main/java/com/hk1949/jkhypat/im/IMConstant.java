/*
 * Intent extra keys shared by chat screens: the chat partner, group members, whether chatting is
 * allowed, audio versus video type, and the customer-service flag.
 */
package com.hk1949.jkhypat.im;

public class IMConstant {

    /**
     * 单聊窗口，传递聊天人员信息
     */
    public static final String KEY_CHAT_WITH = "key_chat_with";

    /**
     * 群聊，群人员信息
     */
    public static final String KEY_GROUP_MEMBER = "key_group_member";

    /**
     * 是否可以聊天
     */
    public static final String KEY_CAN_CHAT = "key_can_chat";

    /**
     * 视频类型，语音还是视频
     */
    public static final String KEY_VIDEO_TYPE = "key_video_type";

    /**
     * 是否是客服
     */
    public static final String KEY_IS_CUSTOMER_SERVICE = "key_is_customer_service";

    /**
     * 聊天人员信息
     */
    public static final String KEY_CHAT_WITH_PERSON = "key_chat_with_person";

}
