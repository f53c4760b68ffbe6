/*
 * Builds and sends the app's text messages over Hyphenate, and reads back the typed payloads
 * carried inside text bodies. Ordinary chat text is wrapped in a ChatMessage of type 0 and
 * serialized, while customer-service text is sent as raw content with visitor details attached;
 * both carry the sender's nickname and avatar. On receipt, the type predicates parse a text body
 * as JSON and compare its "type" field with a fixed code, and getUrlMessage deserializes the full
 * payload.
 */
package com.hk1949.jkhypat.im.easemob;

import com.hk1949.baselib.dataparse.DataParser;
import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.jkhypat.im.IMUtil;
import com.hk1949.jkhypat.im.data.model.ChatMessage;
import com.hk1949.jkhypat.im.data.model.ChatPerson;
import com.hk1949.jkhypat.im.data.model.UrlMessage;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

public class HKEaseMobUtil {
    /**
     * Sends through the fragment when one is given, otherwise directly through the chat manager.
     * chatType is read only on the non-customer-service path, where 2 selects group chat.
     */
    public static void sendHKTextMessage(HKEaseMobChatFragment fragment, String toChatUsername, int chatType, String content , boolean isCustomerService){
        DataParser dataParser = DataParserFactory.getDataParser();
        if(isCustomerService) {
            EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
            ChatPerson chatPerson = IMUtil.getLocalPersonInfo();
            message.setAttribute("nickname", chatPerson.getNickname());
            message.setAttribute("avatar", chatPerson.getAvatar());
            //客服的处理
            try {
                // If building this JSON fails, the exception is logged and the message is still
                // sent without the weichat attribute.
                JSONObject visitor = new JSONObject();
                visitor.put("userNickname", chatPerson.getNickname());
                visitor.put("phone", chatPerson.getPhone());
                JSONObject weichat = new JSONObject();
                weichat.put("visitor", visitor);
                message.setAttribute("weichat",weichat);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (fragment == null) {
                sendMessage(message);
            } else {
                fragment.sendMessage(message);
            }
        }else{
            ChatMessage<String> chatMessage = new ChatMessage<>();
            chatMessage.setType(0);
            chatMessage.setData(content);
            // The payload produced here carries type 0, so getHKMessageType reads such messages as
            // 0 and none of the predicates below match them.
            EMMessage message = EMMessage.createTxtSendMessage(dataParser.toDataStr(chatMessage), toChatUsername);
            if (chatType == 2) {
                message.setChatType(EMMessage.ChatType.GroupChat);
            }
            ChatPerson chatPerson = IMUtil.getLocalPersonInfo();
            message.setAttribute("nickname", chatPerson.getNickname());
            message.setAttribute("avatar", chatPerson.getAvatar());
            if (fragment == null) {
                sendMessage(message);
            } else {
                fragment.sendMessage(message);
            }
        }
    }

    public static boolean isUrlMessage(EMMessage message) {
        return getHKMessageType(message) == 4;
    }

    public static boolean isQuestonMessage(EMMessage message) {
        return getHKMessageType(message) == 6;
    }

    public static boolean isHealthMessage(EMMessage message) {
        return getHKMessageType(message) == 7;
    }

    public static boolean isFavoriteMessage(EMMessage message) {
        return getHKMessageType(message) == 8;
    }

    public static boolean isCloudMessage(EMMessage message) {
        return getHKMessageType(message) == 5;
    }

    public static boolean isPlanMessage(EMMessage message) {
        return getHKMessageType(message) == 9;
    }

    /**
     * Casts the body without checking its type, so callers should confirm isUrlMessage first. The
     * anonymous subclass records ChatMessage<UrlMessage> as its generic supertype, which gives the
     * parser the nested UrlMessage type to build.
     */
    public static UrlMessage getUrlMessage(EMMessage message) {
        EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
        String json = txtBody.getMessage();
        ChatMessage<UrlMessage> chatMessage = (ChatMessage<UrlMessage>) DataParserFactory.getDataParser().parseObject(json,new GenericTypeWrapper<ChatMessage<UrlMessage>>(){}.getType());
        return chatMessage.getData();
    }

    private static int getHKMessageType(EMMessage message) {
        // Stays -1 for non-text messages and for text that is not a JSON object with an integer
        // "type", such as plain customer-service text, so every predicate is false for them.
        int type = -1;
        if(message.getType() == EMMessage.Type.TXT){
            EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
            String json = txtBody.getMessage();
            try {
                JSONObject jsonObject = new JSONObject(json);
                type = jsonObject.getInt("type");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return type;
    }


    private static void sendMessage(EMMessage message){
        if(message != null){
            EMClient.getInstance().chatManager().sendMessage(message);
        }
    }

}
