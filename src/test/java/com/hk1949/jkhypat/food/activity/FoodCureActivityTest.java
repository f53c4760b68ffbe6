/*
 * Follows the diet path from the home screen. The home diet icon opens FoodCureActivity, whose
 * grid lists two columns. The first column opens FoodGroupActivity, which shows its sub-columns as
 * tabs, and the first recipe there opens SharedWebViewer with the recipe's URL. The top-right
 * button lists the column's classes, which are then filtered by a search key. The rows helper
 * unwraps the adapter that the pull-to-refresh list puts around the data adapter, and the recipe
 * test reuses it.
 */
package com.hk1949.jkhypat.food.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;
import com.hk1949.jkhypat.global.ui.activity.SharedWebViewer;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home's diet icon opens food therapy; a column opens its sub-columns as tabs, whose
 * recipes open in the recipe page; the column's finest classes are listed and filtered.
 */
@RunWith(RobolectricTestRunner.class)
public class FoodCureActivityTest {

    @Test
    public void aColumnListsItsRecipesAndClasses() {
        ApiServer.ensureStarted();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // Runs queued main-thread work so the home screen is ready before the diet icon is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.iv_diet).performClick();
        FoodCureActivity cure = Robolectric.buildActivity(FoodCureActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        GridView columns = (GridView) cure.findViewById(R.id.gridView);
        VolleyWait.until(() -> columns.getAdapter().getCount() == 2);

        // Clicks grid position 0 with no view; only the position is used to pick the column.
        columns.performItemClick(null, 0, 0);
        FoodGroupActivity group = Robolectric.buildActivity(FoodGroupActivity.class, shadowOf(cure).getNextStartedActivity()).setup().get();
        TabLayout tabs = (TabLayout) group.findViewById(R.id.tab_indicator);
        VolleyWait.until(() -> tabs.getTabCount() == 2);
        assertEquals("高血压", tabs.getTabAt(0).getText().toString());
        // The rows adapter is read once and then polled as it fills.
        ListAdapter recipes = rows(group, R.id.ptrListView);
        VolleyWait.until(() -> recipes.getCount() == 2);
        recipes.getView(0, null, null).performClick();
        Intent page = shadowOf(group).getNextStartedActivity();
        assertEquals(SharedWebViewer.class.getName(), page.getComponent().getClassName());
        // The recipe page is opened on the detail URL of recipe id 1.
        assertEquals(URL.queryRecipeDetail(1), page.getStringExtra("URL"));

        group.findViewById(R.id.iv_top_right).performClick();
        FoodClassActivity classes = Robolectric.buildActivity(FoodClassActivity.class, shadowOf(group).getNextStartedActivity()).setup().get();
        ListAdapter names = rows(classes, R.id.ptrListView);
        // Checked without waiting: the class list is already filled once setup returns.
        assertEquals(2, names.getCount());
        ((TextView) classes.findViewById(R.id.editText)).setText("汤");
        // Searching with "汤" leaves one of the two classes.
        classes.findViewById(R.id.ivSearch).performClick();
        assertEquals(1, names.getCount());
        assertEquals("降压汤品", ((TextView) names.getView(0, null, null).findViewById(R.id.tv_name)).getText().toString());
    }

    /**
     * The ListView under the pull-to-refresh wrapper has a HeaderViewListAdapter, so the data
     * adapter is unwrapped from it.
     */
    static ListAdapter rows(android.app.Activity activity, int pullListId) {
        ListView list = ((PullToRefreshListView) activity.findViewById(pullListId)).getRefreshableView();
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }
}
