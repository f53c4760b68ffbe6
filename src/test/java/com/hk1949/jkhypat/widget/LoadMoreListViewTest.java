/*
 * Drives LoadMoreListView's scroll hook by hand with a six-row adapter and a counting load
 * listener. It checks when a next page is asked for, that a footer shows while loading, and that
 * no load starts when the controller says nothing more is left.
 */
package com.hk1949.jkhypat.widget;

import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * When the list asks for its next page.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadMoreListViewTest {

    private LoadMoreListView listView;
    /**
     * The controller reads this field on each check, so a test can switch off further data before
     * it scrolls.
     */
    private boolean haveMore = true;
    private int loads;

    @Before
    public void setUp() {
        listView = new LoadMoreListView(RuntimeEnvironment.getApplication());
        listView.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, new String[]{"1", "2", "3", "4", "5", "6"}));
        listView.setLoadingView(new TextView(RuntimeEnvironment.getApplication()));
        listView.setLoadController(new LoadMoreListView.LoadController() {
            @Override
            public boolean haveMoreData() {
                return haveMore;
            }
        });
        listView.setOnLoadListener(new LoadMoreListView.OnLoadListener() {
            @Override
            public void onLoadMore(ListView lv) {
                loads++;
            }
        });
    }

    @Test
    public void lastRowInViewLoadsOncePerPage() {
        // First row 0 plus 4 visible ends at row 4 of 6, short of the end, so no load starts.
        listView.onScroll(listView, 0, 4, 6);
        assertEquals(0, loads);
        // 2 + 4 reaches the total of 6, so one load starts and the loading footer is added.
        listView.onScroll(listView, 2, 4, 6);
        assertEquals(1, loads);
        assertEquals(1, listView.getFooterViewsCount());
        // The footer makes the total 7, and 3 + 4 reaches it, but the load in progress blocks a
        // second one.
        listView.onScroll(listView, 3, 4, 7);
        assertEquals(1, loads);

        // loadComplete removes the footer and allows the next load, which the same scroll then
        // triggers.
        listView.loadComplete();
        assertEquals(0, listView.getFooterViewsCount());
        listView.onScroll(listView, 2, 4, 6);
        assertEquals(2, loads);
    }

    @Test
    public void noLoadWhenThereIsNoMoreData() {
        // Even at the last row, a false haveMoreData keeps onLoadMore from being called.
        haveMore = false;
        listView.onScroll(listView, 2, 4, 6);
        assertEquals(0, loads);
    }
}
