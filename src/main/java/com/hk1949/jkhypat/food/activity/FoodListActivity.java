/*
 * Hosts a single FoodListFragment for the category received as the "item" extra and uses that
 * category's name as the screen title.
 */
package com.hk1949.jkhypat.food.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.jkhypat.base.BaseFragmentActivity;

public class FoodListActivity extends BaseFragmentActivity {

    FoodCureActivity.ColumnItem item;

    @Override
    protected void onCreate(Bundle arg0) {
        // item is read before super.onCreate so that getBindFragment, which reads it, works even
        // if it is called during the base onCreate.
        item = (FoodCureActivity.ColumnItem) getIntent().getSerializableExtra("item");
        super.onCreate(arg0);
        setTitle(item.getClassName());
        setLeftImageButtonListener(finishActivity);
    }

    @Override
    public Fragment getBindFragment() {
        FoodListFragment fragment = new FoodListFragment();
        Bundle bundle = new Bundle();
        // Same "foodClass" argument key that FoodGroupActivity uses for its pages.
        bundle.putString("foodClass", item.getClassCode());
        fragment.setArguments(bundle);
        return fragment;
    }
}
