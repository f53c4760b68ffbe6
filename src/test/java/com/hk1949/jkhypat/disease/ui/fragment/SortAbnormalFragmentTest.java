/*
 * Robolectric test of the interpretation screen on its two pages: the exam items listed A-Z and
 * the searchable abnormal items. Page 1 uses a pull-to-refresh ListView read through rows; page 2
 * uses a RecyclerView whose rows are created and bound by hand. A clicked item is expected to
 * start WebViewerActivity with a URL for that item's detail page.
 */
package com.hk1949.jkhypat.disease.ui.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.global.ui.activity.WebViewerActivity;
import com.hk1949.jkhypat.physicalexam.ui.activity.ProjectInterpreteActivity;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.jkhypat.widget.PullToRefreshRecyclerView;
import com.hk1949.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.hk1949.jkhypat.disease.ui.activity.DiseaseEncyclopeActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The interpretation screen (opened from the discovery tab) lists the exam items A-Z and
 * the abnormal items (searchable); an item opens its interpretation page in the web viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class SortAbnormalFragmentTest {

    /**
     * The defaultPage extra picks the page the screen opens on: 1 for the exam items and 2 for the
     * abnormal items in the calls below.
     */
    private static ProjectInterpreteActivity open(int page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProjectInterpreteActivity.class);
        intent.putExtra("defaultPage", page);
        return Robolectric.buildActivity(ProjectInterpreteActivity.class, intent).setup().get();
    }

    @Test
    public void examItemsAndAbnormalItemsOpenTheirPages() {
        ApiServer.ensureStarted();
        ProjectInterpreteActivity exams = open(1);
        final PullToRefreshListView items = (PullToRefreshListView) exams.findViewById(R.id.ptrlv_project_list);
        // Five exam items are expected on the first page.
        VolleyWait.until(() -> rows(items).getCount() == 5);
        // The row view is made by the wrapped adapter, so position 0 is the first item and not a
        // header.
        rows(items).getView(0, null, items.getRefreshableView()).performClick();
        Intent page = shadowOf(exams).getNextStartedActivity();
        assertEquals(WebViewerActivity.class.getName(), page.getComponent().getClassName());
        // Only the path is checked, not the item id, since the first item's id depends on the A-Z
        // order.
        assertTrue(page.getStringExtra("URL").contains("/HealthManagerAPI/physicalItem/detail/"));

        ProjectInterpreteActivity abnormal = open(2);
        // The RecyclerView sits inside the PullToRefreshRecyclerView found by the
        // swipeRefreshLayout id.
        final RecyclerView list = ((PullToRefreshRecyclerView) abnormal.findViewById(R.id.swipeRefreshLayout)).getRecyclerView();
        VolleyWait.until(() -> list.getAdapter().getItemCount() == 4);
        TextView search = (TextView) abnormal.findViewById(R.id.filter_edit);
        search.setText("肝");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search on "肝" narrows the four abnormal items to one.
        VolleyWait.until(() -> list.getAdapter().getItemCount() == 1);
        // Robolectric does not lay out this list, so a holder for row 0 is created and bound by
        // hand to reach its views.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals("脂肪肝", ((TextView) row.itemView.findViewById(R.id.tv_title)).getText().toString());
        // The click target is layout_content, not the row root, since that is the view the adapter
        // listens on.
        row.itemView.findViewById(R.id.layout_content).performClick();
        page = shadowOf(abnormal).getNextStartedActivity();
        assertEquals(WebViewerActivity.class.getName(), page.getComponent().getClassName());
        // The URL ends with that item's id, 4, and its name is passed on as the title.
        assertTrue(page.getStringExtra("URL").endsWith("/HealthManagerAPI/exceptionProject/detail/4"));
        assertEquals("脂肪肝", page.getStringExtra("title"));
    }
}
