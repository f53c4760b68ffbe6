/*
 * Shows a two-column, pull-to-refresh grid of products for one product class and loads it page by
 * page from the products query endpoint. newInstance stores the chosen sub class and its parent in
 * the arguments, onCreate reads them back, and onActivityCreated sends the first request. The
 * listener built in initRQs parses each page into mDatas, advances pageNo and switches the grid
 * between pulling from both ends and pulling from the top only. The adapter renders mDatas as a
 * square picture, a wrapped name, a struck-through original price and a sale price. pageNo is
 * shared by the pull handlers, rqProducts and the response listener.
 */
package com.hk1949.jkhypat.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.bean.ProductBean;
import com.hk1949.jkhypat.bean.ProductClassBean;
import com.hk1949.jkhypat.product.business.process.ProductProcessor;
import com.hk1949.jkhypat.pub.CommonViewHolder;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.DensityUtil;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.NumberUtil;
import com.hk1949.jkhypat.utils.SplitTextUtil;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListFragment extends BaseFragment {

    /**
     * Class filter: subBean is the selected sub class and may be null, in which case parentBean's
     * class code is requested instead.
     */
    ProductClassBean subBean, parentBean;

    JsonRequestProxy rqProduct;

    /**
     * pageNo is the page the next request asks for; the response handler moves it forward and a
     * pull-down resets it to 1. pageCount is the page size sent to the server and also the divisor
     * for the page total.
     */
    int pageNo = 1, pageCount = 30;

    PullToRefreshGridView pullToRefreshListView;

    /**
     * Products shown in the grid, in the order their pages arrived; a page-1 response replaces
     * them and later pages append.
     */
    ArrayList<ProductBean> mDatas = new ArrayList<ProductBean>();

    private BaseAdapter productListAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public ProductBean getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        // Usable text width of the name view, measured once and then reused for every row; it
        // stays 0 until a name view has been laid out.
        int nameWidth = 0;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommonViewHolder holder = null;
            // Recycled rows carry their CommonViewHolder in the tag, so findViewById runs only
            // when a new row is inflated.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_product_listview, null);
                holder = new CommonViewHolder();
                holder.addView("iv_pic", convertView.findViewById(R.id.iv_pic));
                holder.addView("tv_name", convertView.findViewById(R.id.tv_name));
                holder.addView("tv_money_origin", convertView.findViewById(R.id.tv_money_origin));
                holder.addView("tv_money_sale", convertView.findViewById(R.id.tv_money_sale));

                convertView.setTag(holder);
            } else {
                holder = (CommonViewHolder) convertView.getTag();
            }
            final ProductBean bean = getItem(position);
            ViewGroup.LayoutParams params = holder.getImageView("iv_pic").getLayoutParams();
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

            // Square picture half the screen wide, minus the 5dp gap between the two columns set
            // in initViews; for a 1080px screen and a 15px gap, (1080 - 15) / 2 = 532 px for both
            // width and height.
            params.width = (int) ((dm.widthPixels - DensityUtil.fromDpToPx(5)) / 2f);
            params.height = params.width;

            holder.getImageView("iv_pic").setLayoutParams(params);

            ImageLoader.displayImage(bean.getProductThumbPic(), holder.getImageView("iv_pic"), R.drawable.default_shangpin);


            // The first rows can be bound before layout, when getMeasuredWidth is 0, so the
            // measurement is retried on later calls until it comes out positive.
            if (nameWidth <= 0) {
                nameWidth = holder.getTextView("tv_name").getMeasuredWidth() - holder.getTextView("tv_name").getPaddingLeft() - holder.getTextView("tv_name").getPaddingRight();
            }

            // With a known width the name goes through SplitTextUtil.autoSplitText; before that
            // the raw name is shown.
            if (nameWidth > 0) {

                holder.getTextView("tv_name").setText(SplitTextUtil.autoSplitText(holder.getTextView("tv_name"), bean.getProductName(), nameWidth));

            } else {
                holder.getTextView("tv_name").setText(bean.getProductName());
            }


            // 商品原价
            SpannableString price_origin = new SpannableString("¥" + NumberUtil.formatValue(bean.getPriceOrigin()));

            // 加一条删除线
            price_origin.setSpan(new StrikethroughSpan(), 0, price_origin.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 设置字体颜色
            price_origin.setSpan(new ForegroundColorSpan(ProductListFragment.this.getResources().getColor(R.color.black_text)), 0, price_origin.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 折扣价格
            SpannableString price_sale = new SpannableString("¥" + NumberUtil.formatValue(ProductProcessor.getDealPrice(bean)));

            // 设置字体颜色
            price_sale.setSpan(new ForegroundColorSpan(ProductListFragment.this.getResources().getColor(R.color.red_1)), 0, price_sale.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.getTextView("tv_money_origin").setText(price_origin);
            holder.getTextView("tv_money_sale").setText(price_sale);


            // The listener is set on every bind, not only at inflation, so a recycled row opens
            // the detail screen for the product it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                    intent.putExtra("bean", bean);
                    startActivity(intent);
                }
            });


            return convertView;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Keys match those written by newInstance; "bean" holds null for the all-products tab.
        subBean = (ProductClassBean) getArguments().getSerializable("bean");
        parentBean = (ProductClassBean) getArguments().getSerializable("parentBean");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // rqProduct must already have been created by initRQs when this runs, since rqProducts
        // calls cancel on it before posting.
        try {
            rqProducts();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initViews() {
        setRootView(R.layout.fragment_product_list);

        pullToRefreshListView = (PullToRefreshGridView) findViewById(R.id.ptrListView);
        // Two columns with 5dp spacing; getView subtracts the same 5dp when sizing pictures so two
        // squares fill the row.
        pullToRefreshListView.getRefreshableView().setNumColumns(2);
        pullToRefreshListView.getRefreshableView().setHorizontalSpacing((int) DensityUtil.fromDpToPx(5));
        pullToRefreshListView.getRefreshableView().setVerticalSpacing((int) DensityUtil.fromDpToPx(5));
        pullToRefreshListView.setAdapter(productListAdapter);

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

                // Pull-down restarts from page 1 so the response clears mDatas; pull-up sends the
                // current pageNo, which the last successful response already advanced to the next
                // page.
                pageNo = 1;
                try {
                    rqProducts();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                try {
                    rqProducts();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void rqProducts() throws JSONException {
        rqProduct.cancel();

        JSONObject params = new JSONObject();
        params.put("pageNo", pageNo);
        params.put("pageCount", pageCount);
        // The sub class code is sent when a sub class is set; otherwise the parent's code is sent,
        // as for the all tab created with a null sub class.
        if (subBean != null && !TextUtils.isEmpty(subBean.getClassCode() + "")) {
            params.put("productClass", subBean.getClassCode());
        } else {
            params.put("productClass", parentBean.getClassCode());
        }

        rqProduct.post(params);
    }

    @Override
    public void initRQs() {
        rqProduct = new JsonRequestProxy(URL.queryProducts());
        rqProduct.setJsonResponseListener(new CommonJsonResponseListener(getBaseActivity()) {
            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String erroMessage) {
                super.onResponseError(erroMessage);
                // Ends the pull animation on failure too; pageNo and mDatas stay as they were, so
                // the same page is requested on the next pull.
                pullToRefreshListView.onRefreshComplete();
            }

            @Override
            public void onResult(String response) {
                super.onResult(response);
                pullToRefreshListView.onRefreshComplete();

                // A null result from JsonUtil.getSuccess skips parsing, leaving pageNo and mDatas
                // unchanged.
                JSONObject res = JsonUtil.getSuccess(getActivity(), response);
                if (res != null) {

                    try {
                        JSONObject data = res.getJSONObject("data");
                        int totalRecord = data.getInt("totalRecord");
                        // Page total rounded up: 65 records with pageCount 30 gives ceil(2.17) =
                        // 3.
                        int totalPage = (int) Math.ceil(totalRecord / (double) pageCount);

                        // Tested before pageNo is advanced, so it refers to the page this response
                        // belongs to.
                        if (pageNo == 1) {
                            mDatas.clear();
                        }

                        // After page 1 of 3 arrives, pageNo becomes 2 and pull-up stays on; once
                        // page 3 arrives, 3 < 3 fails, pageNo stays 3 and only pull-down remains.
                        // With zero records totalPage is 0 and pull-up is turned off as well.
                        if (pageNo < totalPage) {
                            pageNo++;
                            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }

                        JSONArray objectList = data.getJSONArray("objectList");
                        Gson gson = new Gson();

                        // Each objectList entry becomes a ProductBean through Gson and is
                        // appended; a JSONException stops the loop, keeping entries already added.
                        for (int i = 0; i < objectList.length(); i++) {
                            JSONObject object = objectList.getJSONObject(i);
                            ProductBean bean = gson.fromJson(object.toString(), ProductBean.class);
                            mDatas.add(bean);
                        }
                        productListAdapter.notifyDataSetChanged();

                        Logger.e("mData size " + mDatas.size());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Builds the fragment with its class filter in the arguments; bean may be null to list the
     * whole parent class.
     */
    public static ProductListFragment newInstance(ProductClassBean bean, ProductClassBean parentBean) {

        ProductListFragment f = new ProductListFragment();
        Bundle b = new Bundle();
        b.putSerializable("bean", bean);
        b.putSerializable("parentBean", parentBean);
        f.setArguments(b);

        return f;
    }
}
