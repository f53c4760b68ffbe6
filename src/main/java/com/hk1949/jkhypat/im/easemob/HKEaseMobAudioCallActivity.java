/*
 * Runs the call screen. It reads the callee, the callee's details and the call direction from the
 * Intent, shows a name and a state, and ends the call when the user hangs up. An outgoing call is
 * placed as soon as the screen is created, through placeCall, which a subclass can override to
 * place a different kind of call.
 */
package com.hk1949.jkhypat.im.easemob;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.hk1949.baselib.dataparse.DataParserFactory;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.im.IMUtil;
import com.hk1949.jkhypat.im.data.model.ChatPerson;
import com.hyphenate.chat.EMClient;

/**
 * The voice call screen. "key_video_type" 2 places a call to "key_chat_with" (the user's chat
 * person travels as the call's ext), 1 shows an incoming one; hanging up ends the call.
 */
public class HKEaseMobAudioCallActivity extends AppCompatActivity {

    protected TextView tvState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hk_easemob_call);
        String chatWith = getIntent().getStringExtra("key_chat_with");
        ChatPerson chatPerson = (ChatPerson) getIntent().getSerializableExtra("key_chat_with_person");
        // Defaults to 2, so an Intent without "key_video_type" places an outgoing call.
        int type = getIntent().getIntExtra("key_video_type", 2);
        ((TextView) findViewById(R.id.tv_call_name)).setText(chatPerson != null && chatPerson.getNickname() != null
                ? chatPerson.getNickname() : chatWith);
        tvState = (TextView) findViewById(R.id.tv_call_state);
        // A call is placed only for type 2 with a callee; type 1, any other value, or a missing
        // "key_chat_with" shows the incoming text and places nothing.
        if (type == 2 && chatWith != null) {
            // The local user's info is turned into a string by the app's data parser and sent as
            // the call's ext.
            String ext = DataParserFactory.getDataParser().toDataStr(IMUtil.getLocalPersonInfo());
            placeCall(chatWith, ext);
            tvState.setText(getString(R.string.call_calling));
        } else {
            tvState.setText(getString(R.string.call_incoming));
        }
        findViewById(R.id.btn_hangup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the call before the screen closes, so finishing the activity does not leave
                // the call running.
                EMClient.getInstance().callManager().endCall();
                finish();
            }
        });
    }

    protected void placeCall(String chatWith, String ext) {
        EMClient.getInstance().callManager().makeVoiceCall(chatWith, ext);
    }
}
