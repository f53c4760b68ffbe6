/*
 * Walks the package list from the home screen's search bar through a search, a sort and a filter,
 * checking after each that the list reloaded to the expected rows. The package screen is built
 * from the intent the home screen started, so it gets the extras the home screen set. Every step
 * waits on the adapter count or the first row because each reload arrives asynchronously. The two
 * helpers read the first row and the most recent popup window, which the sort and filter controls
 * open.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalExamService;
import com.hk1949.jkhypat.sortlistview.ClearEditText;
import com.hk1949.jkhypat.testing.VolleyWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home search bar opens the exam packages of the city (the screen asks for Huai'an,
 * 320800); a search, a sort order and a filter each reload the list from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PhysicalPackageActivityTest {

    @Test
    public void searchSortAndFilterReloadTheCitysPackages() throws Exception {
        LoggedIn.as("13800000801", "pass801");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main looper's pending tasks so the home screen finishes its setup before its
        // views are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.layoutSearch).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(PhysicalPackageActivity.class.getName(), opened.getComponent().getClassName());

        final PhysicalPackageActivity activity = Robolectric.buildActivity(PhysicalPackageActivity.class, opened).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.physical_packages);
        // The unfiltered list for the city holds five packages; later steps return to this count.
        VolleyWait.until(() -> list.getAdapter().getCount() == 5);

        ClearEditText search = (ClearEditText) activity.findViewById(R.id.et_search);
        search.setText("女性");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        VolleyWait.until(() -> list.getAdapter().getCount() == 1);
        assertEquals(3, first(list).getServiceIdNo());
        // An empty query searches again and must bring back all five packages.
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        VolleyWait.until(() -> list.getAdapter().getCount() == 5);

        activity.findViewById(R.id.physical_sort).performClick();
        ListView sorts = (ListView) latestWindow().getContentView().findViewById(R.id.typeListView);
        // Position 1 of the sort popup's list; sorting keeps all five rows, so the reload is
        // awaited by the new first row, package 2, rather than by a count.
        sorts.performItemClick(null, 1, 1); // 价格从高到低
        VolleyWait.until(() -> first(list).getServiceIdNo() == 2);

        activity.findViewById(R.id.physical_filter).performClick();
        PopupWindow filter = latestWindow();
        ListView groups = (ListView) filter.getContentView().findViewById(R.id.typeListView);
        // the price group's grid: 500-1000
        android.widget.GridView prices = (android.widget.GridView) groups.getAdapter().getView(1, null, groups).findViewById(R.id.gridView);
        // Position 2 of the price grid is the 500-1000 band; the popup's confirm button then
        // applies it, leaving two packages headed by package 2 at a promotional price of 880.
        prices.performItemClick(null, 2, 2);
        filter.getContentView().findViewById(R.id.sure).performClick();
        VolleyWait.until(() -> list.getAdapter().getCount() == 2);
        assertEquals(2, first(list).getServiceIdNo());
        assertEquals(880, first(list).getPricePromote(), 0.001);
    }

    /**
     * Reads position 0 with no header offset, as the counts in this test also use the raw adapter
     * count.
     */
    private static PhysicalExamService first(ListView list) {
        return (PhysicalExamService) list.getAdapter().getItem(0);
    }

    /**
     * The sort and filter controls show PopupWindows rather than dialogs, so they are reached
     * through the application shadow's latest popup.
     */
    private static PopupWindow latestWindow() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
