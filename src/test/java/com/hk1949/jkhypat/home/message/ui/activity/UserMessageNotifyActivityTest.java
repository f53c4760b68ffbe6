/*
 * Tests system notices: MainActivity launched with key_launch_page 2 shows the messages tab, whose
 * notices entry starts UserMessageNotifyActivity. Three notices are expected; tapping the first
 * starts MessageNoticeDetailActivity with the notice as a serializable extra and turns that row's
 * read status to "1", and a long press on the second row followed by the dialog's second button
 * removes it, leaving two.
 */
package com.hk1949.jkhypat.home.message.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;
import com.hk1949.jkhypat.home.message.data.model.MessageNotice;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.jkhypat.widget.NormalDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The messages tab's "system notices" lists the notices; reading one marks it read and
 * opens its page, a long press deletes one.
 */
@RunWith(RobolectricTestRunner.class)
public class UserMessageNotifyActivityTest {

    @Test
    public void readAndDeleteNotices() throws Exception {
        LoggedIn.as("13800000321", "pass321");
        // key_launch_page 2 opens MainActivity on the tab that holds the notices entry clicked
        // next.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("key_launch_page", 2)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.layout_notice).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(UserMessageNotifyActivity.class.getName(), started.getComponent().getClassName());

        UserMessageNotifyActivity notices = Robolectric.buildActivity(UserMessageNotifyActivity.class, started).setup().get();
        final ListView list = (ListView) notices.findViewById(R.id.lv_message_notice);
        VolleyWait.until(() -> list.getAdapter().getCount() == 3);
        // A null view is passed, so the click handling is expected to work from the position
        // alone.
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(notices).getNextStartedActivity();
        assertEquals(MessageNoticeDetailActivity.class.getName(), detail.getComponent().getClassName());
        MessageNotice first = (MessageNotice) detail.getSerializableExtra(MessageNoticeDetailActivity.KEY_MESSAGE);
        assertEquals("欢迎使用健康管理", first.getTitle());
        // The mark-read update lands after the detail has started, so the first item's read status
        // is waited on instead of asserted at once.
        VolleyWait.until(() -> "1".equals(((MessageNotice) list.getAdapter().getItem(0)).getReadStatus()));

        // Position 1 and id 1 pick the second notice; it is removed only once the NormalDialog's
        // second button is pressed.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ((NormalDialog) ShadowDialog.getLatestDialog()).getBtn_choice2().performClick();
        VolleyWait.until(() -> list.getAdapter().getCount() == 2);
    }
}
