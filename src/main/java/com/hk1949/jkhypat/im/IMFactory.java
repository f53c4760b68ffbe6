/*
 * Supplies the messaging backend's session entry point, message queries, ID converter and
 * notifier.
 */
package com.hk1949.jkhypat.im;

import android.content.Context;

public interface IMFactory {

    IM getIMProxy(Context context);

    MessageQuery getMessageQuery();

    IDConvertor getIDConvertor();

    MessageNotifier getMessageNotifier();
}
