/*
 * Checks how AdvertisementProcessor.jumpFromAdvertisement turns a banner's type, item id and link
 * into the next started activity, using a bare Robolectric activity as the launcher. Each case
 * builds a bean through route and reads back the intent Robolectric recorded for that launcher, or
 * null when the processor started nothing.
 */
package com.hk1949.jkhypat.home.business.process;

import android.app.Activity;
import android.content.Intent;

import com.hk1949.jkhypat.bean.AdvertisementBean;
import com.hk1949.jkhypat.info.AdvertisementInfoActivity;
import com.hk1949.jkhypat.physicalexam.ui.activity.PhysicalExamDetailActivity;
import com.hk1949.jkhypat.product.ProductDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A banner tap routes by ad type: 1 product, 2 exam package, 3 information page (only with a link).
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementProcessorTest {

    /**
     * A plain Activity driven through setup gives jumpFromAdvertisement a real context to start
     * from, and its shadow records the intents it starts; the one instance is reused by every
     * route call within a test.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private Intent route(int type, String itemId, String linkSite) {
        AdvertisementBean ad = new AdvertisementBean();
        ad.setAdType(type);
        ad.setItemId(itemId);
        ad.setLinkSite(linkSite);
        AdvertisementProcessor.jumpFromAdvertisement(activity, ad);
        // getNextStartedActivity takes the oldest recorded intent off the queue, so each route
        // call in a test sees only the intent its own bean produced; null means nothing was
        // started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachTypeOpensItsScreenWithTheItem() {
        Intent exam = route(AdvertisementBean.TYPE_PHYSICAL, "11", null);
        assertEquals(PhysicalExamDetailActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals("11", exam.getStringExtra("key_physical_package_id"));
        Intent product = route(AdvertisementBean.TYPE_PRODUCT, "22", null);
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("22", product.getStringExtra("productId"));
        Intent info = route(AdvertisementBean.TYPE_INFORMATION, null, "http://127.0.0.1/page");
        assertEquals(AdvertisementInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("http://127.0.0.1/page", info.getStringExtra("linkSite"));
    }

    @Test
    public void informationWithoutLinkAndUnknownTypesOpenNothing() {
        // An empty link counts as no link, so the information type opens nothing; type 7 is
        // treated as unknown and is dropped even though it carries an id and a link.
        assertNull(route(AdvertisementBean.TYPE_INFORMATION, null, ""));
        assertNull(route(7, "1", "http://127.0.0.1/page"));
    }
}
