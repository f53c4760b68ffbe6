/*
 * Opens the order list without a login or an intent. It counts the rows it shows, leaving out
 * header and footer views, then clicks two parts of the first row and checks which screen each one
 * starts.
 */
package com.hk1949.jkhypat.mine.order.activity;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The legacy "my orders" list: ten placeholder rows, each opening the order detail or
 * the evaluation screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MyOrderActivityTest {

    @Test
    public void rowsOpenDetailAndEvaluation() {
        MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.ptrlv_order_list)).getRefreshableView();
        // The raw adapter count also includes the pull-to-refresh header and footer views, so they
        // are subtracted to leave 10 data rows.
        assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // The first data row is at position getHeaderViewsCount(), not at 0.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.layout_order).performClick();
        // getNextStartedActivity removes the started intent, so the next assertion sees only the
        // evaluation screen.
        assertEquals(OrderDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        row.findViewById(R.id.tv_evaluate).performClick();
        assertEquals(EvaluateOrderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
