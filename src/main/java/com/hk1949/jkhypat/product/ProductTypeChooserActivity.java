package com.hk1949.jkhypat.product;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.jkhypat.base.BaseFragmentActivity;

/**
 * 商品分类: hosts ProductTypeChooserFragment (first-level classes on the left, their
 * sub-classes in a grid); the left button closes it.
 */
public class ProductTypeChooserActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setTitle("分类");
        setLeftImageButtonListener(finishActivity);
    }

    @Override
    public Fragment getBindFragment() {
        return new ProductTypeChooserFragment();
    }
}
