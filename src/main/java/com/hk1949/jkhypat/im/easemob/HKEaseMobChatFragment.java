/*
 * Runs the EaseUI chat screen and serves as its own helper, so the base fragment calls back here
 * for message attributes, bubble clicks and extend items. initView reads the arguments built by
 * HKEaseMobChatActivity into fields, builds the long-press copy dialog and hides the EaseUI title
 * bar. Text goes out through HKEaseMobUtil; voice and big emoji are sent by the base fragment.
 * Audio and video call items go to IMEaseMobImpl, and bubble taps open a web page, a question page
 * or a follow-up plan depending on the message kind. A static instance is set in onCreate and
 * cleared in onDestroy. The global message listener is removed in onResume and added back in
 * onPause.
 */
package com.hk1949.jkhypat.im.easemob;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;

import com.hk1949.baselib.dataparse.DataParser;
import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.followup.data.model.FollowUpDetailBean;
import com.hk1949.jkhypat.followup.ui.activity.NewFollowPlanActivity;
import com.hk1949.jkhypat.global.ui.activity.WebViewerActivity;
import com.hk1949.jkhypat.home.healthactivity.ui.activity.HealthActivityDetailActivity;
import com.hk1949.jkhypat.im.IMFactoryProxy;
import com.hk1949.jkhypat.im.IMUtil;
import com.hk1949.jkhypat.im.data.model.ChatPerson;
import com.hk1949.jkhypat.im.data.model.UrlMessage;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.ClipUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.widget.EaseChatExtendMenu;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseVoiceRecorderView;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 环信聊天界面
 */
public class HKEaseMobChatFragment extends EaseChatFragment implements EaseChatFragment.EaseChatFragmentHelper {
    /**
     * Item ids given to registerExtendMenuItem and matched again in each item's click switch.
     */
    private static final int ITEM_AUDIO = 4;
    private static final int ITEM_VIDEO = 5;
    /*静态实例，供 getInstance() 获取*/
    private static HKEaseMobChatFragment instance;
    // 从 Activity 传递过来的值，
    private String token;
    /**
     * Holds the "userId" argument: an IM user id in a single chat, a group id in a group chat.
     */
    private String chartId;
    private ChatPerson chatPerson;
    private boolean isCustomerService;
    private ChatPerson localPerson;
    private List<ChatPerson> doctorTeams;
    /**
     * 1 for single chat, 2 for group chat, as set by the activity; it picks the call target and
     * whether the '@' watcher is added.
     */
    private int chartType;
    /**
     * Set by onMessageBubbleLongClick and read by copyText once the dialog item is chosen.
     */
    private EMMessage currentOperateMessage;
    private AlertDialog menuDialog;

