/*
 * Seeds two medication records for a logged-in user straight into the server-side Store. It then
 * checks that the records screen's medication tab lists them newest first. It also checks that a
 * long press followed by the dialog's second button removes one record both from the list and from
 * the Store.
 */
package com.hk1949.jkhypat.medic;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.base.BaseApplication;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.jkhypat.widget.NormalDialog;
import com.hk1949.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/**
 * The records screen has diet, sport and medication tabs; the medication tab lists the
 * user's records, latest first, and a long press deletes one.
 */
@RunWith(RobolectricTestRunner.class)
public class MedicRecordActivityTest {

    @Test
    public void theMedicationTabListsAndDeletesRecords() throws Exception {
        int me = LoggedIn.as("13900001309", "secret1309").getPersonIdNo();
        // The eatTime values are two hours ago (7,200,000 ms) and one hour ago (3,600,000 ms), so
        // the second record must come first.
        record(me, "阿司匹林肠溶片", System.currentTimeMillis() - 7200000L);
        record(me, "二甲双胍片", System.currentTimeMillis() - 3600000L);
        MedicRecordActivity records = Robolectric.buildActivity(MedicRecordActivity.class).setup().get();
        ViewPager pager = (ViewPager) records.findViewById(R.id.vPager);
        assertEquals("用药", pager.getAdapter().getPageTitle(2).toString());
        // Switching to tab 2 and instantiating that item gives the MedicineFragment whose view
        // holds the list.
        pager.setCurrentItem(2);
        View page = ((MedicineFragment) pager.getAdapter().instantiateItem(pager, 2)).getView();
        ListView list = (ListView) page.findViewById(R.id.lv_listview);
        VolleyWait.until(() -> list.getAdapter().getCount() == 2);
        View latest = list.getAdapter().getView(0, null, list);
        assertEquals("二甲双胍片", ((TextView) latest.findViewById(R.id.tv_medicName)).getText().toString());

        new FrameLayout(records).addView(latest); // a row needs a parent to be long-pressed
        latest.performLongClick();
        ((NormalDialog) ShadowDialog.getLatestDialog()).getBtn_choice2().performClick();
        // The list shrinks only after the server answers the delete, and the Store then holds a
        // single row for this person.
        VolleyWait.until(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, Store.where("medicRecord", "personIdNo", me).size());
        // The delete also posts a refresh: drop what is still in flight, so that it answers no later test.
        BaseApplication.getInstance().getRequestQueue().cancelAll(request -> true);
    }

    /**
     * Store.insert is given the table, the name of the id field, and the row; the dose is one unit
     * of the given drug.
     */
    private static void record(int personIdNo, String drug, long eatTime) {
        JsonObject row = new JsonObject();
        row.addProperty("personIdNo", personIdNo);
        row.addProperty("drugName", drug);
        row.addProperty("drugUseAmount", "1");
        row.addProperty("drugUseUnit", "片");
        row.addProperty("eatTime", eatTime);
        Store.insert("medicRecord", "recordIdNo", row);
    }
}
