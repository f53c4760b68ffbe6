/*
 * Wraps the Hyphenate (EaseMob) chat SDK behind the app's IM interface. The constructor configures
 * EaseUI, its profile and notification settings providers, a connection listener and a global
 * message listener. start() then registers an incoming-call receiver and logs in. Login and logout
 * share one HKEMCallBack, whose status field tells its callbacks which operation finished; a
 * failed login refreshes the IM token on the server and retries while started is true. The
 * chatWithAvatars and chatWithNicknames maps are filled by the chat starters, the login callback
 * and the package helpers, and the profile provider reads them when EaseUI asks for a user. All
 * chats and calls are opened as new-task activities from the application context.
 */
package com.hk1949.jkhypat.im.easemob;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.hk1949.baselib.dataparse.DataParser;
import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.jkhypat.event.IMOnProgress;
import com.hk1949.jkhypat.event.IMOnSuccess;
import com.hk1949.jkhypat.global.business.request.UserRequester;
import com.hk1949.jkhypat.global.business.response.OnSetEaseMobTokenListener;
import com.hk1949.jkhypat.im.HKMessage;
import com.hk1949.jkhypat.im.IDConvertor;
import com.hk1949.jkhypat.im.IM;
import com.hk1949.jkhypat.im.IMFactoryProxy;
import com.hk1949.jkhypat.im.OnChatEventListener;
import com.hk1949.jkhypat.im.OnIMListener;
import com.hk1949.jkhypat.im.data.model.ChatPerson;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMCallManager;
import com.hyphenate.chat.EMCallSession;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.domain.ExtWeichat;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.util.NetUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IMEaseMobImpl implements IM {

    private static final String HW_APP_ID = "YOUR_HUAWEI_PUSH_APP_ID";

    /**
     * These values are written into emCallBack before each login or logout call, so the shared
     * callbacks can tell the two operations apart.
     */
    private static final int EMCALLBACK_STATUS_LOGIN = 1;
    private static final int EMCALLBACK_STATUS_LOGOUT = 2;
    /**
     * Lazily filled by getInstance. The constructor is public too, and each construction registers
     * with EventBus and adds listeners to the SDK.
     */
    private static IMEaseMobImpl instance;
    private Context applicationContext;
    private UserManager mUserManager;
    private OnIMListener mOnIMListener;
    private UserRequester userRequester = new UserRequester();

    private IDConvertor idConvertor;

    private DataParser dataParser = DataParserFactory.getDataParser();

    private SharedPreferences sharedPreferences;

    /**
     * Both maps are keyed by IM user id and read by the EaseUI profile provider to give each chat
     * participant an avatar and a nickname.
     */
    public Map<String, String> chatWithAvatars;
    public Map<String, String> chatWithNicknames;

    /**
     * Runs the kick-off callback and the delayed login retries on the main thread.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    private HKEMCallBack emCallBack = new HKEMCallBack();

    private HKEaseMobMessageListener messageListener;

    public IMEaseMobImpl(Context context) {
        // The application context is kept so that activities can be started and receivers
        // registered for the life of the singleton without holding an activity.
        applicationContext = context.getApplicationContext();
        mUserManager = UserManager.getInstance(applicationContext);

        EventBus.getDefault().register(this);

        // The "sound" and "vibrate" flags in these "msgSet" preferences are read by the settings
        // provider below.
        sharedPreferences = context.getSharedPreferences("msgSet",
                Context.MODE_PRIVATE);
        idConvertor = new EaseMobIDConvertor();

        chatWithAvatars = new HashMap<>();
        chatWithNicknames = new HashMap<>();

        EMOptions options = new EMOptions();
        options.setHuaweiPushAppId(HW_APP_ID);

        options.setMipushConfig("YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");

        // Invitations are not accepted automatically.
        options.setAcceptInvitationAlways(false);

        // The providers and the connection listener are installed only when EaseUI init returns
        // true. The call push provider and the message listener below are set up either way.
        if (EaseUI.getInstance().init(applicationContext, options)) {

            // Lets a call send a push to a callee who is offline.
            EMClient.getInstance().callManager().getCallOptions().setIsSendPushIfOffline(true);

            EMClient.getInstance().setDebugMode(true);
            EaseUI easeUI = EaseUI.getInstance();

            easeUI.setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {

                @Override
                public EaseUser getUser(String username) {
                    // If the username's stored nickname equals the logged-in person's name, the
                    // avatar comes from UserManager instead of the map. For example, if
                    // chatWithNicknames maps "u1" to that name, "u1" gets getPicPath(). A username
                    // missing from both maps gets a null avatar and a null nickname.
                    EaseUser easeUser = new EaseUser(username);

                    if (!StringUtil.isEmpty(mUserManager.getPersonName()) && mUserManager.getPersonName().equals(chatWithNicknames.get(username))) {
                        easeUser.setAvatar(mUserManager.getPicPath());
                    } else {
                        easeUser.setAvatar(chatWithAvatars.get(username));
                    }

                    easeUser.setNickname(chatWithNicknames.get(username));

                    return easeUser;
                }

            });


            easeUI.setSettingsProvider(new EaseUI.EaseSettingsProvider() {

                @Override
                public boolean isMsgNotifyAllowed(EMMessage message) {
                    return true;
                }

                @Override
                public boolean isMsgSoundAllowed(EMMessage message) {
                    // A missing preferences object and a missing "sound" key both count as
                    // allowed. The result is logged on every check.
                    boolean b = sharedPreferences == null
                            || sharedPreferences.getBoolean("sound", true);
                    Log.e("WR", "RRR:" + b);
                    return b;
                }

                @Override
                public boolean isMsgVibrateAllowed(EMMessage message) {
                    return sharedPreferences == null
                            || sharedPreferences.getBoolean("vibrate", true);
                }

                @Override
                public boolean isSpeakerOpened() {
                    return true;
                }

            });

            EMClient.getInstance().addConnectionListener(new EMConnectionListener() {

                @Override
                public void onConnected() {
                    // 已经连接到服务器
                    Log.e("WR IMOnSuccess", "IMOnSuccess:onConnected");

                    // Posted on every connection; this class's own subscriber ignores it.
                    EventBus.getDefault().post(new IMOnSuccess());
                }

                @Override
                public void onDisconnected(final int error) {
                    // 与服务器断开连接
                    Log.e("WR error", "error:" + error);
                    // 207 does nothing. Any other code not listed here posts IMOnProgress only
                    // when the device has no network.
                    switch (error) {

                        case 207:
                            // 帐号已经被移除
                            break;
                        // There is no break here, so 206 falls through and shares the 216 branch.
                        case 206:
                            // 帐号在其他设备登录
                        case 216:
                            Log.e("O_O", "在其他设备登录");
                            // The kick-off callback runs on the main thread, and only if a
                            // listener has been set by then.
                            mainThreadHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (mOnIMListener != null) {
                                        Log.e("O_O", "onKickOff");
                                        mOnIMListener.onKickOff();
                                    }
                                }

                            });
                            break;
                        default:
                            // 连接不到聊天服务器
                            if (!NetUtils
                                    .hasNetwork(context)) {
                                EventBus.getDefault().post(new IMOnProgress());
                            }

                            break;
                    }

                }

            });
        }

        EMClient.getInstance().callManager().setPushProvider(new HKCallPushProvider());

        // mOnIMListener is still null at this point, so the message listener receives its real
        // target only when setOnIMListener is called.
        messageListener = new HKEaseMobMessageListener(applicationContext, mOnIMListener);
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    /**
     * The context passed on the first call decides the instance; later arguments are ignored.
     */
    public static IMEaseMobImpl getInstance(Context context) {
        if (instance == null) {
            synchronized (IMEaseMobImpl.class) {
                if (instance == null) {
                    instance = new IMEaseMobImpl(context);
                }
            }
        }

        return instance;
    }

    @Override
    public void setOnIMListener(OnIMListener onIMListener) {
        mOnIMListener = onIMListener;

        // Forwards the listener to the message listener, which was created before any listener was
        // known.
        messageListener.setOnIMListener(mOnIMListener);
    }

    @Override
    public void setOnChatEventListener(OnChatEventListener onChatEventListener) {

    }

    @Override
    public void start() {
        // The receiver is registered first. started is set before login so that the retry
        // callbacks in HKEMCallBack see it as true.
        initCall();

        started = true;
        loginToEaseMob();
    }

    @Override
    public void startTextSingleChat(String chatObjectId, ChatPerson chatPerson,
                                    boolean canChat) {
        // Stores the peer's avatar and nickname before opening the chat, so the profile provider
        // can resolve the peer as soon as the screen shows.
        chatWithAvatars.put(chatObjectId, chatPerson.getAvatar());
        chatWithNicknames.put(chatObjectId, chatPerson.getNickname());

        Intent intent = new Intent(applicationContext,
                HKEaseMobChatActivity.class);
        intent.putExtra("key_chat_with_person", chatPerson);
        intent.putExtra("key_chat_with", chatObjectId);
        intent.putExtra("key_can_chat", canChat);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        applicationContext.startActivity(intent);
    }

    @Override
    public void startVideoSingleChat(String chatObjectId, ChatPerson chatPerson) {
        Intent intent = new Intent(applicationContext,
                HKEaseMobVideoCallActivity.class);
        intent.putExtra("key_chat_with", chatObjectId);
        intent.putExtra("key_chat_with_person", chatPerson);
        // Outgoing call screens get video type 2; CallReceiver passes 1 for incoming calls.
        intent.putExtra("key_video_type", 2);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        applicationContext.startActivity(intent);

    }

    @Override
    public void startAudioSingleChat(String chatObjectId, ChatPerson chatPerson) {
        Intent intent = new Intent(applicationContext,
                HKEaseMobAudioCallActivity.class);
        intent.putExtra("key_chat_with",
                chatObjectId);
        intent.putExtra("key_chat_with_person", chatPerson);
        intent.putExtra("key_video_type", 2);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        applicationContext.startActivity(intent);
    }

    @Override
    public void startCustomerServiceTextSingleChat(String chatObjectId, ChatPerson chatPerson) {
        chatWithAvatars.put(chatObjectId, chatPerson.getAvatar());
        chatWithNicknames.put(chatObjectId, chatPerson.getNickname());

        Intent intent = new Intent(applicationContext,
                HKEaseMobChatActivity.class);
        intent.putExtra("key_chat_with_person", chatPerson);
        intent.putExtra("key_chat_with", chatObjectId);
        intent.putExtra("key_can_chat", true);
        // Same as a text single chat, except that chatting is always enabled and the chat is
        // flagged as customer service.
        intent.putExtra("key_is_customer_service", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        applicationContext.startActivity(intent);
    }

    @Override
    public void startTextGroupChat(ChatPerson chatPerson, String chatGroupId, boolean canChat,
                                   List<ChatPerson> group, String groupTitle) {
        // Each member is keyed by the id produced by the proxy's IDConvertor through
        // hkToIMofDoctor, not by the local idConvertor. A later member that converts to the same
        // id overwrites an earlier one.
        for (ChatPerson chatPerson1 : group) {
            chatWithAvatars.put(IMFactoryProxy.getInstance().getIDConvertor().hkToIMofDoctor(chatPerson1.getPersonId())
                    , chatPerson1.getAvatar());
            chatWithNicknames.put(IMFactoryProxy.getInstance().getIDConvertor().hkToIMofDoctor(chatPerson1.getPersonId())
                    , chatPerson1.getNickname());
        }

        Intent intent = new Intent(applicationContext,
                HKEaseMobChatActivity.class);

        intent.putExtra("key_chat_with", chatGroupId);
        intent.putExtra("key_can_chat", canChat);
        intent.putExtra("key_chat_with_person", chatPerson);
        // The extra is stored as Serializable, so the concrete List passed in must be
        // serializable, such as an ArrayList.
        intent.putExtra("key_group_member", (Serializable) group);
        intent.putExtra("key_group_title", groupTitle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        applicationContext.startActivity(intent);
    }

    @Override
    public void startVideoGroupChat(String chatGroupId) {
        // Opens the text chat screen, not a call screen, and passes video type 2.
        Intent intent = new Intent(applicationContext,
                HKEaseMobChatActivity.class);
        intent.putExtra("key_chat_with", chatGroupId);
        intent.putExtra("key_video_type", 2);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        applicationContext.startActivity(intent);
    }

    @Nullable
    public HKMessage createMessage(EMMessage emMessage) {
        HKMessage hkMessage = null;
        if (emMessage != null) {
            hkMessage = new HKMessage();
            hkMessage.setSender(emMessage.getFrom());
            hkMessage.setTime(emMessage.getMsgTime());

            switch (emMessage.getType()) {
                case TXT:
                    // The "weichat" ext attribute holds JSON. When it is absent, the cast gives
                    // null and Gson returns null, so ctrl_type stays "". A ctrlType of
                    // "inviteEnquiry" maps to KEFU_PINGJIA and skips the text body.
                    String mWeichat = (String) emMessage.ext().get("weichat");
                    Gson gson = new Gson();
                    ExtWeichat weichat = gson.fromJson(mWeichat, ExtWeichat.class);
                    String ctrl_type = "";
                    if (weichat != null) {
                        ctrl_type = weichat.getCtrlType();
                    }
                    // ctrl_type is null when the JSON has no ctrlType, hence the null check.
                    if (ctrl_type != null && ctrl_type.equals("inviteEnquiry")) {
                        hkMessage.setType(HKMessage.Type.KEFU_PINGJIA);
                    } else {
                        hkMessage.setType(HKMessage.Type.TEXT);
                        if (emMessage.getBody() != null) {
                            EMTextMessageBody emMessageBody = (EMTextMessageBody) emMessage.getBody();
                            // The text is stored as bytes in the platform default charset.
                            hkMessage.setMessage(emMessageBody.getMessage().getBytes());
                        }
                    }
                    break;
                case VOICE:
                    hkMessage.setType(HKMessage.Type.AUDIO_SM);
                    break;
                case IMAGE:

                    hkMessage.setType(HKMessage.Type.IMAGE);
                    break;
                case VIDEO:
                    hkMessage.setType(HKMessage.Type.VIDEO);
                    break;
            }
        }

        return hkMessage;
    }

    /**
     * True between start() and stop(). It guards the receiver unregistration, and the login retry
     * loop checks it before each retry.
     */
    private boolean started;

    @Override
    public void stop() {

        // The status is set to logout first, so any result of the logout skips the login branches.
        // Together with started = false, this ends the retry loop.
        emCallBack.setStatus(EMCALLBACK_STATUS_LOGOUT);
        EMClient.getInstance().logout(true, emCallBack);

        // The constructor is the only place that registers, so a stopped instance stays
        // unregistered from EventBus.
        EventBus.getDefault().unregister(this);

        if (started) {
            // Unregisters only when start() registered the receiver; Android throws
            // IllegalArgumentException when unregistering a receiver that was never registered.
            applicationContext.unregisterReceiver(callReceiver);
        }
        started = false;

        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    private void loginToEaseMob() {
        // The username is the main person id passed through hkToIMofPerson, and the password is
        // the app's login token. The same pair is sent to setEaseMobToken when login fails.
        emCallBack.setStatus(EMCALLBACK_STATUS_LOGIN);
        EMClient.getInstance().login(
                idConvertor.hkToIMofPerson(String.valueOf(mUserManager
                        .getMainPersonId())),
                mUserManager.getToken(), emCallBack);
    }

    /**
     * For the current IM user, builds a profile from UserManager's picture and name. For anyone
     * else, returns a bare EaseUser with its initial letter set.
     */
    private EaseUser getUserInfo(String username) {
        EaseUser user = null;
        if (username.equals(EMClient.getInstance().getCurrentUser())) {
            user = new EaseUser(username);
            user.setAvatar(mUserManager.getPicPath());
            user.setNickname(mUserManager.getPersonName());
        } else {
            boolean isEaseContact = false;
            if (!isEaseContact) {
                user = new EaseUser(username);
                EaseCommonUtils.setUserInitialLetter(user);
            } else if (TextUtils.isEmpty(user.getAvatar())) {
                // 设置用户nickname为username
                user.setNick(user.getUsername());
            }
            Log.i("zcb", "头像：" + user.getAvatar());
        }
        return user;
    }

    /**
     * Handles the SDK's incoming-call broadcast registered in initCall, and returns early when
     * there is no current call session.
     */
    private class CallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            EMCallSession callSession = null;
            EMClient emClient = EMClient.getInstance();
            if (emClient != null) {
                EMCallManager callManager = emClient.callManager();
                if (callManager != null) {
                    callSession = callManager.getCurrentCallSession();
                }
            }
            if (callSession == null) {
                Log.e("O_O", "session == null");
                return;
            }
            // "from" is passed to the call screen as the chat partner, and "type" picks the
            // screen: "video" or "voice". Any other type opens nothing.
            String from = intent.getStringExtra("from");
            String type = intent.getStringExtra("type");
            ChatPerson chatPerson = null;
            String iext = null;
            if (callSession != null) {
                iext = callSession.getExt();
            }
            Log.e("O_O", "ext : " + iext);
            // A non-empty session ext is parsed as a ChatPerson and passed to the call screen;
            // otherwise the screen gets no person extra.
            if (iext != null && !"".equals(iext)) {
                Log.e("O_O", "ext : " + iext);
                chatPerson = dataParser.parseObject(iext, ChatPerson.class);
            }
            if ("video".equals(type)) {
                // 进入到视频通话页面
                Intent intent2 = new Intent(applicationContext, HKEaseMobVideoCallActivity.class);
                intent2.putExtra("key_chat_with", from);
                if (chatPerson != null) {
                    intent2.putExtra("key_chat_with_person", chatPerson);
                }
                intent2.putExtra("key_video_type", 1);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                applicationContext.startActivity(intent2);
            } else if ("voice".equals(type)) {
                // 进入到语音通话页面
                Intent intent2 = new Intent(applicationContext, HKEaseMobAudioCallActivity.class);
                intent2.putExtra("key_chat_with", from);
                if (chatPerson != null) {
                    intent2.putExtra("key_chat_with_person", chatPerson);
                }
                intent2.putExtra("key_video_type", 1);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                applicationContext.startActivity(intent2);
            }
        }

    }

    private CallReceiver callReceiver;

    @Override
    public void initCall() {
        // The filter uses the action the call manager reports for incoming calls. Each call
        // creates a new receiver and stores it in callReceiver.
        IntentFilter callFilter = new IntentFilter(EMClient.getInstance()
                .callManager().getIncomingCallBroadcastAction());
        callReceiver = new CallReceiver();
        applicationContext.registerReceiver(callReceiver, callFilter);
    }

    /**
     * One instance serves both login and logout. Its callbacks read status when they fire, so they
     * see whichever value setStatus stored last.
     */
    private class HKEMCallBack implements EMCallBack {
        private int status;

        public void setStatus(int status) {
            this.status = status;
        }

        @Override
        public void onSuccess() {
            if (status == EMCALLBACK_STATUS_LOGIN) {
                // Loads groups and conversations and adds the message listener. It then stores the
                // user's own avatar and nickname under their own IM id, so the profile provider
                // can show them too.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                Log.e("O_O", "登录聊天服务器成功！: " + idConvertor.hkToIMofPerson(String.valueOf(mUserManager
                        .getPersonId())));

                EMClient.getInstance().chatManager().addMessageListener(messageListener);

                // 将自己的id、昵称和头像加入容器中
                chatWithAvatars.put(
                        idConvertor.hkToIMofPerson(String.valueOf(mUserManager
                                .getMainPersonId())),
                        mUserManager.getPicPath());
                chatWithNicknames.put(
                        idConvertor.hkToIMofPerson(String.valueOf(mUserManager
                                .getMainPersonId())),
                        mUserManager.getPersonName());
            }
        }

        @Override
        public void onProgress(int progress, String status) {
            // Posted on progress of both login and logout.
            EventBus.getDefault().post(new IMOnProgress());
        }

        @Override
        public void onError(int code, String message) {
            // On a failed login, the server is asked to reset the IM token and login is tried
            // again. Each new failure repeats this, so the loop runs until a login succeeds or
            // stop() is called.
            if (status == EMCALLBACK_STATUS_LOGIN) {
                Log.e("O_O", "登录聊天服务器失败！: " + idConvertor.hkToIMofPerson(String.valueOf(mUserManager
                        .getPersonId())));

                EventBus.getDefault().post(new IMOnProgress());

                userRequester.setEaseMobToken(idConvertor.hkToIMofPerson(String.valueOf(mUserManager
                                .getMainPersonId())),
                        mUserManager.getToken(),
                        new OnSetEaseMobTokenListener() {

                            @Override
                            public void onSetEaseMobTokenSuccess() {
                                // Retries only while started, so a stop() during the token request
                                // ends the loop.
                                if (started) {
                                    loginToEaseMob();
                                }
                            }

                            @Override
                            public void onSetEaseMobTokenFail(Exception error) {
                                Log.e("O_O", "刷新环信密码失败！ " + error.getMessage());
                                // When the token refresh itself fails, waits 10000 ms (10 s) on
                                // the main thread before retrying, again only if still started.
                                mainThreadHandler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (started) {
                                            loginToEaseMob();
                                        }
                                    }

                                }, 10000);
                            }

                        });
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMOnSuccess(IMOnSuccess onSuccess) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIMOnProgress(IMOnProgress onSuccess) {
    }

    /**
     * Gives classes in this package the shared message listener.
     */
    EMMessageListener getGlobalMessageListener() {
        return messageListener;
    }

    /**
     * Package helpers that fill the same maps the profile provider reads.
     */
    void putNickname(String imId, String nickname) {
        chatWithNicknames.put(imId, nickname);
    }

    void putAvatar(String imId, String avatar) {
        chatWithAvatars.put(imId, avatar);
    }

}
