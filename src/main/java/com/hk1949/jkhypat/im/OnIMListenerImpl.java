/*
 * Default OnIMListener that turns messaging events into app actions. A kick-off shows a toast and
 * logs the user out through BaseApplication. Live and offline messages are both repackaged as an
 * ArrayList of non-null HKMessage and sent as one local broadcast with IM.ACTION_RECEIVE_MESSAGE
 * and IM.KEY_MESSAGES. Receivers therefore handle a single list shape whatever the source.
 * LocalBroadcastManager keeps the broadcast inside the app process.
 */
package com.hk1949.jkhypat.im;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.hk1949.jkhypat.base.BaseApplication;
import com.hk1949.jkhypat.factory.ToastFactory;

import java.util.ArrayList;
import java.util.List;

public class OnIMListenerImpl implements OnIMListener {

    private Context applicationContext;

    public OnIMListenerImpl(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    @Override
    public void onKickOff() {
        ToastFactory.showToast(applicationContext,"该账号已在另一台设备登陆！");
        BaseApplication.getInstance().logoutFromApp();
    }

    @Override
    public void onReceiveMessage(HKMessage msg) {
        Intent intent = new Intent(IM.ACTION_RECEIVE_MESSAGE);
        ArrayList<HKMessage> ms = new ArrayList<>();
        // A null message still sends the broadcast, with an empty list, so receivers refresh
        // anyway.
        if (msg != null) {
            ms.add(msg);
        }
        intent.putExtra(IM.KEY_MESSAGES, ms);
        Log.e("O_O", "发送刷新广播");
        LocalBroadcastManager.getInstance(BaseApplication.getInstance()).sendBroadcast(intent);
    }

    @Override
    public void onReceiveOfflineMessage(List<HKMessage> msgs) {
        Intent intent = new Intent(IM.ACTION_RECEIVE_MESSAGE);
        ArrayList<HKMessage> ms = new ArrayList<>();
        // Nulls are filtered; for example [a, null, b] is sent as [a, b].
        for (int i = 0; i < msgs.size(); i++) {
            if (msgs.get(i) != null) {
                ms.add(msgs.get(i));
            }
        }
        intent.putExtra(IM.KEY_MESSAGES, ms);
        LocalBroadcastManager.getInstance(BaseApplication.getInstance()).sendBroadcast(intent);
    }
}
