// Stand-in for the EaseUI kit's EaseCommonUtils: the letter a user is listed under, the first letter
// of his nickname (else his id), upper case, or "#" when it is not a Latin letter.
package com.hyphenate.easeui.utils;

import com.hyphenate.easeui.domain.EaseUser;

public class EaseCommonUtils {

    public static void setUserInitialLetter(EaseUser user) {
        String name = user.getNickname() != null && !user.getNickname().isEmpty() ? user.getNickname() : user.getUsername();
        String letter = "#";
        if (name != null && !name.isEmpty()) {
            char first = Character.toUpperCase(name.charAt(0));
            if (first >= 'A' && first <= 'Z') {
                letter = String.valueOf(first);
            }
        }
        user.setInitialLetter(letter);
    }
}
