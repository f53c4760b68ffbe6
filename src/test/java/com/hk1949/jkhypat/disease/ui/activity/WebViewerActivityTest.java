/*
 * Robolectric test of the web viewer opened for a disease: clicking the collect icon stores a
 * favorite row for the logged-in person with the disease id as dataIdNo.
 */
package com.hk1949.jkhypat.disease.ui.activity;

import android.content.Intent;
import android.view.View;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.LoggedIn;
import com.hk1949.jkhypat.testing.VolleyWait;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/**
 * No screen opens this viewer; started directly with a disease's page: its collect icon collects it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewerActivityTest {

    @Test
    public void theCollectIconCollectsTheDisease() throws Exception {
        int me = LoggedIn.as("13900003912", "secret3912").getPersonIdNo();
        // type, id and URL are the extras the viewer reads, here for disease 1.
        Intent intent = new Intent().putExtra("type", "Disease").putExtra("id", 1)
                .putExtra("URL", URL.getDiseaseDetailURL(1));
        WebViewerActivity page = Robolectric.buildActivity(WebViewerActivity.class, intent).setup().get();
        View collect = page.findViewById(R.id.iv_top_right2);
        // The icon gets its click listener only after the viewer's load settles, so clicking
        // earlier would do nothing.
        VolleyWait.until(collect::hasOnClickListeners);
        collect.performClick();
        // Exactly one favorite row for this person proves that a single click stores one entry.
        VolleyWait.until(() -> Store.where("favorite", "personIdNo", me).size() == 1);
        assertEquals(1, Store.where("favorite", "personIdNo", me).get(0).get("dataIdNo").getAsInt());
    }
}
