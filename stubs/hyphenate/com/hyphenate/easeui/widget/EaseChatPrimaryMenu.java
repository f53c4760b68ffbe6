// Stand-in for the EaseUI kit's primary input row: a press-to-speak button, the text field and a
// send button (see EaseChatInputMenu).
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class EaseChatPrimaryMenu extends LinearLayout {

    private final Button speakButton;
    private final EditText editText;
    private final Button sendButton;

    /**
     * The speak button, text field and send button all show side by side at once; the EaseUI kit's
     * own row switches between voice and keyboard modes and also has emoji and more buttons.
     */
    public EaseChatPrimaryMenu(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        speakButton = new Button(context);
        speakButton.setText("按住说话");
        editText = new EditText(context);
        sendButton = new Button(context);
        sendButton.setText("发送");
        addView(speakButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditText() {
        return editText;
    }

    Button getSpeakButton() {
        return speakButton;
    }

    Button getSendButton() {
        return sendButton;
    }
}
