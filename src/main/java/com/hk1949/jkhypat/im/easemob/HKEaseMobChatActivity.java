/*
 * Opens a chat screen from launch extras: it checks the target id and person, then creates the
 * chat fragment or reattaches it, and then fills the title bar. The prefix of the target id picks
 * single chat (1) or group chat (2), and that value goes to the fragment through its argument
 * bundle. getAndVerifyLaunchParams must run before setChatType and initChatFragment, because both
 * read chatWith. initView must run before initValue and initEvent, which use title and
 * serviceFinish.
 */
package com.hk1949.jkhypat.im.easemob;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.im.data.model.ChatPerson;
import com.hk1949.jkhypat.widget.CommonTitle;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.ui.EaseChatFragment;

import java.io.Serializable;
import java.util.List;

/**
 * 环信的聊天页面。
 *
 */
public class HKEaseMobChatActivity extends NewBaseActivity {
    private String groupTitle;
    private ChatPerson chatPerson;// 点击View 传过来的 数据，
    private boolean canChat;   // 是否可以聊天
    private String chatWith;
    private boolean isCustomerService;
    private EaseChatFragment chatFragment;// 聊天主体 View
    private View serviceFinish;
    private List<ChatPerson> doctors;
    private int chatType;
    private CommonTitle title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hk_easemob_chat);

        // When the check fails, nothing else is set up: the user sees a toast and the activity
        // closes.
        if (getAndVerifyLaunchParams()) {
            setChatType();
            // 初始化聊天主体 View
            if (savedInstanceState == null) {
                // A fresh fragment is added only on first creation; after a recreation the
                // fragment manager has already restored the old fragment with its arguments, so it
                // is looked up by container id instead of adding a second one.
                initChatFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();
            } else {
                chatFragment = (EaseChatFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            }

            initView();
            initValue();
            initEvent();
            initRequest();
        } else {
            Toast.makeText(this, "HKEaseMobChatActivity\n启动参数缺失", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void initChatFragment() {
        chatFragment = new HKEaseMobChatFragment();

        // HKEaseMobChatFragment.getLaunchParams reads these keys back, so any renamed key must
        // change there as well.
        Bundle bundle = new Bundle();
        bundle.putString("token", mUserManager.getToken(getActivity()));
        bundle.putString("userId", chatWith);// 单聊时是环信的 id, 群聊是群 id
        bundle.putString("userName", mUserManager.getPersonName());
        bundle.putSerializable("key_chat_with_person", chatPerson);
        bundle.putInt("chatType", chatType);
        bundle.putBoolean("key_is_customer_service", isCustomerService);
        // For a single chat doctors may be null, and a null list is stored as is.
        bundle.putSerializable("key_group_member", (Serializable) doctors);
        chatFragment.setArguments(bundle);
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        Intent launchIntent = getIntent();
        chatWith = launchIntent.getStringExtra("key_chat_with");// 相当于个人的环信 id
        chatPerson = (ChatPerson) launchIntent.getSerializableExtra("key_chat_with_person");// 与谁聊天
        // When the caller leaves out these extras, chatting is allowed and the customer-service
        // flag is off.
        canChat = launchIntent.getBooleanExtra("key_can_chat", true);
        isCustomerService = launchIntent.getBooleanExtra("key_is_customer_service", false);
        doctors = (List<ChatPerson>) launchIntent.getSerializableExtra("key_group_member");// 集合
        groupTitle = launchIntent.getStringExtra("key_group_title");

        // 单聊或群聊所需的参数是否齐全
        if (chatWith != null && chatPerson != null) {
            return true;
        } else if (chatWith != null && doctors != null && groupTitle != null && chatPerson != null) {
            return true;
        }

        // Reached whenever chatWith or chatPerson is missing.
        return false;
    }

    @Override
    protected void initView() {
        title = (CommonTitle) findViewById(R.id.ct_title);
        serviceFinish = findViewById(R.id.service_finish);
    }

    private void setChatType() {
        // For example "doctor_12" or an id starting with "client01" gives 1 (single chat), and any
        // other id such as "g123" gives 2.
        if (chatWith.startsWith("doctor_") || chatWith.startsWith("client01")) {
            // chatTo 以 doctor_ 开头的
            chatType = 1;
        } else if (chatWith.startsWith("")) {
            // 不是以 doctor_ 开头的，是群 id
            chatType = 2;
        }
    }

    @Override
    protected void initValue() {
        // Uses the same prefix test as setChatType. A single chat takes its title from the EaseUI
        // user profile of chatWith; a group shows groupTitle plus "团队" and the member icon.
        if (chatWith.startsWith("doctor_") || chatWith.startsWith("client01")) {
            title.showRightIcon(false);
            title.setTitle(EaseUI.getInstance().getUserProfileProvider().getUser(chatWith).getNickname());
        } else {
            title.showRightIcon(true);
            title.setRightIcon(R.drawable.em_to_group_details_normal);
            title.setTitle(groupTitle + "团队");
        }

        // The "service finished" view is only made visible, never hidden, so its starting state
        // comes from the layout.
        if (!canChat) {
            serviceFinish.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initEvent() {
        title.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                // 群聊时查看群成员
                if (chatType == 2) {
                    // The member list from the launch extras is passed on under "key_doctor".
                    Intent intent = new Intent(getActivity(), UserDetaiInfoActivity.class);
                    intent.putExtra("key_doctor", (Serializable) doctors);
                    startActivity(intent);
                }
            }
        });
        serviceFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    protected void initRequest() {

    }
}
