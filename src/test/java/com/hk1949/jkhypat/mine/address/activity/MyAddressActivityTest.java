/*
 * Drives the shipping-address list opened from the mine tab. Each address is added through
 * AddReceiptAddressActivity, whose region comes from a city picker dialog. The list is then read
 * through its adapter to check the default flag: the first address added is the default. Making
 * the second address the default clears the flag on the first. Deleting the first address after
 * confirming in a NormalDialog leaves only the second.
 */
package com.hk1949.jkhypat.mine.address.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.account.MineTab;
import com.hk1949.jkhypat.account.StartedScreens;
import com.hk1949.jkhypat.bean.AddressEntity;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.jkhypat.widget.NormalDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * From the "mine" tab: add two shipping addresses (the region from the city picker), make
 * the second the default, delete the first.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAddressActivityTest {

    /**
     * Adds one address with the given consignee and returns only after the add screen has
     * finished, which happens once the server call completes.
     */
    private static void add(MyAddressActivity addresses, String consignee) {
        // The title bar's right action on the list opens the add screen for a result.
        addresses.findViewById(R.id.lay_right_text).performClick();
        final AddReceiptAddressActivity add = Robolectric.buildActivity(AddReceiptAddressActivity.class,
                StartedScreens.forResult(addresses, AddReceiptAddressActivity.class).intent).setup().get();
        ((EditText) add.findViewById(R.id.et_name)).setText(consignee);
        ((EditText) add.findViewById(R.id.et_phone)).setText("13900000101");
        ((EditText) add.findViewById(R.id.et_detail_address)).setText("人民路1号");
        // The region text is empty until a place is confirmed in the picker dialog.
        final TextView region = (TextView) add.findViewById(R.id.tv_select_address);
        region.performClick();
        final Dialog picker = ShadowDialog.getLatestDialog();
        // The confirm button is tapped again each time the condition is checked, until the region
        // text is filled in, so a picker whose data is still loading gets more tries.
        VolleyWait.until(() -> {
            picker.findViewById(R.id.btn_sure).performClick();
            return region.getText().length() > 0;
        });
        // The add screen's own right action saves the address.
        add.findViewById(R.id.lay_right_text).performClick();
        VolleyWait.until(add::isFinishing);
    }

    /**
     * Reads the bound AddressEntity at a list position straight from the adapter.
     */
    private static AddressEntity row(ListView list, int position) {
        return (AddressEntity) list.getAdapter().getItem(position);
    }

    @Test
    public void addsSetsTheDefaultAndDeletes() throws Exception {
        LoggedIn.as("13900000101", "secret01");
        final MyAddressActivity addresses = Robolectric.buildActivity(MyAddressActivity.class,
                MineTab.tap(R.id.layout_myaddress, MyAddressActivity.class)).setup().get();
        final ListView list = (ListView) addresses.findViewById(R.id.listview);
        add(addresses, "赵一");
        // Waiting for the count after each add makes the list reload before the next step.
        VolleyWait.until(() -> list.getAdapter().getCount() == 1);
        add(addresses, "钱二");
        VolleyWait.until(() -> list.getAdapter().getCount() == 2);
        // The first address added becomes the default, and the second does not.
        assertTrue(row(list, 0).isDefaultSign());
        assertFalse(row(list, 1).isDefaultSign());

        // getView builds a fresh row for position 1, and clicking its default area asks the server
        // to make that address the default.
        list.getAdapter().getView(1, null, list).findViewById(R.id.layout_default_address).performClick();
        VolleyWait.until(() -> row(list, 1).isDefaultSign());
        // Only one address is the default at a time.
        assertFalse(row(list, 0).isDefaultSign());
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.tv_default).getVisibility());

        // Deleting asks for confirmation, and choice2 of the NormalDialog confirms it.
        list.getAdapter().getView(0, null, list).findViewById(R.id.layout_delete).performClick();
        ((NormalDialog) ShadowDialog.getLatestDialog()).getBtn_choice2().performClick();
        VolleyWait.until(() -> list.getAdapter().getCount() == 1);
        // The address left is the second one added.
        assertEquals("钱二", row(list, 0).getName());
    }
}
