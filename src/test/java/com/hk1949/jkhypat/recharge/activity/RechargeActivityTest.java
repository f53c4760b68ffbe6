/*
 * The flow runs through two helpers. enter() fills in a fresh recharge screen and returns the
 * activity it starts. bind() builds the card screen from that intent and returns the result
 * screen's intent. The first test binds the same card intent twice and reads the wallet balance
 * after each bind, and the second reads the toasts for refused cards.
 */
package com.hk1949.jkhypat.recharge.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.mine.wallet.activity.WalletFixtures;
import com.hk1949.jkhypat.testing.VolleyWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Redeeming a recharge card: number and password, the card's value, binding it to the
 * wallet, the result; a wrong password and a card used twice are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {

    /** Enters the card on the recharge screen and returns what it starts, or null. */
    private static Intent enter(String cardId, String password) {
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        ((EditText) recharge.findViewById(R.id.et_card_no)).setText(cardId);
        ((EditText) recharge.findViewById(R.id.et_card_pwd)).setText(password);
        recharge.findViewById(R.id.tv_sure).performClick();
        ShadowActivity shadow = shadowOf(recharge);
        // The wait ends on whichever comes first, a started screen or a toast, so a refused card
        // also ends it.
        VolleyWait.until(() -> shadow.peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        // When only a toast appeared, no activity was started and null comes back.
        return shadow.getNextStartedActivity();
    }

    /** Binds the card shown on the card screen and returns the result screen's intent. */
    private static Intent bind(Intent cardInfo) {
        RechargeCardInfoActivity info = Robolectric.buildActivity(RechargeCardInfoActivity.class, cardInfo).setup().get();
        info.findViewById(R.id.tv_recharge).performClick();
        ShadowActivity shadow = shadowOf(info);
        VolleyWait.until(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    @Test
    public void cardIsShownBoundOnceAndCredited() throws Exception {
        int user = LoggedIn.as("13800001012", "123456").getPersonIdNo();
        Intent cardInfo = enter("88000002", "234567");
        assertEquals(RechargeCardInfoActivity.class.getName(), cardInfo.getComponent().getClassName());

        Intent result = bind(cardInfo);
        assertEquals(true, result.getBooleanExtra(RechargeResultActivity.KEY_BIND_RESULT, false));
        RechargeResultActivity shown = Robolectric.buildActivity(RechargeResultActivity.class, result).setup().get();
        assertEquals("恭喜！充值成功", ((TextView) shown.findViewById(R.id.tv_result)).getText().toString());
        // Redeeming the card adds 50 to this user's wallet.
        assertEquals(50, WalletFixtures.balanceOf(user), 0.001);

        // The same card intent is bound a second time. The refusal comes back in the result
        // extras, and the balance stays at 50.
        Intent again = bind(cardInfo);
        assertEquals(false, again.getBooleanExtra(RechargeResultActivity.KEY_BIND_RESULT, true));
        assertEquals("该充值卡已被使用", again.getStringExtra(RechargeResultActivity.KEY_RESULT_DETAIL));
        assertEquals(50, WalletFixtures.balanceOf(user), 0.001);
    }

    @Test
    public void wrongPasswordAndExpiredCardAreRefused() throws Exception {
        LoggedIn.as("13800001013", "123456");
        assertEquals(null, enter("88000001", "000000"));
        assertEquals("卡号或密码错误", ShadowToast.getTextOfLatestToast());
        // The toast is cleared so the next enter() waits for a new message instead of ending on
        // the old one.
        ShadowToast.reset();
        assertEquals(null, enter("88000003", "345678"));
        assertEquals("该充值卡已过期", ShadowToast.getTextOfLatestToast());
    }
}
