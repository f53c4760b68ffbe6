/*
 * Hosts FirstPageFragment in the base fragment activity under the title 营养配餐, with the left header
 * button finishing the activity. getBindFragment creates the fragment and keeps a reference.
 */
package com.hk1949.jkhypat.yingyangpeican;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.jkhypat.base.BaseFragmentActivity;

public class NutritionDietActivity extends BaseFragmentActivity {

    FirstPageFragment mFirstFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("营养配餐");
        setLeftImageButtonListener(finishActivity);

    }

    @Override
    public Fragment getBindFragment() {
        mFirstFragment = new FirstPageFragment();
        return mFirstFragment;
    }
}
