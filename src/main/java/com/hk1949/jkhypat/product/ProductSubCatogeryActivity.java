/*
 * Hosts tabbed product lists for one parent class: tab 0 lists the whole parent class and each
 * later tab one of its children, each backed by a ProductListFragment. The parent and an optional
 * preselected child arrive as intent extras, and when a child is given the pager jumps to its tab.
 * The activity stays registered with EventBus from onCreate to onDestroy to receive cart counts
 * for the badge. On each resume outside guide mode it asks ProductCount for the count, and clicks
 * open search or the cart.
 */
package com.hk1949.jkhypat.product;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.ProductClassBean;
import com.hk1949.jkhypat.event.UpdateHomeShoppingCart;
import com.hk1949.jkhypat.factory.DrawableFactory;
import com.hk1949.jkhypat.utils.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProductSubCatogeryActivity extends BaseActivity implements View.OnClickListener {

    TextView et_search;
    View lay_shoppingcart;
    ProductCount mProductCount;
    TextView tv_count;


    ProductClassBean parentBean, subBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onUpdateHomeShoppingCart receives
        // events only while the activity exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_product_sub_catogery);
        setLeftImageButtonListener(finishActivity);
        et_search = (TextView) findViewById(R.id.et_search);
        et_search.setOnClickListener(this);

        lay_shoppingcart = findViewById(R.id.lay_shoppingcart);
        lay_shoppingcart.setOnClickListener(this);

        tv_count = (TextView) findViewById(R.id.tv_count);
        Drawable tvBg = DrawableFactory.makeStrokeGradientDrawable(Color.WHITE, Color.parseColor("#E0E0E0"));
        tv_count.setBackgroundDrawable(tvBg);

        tv_count.setAlpha(0.7f);

        parentBean = (ProductClassBean) getIntent().getSerializableExtra("parentBean");
        subBean = (ProductClassBean) getIntent().getSerializableExtra("subBean");

        ProductViewPagerAdapter adapter = new ProductViewPagerAdapter(getSupportFragmentManager());

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);

        TabLayout indicator = (TabLayout) findViewById(R.id.indicator);
        indicator.setupWithViewPager(pager);

        if (subBean != null) {

            // Child i sits on tab i + 1 because tab 0 is the all tab; for a child at index 2 the
            // pager moves to tab 3.
            for (int i = 0; i < parentBean.getChildList().size(); i++) {

                ProductClassBean bean = parentBean.getChildList().get(i);
                Logger.e("mars", "index " + i + " classCode " + bean.getClassCode() + " className " + bean.getClassName() + " subBeanCode " + subBean.getClassCode());

                if (subBean.getClassCode() == bean.getClassCode()) {
                    pager.setCurrentItem(i + 1);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Created once and reused across resumes.
        if (mProductCount == null) {
            mProductCount = new ProductCount(getActivity());
        }

        // Guide mode skips the cart count request, so the badge is not refreshed here.
        if (!AppConfig.isGuideMode()) {
            mProductCount.sendDefaultRQ();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateHomeShoppingCart(UpdateHomeShoppingCart obj) {

        // A positive count shows on the badge; zero or less hides it and clears the text.
        if (obj.getCount() > 0) {
            tv_count.setVisibility(View.VISIBLE);
            tv_count.setText("" + obj.getCount());
        } else {
            tv_count.setVisibility(View.GONE);
            tv_count.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.et_search || v.getId() == R.id.ib_search) {
            Intent intent = new Intent(getActivity(), SearchProductActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.lay_shoppingcart) {

            Intent intent = new Intent(getActivity(), ShoppingCartActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    class ProductViewPagerAdapter extends FragmentPagerAdapter {


        public ProductViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Tab 0 passes null as the sub class so ProductListFragment falls back to parentBean's
            // code; tab n passes child n - 1.
            return ProductListFragment.newInstance(position == 0 ? null :
                            parentBean.getChildList().get(position - 1)
                    , parentBean);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "全部" : parentBean.getChildList().get(position - 1).getClassName();
        }

        @Override
        public int getCount() {
            // One tab per child plus the leading all tab.
            return parentBean.getChildList().size() + 1;
        }
    }
}
