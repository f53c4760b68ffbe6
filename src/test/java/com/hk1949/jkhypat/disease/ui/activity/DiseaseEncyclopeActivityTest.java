/*
 * Robolectric test of the disease encyclopedia list: the hot diseases, a name search, and the
 * body-part and department panels, all read from the API server that ApiServer.ensureStarted
 * starts first. The file also holds rows, the list-reading helper that the other tests in this
 * package and the interpretation tests import.
 */
package com.hk1949.jkhypat.disease.ui.activity;

import android.view.inputmethod.EditorInfo;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.bean.DiseaseBean;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * No screen opens the encyclopedia; started directly: hot diseases, a name search, and
 * the diseases of a body part and of a department picked in their panels.
 */
@RunWith(RobolectricTestRunner.class)
public class DiseaseEncyclopeActivityTest {

    /**
     * The pull-to-refresh ListView holds a HeaderViewListAdapter, so unwrapping it makes getCount
     * and getItem cover data rows only; a list whose adapter is not wrapped would make the cast
     * fail.
     */
    public static ListAdapter rows(PullToRefreshListView list) {
        return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    @Test
    public void hotSearchAndBodyPartListsDiseases() {
        ApiServer.ensureStarted();
        DiseaseEncyclopeActivity screen = Robolectric.buildActivity(DiseaseEncyclopeActivity.class).setup().get();
        final PullToRefreshListView list = (PullToRefreshListView) screen.findViewById(R.id.ptrlv_disease_list);
        // Four hot diseases are expected before any filter is applied.
        VolleyWait.until(() -> rows(list).getCount() == 4);

        TextView search = (TextView) screen.findViewById(R.id.filter_edit);
        search.setText("胃");
        // The search runs on the editor's search action and not on setText, so the action is sent
        // after the text is set.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        VolleyWait.until(() -> rows(list).getCount() == 1);
        assertEquals("慢性胃炎", ((DiseaseBean) rows(list).getItem(0)).getDiseaseName());

        screen.findViewById(R.id.iv_top_right2).performClick();
        // Each panel has its own lv_sub_listview, so the lookup starts from layout_body to reach
        // the body-part list and not the department one.
        final ListView parts = (ListView) screen.findViewById(R.id.layout_body).findViewById(R.id.lv_sub_listview);
        VolleyWait.until(() -> parts.getAdapter() != null && parts.getAdapter().getCount() == 2);
        // getView builds the second row and clicks it, choosing the second of the two entries.
        parts.getAdapter().getView(1, null, parts).performClick();
        VolleyWait.until(() -> rows(list).getCount() == 1 && "颈椎病".equals(((DiseaseBean) rows(list).getItem(0)).getDiseaseName()));

        screen.findViewById(R.id.iv_top_right).performClick();
        // The same lookup from layout_dept reaches the department panel's list, opened by
        // iv_top_right.
        final ListView depts = (ListView) screen.findViewById(R.id.layout_dept).findViewById(R.id.lv_sub_listview);
        VolleyWait.until(() -> depts.getAdapter() != null && depts.getAdapter().getCount() == 2);
        depts.getAdapter().getView(1, null, depts).performClick();
        VolleyWait.until(() -> rows(list).getCount() == 1 && "糖尿病".equals(((DiseaseBean) rows(list).getItem(0)).getDiseaseName()));
    }
}
