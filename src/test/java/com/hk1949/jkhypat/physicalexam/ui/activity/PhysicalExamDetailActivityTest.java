/*
 * Opens a package from the package list and checks its detail screen. The introduction must appear
 * as plain text, and the price must start at 880 plus the level-1 add-on (¥1100.00). Checking the
 * second add-on must add its 300 at once. Booking must then open the normal booking form with the
 * package's service id.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalBusinessType;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalExamService;
import com.hk1949.jkhypat.testing.VolleyWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A package of the package list opens its detail with its introduction as plain text; the
 * price counts the add-on items that are chosen (level-1 ones by default), and booking opens the
 * booking form of its kind.
 */
@RunWith(RobolectricTestRunner.class)
public class PhysicalExamDetailActivityTest {

    @Test
    public void priceFollowsTheChosenAddOnsAndBookingOpensTheForm() throws Exception {
        // Logging in first lets the package list load with a user token.
        LoggedIn.as("13800000803", "pass803");
        PhysicalPackageActivity packages = Robolectric.buildActivity(PhysicalPackageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhysicalPackageActivity.class)).setup().get();
        final ListView list = (ListView) packages.findViewById(R.id.physical_packages);
        // The list loads asynchronously; the wait ends when all five catalogue packages are in the
        // adapter.
        VolleyWait.until(() -> list.getAdapter().getCount() == 5);
        list.performItemClick(null, 1, 1); // 中老年全面体检套餐: 880, add-ons 220 (level 1) and 300 (level 2)
        // The click does not open the detail directly here; its intent is taken from the list
        // screen and used to build the detail screen.
        Intent opened = shadowOf(packages).getNextStartedActivity();
        assertEquals(PhysicalExamDetailActivity.class.getName(), opened.getComponent().getClassName());

        PhysicalExamDetailActivity detail = Robolectric.buildActivity(PhysicalExamDetailActivity.class, opened).setup().get();
        assertEquals("中老年全面体检套餐，含7个检查项目。",
                ((TextView) detail.findViewById(R.id.tv_package_introduce)).getText().toString());
        TextView price = (TextView) detail.findViewById(R.id.tvActualPrice);
        // ¥1100.00 is the package's 880 plus the level-1 add-on of 220, which starts checked; the
        // level-2 add-on of 300 does not.
        assertEquals("¥1100.00", price.getText().toString());
        ListView addOns = (ListView) detail.findViewById(R.id.lv_items);
        ((CheckBox) addOns.getAdapter().getView(1, null, addOns).findViewById(R.id.cbSelected)).setChecked(true);
        assertEquals("¥1400.00", price.getText().toString());

        detail.findViewById(R.id.btnCommit).performClick();
        Intent form = shadowOf(detail).getNextStartedActivity();
        assertEquals(InputPersonInfoActivityNormal.class.getName(), form.getComponent().getClassName());
        // The package was reached from the ordinary package list, so the business type passed on
        // is NORMAL.
        assertEquals(PhysicalBusinessType.NORMAL, form.getSerializableExtra("key_physical_business_type"));
        // Service id 2 is the package clicked at position 1 of the list.
        assertEquals(2, ((PhysicalExamService) form.getSerializableExtra("phyHosInfo")).getServiceIdNo());
    }
}