    private DataParser dataParser = DataParserFactory.getDataParser();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInstance returns whichever fragment was created most recently; the send listener uses
        // it to hand this fragment to HKEaseMobUtil.
        instance = this;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Together with onPause, this means the global listener receives messages only while this
        // chat is not in the foreground.
        EMClient.getInstance().chatManager().removeMessageListener(
                IMEaseMobImpl.getInstance(getActivity()).getGlobalMessageListener());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    protected void initView() {
        // 先调用 super.initView() 再调用自己的方法
        super.initView();
        // 长按消息的菜单
        menuDialog = new AlertDialog.Builder(getActivity())
                .setItems(new String[]{"复制"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog has a single item, so index 0 is "复制".
                        switch (which) {
                            case 0:
                                copyText();
                                break;
                            default:
                                break;
                        }
                    }
                }).create();
        // 隐藏 EaseUI 里面的 titleBar
        hideTitleBar();
        // 获取启动参数，唯一的地方
        getLaunchParams();

    }

    // 获取启动参数
    // from HKEaseMobChatActivity
    private void getLaunchParams() {
        // Needs the arguments set by HKEaseMobChatActivity; chatPerson is dereferenced in the log
        // below, and the activity creates this fragment only after checking that it is non-null.
        Bundle bundle = getArguments();
        chatPerson = (ChatPerson) bundle.getSerializable("key_chat_with_person");
        // The local user's profile, whose avatar and nickname are attached to each outgoing
        // message in onSetMessageAttributes.
        localPerson = IMUtil.getLocalPersonInfo();
        isCustomerService = bundle.getBoolean("key_is_customer_service");
        chartId = bundle.getString("userId");
        token = bundle.getString("token");
        chartType = bundle.getInt("chatType");
        doctorTeams = (List<ChatPerson>) bundle.getSerializable("key_group_member");
        Logger.e("gjj fragment OO_OO #####################"," chartId value:"+ chartId+" chartType value:"+ chartType +" chatPerson id value:"+chatPerson.getPersonId());
    }


    @Override
    protected void setUpView() {
        super.setUpView();
        // Registers this fragment as the helper, which routes message attributes, bubble clicks
        // and the custom row provider to the overrides below.
        setChatFragmentListener(this);
        // Replaces the input menu listener so that text is sent by HKEaseMobUtil.sendHKTextMessage
        // with chartType and the customer-service flag.
        inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {

            // 文字消息
            @Override
            public void onSendMessage(String content) {
                Logger.e("gjj HKEaseMobChatFragment OO_OO line 122"," toChatUsername value:"+toChatUsername);
                HKEaseMobUtil.sendHKTextMessage(HKEaseMobChatFragment.getInstance(), toChatUsername,chartType, content, isCustomerService);
                Logger.e("gjj HKEaseMobChatFragment OO_OO line 124", " 发送的信息 content value:" + content.toString());
            }

            // 语音
            @Override
            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                // The recorder handles the press-to-talk touch and returns the file path and
                // length for the base voice send.
                return voiceRecorderView.onPressToSpeakBtnTouch(v, event, new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {
                    @Override
                    public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                        sendVoiceMessage(voiceFilePath, voiceTimeLength);
                    }
                });
            }
            // 表情
            @Override
            public void onBigExpressionClicked(EaseEmojicon emojicon) {
                sendBigExpressionMessage(emojicon.getName(), emojicon.getIdentityCode());
            }
        });



        // 群聊时监听 @ 的输入
        if (chartType == 2) {
            inputMenu.getPrimaryMenu().getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // count == 1 matches one typed character at start, so a lone '@' keystroke
                    // matches but pasted text that contains '@' does not.
                    if (count == 1 && "@".equals(String.valueOf(s.charAt(start)))) {

                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }
    // 注册 App 扩展的功能
    @Override
    protected void registerExtendMenuItem() {
        super.registerExtendMenuItem();
        // 音频电话
        inputMenu.registerExtendMenuItem("语音通话", R.drawable.audio_icon, ITEM_AUDIO, new EaseChatExtendMenu.EaseChatExtendMenuItemClickListener() {
            @Override
            public void onClick(int itemId, View view) {
                switch (itemId) {
                    case ITEM_AUDIO:
                        // In a single chat the call goes to toChatUsername. In a group chat the
                        // group id can't be called, so chatPerson's hk id is turned into the
                        // doctor's IM id first. Any other chartType does nothing.
                        if (chartType == 1) {
                            IMEaseMobImpl.getInstance(getActivity()).startAudioSingleChat(toChatUsername, chatPerson);
                        } else if (chartType == 2) {
                            // 群聊时将医生的 hk id 转为环信 id
                            IMEaseMobImpl.getInstance(getActivity()).startAudioSingleChat(IMFactoryProxy.getInstance().getIDConvertor().hkToIMofDoctor(chatPerson.getPersonId ()), chatPerson);
                        }
                        break;
                }
            }
        });

        // 视频电话
        inputMenu.registerExtendMenuItem("视频通话", R.drawable.video_icon, ITEM_VIDEO, new EaseChatExtendMenu.EaseChatExtendMenuItemClickListener() {
            @Override
            public void onClick(int itemId, View view) {
                switch (itemId) {
                    case ITEM_VIDEO:
                        Logger.e("yyy line 195", " toChatUsername value:" + toChatUsername + " chatPerson.getPersonId() :" + chatPerson.getPersonId());

                        // Same choice of target as the audio item: toChatUsername for chartType 1,
                        // the converted doctor id for chartType 2.
                        if (chartType == 1) {
                            IMEaseMobImpl.getInstance(getActivity()).startVideoSingleChat(toChatUsername, chatPerson);
                        }
                        if (chartType == 2) {
                            IMEaseMobImpl.getInstance(getActivity()).startVideoSingleChat(IMFactoryProxy.getInstance().getIDConvertor().hkToIMofDoctor(chatPerson.getPersonId ()), chatPerson);
                        }

                        break;
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hands incoming messages back to the global listener while this screen is not visible.
        EMClient.getInstance().chatManager().addMessageListener(
                IMEaseMobImpl.getInstance(getActivity()).getGlobalMessageListener());
    }

    // 使用 静态获取实例
    public static HKEaseMobChatFragment getInstance() {
        // Returns null before the first onCreate and after onDestroy.
        return instance;
    }

    public boolean isCustomerService() {
        return isCustomerService;
    }

    // 复制 文本消息
    private void copyText() {
        // Only text messages are copied; other types are ignored even if the dialog was shown.
        if (currentOperateMessage.getType() == EMMessage.Type.TXT) {
            EMTextMessageBody body = (EMTextMessageBody) currentOperateMessage.getBody();
            String rawContent = body.getMessage();
            Logger.e("gjj OO_OO HKEaseMobChatFragment line 226", " rawContent value:" + rawContent.toString());


            String realContent = null;
            // Messages to or from "client01" are plain text. All others hold JSON, and only the
            // "data" field is copied: {"data":"hi"} copies "hi". If parsing fails, realContent
            // stays null and nothing is copied.
            if (currentOperateMessage.getFrom().equals("client01") || currentOperateMessage.getTo().equals("client01")) {
                // 客服发送的不是 json
                realContent = rawContent;
            } else {
                try {
                    JSONObject cmdIMContentJson = new JSONObject(rawContent);
                    realContent = cmdIMContentJson.getString("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(realContent)) {
                Logger.e("gjj OO_OO HKEaseMobChatFragment line 241", " realContent value:" + realContent.toString());
                ClipUtil.copy(getActivity(), realContent);
            }
        }
    }

    private void clickUrl(UrlMessage result) {
        Logger.e("gjj OO_OO HKEaseMobChatFragment line 247", " title value:" + result.getTitle() + " URL value:" + result.getTargetURL());

        Intent intent = new Intent(getActivity(), WebViewerActivity.class);
        intent.putExtra("title", result.getTitle());
        intent.putExtra("URL", result.getTargetURL());
        startActivity(intent);
    }

    private void clickQuestion(UrlMessage result) {
        Logger.e("gjj OO_OO HKEaseMobChatFragment line 247", " title value:" + result.getTitle() + " URL value:" + result.getTargetURL());
        Intent intent = new Intent(getActivity(), HealthActivityDetailActivity.class);
        intent.putExtra("key_title", result.getTitle());
        String url = result.getTargetURL() + "?appFrom='android'";
        // token 只发给本应用的服务器
        if (Uri.parse(URL.getHost()).getHost().equalsIgnoreCase(Uri.parse(url).getHost())) {
            url += "&token=" + token;
        }
        intent.putExtra("key_url", url);
        startActivity(intent);
    }

    private void clickPlan(UrlMessage result) {
        // The plan screen gets a bean holding only the message title as plan name and the message
        // content as follow-up id, together with flags marking it as opened from a message.
        Intent intent = new Intent(getActivity(), NewFollowPlanActivity.class);
        FollowUpDetailBean followUpDetailBean = new FollowUpDetailBean();
        followUpDetailBean.setPlanName(result.getTitle());
        followUpDetailBean.setFollowupId(result.getContent());
        intent.putExtra("key_service_plan", followUpDetailBean);
        intent.putExtra("key_from_my_or_sys", 1);
        intent.putExtra("key_from_message", true);
        startActivity(intent);
    }

    @Override
    public void onSetMessageAttributes(EMMessage message) {
        // 设置扩展属性
        message.setAttribute("avatar", localPerson.getAvatar());//此处放的是我的头像url
        message.setAttribute("nickname", localPerson.getNickname());
    }

    @Override
    public void onEnterToChatDetails() {

    }

    @Override
    public void onAvatarClick(String username) {

    }

    @Override
    public void onAvatarLongClick(String username) {

    }

    @Override
    public boolean onMessageBubbleClick(EMMessage message) {
        Logger.e("gjj OO_OO HKEaseMobChatFragment line287", "onMessageBubbleClick");
        // The checks run in order, so a message is handled by the first kind that matches.
        // Returning true marks the tap as handled; false leaves the message to the base fragment's
        // default handling.
        if (HKEaseMobUtil.isUrlMessage(message) || HKEaseMobUtil.isHealthMessage(message)) {
            clickUrl(HKEaseMobUtil.getUrlMessage(message));
            return true;
        } else if (HKEaseMobUtil.isQuestonMessage(message)) {
            clickQuestion(HKEaseMobUtil.getUrlMessage(message));
            return true;
        } else if (HKEaseMobUtil.isPlanMessage(message)) {
            clickPlan(HKEaseMobUtil.getUrlMessage(message));
            return true;
        }
        return false;
    }

    // 长按文本消息时显示复制菜单
    @Override
    public void onMessageBubbleLongClick(EMMessage message) {
        currentOperateMessage = message;
        // A long press on a non-text message only records it, without showing the dialog.
        if (currentOperateMessage.getType() == EMMessage.Type.TXT) {
            menuDialog.show();
        }
    }

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        // Returning false leaves extend menu items not handled here to the base fragment.
        return false;
    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return null;// 使用默认的
    }
}
