/*
 * Follows the discovery tab into the health-news screen. MainActivity opens on launch page 1 in
 * guide mode, and its "more" button records an Intent from which the news activity is built.
 * Columns and articles arrive over the network, so VolleyWait holds each check until the pager and
 * its pages fill.
 */
package com.hk1949.jkhypat.info;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.AppConfig;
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
 * The discovery tab's "more" opens the health news by column; an article opens in the
 * shared web viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoAndHealthLessonActivityTest {

    /**
     * A ListView with a header wraps its adapter in HeaderViewListAdapter. Unwrapping leaves only
     * the article rows, so counts and positions leave the header out.
     */
    private static ListAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** the list of the pager's page that shows the given number of articles, or null */
    private static ListView pageWith(ViewPager pager, int count) {
        // Only pages the pager has already built as children are searched, so a page not yet
        // created is missed and the wait polls again. The first match wins, so if two pages have
        // the same count, the earlier child is returned.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = ((PullToRefreshListView) pager.getChildAt(i).findViewById(R.id.listview)).getRefreshableView();
            if (rows(list) != null && rows(list).getCount() == count) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void columnsArticlesAndReading() {
        ApiServer.ensureStarted();
        AppConfig.setGuideMode(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("key_launch_page", 1)).setup().get();
        // Runs the work posted on the main looper during setup before the button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.more_info).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(InfoAndHealthLessonActivity.class.getName(), started.getComponent().getClassName());

        InfoAndHealthLessonActivity info = Robolectric.buildActivity(InfoAndHealthLessonActivity.class, started).setup().get();
        final ViewPager pager = (ViewPager) info.findViewById(R.id.vPager);
        // Waits for all four column titles to load; the third title is then checked.
        VolleyWait.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        assertEquals("慢病", pager.getAdapter().getPageTitle(2).toString());

        // the first column ("00") holds all eight articles, the second ("01") two; the first of
        // each is the page's header, the others its rows
        VolleyWait.until(() -> pageWith(pager, 7) != null && pageWith(pager, 1) != null);
        ListView list = pageWith(pager, 7);
        rows(list).getView(0, null, list).performClick();
        Intent article = shadowOf(info).getNextStartedActivity();
        assertEquals(SharedWebViewer.class.getName(), article.getComponent().getClassName());
        // Row 0 after the header is the column's second article, and the viewer receives the info
        // detail URL for id 2.
        assertEquals(URL.getInfoDetailURL(2), article.getStringExtra("URL"));
    }
}
