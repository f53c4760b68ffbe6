/*
 * Robolectric test of the inspection manual: it waits for the three hot items, opens the class
 * panel with iv_top_right, picks the second class and waits for that class's two items.
 * ApiServer.ensureStarted runs before the screen is built, and rows comes from the encyclopedia
 * test.
 */
package com.hk1949.jkhypat.disease.ui.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.hk1949.jkhypat.disease.ui.activity.DiseaseEncyclopeActivityTest.rows;

/**
 * No screen opens the manual; started directly: hot inspection items, then the items of
 * a medical class picked in the class panel.
 */
@RunWith(RobolectricTestRunner.class)
public class InspectManualActivityTest {

    @Test
    public void hotItemsAndItemsOfAMedicalClass() {
        ApiServer.ensureStarted();
        InspectManualActivity screen = Robolectric.buildActivity(InspectManualActivity.class).setup().get();
        final PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.ptrlv_inspect_list);
        // Three hot items are listed before any class is picked.
        VolleyWait.until(() -> rows(list).getCount() == 3);

        screen.findViewById(R.id.iv_top_right).performClick();
        // The class list is looked up inside layout_medic so the panel's own lv_sub_listview is
        // found.
        final ListView classes = (ListView) screen.findViewById(R.id.layout_medic).findViewById(R.id.lv_sub_listview);
        VolleyWait.until(() -> classes.getAdapter() != null && classes.getAdapter().getCount() == 2);
        // 血生化: fasting glucose and total cholesterol
        classes.getAdapter().getView(1, null, classes).performClick();
        // Picking the second class replaces the three hot items with that class's two.
        VolleyWait.until(() -> rows(list).getCount() == 2);
    }
}
