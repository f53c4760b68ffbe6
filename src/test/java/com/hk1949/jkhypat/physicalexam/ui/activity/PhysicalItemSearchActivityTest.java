/*
 * Drives the package search screen with Robolectric: it types a query, fires the keyboard search
 * action, waits for the reply to fill the pull-to-refresh list, then checks the one match, its
 * crowd line and the detail screen a click on it starts. Row positions are offset by the list's
 * header count because the refreshable view wraps its adapter with header and footer views.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalExamService;
import com.hk1949.jkhypat.sortlistview.ClearEditText;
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
 * A screen nothing opens: searching packages by name lists the matches with their crowd,
 * and a match opens its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class PhysicalItemSearchActivityTest {

    @Test
    public void searchListsTheMatchingPackagesWithTheirCrowd() {
        // The search goes to the local API server, so that server must be running before the
        // activity sends its first request.
        ApiServer.ensureStarted();
        PhysicalItemSearchActivity activity = Robolectric.buildActivity(PhysicalItemSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhysicalItemSearchActivity.class)).setup().get();
        ClearEditText search = (ClearEditText) activity.findViewById(R.id.et_search);
        search.setText("女性");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.listview)).getRefreshableView();
        // Counts only data rows: the raw adapter count includes the header and footer views of the
        // pull-to-refresh list, so one match means the count minus both equals 1.
        VolleyWait.until(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        int first = list.getHeaderViewsCount();
        assertEquals(3, ((PhysicalExamService) list.getAdapter().getItem(first)).getServiceIdNo());
        TextView crowd = (TextView) list.getAdapter().getView(first, null, list).findViewById(R.id.tvMemRange);
        assertEquals("适宜人群：女性", crowd.getText().toString());

        // The header-offset position is passed as a real tap would report it; the intent this
        // starts is read back and must carry the same package under phyHosInfo.
        list.performItemClick(null, first, list.getAdapter().getItemId(first));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhysicalExamDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(3, ((PhysicalExamService) detail.getSerializableExtra("phyHosInfo")).getServiceIdNo());
    }
}
