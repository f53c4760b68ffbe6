/*
 * Checks the collections screen opened from the mine tab against a favorite inserted straight into
 * the fake server's store. The record has type "Info" and points at the first seeded information
 * item. After switching the pager to the page whose fragment has the "Info" tab argument, the test
 * finds that fragment's pull-to-refresh list and waits for one row. The row's title must match the
 * item's own title. Cancelling from the row's image removes both the row and the stored favorite.
 */
package com.hk1949.jkhypat.mine.collection.activity;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.account.MineTab;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.jkhypat.widget.NormalDialog;
import com.hk1949.server.Seed;
import com.hk1949.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the "mine" tab: a collected article shows under "资讯" with its title from the
 * catalogue, and is cancelled from the list.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionActivityTest {

    @Test
    public void listsAndCancelsACollectedArticle() throws Exception {
        // Returns the logged-in person, whose id owns the favorite.
        Person user = LoggedIn.as("13900000111", "secret11");
        JsonObject info = Seed.list("information").get(0);
        JsonObject favorite = new JsonObject();
        favorite.addProperty("personIdNo", user.getPersonIdNo());
        favorite.addProperty("type", "Info");
        // dataIdNo is copied from the catalogue item's contentIdNo, which links the favorite to
        // that item's title.
        favorite.add("dataIdNo", info.get("contentIdNo"));
        favorite.addProperty("modifyDateTime", System.currentTimeMillis());
        Store.insert("favorite", "favoriteIdNo", favorite);

        MyCollectionActivity activity = Robolectric.buildActivity(MyCollectionActivity.class,
                MineTab.tap(R.id.layout_mycollection, MyCollectionActivity.class)).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        // Runs the pending main-thread work, fragment creation included, so that the fragment's
        // view exists before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = null;
        // The fragment list can contain null entries, hence the check; if no fragment has tab
        // "Info", list stays null and the next step fails.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment != null && "Info".equals(fragment.getArguments().getString("tab"))) {
                list = ((PullToRefreshListView) fragment.getView().findViewById(R.id.ptrlv_lessons)).getRefreshableView();
            }
        }
        // The pull-to-refresh view wraps the adapter in a HeaderViewListAdapter, and the row count
        // must come from the inner one.
        final ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        VolleyWait.until(() -> rows.getCount() == 1);
        android.view.View row = rows.getView(0, null, list);
        // The title shown comes from the catalogue item, not from the favorite record, which has
        // no title.
        assertEquals(info.get("title").getAsString(), ((TextView) row.findViewById(R.id.tv_child_title)).getText().toString());

        // Tapping the row's image asks whether to cancel, and choice2 of the NormalDialog confirms
        // it.
        row.findViewById(R.id.iv_img).performClick();
        ((NormalDialog) ShadowDialog.getLatestDialog()).getBtn_choice2().performClick();
        VolleyWait.until(() -> rows.getCount() == 0);
        // The favorite is gone from the server, not only from the list.
        assertEquals(0, Store.where("favorite", "personIdNo", user.getPersonIdNo()).size());
    }
}
