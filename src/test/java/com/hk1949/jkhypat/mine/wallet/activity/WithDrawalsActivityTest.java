/*
 * Two tests drive the cloud-giving screen under Robolectric. The first gives the giver 50 clouds,
 * answers the member picker with the friend's id, enters 20 and confirms in the dialog, then reads
 * both stored balances. The second checks the minus control and the refusal of a count that is not
 * a number. In both tests, the picker's answer is delivered by hand with receiveResult, using the
 * intent the screen started for a result.
 */
package com.hk1949.jkhypat.mine.wallet.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.jkhypat.widget.NormalDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Giving clouds: the person chosen on the member screen gets the clouds, which leave
 * the giver's balance.
 */
@RunWith(RobolectricTestRunner.class)
public class WithDrawalsActivityTest {

    @Test
    public void giftMovesCloudsToTheChosenPerson() throws Exception {
        // Logging in twice leaves the second account active. The friend is logged in first only to
        // obtain a person id.
        int friend = LoggedIn.as("13800001010", "123456").getPersonIdNo();
        int user = LoggedIn.as("13800001009", "123456").getPersonIdNo();
        WalletFixtures.balance(user, 50);
        WithDrawalsActivity give = Robolectric.buildActivity(WithDrawalsActivity.class).setup().get();
        // Waits until the cloud count text is set, so the balance has loaded before any input.
        VolleyWait.until(() -> ((TextView) give.findViewById(R.id.tv_cloud_count)).getText().length() > 0);

        give.findViewById(R.id.layout_give).performClick();
        ShadowActivity shadow = shadowOf(give);
        // Delivers the picker's reply with RESULT_OK and the name and memberIdNo extras, without
        // running the member screen.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("name", "李明").putExtra("memberIdNo", friend));
        ((EditText) give.findViewById(R.id.et_count)).setText("20");
        give.findViewById(R.id.btn_confirm).performClick();
        ((NormalDialog) ShadowDialog.getLatestDialog()).getBtn_choice2().performClick();
        // The screen finishing marks the gift as done, and only then are the stored balances read.
        // 50 less 20 leaves 30 for the giver, and the friend ends at 20.
        VolleyWait.until(give::isFinishing);
        assertEquals(30, WalletFixtures.balanceOf(user), 0.001);
        assertEquals(20, WalletFixtures.balanceOf(friend), 0.001);
    }

    @Test
    public void minusCountsDownFromTheTypedNumberAndANonNumberIsRefused() throws Exception {
        // No balance is seeded, because this test only exercises input handling.
        LoggedIn.as("13800001011", "123456");
        WithDrawalsActivity give = Robolectric.buildActivity(WithDrawalsActivity.class).setup().get();
        give.findViewById(R.id.layout_give).performClick();
        ShadowActivity shadow = shadowOf(give);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("name", "李明").putExtra("memberIdNo", 1));
        EditText count = (EditText) give.findViewById(R.id.et_count);
        // Minus takes one off the typed 5 and writes the result back with two decimals, so 5
        // becomes 4.00.
        count.setText("5");
        give.findViewById(R.id.tv_reduce).performClick();
        assertEquals("4.00", count.getText().toString());

        // A lone dot is not empty text, yet it is no number. The toast expected is the empty-count
        // message, so such input is treated like an empty count.
        count.setText(".");
        give.findViewById(R.id.btn_confirm).performClick();
        assertEquals("赠送的彩云个数不能为空", ShadowToast.getTextOfLatestToast());
    }
}
