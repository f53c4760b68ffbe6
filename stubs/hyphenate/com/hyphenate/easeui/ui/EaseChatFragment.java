// Stand-in for the EaseUI kit's EaseChatFragment (a customised module no registry serves): the chat
// screen of one conversation of the in-process chat service. Arguments: "userId" (the user or group
// id) and "chatType" (1 single, 2 group). It lists the conversation's messages (sender's name from
// the profile provider and the text; of a JSON body its content, see content()), marks them read
// while shown, sends what the input menu gives it and refreshes when a message of this conversation
// arrives.
package com.hyphenate.easeui.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseVoiceRecorderView;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds its screen in code from a title TextView, a ListView of plain text rows, the voice
 * recorder view and the input menu, and keeps its own copy of the conversation's messages, which
 * refresh() rebuilds after each send, on resume and when a matching message is delivered. The
 * EaseUI kit instead inflates its layout from resources and draws each message as a chat row with
 * an avatar and a bubble. In this stub only onSetMessageAttributes, onMessageBubbleClick and
 * onMessageBubbleLongClick of the helper are ever called. The kit also calls the helper for avatar
 * clicks, for extend-menu items and to get a custom chat row provider.
 */
public class EaseChatFragment extends Fragment {

    public interface EaseChatFragmentHelper {
        void onSetMessageAttributes(EMMessage message);

        void onEnterToChatDetails();

        void onAvatarClick(String username);

        void onAvatarLongClick(String username);

        boolean onMessageBubbleClick(EMMessage message);

        void onMessageBubbleLongClick(EMMessage message);

        boolean onExtendMenuItemClick(int itemId, View view);

        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }

    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;

    protected String toChatUsername;
    protected int chatType;
    protected EMConversation conversation;
    protected TextView titleBar;
    protected ListView messageList;
    protected EaseChatInputMenu inputMenu;
    protected EaseVoiceRecorderView voiceRecorderView;
    private EaseChatFragmentHelper chatFragmentHelper;
    private final List<EMMessage> messages = new ArrayList<>();
    private final MessageAdapter adapter = new MessageAdapter();

    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> list) {
            for (EMMessage message : list) {
                if (message.conversationId() != null && message.conversationId().equals(toChatUsername)) {
                    refresh();
                    return;
                }
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> list) {
        }

        @Override
        public void onMessageRead(List<EMMessage> list) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> list) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new TextView(getActivity());
        titleBar.setGravity(Gravity.CENTER);
        messageList = new ListView(getActivity());
        voiceRecorderView = new EaseVoiceRecorderView(getActivity());
        inputMenu = new EaseChatInputMenu(getActivity());
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(messageList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(voiceRecorderView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(inputMenu, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        chatType = arguments.getInt("chatType", CHATTYPE_SINGLE);
        toChatUsername = arguments.getString("userId");
        initView();
        setUpView();
    }

    /** Views are in place; registers the extend menu items. */
    protected void initView() {
        registerExtendMenuItem();
    }

    protected void setUpView() {
        EaseUser user = EaseUI.getInstance().getUserProfileProvider().getUser(toChatUsername);
        titleBar.setText(user == null || user.getNickname() == null ? toChatUsername : user.getNickname());
        messageList.setAdapter(adapter);
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onMessageBubbleClick(messages.get(position));
                }
            }
        });
        messageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (chatFragmentHelper != null) {
                    chatFragmentHelper.onMessageBubbleLongClick(messages.get(position));
                }
                return true;
            }
        });
        inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
            @Override
            public void onSendMessage(String content) {
                sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
            }

            @Override
            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                return voiceRecorderView.onPressToSpeakBtnTouch(v, event, new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {
                    @Override
                    public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                        sendVoiceMessage(voiceFilePath, voiceTimeLength);
                    }
                });
            }

            @Override
            public void onBigExpressionClicked(EaseEmojicon emojicon) {
                sendBigExpressionMessage(emojicon.getName(), emojicon.getIdentityCode());
            }
        });
        refresh();
    }

    /** The kit itself registers no extra action; subclasses add theirs. */
    protected void registerExtendMenuItem() {
    }

    @Override
    public void onResume() {
        super.onResume();
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    public void hideTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

    public void setChatFragmentListener(EaseChatFragmentHelper helper) {
        chatFragmentHelper = helper;
    }

    /** Lets the helper add its attributes, marks a group message as such, sends it and shows it. */
    public void sendMessage(EMMessage message) {
        if (message == null) {
            return;
        }
        if (chatFragmentHelper != null) {
            chatFragmentHelper.onSetMessageAttributes(message);
        }
        if (chatType == CHATTYPE_GROUP) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        refresh();
    }

    protected void sendVoiceMessage(String filePath, int length) {
        sendMessage(EMMessage.createVoiceSendMessage(filePath, length, toChatUsername));
    }

    protected void sendBigExpressionMessage(String name, String identityCode) {
        EMMessage message = EMMessage.createTxtSendMessage("[" + name + "]", toChatUsername);
        if (identityCode != null) {
            message.setAttribute("em_expression_id", identityCode);
        }
        sendMessage(message);
    }

    /** Reloads the conversation's messages and marks them read. */
    protected void refresh() {
        if (messageList == null || toChatUsername == null) {
            return;
        }
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername);
        messages.clear();
        if (conversation != null) {
            conversation.markAllMessagesAsRead();
            messages.addAll(conversation.getAllMessages());
        }
        adapter.notifyDataSetChanged();
        if (!messages.isEmpty()) {
            messageList.setSelection(messages.size() - 1);
        }
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            EMMessage message = messages.get(position);
            EaseUser user = EaseUI.getInstance().getUserProfileProvider().getUser(message.getFrom());
            String name = user == null || TextUtils.isEmpty(user.getNickname()) ? message.getFrom() : user.getNickname();
            String text;
            if (message.getBody() instanceof EMTextMessageBody) {
                text = content(((EMTextMessageBody) message.getBody()).getMessage());
            } else if (message.getBody() instanceof EMVoiceMessageBody) {
                text = "[语音] " + ((EMVoiceMessageBody) message.getBody()).getLength() + "\"";
            } else {
                text = "[" + message.getType() + "]";
            }
            row.setText(name + ": " + text);
            row.setTextColor(Color.BLACK);
            row.setGravity(message.direct() == EMMessage.Direct.SEND ? Gravity.END : Gravity.START);
            row.setPadding(16, 8, 16, 8);
            return row;
        }
    }

    /**
     * A text body of the app is JSON {"type":..,"data":..}: type 0 shows "data", a link,
     * questionnaire, health or plan message (4, 6, 7, 9) the "title" of its data; any other
     * body (e.g. customer service's plain text) shows as it is.
     */
    private static String content(String body) {
        try {
            JSONObject json = new JSONObject(body);
            switch (json.optInt("type", -1)) {
                case 0:
                    return json.getString("data");
                case 4:
                case 6:
                case 7:
                case 9:
                    return json.getJSONObject("data").getString("title");
                default:
                    return body;
            }
        } catch (JSONException e) {
            return body;
        }
    }
}
