/*
 * Logs in a fixed account, opens MainActivity with "index" 3 and waits with VolleyWait on views
 * filled from the server. The single test walks a chain. The class list loads two classes, and the
 * first row's "more" link starts ProductSubCatogeryActivity. That activity is then built from the
 * captured intent, so its grid shows that class's products. The search and type buttons come next,
 * and last the banner ad, whose link is fetched over real HTTP to show that it serves an HTML
 * page.
 */
package com.hk1949.jkhypat.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;
import com.hk1949.jkhypat.info.AdvertisementInfoActivity;
import com.hk1949.jkhypat.product.ProductSubCatogeryActivity;
import com.hk1949.jkhypat.product.ProductTypeChooserActivity;
import com.hk1949.jkhypat.product.SearchProductActivity;
import com.hk1949.jkhypat.testing.VolleyWait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The product catalogue tab: the classes of the catalogue, a class's products by
 * sub-class, the search and the class chooser screens; its banner's picture-and-text ad
 * opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class PreselectFragmentTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts logged in as this account.
        LoggedIn.as("13800001001", "123456");
    }

    @Test
    public void classesOpenTheirProductsAndSearch() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("index", 3)).setup().get();
        ListView classes = (ListView) main.findViewById(R.id.listView);
        // The two classes come from the server; waiting on the count avoids reading an adapter
        // that is still empty.
        VolleyWait.until(() -> classes.getAdapter().getCount() == 2);
        // With a null convertView the adapter inflates a fresh row, so its views can be read and
        // clicked without the list being laid out.
        View row = classes.getAdapter().getView(0, null, classes);
        assertEquals("医疗器械", ((TextView) row.findViewById(R.id.tvClassName)).getText().toString());

        row.findViewById(R.id.tvMore).performClick();
        Intent sub = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductSubCatogeryActivity.class.getName(), sub.getComponent().getClassName());
        // The captured intent carries the chosen class, so building the activity from it
        // reproduces the navigation.
        ProductSubCatogeryActivity products = Robolectric.buildActivity(ProductSubCatogeryActivity.class, sub).setup().get();
        GridView grid = ((PullToRefreshGridView) products.findViewById(R.id.ptrListView)).getRefreshableView();
        // the class's products are those of its two sub-classes
        VolleyWait.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);

        // Each click's started activity is popped right away, so every check sees only its own
        // button's start.
        main.findViewById(R.id.ib_search).performClick();
        assertEquals(SearchProductActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.ib_type).performClick();
        assertEquals(ProductTypeChooserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        final ViewGroup banner = (ViewGroup) main.findViewById(R.id.banner);
        // The wait ends once the banner's second child holds one view, meaning the ad list has
        // loaded; the first child's first view is then clicked as the ad.
        VolleyWait.until(() -> ((ViewGroup) banner.getChildAt(1)).getChildCount() == 1);
        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals(AdvertisementInfoActivity.class.getName(), ad.getComponent().getClassName());
        // Opens a real connection to the "linkSite" extra; a 200 answer with a text/html type
        // shows the link leads to a page.
        HttpURLConnection page = (HttpURLConnection) new URL(ad.getStringExtra("linkSite")).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(page.getContentType().startsWith("text/html"));
    }
}
