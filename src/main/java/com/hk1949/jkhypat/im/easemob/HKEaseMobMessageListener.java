/*
 * Receives batches of chat messages from the Hyphenate SDK and turns them into system
 * notifications. A message whose push extension carries an extern type of 5000 is marked read
 * along with its conversation, and is shown as its own notification using the push title. That
 * ends the batch there. Every other message updates the sender's cached avatar and nickname and is
 * added to a per-sender map. The map keeps its contents across batches until clearOldMessage
 * empties it, drives one summary notification, and the last message of the batch goes to the
 * registered OnIMListener. Sound and vibration follow the "sound" and "vibrate" flags in the
 * "msgSet" preferences, which are reloaded on every batch.
 */
package com.hk1949.jkhypat.im.easemob;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;
import com.hk1949.jkhypat.home.medicine.ui.activity.MedicineActivity;
import com.hk1949.jkhypat.im.OnIMListener;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HKEaseMobMessageListener implements EMMessageListener{

    private Context applicationContext;

    private OnIMListener onIMListener;
    /**
     * Messages grouped by sender id. Entries are only ever added here, so the counts in the
     * summary grow across batches until clearOldMessage is called.
     */
    private Map<String,List<EMMessage>> fromMessages;
    private SharedPreferences sharedPreferences;
    public HKEaseMobMessageListener(Context applicationContext,OnIMListener onIMListener) {
        super();
        this.applicationContext=applicationContext;
        this.onIMListener=onIMListener;
        this.fromMessages = new HashMap<>();
    }

    @Override
    public void onMessageReceived(List<EMMessage> list) {
        Log.e("O_O","onMessageReceived ");

        // Stored in a field because both sendNotification overloads read it; reloading it per
        // batch picks up settings changed since the last message.
        sharedPreferences = applicationContext.getSharedPreferences("msgSet", Context.MODE_PRIVATE);
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                EMMessage message =	list.get(i);
                Map<String, Object> ext = message.ext();
                if (ext.size() > 0) {
                    String emExt = (String) ext.get("em_apns_ext");
                    if (!StringUtil.isNull(emExt)) {
                        JSONObject object=null;
                        try {
                            object = new JSONObject(emExt);
                            JSONObject extern = object.getJSONObject("extern");
                            if(extern!=null){
                                // getJSONObject and getInt throw JSONException when a key is
                                // absent, which sends the message on to the normal path below. The
                                // return leaves the whole method: later messages in the same batch
                                // are not grouped, no summary is posted and the listener is not
                                // called for this batch.
                                if(extern.getInt("type") == 5000){
                                    EMConversation conversation = EMClient.getInstance().chatManager().getConversation(message.getFrom());
                                    conversation.markAllMessagesAsRead();
                                    sendNotification(object.getString("em_push_title"));
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                    // Every message that is not a type 5000 push reaches this point, including
                    // those whose ext is empty or fails to parse. The cast applies to text bodies only.
                    EMTextMessageBody	body = message.getBody() instanceof EMTextMessageBody ? (EMTextMessageBody) message.getBody() : null;
                    if (body != null) body.getMessage();
                    // Sender profile attributes are cached under the sender id; when an attribute
                    // is missing, no update is made for it.
                    String avatar = message.getStringAttribute("avatar", null);
                    if (avatar != null) {
                        IMEaseMobImpl.getInstance(applicationContext).putAvatar(message.getFrom(),avatar);
                    }
                    String nickname = message.getStringAttribute("nickname", null);
                    if (nickname != null) {
                        IMEaseMobImpl.getInstance(applicationContext).putNickname(message.getFrom(),nickname);
                    }
                    List<EMMessage> emMessageList = fromMessages.get(message.getFrom());
                    if (emMessageList == null) {
                        emMessageList = new ArrayList<>();
                        fromMessages.put(message.getFrom(), emMessageList);
                    }
                    emMessageList.add(message);
            }
            Logger.e("O_O","fromMessages.size()  "+fromMessages.size());
            // Posted once per batch after all messages are grouped, so several messages give one
            // notification rather than one each.
            sendNotification(fromMessages);
            if (onIMListener != null) {
                Log.e("O_O","onIMListener.onReceiveMessage");
                // Only the last message of the batch is forwarded, whichever sender it came from.
                onIMListener.onReceiveMessage(IMEaseMobImpl.getInstance(applicationContext).createMessage(list.get(list.size() - 1)));
            }
        }
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> list) {
        Log.e("O_O","onCmdMessageReceived ");
    }

    @Override
    public void onMessageRead(List<EMMessage> list) {
        Log.e("O_O","onMessageRead ");
    }

    @Override
    public void onMessageDelivered(List<EMMessage> list) {
        Log.e("O_O","onMessageDelivered ");
    }

    @Override
    public void onMessageChanged(EMMessage emMessage, Object o) {
        Log.e("O_O","onMessageChanged ");
    }

    /**
     * Incremented twice per push notification: the value before is the PendingIntent request code
     * and the value after is the notification id. The first call uses request code 1 and id 2, the
     * next 3 and 4, so each push keeps its own notification.
     */
    int notifyID = 1;

    /**
     * Shows a single push as its own notification with the push title as text; tapping it opens
     * MedicineActivity in a new task.
     */
    private void sendNotification(String pushTitle){
        int defaults;
        //根据铃声、震动设置选择通知效果
        if(sharedPreferences != null && !sharedPreferences.getBoolean("sound", true)){
            if(sharedPreferences != null && !sharedPreferences.getBoolean("vibrate", true)){
                defaults = NotificationCompat.DEFAULT_LIGHTS;
            }else{
                defaults = NotificationCompat.DEFAULT_VIBRATE;
            }
        }else if(sharedPreferences != null && !sharedPreferences.getBoolean("vibrate", true)){
            defaults = NotificationCompat.DEFAULT_SOUND;
        }else{
            defaults = NotificationCompat.DEFAULT_ALL;
        }

        NotificationCompat.Builder mBuilder =
                (NotificationCompat.Builder)new NotificationCompat.Builder(applicationContext)
                        .setSmallIcon(R.mipmap.ic_app_icon)
                        .setDefaults(defaults)
                        .setAutoCancel(true)
                        .setContentTitle(applicationContext.getResources().getString(R.string.app_name_hk))
                        .setContentText(pushTitle);
        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(applicationContext,MedicineActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(applicationContext,
                notifyID++,resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =(NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notifyID++, mBuilder.build());
    }
    /**
     * Builds the summary text from the sender map: one contact per key, with messages summed over
     * all lists. For example, two senders with 3 and 1 messages give "2个联系人发来4条消息".
     */
    private void sendNotification(Map<String, List<EMMessage>> fromMessages) {
        Log.e("O_O","sendNotificationsendNotificationsendNotification ");
        int totalCount = 0;
        for (Map.Entry<String, List<EMMessage>> o : fromMessages.entrySet()) {

            if (o.getValue() != null && !o.getValue().isEmpty()) {
                totalCount += o.getValue().size();
            }
        }
        int defaults;
        //根据铃声、震动设置选择通知效果
        if(sharedPreferences != null && !sharedPreferences.getBoolean("sound", true)){
            if(sharedPreferences != null && !sharedPreferences.getBoolean("vibrate", true)){
                defaults = NotificationCompat.DEFAULT_LIGHTS;
            }else{
                defaults = NotificationCompat.DEFAULT_VIBRATE;
            }
        }else if(sharedPreferences != null && !sharedPreferences.getBoolean("vibrate", true)){
            defaults = NotificationCompat.DEFAULT_SOUND;
        }else{
            defaults = NotificationCompat.DEFAULT_ALL;
        }
        Log.e("WR","NOTIFICATION:"+defaults);
        NotificationCompat.Builder mBuilder =
                (NotificationCompat.Builder) new NotificationCompat.Builder(applicationContext)
                        .setSmallIcon(R.mipmap.ic_app_icon)
                        .setDefaults(defaults)
                        .setAutoCancel(true)
                        .setContentTitle(applicationContext.getResources().getString(R.string.app_name_hk))
                        .setContentText(fromMessages.size() + "个联系人发来" + totalCount + "条消息");
        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(applicationContext,MainActivity.class);
        resultIntent.putExtra("key_launch_page",2);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, matching the single
        // summary notification that each new one replaces.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(applicationContext,
                0,resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =(NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        //使用固定的通知id，新的汇总通知会替换旧的
        mNotificationManager.notify(applicationContext.getResources().getString(R.string.app_name_hk).hashCode(), mBuilder.build());
    }


    /**
     * May be set to null; onMessageReceived checks for null before forwarding.
     */
    public void setOnIMListener(OnIMListener onIMListener) {
        this.onIMListener=onIMListener;
    }
    /**
     * Resets the per-sender counts, so the next summary counts only messages received after this
     * call. The summary notification already shown is not cancelled here.
     */
    public void clearOldMessage() {
        fromMessages.clear();
    }
}
