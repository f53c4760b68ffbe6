/*
 * Asks the input method manager to show or hide the soft keyboard, either for a given EditText or
 * for the activity's focused view.
 */
package com.hk1949.jkhypat.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** 软键盘的显示与隐藏 */
public class KeyBoardUtil {

    public static void hideKeyBoard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only the field's window token is used, so this hides the keyboard for that whole window;
        // a field not yet attached has no token to pass.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void hideKeyBoard(EditText editText) {
        hideKeyBoard(editText.getContext(), editText);
    }

    public static void showKeyBoard(Context context, EditText editText) {
        // The field takes focus first, because the input method shows only for the focused view.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Hides the keyboard of whatever view of the activity has the focus. */
    public static void hideKeyboard(Context context) {
        // Only an activity has a current focus to ask about; other contexts are ignored.
        if (!(context instanceof Activity)) {
            return;
        }
        View focus = ((Activity) context).getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
