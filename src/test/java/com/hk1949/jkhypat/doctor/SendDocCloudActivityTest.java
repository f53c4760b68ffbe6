/*
 * Drives the cloud gift to a doctor from start to end under Robolectric. A user is logged in with
 * a wallet balance of three and opens a doctor's profile, and the profile's send button leads to
 * the gift screen. On that screen, submit is pressed in a fixed order (no clouds chosen, no
 * message, five clouds against a balance of three) so that each check's toast shows before the
 * affordable choice of two goes through. The test then reads the server-side store to confirm the
 * balance dropped and a gift record was written, and confirms the final dialog.
 */
package com.hk1949.jkhypat.doctor;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.mine.wallet.activity.SendDocCloudActivity;
import com.hk1949.jkhypat.mine.wallet.activity.WalletFixtures;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Giving clouds to a doctor: from the doctor's profile, the gift screen checks the amount,
 * the message and the balance, and the server takes the clouds from the user's wallet.
 */
@RunWith(RobolectricTestRunner.class)
public class SendDocCloudActivityTest {

    /**
     * Counts as settled when no dialog has been shown yet or the latest one is no longer showing;
     * used as the wait condition before tapping the profile.
     */
    private static boolean settled() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing();
    }

    @Test
    public void givesTheChosenCloudsWithTheMessage() throws Exception {
        int user = LoggedIn.as("13800001092", "123456").getPersonIdNo();
        WalletFixtures.balance(user, 3);
        Intent profile = new Intent();
        profile.putExtra("bean", DoctorFixtures.doctor(2));
        DoctorDetailInfoActivity detail = Robolectric.buildActivity(DoctorDetailInfoActivity.class, profile).setup().get();
        // Waits until the profile has no showing dialog, so the click below goes to a loaded page
        // and not to one still covered by a dialog.
        VolleyWait.until(SendDocCloudActivityTest::settled);
        detail.findViewById(R.id.btn_send_cloud).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(SendDocCloudActivity.class.getName(), next.getComponent().getClassName());

        SendDocCloudActivity activity = Robolectric.buildActivity(SendDocCloudActivity.class, next).setup().get();
        assertEquals("李秀英", ((TextView) activity.findViewById(R.id.tv_doc_name)).getText().toString());
        TextView price = (TextView) activity.findViewById(R.id.tv_per_cloud_price);
        // The per-cloud price comes from the network, so the test waits for non-empty text before
        // checking its prefix.
        VolleyWait.until(() -> price.getText().length() > 0);
        assertTrue(price.getText().toString().startsWith("(1朵彩云="));

        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择彩云", ShadowToast.getTextOfLatestToast());
        // Five clouds against a balance of three: once the message is filled in, the third submit
        // fails on the balance check rather than on an empty field.
        activity.findViewById(R.id.iv_caiyun5).performClick();
        assertEquals("5朵 由衷欣赏", ((TextView) activity.findViewById(R.id.tv_cloud_info)).getText().toString());
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入对医生的感谢语", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_content)).setText("谢谢李医生");
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("您的彩云个数不够，请先购买彩云", ShadowToast.getTextOfLatestToast());

        // Two of the three clouds: sent once the balance has come in (until then the screen refuses).
        activity.findViewById(R.id.iv_caiyun2).performClick();
        // Each pass clears the toasts and presses submit, and stops only when no toast appears,
        // that is, when the screen accepts the two clouds. This copes with a balance that has not
        // arrived yet, since until then the screen refuses with a toast.
        VolleyWait.until(() -> {
            ShadowToast.reset();
            activity.findViewById(R.id.btn_submit).performClick();
            return ShadowToast.shownToastCount() == 0;
        });
        // The dialog that holds btn_confirm marks a gift the server has completed, so the store
        // and the balance are read only after it appears.
        VolleyWait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm) != null);
        // 3 − 2 = 1; compared with a tolerance because the balance is a floating-point value.
        assertEquals(1, WalletFixtures.balanceOf(user), 0.001);
        List<JsonObject> records = Store.where("cloudRecord", "personIdNo", user);
        // The last of the user's cloud records is checked as the gift just made.
        JsonObject gift = records.get(records.size() - 1);
        assertEquals("赠送给李秀英", gift.get("content").getAsString());
        assertEquals(2, gift.get("dispatchCloudNumber").getAsDouble(), 0.001);

        // Confirming the success dialog finishes the gift screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertTrue(activity.isFinishing());
    }
}
