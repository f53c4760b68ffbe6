/*
 * Checks that the recipe list narrows along the category path. The recommend screen's pager holds
 * three tabs, and the third tab's fragment is fetched from the pager to read its list. The type
 * control opens a popup in which a parent type and then a sub-type are chosen. The pick helper
 * finds the latest popup and clicks a row of one of its lists, after which the list drops to one
 * recipe.
 */
package com.hk1949.jkhypat.food.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recipes by health type (the two-digit types are the tabs); in the infants' tab a type
 * and a sub-type narrow the list along the category path (05 > 0502 > 050202).
 */
@RunWith(RobolectricTestRunner.class)
public class RecipeRecommenActivityTest {

    @Test
    public void theCategoryPathNarrowsTheRecipes() {
        ApiServer.ensureStarted();
        RecipeRecommenActivity recommend = Robolectric.buildActivity(RecipeRecommenActivity.class).setup().get();
        ViewPager pager = (ViewPager) recommend.findViewById(R.id.vPager);
        VolleyWait.until(() -> pager.getAdapter() != null);
        // Three tabs, of which the third, at position 2, is the infants' tab.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("婴幼儿", pager.getAdapter().getPageTitle(2).toString());
        pager.setCurrentItem(2);
        // After setCurrentItem, instantiateItem returns the fragment for position 2, whose view
        // holds the list.
        FatFoodFragment infants = (FatFoodFragment) pager.getAdapter().instantiateItem(pager, 2);
        View page = infants.getView();
        ListAdapter recipes = ((HeaderViewListAdapter) ((PullToRefreshListView) page.findViewById(R.id.listview))
                .getRefreshableView().getAdapter()).getWrappedAdapter();
        // three infants' recipes and the three of class 0509 the blood-pressure dashboard asks for
        VolleyWait.until(() -> recipes.getCount() == 6);

        // Opens the type popup that holds both the parent and sub-type lists.
        page.findViewById(R.id.layout_type).performClick();
        pick(R.id.lv_par_zone, 1);      // 营养进补 (0502), then its sub-types open
        pick(R.id.lv_sub_zone, 1);      // 补蛋白质 (050202)
        VolleyWait.until(() -> recipes.getCount() == 1);
        assertEquals("蛋黄泥", ((TextView) recipes.getView(0, null, null).findViewById(R.id.tv_title)).getText().toString());
    }

    /**
     * Uses the application's latest popup window and clicks a row view the adapter creates, so the
     * row's click handler runs without layout.
     */
    private static void pick(int listId, int position) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(listId);
        list.getAdapter().getView(position, null, list).performClick();
    }
}
