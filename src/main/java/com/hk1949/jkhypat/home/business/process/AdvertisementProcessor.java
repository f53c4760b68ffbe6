/*
 * Decides where a tapped advertisement leads by its numeric type and opens the matching screen.
 * Each is...Advertisement check compares getAdType() with one code, and jumpFromAdvertisement
 * tests them in order. It puts the ad's item id or link into the intent under the key that the
 * target screen reads.
 */
package com.hk1949.jkhypat.home.business.process;

import android.app.Activity;
import android.content.Intent;

import com.hk1949.jkhypat.bean.AdvertisementBean;
import com.hk1949.jkhypat.info.AdvertisementInfoActivity;
import com.hk1949.jkhypat.physicalexam.ui.activity.PhysicalExamDetailActivity;
import com.hk1949.jkhypat.product.ProductDetailActivity;
import com.hk1949.jkhypat.utils.StringUtil;

public class AdvertisementProcessor {
    /**
     * adType 广告类型（1：商品广告，2：体检广告，3:图文广告）
     */
    public static boolean isPhysicalExamAdvertisement(AdvertisementBean advertisement) {
        return advertisement.getAdType() == 2;
    }

    public static boolean isProductAdvertisement(AdvertisementBean advertisement) {
        return advertisement.getAdType() == 1;
    }

    public static boolean isInformationAdvertisement(AdvertisementBean advertisement) {
        return advertisement.getAdType() == 3;
    }


    /**
     * Only one branch runs; an information ad whose link StringUtil.isNull rejects, or any other
     * type code such as 4, starts nothing and returns silently.
     */
    public static void jumpFromAdvertisement(Activity activity, AdvertisementBean advertisement) {
        if (isPhysicalExamAdvertisement(advertisement)) {
            Intent intent = new Intent(activity, PhysicalExamDetailActivity.class);
            // The same item id field goes under different keys: "key_physical_package_id" here and
            // "productId" for products.
            intent.putExtra("key_physical_package_id", advertisement.getItemId());
            activity.startActivity(intent);
        } else if (isProductAdvertisement(advertisement)) {
            Intent intent = new Intent(activity, ProductDetailActivity.class);
            intent.putExtra("productId", advertisement.getItemId());
            activity.startActivity(intent);
        } else if (isInformationAdvertisement(advertisement) && !StringUtil.isNull(advertisement.getLinkSite())) {
            Intent intent = new Intent(activity, AdvertisementInfoActivity.class);
            intent.putExtra("linkSite", advertisement.getLinkSite());
            activity.startActivity(intent);
        }
    }
}
