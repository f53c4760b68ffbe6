/*
 * Hosts SearchFoodFragment under the title 添加菜谱, with the left header button finishing the
 * activity. The fragment sends the chosen recipe back to this activity's caller through setResult.
 */
package com.hk1949.jkhypat.yingyangpeican;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.jkhypat.base.BaseFragmentActivity;

public class SearchFoodActivity extends BaseFragmentActivity {

    SearchFoodFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("添加菜谱");
        setLeftImageButtonListener(finishActivity);
    }


    @Override
    public Fragment getBindFragment() {
        fragment = new SearchFoodFragment();
        return fragment;
    }
}
