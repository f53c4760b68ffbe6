// Stand-in for the EaseUI kit's EaseCustomChatRowProvider: custom message rows; the app gives none,
// so the chat list shows every message in its plain row.
package com.hyphenate.easeui.widget.chatrow;

public interface EaseCustomChatRowProvider {
}
