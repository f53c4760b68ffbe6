/*
 * Walks the item interpretation path from the discovery tab. The class list loads two item
 * classes, and the first class is bound by hand to reach its sub-class grid. The sub-class 血液检查
 * opens its item list. The first item, 血常规, opens the web viewer on its interpretation page, whose
 * URL ends in item id 3.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.global.ui.activity.WebViewerActivity;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.jkhypat.widget.PullToRefreshRecyclerView;
import com.hk1949.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The discovery tab's item interpretation lists the item classes with their sub-classes;
 * a sub-class lists its items, and an item opens its interpretation page.
 */
@RunWith(RobolectricTestRunner.class)
public class PhysicalItemActivityTest {

    @Test
    public void classesLeadToTheItemsAndTheirInterpretation() {
        // No login is needed here, so the API server is started explicitly instead.
        ApiServer.ensureStarted();
        // defaultPage 1 is the extra the discovery tab passes when it opens this screen.
        Intent fromDiscovery = new Intent(RuntimeEnvironment.getApplication(), PhysicalItemActivity.class).putExtra("defaultPage", 1);
        PhysicalItemActivity activity = Robolectric.buildActivity(PhysicalItemActivity.class, fromDiscovery).setup().get();
        // The class list is the RecyclerView held by the pull-to-refresh wrapper.
        final RecyclerView classes = ((PullToRefreshRecyclerView) activity.findViewById(R.id.swipeRefreshLayout)).getRecyclerView();
        // Two item classes load asynchronously.
        VolleyWait.until(() -> classes.getAdapter().getItemCount() == 2);

        // A view holder is created and bound by hand, with a FrameLayout as parent, to reach the
        // sub-class grid of class 0.
        RecyclerView.ViewHolder holder = classes.getAdapter().createViewHolder(new FrameLayout(activity), 0);
        classes.getAdapter().bindViewHolder(holder, 0);
        GridView children = (GridView) holder.itemView.findViewById(R.id.gridView);
        // The first class holds two sub-classes.
        assertEquals(2, children.getAdapter().getCount());
        children.getAdapter().getView(1, null, children).performClick(); // 血液检查
        Intent toItems = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhysicalItemListActivity.class.getName(), toItems.getComponent().getClassName());

        PhysicalItemListActivity items = Robolectric.buildActivity(PhysicalItemListActivity.class, toItems).setup().get();
        final ListView list = (ListView) items.findViewById(R.id.listview);
        // The sub-class's item list loads asynchronously with two items.
        VolleyWait.until(() -> list.getAdapter().getCount() == 2);
        list.getAdapter().getView(0, null, list).performClick();
        Intent page = shadowOf(items).getNextStartedActivity();
        assertEquals(WebViewerActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("血常规", page.getStringExtra("title"));
        // The page URL ends with the item's id, 3, on the item detail path.
        assertTrue(page.getStringExtra("URL").endsWith("/HealthManagerAPI/physicalItem/detail/3"));
    }
}
